/*
 * Application class that sets up logging, the channel, sharing and identifier SDKs at start. It
 * defers statistics, ads, crash reporting, the web view and the accelerometer to
 * initAfterUserAgree. onCreate runs that deferred step itself only once the first_install
 * preference is false; otherwise it skips it. The static CHANNEL, set once by initChannel, is read
 * by the statistics, ad and crash-report setup. The static instance lets getDeviceDetailInfo reach
 * a Context, and identifiers arrive asynchronously through appIdsUpdater into deviceDetailInfo.
 */
package com.soldalin.game.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.baidu.mobstat.StatService;
import com.bun.miitmdid.core.JLibrary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.soldalin.game.DevicesUtil;
import com.soldalin.game.MiitHelper;
import com.soldalin.game.model.DeviceDetailInfo;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.game.util.SystemUtil;
import timber.log.Timber;
import com.soldalin.game.util.logging.LogTree;
import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.base.PlatformShareParams;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class App extends Application {

    /**
     * Main process name; initWebView gives every other process its own web view data directory
     * suffix.
     */
    private static final String PROCESS_NAME = "com.soldalin.xiangsu";
    private static final String TAG = "AppTag";
    private static App instance = null;
    /**
     * Starts as "xldebug" and is overwritten by initChannel during onCreate.
     */
    public static String CHANNEL = "xldebug";
    public static String CID = "";

    /**
     * Written by the asynchronous identifier callback and read or created by getDeviceDetailInfo,
     * so a later callback replaces any placeholder object.
     */
    private static DeviceDetailInfo deviceDetailInfo = null;
    /**
     * Stores the identifiers MiitHelper delivers; failures are ignored, so deviceDetailInfo stays
     * null until ids arrive.
     */
    private MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {
        @Override
        public void onIdsLoaded(DeviceDetailInfo info) {
            deviceDetailInfo = info;
        }

        @Override
        public void onIdsFailed(boolean fetch) {
        }
    };

    /**
     * Creates an empty DeviceDetailInfo if no identifiers have loaded yet, and refreshes androidId
     * on every call; before onCreate sets instance, the null Context makes DevicesUtil return an
     * empty string.
     */
    public static DeviceDetailInfo getDeviceDetailInfo() {
        if (deviceDetailInfo == null) {
            deviceDetailInfo = new DeviceDetailInfo();
        }
        deviceDetailInfo.androidId = DevicesUtil.getDeviceId(App.getInstance());
        return deviceDetailInfo;
    }

    public static App getInstance() {
        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    /**
     * Finds the running process whose pid matches this one; returns null for a null Context or
     * when no entry matches.
     */
    public String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        // Forces the light theme for the whole app before any activity is created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate();
        // Set before anything else runs, because getInstance and getDeviceDetailInfo depend on it.
        instance = this;
        Timber.plant(new LogTree());
        // The channel must be resolved first, because setAppChannel, the ad setup and Bugly in
        // initAfterUserAgree all read CHANNEL.
        initChannel();
        initShareLogin();
        initThirdParty();
        // The preference defaults to true when absent, so on a fresh install the deferred SDK
        // setup does not run from here.
        if(!isFirstInstall()) {
            initAfterUserAgree(this, true);
        }
    }


    private void initChannel() {
        // A UMENG_CHANNEL metadata value other than "default" wins over the value from
        // a.e.a.a.a_2.b, e.g. metadata "abc" gives CHANNEL "abc"; an empty result falls back to
        // "xldebug".
        String channel = a.e.a.a.a_2.b(getApplicationContext());

        String metaChannel = SystemUtil.getMetaData(this, "UMENG_CHANNEL", "default");
        Log.d("CHANNEL", "metaChannel: " + metaChannel +", channelParams: " +channel);
        if (!"default".equals(metaChannel)) {
            channel = metaChannel;
        }
        CHANNEL = TextUtils.isEmpty(channel) ? "xldebug" : channel;
    }

    /**
     * Registers app ids, keys, scopes and a redirect URL for the three share and login platforms.
     */
    private void initShareLogin() {
        PlatformShareParams.register(Platform.WEIXIN, new PlatformShareParams().setAppId("YOUR_WEIXIN_APP_ID").setScope("snsapi_userinfo"));
        PlatformShareParams.register(Platform.QQ, new PlatformShareParams().setAppId("YOUR_QQ_APP_ID"));
        PlatformShareParams
                .register(Platform.SINA, new PlatformShareParams().setAppKey("YOUR_SINA_APP_KEY").setRedirectUrl("https://redirect.example").setScope("all"));
    }



    private void initThirdParty() {
        // Identifier SDK setup is skipped only for one manufacturer on API 27 (O_MR1);
        // JLibrary.InitEntry runs before MiitHelper, and a failure in either step is printed
        // without stopping the next.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            try {
                JLibrary.InitEntry(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
                miitHelper.getDeviceIds(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Log database setup runs on every device, regardless of the manufacturer check above.
        try {//SLSLogger
            SLSDatabaseManager.getInstance().setupDB(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * application must be an App, or the casts throw ClassCastException. The accelerometer starts
     * only when fromAppCreate is false, and onCreate passes true.
     */
    public static void initAfterUserAgree(Application application, boolean fromAppCreate) {
        Log.e("Aspect-App", "initAfterUserAgree");
        // 百度统计SDK
        StatService.setAppChannel(application, CHANNEL, true);
        // 穿山甲
        new AdInitializer().initialize(application, false);
        // bugly
        ((App) application).initBugly();
        // TBSWebview
        ((App) application).initWebView();

        Cocos2dxHelper.canInitCocos2dxAccelerometer();
        if(!fromAppCreate){
            Cocos2dxHelper.initCocos2dxAccelerometer();

        }

    }

    /**
     * Sets up crash reporting so that only the main process uploads, or any process whose name
     * cannot be read. Reports are tagged with CHANNEL and the build time, and the user token
     * becomes the user id when one exists.
     */
    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = SystemUtil.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // On each crash, attaches the X5 web view crash message under "x5crashInfo", plus a fixed
        // UTF-8 extra payload, or null if encoding fails.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String,String> result=new LinkedHashMap<>();
                String x5CrashInfo= WebView.getCrashExtraMessage(context);
                result.put("x5crashInfo", x5CrashInfo);
                return result;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });



        // 设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(CHANNEL); //App的渠道号（CHANNEL）信息

        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(context, false);
        CrashReport.putUserData(this, "BuildTime", SystemUtil.getBuildTime());

        // The user id is set only when a session user exists with a non-empty token.
        if (UserSession.getInstance().getUserInfo() != null && !TextUtils.isEmpty(UserSession.getInstance().getUserInfo().token))
            CrashReport.setUserId(UserSession.getInstance().getUserInfo().token);
    }

    /**
     * From API 28, an app cannot share one web view data directory across processes, so any
     * non-main process gets its own name plus "_tuse" as a suffix before the X5 environment
     * starts.
     */
    private void initWebView() {
        Log.d(TAG, "initWebView: "+(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) +", name:" +getProcessName(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            Log.d(TAG, "processName:" +processName);
            if (!PROCESS_NAME.equals(processName)) {
                android.webkit.WebView.setDataDirectorySuffix(processName + "_tuse");
            }
        }

        // Both X5 init callbacks only log; nothing waits on their results.
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d(TAG, "x5->onCoreInitFinished");
            }

            /**
             * 初始化的结果回调
             */
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d(TAG, "x5->onViewInitFinished: " +b);
            }
        });
    }


    /**
     * True until the "first_install" preference is stored as false, and true when it is absent.
     */
    public static boolean isFirstInstall() {
        return PreferenceUtil.getInstance().getBoolean("first_install", true);
    }
}
