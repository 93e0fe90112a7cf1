package com.soldalin.game.services;

import android.os.Build;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LogException;
import com.soldalin.game.app.App;
import com.soldalin.game.util.SystemUtil;
import com.soldalin.game.util.logging.HandlerRegistry;

/**
 * Singleton that builds one log-service client and sends each event as its own log group to the
 * project and log store below.
 */
public class LogUploader {
    private com.aliyun.sls.android.sdk.d client;
    private String endpoint = "http://cn-shenzhen.log.aliyuncs.com";

    private String project = "YOUR_LOG_PROJECT";
    private String logStore = "nginx-ingress";


    private static volatile LogUploader instance;

    /**
     * Runs once, from getInstance. The client keeps the application context from App, so App must
     * be set up before the first call.
     */
    private LogUploader() {
        /*初始化阿里云客户端*/
        com.aliyun.sls.android.sdk.j.i.d credentialProvider = new com.aliyun.sls.android.sdk.j.i.d("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        ClientConfiguration conf = new ClientConfiguration();
        // This value and the next are both 15 * 1000 = 15000.
        conf.l(15 * 1000);
        conf.o(15 * 1000);
        conf.m(5);
        conf.n(2);
        conf.j(true);

        //仅在WIFI环境下发起请求
        conf.k(ClientConfiguration.NetworkPolicy.WIFI_ONLY);
        client = new com.aliyun.sls.android.sdk.d(App.getInstance(), endpoint, credentialProvider, conf);
    }

    /**
     * Double-checked locking. The volatile field makes the built instance visible to other threads
     * before they read it.
     */
    public static LogUploader getInstance() {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Sends asynchronously, and the outcome is only written to HandlerRegistry. Exceptions thrown
     * while building or queueing the request are printed and dropped, so the caller never sees a
     * failed upload.
     */
    private void upload(com.aliyun.sls.android.sdk.k.b_2 log) {
        try {
            // 构造请求参数
            com.aliyun.sls.android.sdk.l.b_2 request = new com.aliyun.sls.android.sdk.l.b_2(project, logStore, log);

            // 异步上传
            client.f(request, new com.aliyun.sls.android.sdk.j.j.a_2<com.aliyun.sls.android.sdk.l.b_2, com.aliyun.sls.android.sdk.m.b_2>() {
                @Override
                public void a(com.aliyun.sls.android.sdk.l.b_2 request, LogException exception) {
                    HandlerRegistry.log("upload fail: " + exception.getErrorMessage());
                }

                @Override
                public void b(com.aliyun.sls.android.sdk.l.b_2 request, com.aliyun.sls.android.sdk.m.b_2 result) {
                    HandlerRegistry.log("upload success");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one record per call. ev is left out when it is null or empty. uid, ct and fu fall
     * back to "0" when no user is logged in, and uid and fu both carry the user's uuid.
     */
    public void logEvent(String event, String ev, String p) {
        com.aliyun.sls.android.sdk.k.b_2 log = new com.aliyun.sls.android.sdk.k.b_2();
        com.aliyun.sls.android.sdk.k.a_2 logGroup = new com.aliyun.sls.android.sdk.k.a_2();
        logGroup.b("e", event);
        if (!TextUtils.isEmpty(ev)) {
            logGroup.b("ev", ev);
        }
        // isLoggedIn has already called getUserInfo, so user info is non-null in the true branch.
        logGroup.b("uid", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().uuid : "0");
        logGroup.b("ct", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().create_time : "0");
        logGroup.b("fu", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().uuid : "0");
        logGroup.b("wxscene", App.CHANNEL);
        logGroup.b("v", SystemUtil.getVersionName());
        logGroup.b("useragent", Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE);
        logGroup.b("gameid", "android_qutuse");
        logGroup.b("p", p);


        // Logs the record as JSON before sending, so it is printed even if the upload later fails.
        HandlerRegistry.log("log: " + new com.google.gson.d().r(logGroup.a()));
        log.b(logGroup);
        upload(log);
    }
}
