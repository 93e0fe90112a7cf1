/*
 * Cocos2d-x activity that shows splash, banner, full-screen interaction, reward video and native
 * dialog ads through AdManager, and reports ad events to the native layer through AppNative. Every
 * show method first checks the stored ads-closed preference. The splash flow, whether it runs or
 * is skipped, ends by setting AppNative.permissionAllowed and calling requestPermissionLocal, so
 * permission handling waits for the splash to finish. bindViews must run before the show methods,
 * because they use the containers it looks up.
 */
package com.soldalin.game.ui;

import ad.manager.AdConfig2;
import ad.manager.AdManager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.soldalin.game.AppActivity;
import com.soldalin.game.AppNative;
import com.soldalin.game.DialogAdHelper;
import com.soldalin.game.app.AdConstants;
import com.soldalin.game.app.App;
import com.soldalin.game.model.BannerAd;
import com.soldalin.game.model.DialogAdInfo;
import com.soldalin.game.model.DialogButton;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.util.PermissionUtil;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.starrysdk.AdEventListener;
import com.soldalin.starrysdk.AdLoadListener;
import com.soldalin.starrysdk.AdLoadParams;
import com.soldalin.starrysdk.AdShowListener;
import com.soldalin.starrysdk.AdStateListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;
import com.soldalin.starrysdk.util.StarryUtils;
import com.soldalin.xiangsu.R;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ADActivity extends Cocos2dxActivity {

    private FrameLayout splashContainer;
    private RelativeLayout bannerContainer;
    private RelativeLayout screenAdContainer;
    /**
     * Holds the most recent banner request. The banner listener reads this field, not the
     * argument, so a later call to showBannerAD changes what an earlier listener sees.
     */
    private BannerAd bannerAd;
    private ViewGroup dialogAdContainer;
    /**
     * Set on the first call to requestPermission and never cleared, so the permission prompt runs
     * at most once per activity instance.
     */
    private boolean permissionRequested = false;
    /**
     * Read by the interaction ad listener's canShow, so a later showScreenAD(false, ...) can stop
     * an ad that was started earlier.
     */
    protected boolean screenAdEnabled = true;


    /**
     * Dialog button taps from showNativeAdsDialog are routed here.
     */
    private void handleDialogButton(DialogButton buttonInfo) {
        closeNativeAdsDialog(buttonInfo);
    }

    /**
     * Builds a space-separated log line and sends it both to AppNative.printAliLog and to Logcat.
     * For example, with no ad info, a splash failure gives "adg-app-default pid-<type value>
     * adtype-splash adid-<id> slotid-appLaunch error-3,timeout".
     */
    public static void printAliLog(String event, AdType adType, String adFormat, String adId, String slotId, String error) {
        String adg = "app-default";
        // Falls back to "app-default" when AdConfig2 has no ad info; otherwise it uses that info's
        // adg, even if adg is null.
        if (AdConfig2.getInstance().getAdSuperInfo() != null) {
            adg = AdConfig2.getInstance().getAdSuperInfo().adg;
        }
        StringBuilder result = new StringBuilder();
        result.append("adg-" + adg);
        result.append(" ");
        result.append("pid-");
        result.append(adType.getValue());
        result.append(" ");
        result.append("adtype-");
        result.append(adFormat);
        result.append(" ");
        result.append("adid-");
        result.append(adId);
        result.append(" ");
        result.append("slotid-");
        result.append(slotId);
        // 错误信息
        if (!TextUtils.isEmpty(error)) {
            result.append(" ");
            result.append("error-");
            result.append(error);
        }
        // The error part is appended only when error is non-empty, so success logs end at the slot
        // id.
        AppNative.printAliLog(event, result.toString());
        Log.d("STARRY-AD-LOG", "e:" + event + " ev:" + result.toString());
    }


    /**
     * Looks up the ad containers in the given root, and must run before any show method that uses
     * them.
     */
    protected void bindViews(RelativeLayout root) {
        splashContainer = root.findViewById(R.id.flSplash);
        bannerContainer = root.findViewById(R.id.rlBanner);
        screenAdContainer = root.findViewById(R.id.rlScreenAd);
        dialogAdContainer = root.findViewById(R.id.rlDialogAd);
         // The test button serializes DialogAdInfo.test() to JSON and passes it to the native
         // dialog path.
         root.findViewById(R.id.testBtnNative).setOnClickListener(view -> {
             AppNative.showNativeAds(
                    new com.google.gson.Gson().toJson(DialogAdInfo.test())
             );
        });
        // On launches other than the first install, the splash is requested on the static
        // AppActivity.instance rather than on this object, and a native ad is preloaded.
        if(!App.isFirstInstall()){
            AppActivity.instance.showSplashAD();
            DialogAdHelper.preloadNativeAd();
        }
    }

    /**
     * 关闭原生广告的弹窗
     *
     * @param buttonInfo DialogButton
     */
    public void closeNativeAdsDialog(DialogButton buttonInfo) {
        // With clickClose set, the native ad is reset and the dialog views are removed. Otherwise,
        // only iconType 1 hides the container as INVISIBLE and keeps its views, and any other
        // iconType leaves it as it is.
        if (buttonInfo.clickClose) {
            // 点击关闭，重置广告
            AdManager.getInstance().resetNative();
            dialogAdContainer.removeAllViews();
        } else {
            if (buttonInfo.iconType == 1) {
                dialogAdContainer.setVisibility(View.INVISIBLE);
            }
        }
        // The native callback gets the button's extraData on every branch.
        AppNative.showNativeAdsDialogCallback(buttonInfo.extraData);
    }

    public boolean isAdClose() {
        // Defaults to false when the preference key has never been written, so ads show unless the
        // key is set.
        return PreferenceUtil.getInstance().getBoolean(AdConstants.adCloseKey, false);
    }

    @Override
    public void onBackPressed() {
        try {
            // An empty anonymous subclass supplies the default load parameters.
            AdLoadParams adLoadParams = new AdLoadParams() {
            };
            boolean interstitialShown = AdManager.getInstance()
                    .showInterstitial(this, adLoadParams);
            // The normal back action runs only when no interstitial was shown. If showInterstitial
            // throws, the exception is printed and the back press does nothing.
            if (!interstitialShown) {
                // 默认返回调用
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause reaches AdManager after the activity's own handling.
        AdManager.getInstance().onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void requestPermission() {
        // Repeat calls return at once; only the first call on this instance starts the request.
        if (permissionRequested) {
            return;
        }
        permissionRequested = true;
        Log.d("STARRY-AD", "AdActivity requestPermission");
        PermissionUtil.requestPhoneAndStoragePermissions(this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                // Both callbacks set the IMEI and call systemNotify before checking the result, so
                // this happens whether permission was granted or denied.
                AppNative.setIMEI();
                systemNotify();
                // A toast appears if either phone-state or storage permission is still missing
                // after the grant callback.
                if (!com.yanzhenjie.permission.AndPermission.hasPermissions(ADActivity.this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppNative.toast(App.getInstance().getString(R.string.permission_gdt_tip));
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                AppNative.setIMEI();
                systemNotify();
                // Logs only the first missing permission, checking phone state before storage.
                if (!com.yanzhenjie.permission.AndPermission.hasPermissions(ADActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                    AppNative.printAliLog("permission", "READ_PHONE_STATE", true);
                } else if (!com.yanzhenjie.permission.AndPermission.hasPermissions(ADActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppNative.printAliLog("permission", "WRITE_EXTERNAL_STORAGE", true);
                }
                // Above API 28, no toast is shown when phone state is granted. For example, on API
                // 29 with phone state granted and storage denied, only the storage log is sent; on
                // API 28 the toast still shows.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                AppNative.toast(App.getInstance().getString(R.string.permission_gdt_tip));
            }
        });
    }

    //? 权限申请有结果后 (授权或拒绝) 的通知权限提示, 由 BaseVersionActivity 实现
    public void systemNotify() {
    }

    public void showBannerAD(BannerAd ad) {
        // When ads are closed, the method returns before storing the ad, so bannerAd keeps its
        // previous value.
        if (isAdClose()) {
            return;
        }
        this.bannerAd = ad;
        // If show is false, the banner is reset instead of shown, and bannerAd still records that
        // request.
        if (ad.show) {
            DisplayMetrics dm = StarryUtils.getDisplayMetrics(this);
            // The banner is given the full display width in pixels and a height argument of 0.
            AdManager.getInstance().showBanner(this, dm.widthPixels, 0, bannerContainer, new AdEventListener() {
                @Override
                public void onLogEvent(LogKey logKey, AdType adType, String adId, int code, String msg) {
                    if (LogKey.EVENT_SUCCESS.equals(logKey) || LogKey.EVENT_FAIL.equals(logKey)) {
                        boolean success = LogKey.EVENT_SUCCESS.equals(logKey);
                        // Only EVENT_SUCCESS and EVENT_FAIL are logged. The slot name falls back
                        // to "default" when bannerAd is null, and the error is sent as "code,msg".
                        printAliLog(success ? "showadsuc" : "showadfail", adType, "native", adId, bannerAd != null ? bannerAd.sceneName : "default", success ? null : code + "," + msg);
                    }
                }

                @Override
                public void onAdClick(AdType adType, String adId) {
                    printAliLog("clickad", adType, "native", adId, bannerAd != null ? bannerAd.sceneName : "default", null);
                }

                @Override
                public boolean shouldShow(String adId, String adPosition) {
                    // Reads the field rather than the captured ad, so the newest request decides
                    // whether this banner may show.
                    return bannerAd.show;
                }

                @Override
                public void onAdReady(int width, int height, AdType adType) {
                    AppNative.onBannerAdCallback(bannerAd, adType);
                }

                @Override
                public void onAdError(int code, String message, AdType adType) {
                }

                @Override
                public void onRequest(AdType adType, String adId, int preloadCode) {
                }
            });
        } else {
            AdManager.getInstance().resetBanner();
        }
    }

    /**
     * 显示原生广告的弹窗
     *
     * @param info DialogAdInfo
     */
    public void showNativeAdsDialog(final DialogAdInfo info) {
        // The container is made visible again because closeNativeAdsDialog may have left it
        // INVISIBLE for iconType 1.
        if (dialogAdContainer.getVisibility() != View.VISIBLE) {
            dialogAdContainer.setVisibility(View.VISIBLE);
        }
        DialogAdHelper.showDialogAd(ADActivity.this, dialogAdContainer,
                info, buttonInfo -> handleDialogButton(buttonInfo));
    }

    public void showScreenAD(boolean enabled, String slotId) {
        // The flag is stored before the ads-closed check, so turning it off affects an ad that is
        // already loading even when this call shows nothing.
        screenAdEnabled = enabled;
        if (isAdClose()) {
            return;
        }
        if (!screenAdEnabled) {
            return;
        }
        AdManager.getInstance().showInteractionAd(this, slotId,
                screenAdContainer, new AdStateListener() {

                    @Override
                    public void onLogEvent(LogKey logKey, AdType adType, String adId, int code, String msg) {
                        // SHOW_SUCCESS and LOAD_SUCCESS count as success; every other log key,
                        // whatever it is, is reported as showadfail with the message appended.
                        boolean success = LogKey.SHOW_SUCCESS.equals(logKey) || LogKey.LOAD_SUCCESS.equals(logKey);
                        AppNative.printAliLog(success ? "showadsuc" : "showadfail",
                                adType.getValue() + " interaction " + (success ? "" : msg));
                    }

                    @Override
                    public boolean canShow() {
                        return screenAdEnabled;
                    }

                    @Override
                    public void onAdError(int code, String msg, AdType adType) {
                        Log.d("ADAD", "插屏广告显示失败 code: " + code + ", msg: " + msg);
                    }

                    @Override
                    public void onShowSuccess(AdType adType) {
                        Log.d("ADAD", "插屏广告显示成功");
                    }

                    @Override
                    public void onAdClick(AdType adType, String adId) {

                    }
                });
    }

    public void showSplashAD() {
        // This early return still sets permissionAllowed and requests permissions, so the startup
        // flow continues without a splash.
        if (isAdClose()) {
            AppNative.permissionAllowed = true;
            AppNative.requestPermissionLocal(null);
            return;
        }

        try {
            // The default differs from isAdClose. If the key has never been written, the splash is
            // skipped on every channel except "oppo", while the isAdClose check above has already
            // let the call through.
            boolean adClose = PreferenceUtil.getInstance().getBoolean(AdConstants.adCloseKey, !"oppo".equals(App.CHANNEL));
            // The splash is skipped on the first install, or when adClose is true, and the
            // permission flow continues at once.
            if (App.isFirstInstall() || adClose) {
                Log.d("STARRY-AD", "adClose: " + adClose);
                //不显示开屏 的下步流程
                AppNative.permissionAllowed = true;
                AppNative.requestPermissionLocal(null);
                return;
            }
            // The success and error callbacks each hide and clear the container and then continue
            // to permissions. If the call throws, the exception is only printed and neither step
            // happens.
            AdManager.getInstance().showSplashAd(this, splashContainer, new AdLoadListener() {
                @Override
                public void onLogEvent(LogKey logKey, AdType adType, String adId, int code, String msg) {
                    if (LogKey.EVENT_SUCCESS.equals(logKey) || LogKey.EVENT_FAIL.equals(logKey)) {
                        boolean success = LogKey.EVENT_SUCCESS.equals(logKey);
                        printAliLog(success ? "showadsuc" : "showadfail", adType, "splash", adId, "appLaunch", success ? null : code + "," + msg);
                    }
                }

                @Override
                public boolean canShow() {
                    return true;
                }

                @Override
                public void onAdClick(AdType adType, String adId) {
                    printAliLog("clickad", adType, "splash", adId, "appLaunch", null);
                }

                @Override
                public void onRequest(AdType adType, String adId, int code) {

                }

                @Override
                public void onError(int code, String msg) {
                    // 展示开屏广告失败
                    splashContainer.setVisibility(View.GONE);
                    splashContainer.removeAllViews();
                    AppNative.permissionAllowed = true;
                    AppNative.requestPermissionLocal(null);
                }

                @Override
                public void onSuccess() {
                    splashContainer.setVisibility(View.GONE);
                    splashContainer.removeAllViews();
                    AppNative.permissionAllowed = true;
                    AppNative.requestPermissionLocal(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVideoAD(String rpItemKey) {
        // With ads closed, the game is told at once that the video completed and the reward was
        // earned, so it is not blocked.
        if (isAdClose()) {
            AppNative.onVideoCallback(true, true, "");
            return;
        }
        AdManager.getInstance().showRewardVideo(this, rpItemKey, new AdShowListener() {
            @Override
            public void onLogEvent(LogKey logKey, AdType adType, String adId, int code, String msg) {

                // Load results go to a separate callback and return early, so they are never
                // logged as show events.
                if (LogKey.LOAD_SUCCESS.equals(logKey) || LogKey.LOAD_FAIL.equals(logKey)) {
                    AppNative.videoAdLoadSuccessCallback(LogKey.LOAD_SUCCESS.equals(logKey), msg);
                    return;
                }
                if (LogKey.EVENT_SUCCESS.equals(logKey) || LogKey.EVENT_FAIL.equals(logKey)) {
                    boolean success = LogKey.EVENT_SUCCESS.equals(logKey);
                    printAliLog(success ? "showadsuc" : "showadfail", adType, "rv", adId, "default", success ? null : code + "," + msg);
                }
            }

            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public void onAdClick(AdType adType, String adId) {
                printAliLog("clickad", adType, "rv", adId, "default", null);
            }

            @Override
            public void onRequest(AdType adType, String adId, int code) {

            }

            @Override
            public void onShowError(int code, String msg) {
                AppNative.onVideoCallback(false, false, msg);
            }

            @Override
            public void onAdClosed(boolean isAwardSuccess) {

                // The close callback is handed to ListenerHub rather than called directly, so when
                // the game learns the reward result depends on that hub.
                ListenerHub.getInstance().addListener(() -> {
                    AppNative.onVideoCallback(true, isAwardSuccess, "");
                });


            }
        });
    }

}
