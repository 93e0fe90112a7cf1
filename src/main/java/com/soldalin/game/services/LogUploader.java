/*
 * Uploads analytics events to an Alibaba Cloud Log Service store through its Android SDK. logEvent
 * builds one Log from event fields, user fields taken from UserSession, and device and app
 * details. It wraps the Log in a LogGroup and passes it to upload, which posts it asynchronously.
 * The singleton owns one LOGClient, created on the first getInstance with the App instance as
 * context, so App must be ready by then.
 */
package com.soldalin.game.services;

import android.os.Build;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.google.gson.Gson;
import com.soldalin.game.app.App;
import com.soldalin.game.util.SystemUtil;
import timber.log.Timber;

public class LogUploader {
    private LOGClient client;
    /**
     * Endpoint every request goes to; project and logStore below name the target store of each
     * post.
     */
    private String endpoint = "http://cn-shenzhen.log.aliyuncs.com";

    private String project = "YOUR_LOG_PROJECT";
    private String logStore = "nginx-ingress";


    private static volatile LogUploader instance;

    private LogUploader() {
        /*初始化阿里云客户端*/
        PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts are 15 s (15 * 1000 ms). The client runs at most 5 requests
        // at once and retries a failed request twice.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        conf.setCachable(true);

        //仅在WIFI环境下发起请求
        conf.setConnectType(ClientConfiguration.NetworkPolicy.WIFI_ONLY);
        client = new LOGClient(App.getInstance(), endpoint, credentialProvider, conf);
    }

    /**
     * Double-checked locking on the volatile field creates exactly one client on first use.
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
     * Sends asynchronously, and the outcome is only written to Timber. Exceptions thrown
     * while building or queueing the request are printed and dropped, so the caller never sees a
     * failed upload.
     */
    private void upload(LogGroup logGroup) {
        try {
            // 构造请求参数
            PostLogRequest request = new PostLogRequest(project, logStore, logGroup);

            // 异步上传
            client.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onFailure(PostLogRequest request, LogException exception) {
                    Timber.d("upload fail: " + exception.getErrorMessage());
                }

                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    Timber.d("upload success");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * e holds the event name, ev is added only when non-empty, and p is stored as given. With no
     * user logged in, uid, ct and fu are "0". With a user logged in, uid and fu both hold the
     * user's uuid and ct holds the creation time.
     */
    public void logEvent(String event, String ev, String p) {
        LogGroup logGroup = new LogGroup();
        Log log = new Log();
        log.PutContent("e", event);
        if (!TextUtils.isEmpty(ev)) {
            log.PutContent("ev", ev);
        }
        // Each of these keys calls isLoggedIn again, and that call reads preferences only while no
        // user is cached.
        log.PutContent("uid", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().uuid : "0");
        log.PutContent("ct", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().create_time : "0");
        log.PutContent("fu", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().uuid : "0");
        log.PutContent("wxscene", App.CHANNEL);
        log.PutContent("v", SystemUtil.getVersionName());
        // Joins manufacturer, model and OS release with '|'; for example, manufacturer X, model Y
        // and release 12 give "X|Y|12".
        log.PutContent("useragent", Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE);
        log.PutContent("gameid", "android_qutuse");
        log.PutContent("p", p);


        // Writes the content map as JSON to Timber before the send.
        Timber.d("log: " + new Gson().toJson(log.GetContent()));
        // Each group holds one event, so every logEvent call makes its own upload request.
        logGroup.PutLog(log);
        upload(logGroup);
    }
}
