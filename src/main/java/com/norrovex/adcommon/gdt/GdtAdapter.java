/*
 * Implements AdPlatform on top of the com.qq.e ad SDK for reward video, splash, full-screen
 * interstitial, native and banner ads. init must run first, because the splash, native and banner
 * paths read the stored settings. Its cacheEnabled flag picks the inline splash path and decides
 * whether shown views get fixed pixel sizes. Each show or load method builds an SDK object with an
 * anonymous callback that forwards results to the caller's listener, mostly only while the
 * listener's canShow or shouldShow still agrees. Native and banner views sit in two holders, so
 * each new view first destroys the one before it. preloadNativeAd fills nativeCache, and a later
 * loadNative takes the first cached view and runs it through its own load callback at once, using
 * usingCache and nativeListener to change logging and click routing for it.
 */
package com.norrovex.adcommon.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.soldalin.starrysdk.AdEventListener;
import com.soldalin.starrysdk.AdLoadListener;
import com.soldalin.starrysdk.AdLoadParams;
import com.soldalin.starrysdk.AdPlatform;
import com.soldalin.starrysdk.AdShowListener;
import com.soldalin.starrysdk.AdStateListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.AdConfigBuilder.AdSettings;
import com.soldalin.starrysdk.model.LogKey;
import com.soldalin.starrysdk.util.StarryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GdtAdapter implements AdPlatform {

    /**
     * Holds the banner shown by loadNativeExpress. resetBanner destroys and clears it before a new
     * banner is stored.
     */
    private AdViewHolder bannerHolder = new AdViewHolder();
    /**
     * Holds the native view shown by loadNative. resetNative destroys and clears it before a new
     * view is stored.
     */
    private AdViewHolder nativeHolder = new AdViewHolder();
    /**
     * Read in init from the request entry for AdType.GDT. In this class it is only written to the
     * log.
     */
    private String appId;
    private RewardVideoAD rewardVideoAD;
    /**
     * Set by init and read by showSplash and by the native and banner load callbacks. Calling any
     * of those before init makes the read of cacheEnabled fail on a null reference.
     */
    private AdSettings config;
    /**
     * The splash ad created by the latest showSplashAd call. Each call replaces it with a new
     * instance.
     */
    SplashAD splashAD;
    /**
     * Receives clicks from views created by preloadNativeAd. It is assigned when loadNative shows a
     * cached view.
     */
    AdEventListener nativeListener = null;
    /**
     * Views preloaded by preloadNativeAd. A non-empty list means a preload is waiting. The field is set
     * to null once the preload is taken.
     */
    List<NativeExpressADView> nativeCache = null;
    /**
     * True only while loadNative hands a cached view to its callback. The callback reads it to
     * skip the EVENT_SUCCESS log and to pick SHOW_UI_PRELOAD.
     */
    boolean usingCache = false;

    /**
     * The interstitial built by the latest showInteractionAd call. closeInterstitial closes it and
     * sets it back to null.
     */
    private UnifiedInterstitialAD interstitialAD;

    @Override
    public void init(Context context, AdSettings config) {
        this.config = config;
        appId = config.getRequest(AdType.GDT).appId;
        // Multi-process mode is turned on exactly when config.packageName is null or has zero
        // length, because TextUtils.isEmpty returns true for both.
        MultiProcessFlag.setMultiProcess(TextUtils.isEmpty(config.packageName));
        Log.d("STARRY-AD-GDT", "initOnApplication id:" + appId);
    }

    @Override
    public boolean showInterstitial(Activity activity, AdLoadParams params) {
        // Does nothing and returns false for every input. Full-screen interstitials go through
        // showInteractionAd instead.
        return false;
    }

    @Override
    public boolean hasSplashPermission(Activity activity) {
        // Needs both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE. showSplashAd checks the same
        // pair before it builds a splash ad.
        return StarryUtils.hasPermissions(activity,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void resetNative(String tag) {
        // The tag is ignored. The only effect is to destroy the native view now held
        // and clear the holder. loadNative calls this with an empty string to drop the old view
        // before it holds a new one, so at most one native view is alive.
        if (nativeHolder != null && nativeHolder.view != null) {
            nativeHolder.view.destroy();
            nativeHolder.view = null;
        }
    }

    @Override
    public void resetBanner(String tag) {
        // The tag is ignored. This destroys the banner view now held and clears the
        // holder. loadNativeExpress calls it to replace the previous banner, so at most one banner
        // view is alive.
        if (bannerHolder != null && bannerHolder.view != null) {
            bannerHolder.view.destroy();
            bannerHolder.view = null;
        }
    }

    @Override
    public void showVideo(Activity activity, String adId, String tag, AdShowListener listener) {
        // targetSdkVersion comes from the app's manifest, and SDK_INT is the version of the
        // running device. The check below compares each with Q, which is API 29.
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        int version = Build.VERSION.SDK_INT;
        Log.d("STARRY-AD-GDT", "video showVideoAd id:" + adId + ", targetSDK: " + targetSdkVersion + ", androidVersion: " + version);
        // Both conditions must hold: the device runs Android 10 or later, and targetSdkVersion is
        // 29 or more. In that case nothing is loaded and LOAD_FAIL is logged with -1001.
        // onShowError is sent only when canShow() is true.
        if (targetSdkVersion >= Build.VERSION_CODES.Q && version >= Build.VERSION_CODES.Q) {
            //Android10上targetSdkVersion>=29的应用无法使用广点通的激励视频
            Log.e("STARRY-AD-GDT", "广点通激励视频不兼容Android10且targetSdkVersion>=29");
            if (listener != null) {
                listener.onLogEvent(LogKey.LOAD_FAIL, AdType.GDT, adId, -1001, "广点通激励视频不兼容Android10且targetSdkVersion>=29");
            }
            if (listener != null && listener.canShow()) {
                listener.onShowError(-1001, "广点通激励视频不兼容Android10且targetSdkVersion>=29");
            }
            return;
        }
        // A new reward ad is built on every call that passes the version check and is stored in
        // the field before loadAD runs. The callback below then shows it as soon as it loads.
        rewardVideoAD = new RewardVideoAD(activity, adId, new RewardVideoADListener() {
            // Per-ad flag, false at the start. onReward or onVideoComplete sets it, and onADClose
            // passes it on, so closing before either event reports false.
            boolean canReward = false;

            @Override
            public void onADLoad() {
                Log.d("STARRY-AD-GDT", "video onADLoad canShow:" + canShow());
                if (canShow()) {
                    // Reads the field, which holds the instance created by the latest
                    // showVideo call. A second call made before this load completes
                    // replaces it.
                    rewardVideoAD.showAD();
                }
            }

            private boolean canShow() {
                // Events that show or end the ad reach the listener only when canShow()
                // returns true. LOAD_SUCCESS and LOAD_FAIL logging needs only a non-null listener.
                return listener != null && listener.canShow();
            }

            @Override
            public void onVideoCached() {
                Log.d("STARRY-AD-GDT", "video onVideoCached canShow:" + canShow());
            }

            @Override
            public void onADShow() {
                Log.d("STARRY-AD-GDT", "video onADShow canShow:" + canShow());
                if (listener != null) {
                    // LOAD_SUCCESS is logged when the ad appears, not when it loads. A load that
                    // is never shown produces no success log.
                    listener.onLogEvent(LogKey.LOAD_SUCCESS, AdType.GDT, adId, 0, "");
                }
            }

            @Override
            public void onADExpose() {
                Log.d("STARRY-AD-GDT", "video onADExpose canShow:" + canShow());
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.d("STARRY-AD-GDT", "video onReward canShow:" + canShow());
                canReward = true;
            }

            @Override
            public void onADClick() {
                Log.d("STARRY-AD-GDT", "video onADClick canShow:" + canShow());
                if (listener != null) {
                    // A click is reported through onAdClick. The splash, native and banner
                    // listeners map clicks the same way.
                    listener.onAdClick(AdType.GDT, adId);
                }
            }

            @Override
            public void onVideoComplete() {
                Log.d("STARRY-AD-GDT", "video onVideoComplete canShow:" + canShow());
                canReward = true;
            }

            @Override
            public void onADClose() {
                Log.d("STARRY-AD-GDT", "video onADClose canShow:" + canShow() + ", canReward: " + canReward);
                if (canShow()) {
                    // The listener learns through this one call whether the user earned the
                    // reward. canReward is true if either the reward or the completion event
                    // arrived first.
                    listener.onAdClosed(canReward);
                }
            }

            @Override
            public void onError(AdError adError) {
                Log.e("STARRY-AD-GDT", "video onError canShow:" + canShow() + ", code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg());
                if (listener != null) {
                    // Every load or play error is logged as LOAD_FAIL when a listener exists. The
                    // separate onShowError below also needs canShow().
                    listener.onLogEvent(LogKey.LOAD_FAIL, AdType.GDT, adId, adError.getErrorCode(), adError.getErrorMsg());
                }
                if (canShow()) {
                    listener.onShowError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }
        });
        // Starts the network request. The result comes back in onADLoad or in onError.
        rewardVideoAD.loadAD();
    }

    /**
     * Shows the splash ad inside the given container when enabled in the settings,
     * otherwise in a separate splash activity.
     */
    @Override
    public void showSplash(final Activity activity, final String adId, ViewGroup parent, AdLoadListener listener) {
        // config must be set by init before this runs.
        if (config.cacheEnabled) {
            showSplashAd(activity, adId, parent, listener);
        } else {
            // On this path the parent container and the listener are not used, so the caller gets
            // no callback from this method.
            BaseGDTSplashActivity.startSplashActivity(activity, adId, false);
        }
    }

    private void showSplashAd(Activity activity, String adId, ViewGroup parent, AdLoadListener listener) {
        // The same permission pair as hasSplashPermission. When it is missing, the method returns
        // before touching parent.
        boolean hasPermission = StarryUtils.hasPermissions(activity,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.d("STARRY-AD-GDT", "showSplashAd id:" + adId);
        if (!hasPermission) {
            // Without the permissions no SplashAD is created and the container is left as it was.
            // Error 99901 reaches the listener only when canShow() is true.
            boolean canShow = listener != null && listener.canShow();
            Log.e("STARRY-AD-GDT", "showSplashAd no permission canShow=" + canShow);
            if (canShow) {
                listener.onError(99901, "无所需权限");
            }
            return;
        }
        // The container is made visible only after the permission check passes, so on failure it
        // keeps whatever visibility it had.
        parent.setVisibility(View.VISIBLE);
        splashAD = new SplashAD(activity, adId, new SplashADListener() {
            private boolean canShow() {
                return listener != null && listener.canShow();
            }

            @Override
            public void onADClicked() {
                Log.d("STARRY-AD-GDT", "showSplashAd onADClicked canShow=" + canShow());
                if (listener != null) {
                    listener.onAdClick(AdType.GDT, adId);
                }
            }

            @Override
            public void onADDismissed() {
                Log.d("STARRY-AD-GDT", "showSplashAd onADDismissed canShow=" + canShow());
                if (canShow()) {
                    // Success is reported on dismissal, not on load. onNoAD reports failure. Both
                    // reach the listener only when canShow() is true.
                    listener.onSuccess();
                }
            }

            @Override
            public void onADExposure() {
                Log.d("STARRY-AD-GDT", "showSplashAd onADExposure canShow=" + canShow());
            }

            @Override
            public void onADPresent() {
                Log.d("STARRY-AD-GDT", "showSplashAd onADPresent canShow=" + canShow());
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.d("STARRY-AD-GDT", "showSplashAd onADLoaded canShow=" + canShow());
            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e("STARRY-AD-GDT", "showSplashAd onNoAD canShow=" + canShow() + ", code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg());
                if (canShow()) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }
        }, 0);
        // Loads the splash ad and shows it inside parent in one call. Results arrive through the
        // listener above.
        splashAD.fetchAndShowIn(parent);
    }

    @Override
    public void showInteractionAd(Activity activity, String adId, String tag, int w, int h, RelativeLayout container, AdStateListener listener) {
        // closeInterstitial closes any earlier interstitial and sets the field to null. As a
        // result, the null check below passes on every call, and each call builds a new ad bound
        // to this call's listener and activity.
        closeInterstitial();
        Log.d("STARRY-AD-GDT", "showInteractionAd id: " + adId);
        if (container != null) {
            // The container is only emptied. The ad itself is shown full screen by
            // showFullScreenAD and is never added to the container.
            container.removeAllViews();
        }
        if (interstitialAD == null) {
            interstitialAD = new UnifiedInterstitialAD(activity, adId, new UnifiedInterstitialADListener() {
                // Set by onNoAD except in the ignored 6000 case, cleared by onADClosed, and read
                // by onADExposure to close the ad after a failed load.
                private boolean isLoadFail;

                private boolean canShow() {
                    return listener != null && listener.canShow();
                }

                @Override
                public void onADReceive() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onADReceive canShow: " + canShow());
                    if (canShow()) {
                        // pattern type 2 is a video ad
                        if (interstitialAD.getAdPatternType() == 2) {
                            interstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
                                @Override
                                public void onVideoInit() {

                                }

                                @Override
                                public void onVideoLoading() {

                                }

                                @Override
                                public void onVideoReady(long videoDuration) {

                                }

                                @Override
                                public void onVideoStart() {

                                }

                                @Override
                                public void onVideoPause() {

                                }

                                @Override
                                public void onVideoComplete() {

                                }

                                @Override
                                public void onVideoError(AdError adError) {

                                }

                                @Override
                                public void onVideoPageOpen() {

                                }

                                @Override
                                public void onVideoPageClose() {

                                }
                            });

                        }
                        // Shown with the activity passed to this showInteractionAd call, and only
                        // when canShow() is true. Otherwise the received ad is never displayed.
                        interstitialAD.showFullScreenAD(activity);
                        // onShowSuccess is reported as soon as showFullScreenAD returns, not from
                        // onADClosed. When the user closes the ad, nothing is sent to the
                        // listener.
                        listener.onShowSuccess(AdType.GDT);
                    }
                }

                @Override
                public void onVideoCached() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onVideoCached: " + "canShow: " + canShow());
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.e("STARRY-AD-GDT", "showInteractionAd onNoAD: " + canShow() + ", code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg());
                    // error 6000 with 3000 in the message is ignored
                    if (adError.getErrorCode() == 6000 && adError.getErrorMsg().contains("3000")) {
                        return;
                    }
                    // In the ignored 6000 case above, neither this flag nor the listener is
                    // touched.
                    isLoadFail = true;
                    if (canShow()) {
                        listener.onAdError(adError.getErrorCode(), adError.getErrorMsg(), AdType.GDT);
                    }
                }

                @Override
                public void onADOpened() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onADOpened: " + "canShow: " + canShow() + ", isLoadFail: " + isLoadFail);
                }

                @Override
                public void onADExposure() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onADExposure: " + " canShow: " + canShow() + ", isLoadFail: " + isLoadFail);
                    if (isLoadFail) {
                        // closeInterstitial also nulls the field, so the next showInteractionAd builds a
                        // new ad.
                        closeInterstitial();
                    }
                }

                @Override
                public void onADClicked() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onADClicked: " + " canShow: " + canShow());
                }

                @Override
                public void onADLeftApplication() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onADLeftApplication: " + " canShow: " + canShow());
                }

                @Override
                public void onADClosed() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onADClosed: " + " canShow: " + canShow() + ", isLoadFail: " + isLoadFail);
                    // Clearing the flag here means a later exposure of the same ad object no
                    // longer triggers closeInterstitial.
                    isLoadFail = false;
                }

                @Override
                public void onRenderSuccess() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onRenderSuccess: " + " canShow: " + canShow());
                }

                @Override
                public void onRenderFail() {
                    Log.d("STARRY-AD-GDT", "showInteractionAd onRenderFail: " + " canShow: " + canShow());
                }
            });
        }
        // Video options are applied on every call before the load. The load result arrives in
        // onADReceive or onNoAD.
        interstitialAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(1)
                .build());
        interstitialAD.loadFullScreenAD();
    }

    public void closeInterstitial() {
        // Public and also called from onADExposure after a failed load. It does nothing when no
        // interstitial is held.
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD = null;
        }
    }

    @Override
    public void preloadNativeAd(Activity activity, String adId, int w, int h, AdEventListener listener) {
        // A waiting preload blocks a new one: the listener gets error -1010 and nothing is loaded.
        // The listener is used here without a null check, so callers must pass one.
        if (nativeCache != null && nativeCache.size() > 0) {
            Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 id: " + adId + ", 但是当前已有缓存，不再重复预加载");
            listener.onAdError(-1010, "改广告已经预加载，切换下一条广告", AdType.GDT);
            return;
        }
        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 id: " + adId + ", w: " + w + ", h: " + h);
        // The requested size is half of w and h by integer division. For example, w = 720 and h =
        // 405 give an ADSize of 360 by 202.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(w / 2, h / 2), adId,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 成功");
                        // The views are stored unrendered and not attached to any container.
                        // loadNative later renders and adds only the first one.
                        nativeCache = list;
                        listener.onLogEvent(LogKey.EVENT_SUCCESS, AdType.GDT, adId, 0, null);
                        // Reports the full w and h passed to preloadNativeAd, not the halved
                        // ADSize.
                        listener.onAdReady(w, h, AdType.GDT);
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onADCloseOverlay");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onADExposure");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onADClicked preload");
                        // nativeListener stays null until loadNative shows a cached view. Until
                        // then, clicks on preloaded views are only logged.
                        if (nativeListener != null) {
                            nativeListener.onAdClick(AdType.GDT, adId);
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onADClosed");
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onADLeftApplication");
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 nativeExpressADView");
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "preloadNativeAd预加载 onADOpenOverlay");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.e("STARRY-AD-GDT", "preloadNativeAd预加载 失败 " + "onNoAD code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg());
                        // A failed preload leaves nativeCache unchanged, so a later
                        // preloadNativeAd call can try again.
                        listener.onLogEvent(LogKey.EVENT_FAIL, AdType.GDT, adId, adError.getErrorCode(), adError.getErrorMsg());
                        listener.onAdError(adError.getErrorCode(), adError.getErrorMsg(), AdType.GDT);
                    }
                });
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(false)
                .build());
        // Asks for one ad. onADLoaded fills the cache with whatever list the SDK returns.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Does nothing for this platform.
     */
    @Override
    public void pauseAds(Activity activity) {

    }

    /**
     * Does nothing here. The held banner is destroyed only through resetBanner.
     */
    @Override
    public void destroyBanner(Activity activity) {

    }

    @Override
    public void loadNative(Activity activity, String adId, int w, int h, ViewGroup container, String tag, String requestId, AdEventListener listener) {
        if (TextUtils.isEmpty(tag)) {
            // An empty tag becomes "default". finalTag is what shouldShow receives.
            // finalName, built as tag-requestId, appears only in logs.
            tag = "default";
        }
        final String finalTag = tag;
        final String finalName = tag + "-" + requestId;
        Log.d("STARRY-AD-GDT", "showNativeAd id: " + adId + ", tag: " + tag + ", rw: " + w + ", rh: " + h);
        NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // A null list counts as zero ads and takes the no-show branch below.
                int count = list != null ? list.size() : 0;
                // For a cached view, preloadNativeAd already logged EVENT_SUCCESS, so it is not logged
                // again. Instead the listener is saved so that clicks on the preloaded view reach
                // it.
                if (!usingCache) {
                    Log.d("STARRY-AD-GDT", "showNativeAd onADLoaded tag: " + finalName + ", canShow:" + canShow() + ", adCount:" + count);
                    // A network-loaded ad logs EVENT_SUCCESS even when it is then discarded
                    // because canShow() is false.
                    listener.onLogEvent(LogKey.EVENT_SUCCESS, AdType.GDT, adId, 0, null);
                } else {
                    nativeListener = listener;
                }
                // When the ad cannot be shown or no ad came back, the held view is destroyed only
                // if shouldShow is false for this tag. If it is true, with container null or
                // an empty list, the current view stays on screen.
                if (!canShow() || count <= 0) {
                    if (listener != null && !listener.shouldShow(finalTag, requestId)) {
                        resetNative("");
                    }
                    return;
                }
                // The previous view must be destroyed before list.get(0) is stored. resetNative
                // destroys whatever nativeHolder.view points to, so reversing the order would
                // destroy the new view.
                resetNative("");
                // Only the first view is used. Any further views in the list are neither shown nor
                // destroyed here.
                nativeHolder.view = list.get(0);
                // pattern type 2 is a video ad
                if (nativeHolder.view.getBoundData().getAdPatternType() == 2) {
                    nativeHolder.view.setMediaListener(new NativeExpressMediaListener() {
                        @Override
                        public void onVideoInit(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoInit canShow: " + canShow());
                        }

                        @Override
                        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoLoading canShow: " + canShow());
                        }

                        @Override
                        public void onVideoCached(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoCached canShow: " + canShow());
                        }

                        @Override
                        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoReady canShow: " + canShow());
                        }

                        @Override
                        public void onVideoStart(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoStart canShow: " + canShow());
                        }

                        @Override
                        public void onVideoPause(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoPause canShow: " + canShow());
                        }

                        @Override
                        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoComplete canShow: " + canShow());
                        }

                        @Override
                        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoError canShow: " + canShow());
                        }

                        @Override
                        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoPageOpen canShow: " + canShow());
                        }

                        @Override
                        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                            Log.d("STARRY-AD-GDT", "showNativeAd onVideoPageClose canShow: " + canShow());
                        }
                    });
                }
                // render() runs before the view is added. The width and height read below can
                // still be 0 because the view has not been laid out yet, and onAdReady reports
                // those values.
                nativeHolder.view.render();
                // Clears the container first, so the new view is its only child.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // Wrap-content size centered horizontally by default. When cacheEnabled is false,
                // width and height are set to the full w and h, so w = 720 gives a 720-pixel
                // layout width even though the ADSize width was 360.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (!config.cacheEnabled) {
                    layoutParams.width = w;
                    layoutParams.height = h;
                }
                Log.d("STARRY-AD-GDT", "showNativeAd onADLoaded render view w:" + nativeHolder.view.getWidth() + ", h: " + nativeHolder.view.getHeight());
                container.addView(nativeHolder.view, layoutParams);
                if (listener != null) {
                    // SHOW_UI_PRELOAD marks a view that came from the cache, and SHOW_UI marks one
                    // loaded over the network. Both are logged only after the view is added.
                    listener.onLogEvent(usingCache ? LogKey.SHOW_UI_PRELOAD : LogKey.SHOW_UI, AdType.GDT, adId, 0, "");
                }
                listener.onAdReady(nativeHolder.view.getWidth(), nativeHolder.view.getHeight(), AdType.GDT);
            }

            private boolean canShow() {
                // Requires a non-null listener, shouldShow returning true for this tag and
                // requestId, and a non-null container. Every display step depends on it.
                return listener != null && listener.shouldShow(finalTag, requestId) && container != null;
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onRenderSuccess");
            }

            // Runs when the ad is exposed. It replaces the view's layout params with the same size
            // rule as in onADLoaded and logs the size and scale, using -1 for each when the view
            // is null.
            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                int width = nativeExpressADView != null ? nativeExpressADView.getWidth() : -1;
                int height = nativeExpressADView != null ? nativeExpressADView.getHeight() : -1;
                float scaleX = nativeExpressADView != null ? nativeExpressADView.getScaleX() : -1;
                float scaleY = nativeExpressADView != null ? nativeExpressADView.getScaleY() : -1;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!config.cacheEnabled) {
                    layoutParams.width = w;
                    layoutParams.height = h;
                }
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The new params keep the fixed w by h size only when cacheEnabled is false, so
                // the shown size matches the one applied at add time.
                nativeExpressADView.setLayoutParams(layoutParams);
                Log.d("STARRY-AD-GDT", "showNativeAd onADExposure w:" + width + ", h:" + height + ", scaleX: " + scaleX + ", scaleY：" + scaleY);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onADClicked");
                if (listener != null) {
                    listener.onAdClick(AdType.GDT, adId);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onADLeftApplication");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onADCloseOverlay");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.d("STARRY-AD-GDT", "showNativeAd onADOpenOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e("STARRY-AD-GDT", "showNativeAd onNoAD code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg() + ", tag: " + finalName + ", canShow:" + canShow());
                // A load failure is always logged as EVENT_FAIL. The error reaches the listener
                // only when canShow() is true. A cached view never reaches this callback.
                listener.onLogEvent(LogKey.EVENT_FAIL, AdType.GDT, adId, adError.getErrorCode(), adError.getErrorMsg());
                if (canShow()) {
                    listener.onAdError(adError.getErrorCode(), adError.getErrorMsg(), AdType.GDT);
                }
            }
        };
        // show a preloaded ad directly if one is cached
        if (nativeCache != null && nativeCache.size() > 0) {
            Log.d("STARRY-AD-GDT", "showNativeAd 直接使用缓存id显示");
            // Only the first cached view is taken and the whole cache is cleared, so the next
            // preloadNativeAd can preload again. The callback then runs synchronously on this thread
            // instead of after a network load.
            List<NativeExpressADView> nativeCacheFetch = new ArrayList<>();
            nativeCacheFetch.add(nativeCache.get(0));
            nativeCache = null;
            // usingCache is a field shared by all calls and is read inside onADLoaded, so it must
            // be set before the call below. It is reset once the call returns, so a network load
            // still pending reads false.
            usingCache = true;
            // The same callback object is used for both paths, so a cached view goes through the
            // same checks on shouldShow and the container as a network-loaded one.
            adListener.onADLoaded(nativeCacheFetch);
            usingCache = false;
            return;
        }
        // Cleared again before a network load, so the callback treats the result as a fresh load.
        usingCache = false;
        // As in preloadNativeAd, the requested size is half of w and h by integer division.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(w / 2, h / 2), adId, adListener);
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(false)
                .build());
        // Asks for one ad. The result arrives in adListener.onADLoaded or adListener.onNoAD.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void loadNativeExpress(Activity activity, String adId, int w, int h, ViewGroup container, String tag, String requestId, AdEventListener listener) {
        // An empty or null tag becomes "default" as in loadNative. finalName is used only in logs.
        if (TextUtils.isEmpty(tag)) {
            tag = "default";
        }
        final String finalTag = tag;
        final String finalName = tag + "-" + requestId;
        Log.d("STARRY-AD-GDT", "showBannerAd id: " + adId + ", tag: " + tag + ", rw: " + w + ", rh: " + h);
        // Halves w and h by integer division, the same as in preloadNativeAd.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(w / 2, h / 2), adId,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        int count = list != null ? list.size() : 0;
                        Log.d("STARRY-AD-GDT", "showBannerAd onADLoaded tag: " + finalName + ", canShow:" + canShow() + ", adCount:" + count);
                        // The banner path logs EVENT_SUCCESS on every load, even when the banner
                        // is then discarded, and it logs no SHOW_UI event.
                        listener.onLogEvent(LogKey.EVENT_SUCCESS, AdType.GDT, adId, 0, null);
                        // As in loadNative, the held banner is destroyed only when shouldShow
                        // is false. Otherwise the current banner stays.
                        if (!canShow() || count <= 0) {
                            if (listener != null && !listener.shouldShow(finalTag, requestId)) {
                                resetBanner("");
                            }
                            return;
                        }
                        // The previous banner must be destroyed before the new view is stored.
                        // resetBanner destroys whatever bannerHolder.view points to.
                        resetBanner("");
                        // Only the first view in the list becomes the held banner.
                        bannerHolder.view = list.get(0);
                        // pattern type 2 is a video ad
                        if (bannerHolder.view.getBoundData().getAdPatternType() == 2) {
                            bannerHolder.view.setMediaListener(new NativeExpressMediaListener() {
                                @Override
                                public void onVideoInit(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoInit canShow: " + canShow());
                                }

                                @Override
                                public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoLoading canShow: " + canShow());
                                }

                                @Override
                                public void onVideoCached(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoCached canShow: " + canShow());
                                }

                                @Override
                                public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoReady canShow: " + canShow());
                                }

                                @Override
                                public void onVideoStart(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoStart canShow: " + canShow());
                                }

                                @Override
                                public void onVideoPause(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoPause canShow: " + canShow());
                                }

                                @Override
                                public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoComplete canShow: " + canShow());
                                }

                                @Override
                                public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoError canShow: " + canShow());
                                }

                                @Override
                                public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoPageOpen canShow: " + canShow());
                                }

                                @Override
                                public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                                    Log.d("STARRY-AD-GDT", "showBannerAd onVideoPageClose canShow: " + canShow());
                                }
                            });
                        }
                        // Rendered before it is added, so the width and height logged and reported
                        // below can still be 0 until layout runs.
                        bannerHolder.view.render();
                        if (container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // Unlike the native view, the banner is also pinned to the bottom of the
                        // container at add time.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        if (!config.cacheEnabled) {
                            layoutParams.width = w;
                            layoutParams.height = h;
                        }
                        Log.d("STARRY-AD-GDT", "showBannerAd onADLoaded render view w:" + bannerHolder.view.getWidth() + ", h: " + bannerHolder.view.getHeight());
                        container.addView(bannerHolder.view, layoutParams);
                        // Reports the view's current width and height, which may still be 0 before
                        // layout.
                        listener.onAdReady(bannerHolder.view.getWidth(), bannerHolder.view.getHeight(), AdType.GDT);
                    }

                    private boolean canShow() {
                        return listener != null && listener.shouldShow(finalTag, requestId) && container != null;
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onRenderSuccess");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        int width = nativeExpressADView != null ? nativeExpressADView.getWidth() : -1;
                        int height = nativeExpressADView != null ? nativeExpressADView.getHeight() : -1;
                        float scaleX = nativeExpressADView != null ? nativeExpressADView.getScaleX() : -1;
                        float scaleY = nativeExpressADView != null ? nativeExpressADView.getScaleY() : -1;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (!config.cacheEnabled) {
                            layoutParams.width = w;
                            layoutParams.height = h;
                        }
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        nativeExpressADView.setLayoutParams(layoutParams);
                        Log.d("STARRY-AD-GDT", "showBannerAd onADExposure w:" + width + ", h:" + height + ", scaleX: " + scaleX + ", scaleY：" + scaleY);
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onADClicked");
                        if (listener != null) {
                            listener.onAdClick(AdType.GDT, adId);
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onADClosed");
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onADLeftApplication");
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onADCloseOverlay");
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                        Log.d("STARRY-AD-GDT", "showBannerAd onADOpenOverlay");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.e("STARRY-AD-GDT", "showBannerAd onNoAD code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg() + ", tag: " + finalName + ", canShow:" + canShow());
                        listener.onLogEvent(LogKey.EVENT_FAIL, AdType.GDT, adId, adError.getErrorCode(), adError.getErrorMsg());
                        if (canShow()) {
                            listener.onAdError(adError.getErrorCode(), adError.getErrorMsg(), AdType.GDT);
                        }
                    }
                });
        // Banner video options differ from the native and preload paths: a different autoplay
        // policy and muted playback.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Asks for one banner ad. The result arrives in onADLoaded or onNoAD above.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Mutable slot for the one view currently shown. resetNative and resetBanner destroy it and clear
     * it.
     */
    public class AdViewHolder {
        /**
         * Null when nothing is held. It is written by the load callbacks and cleared by
         * resetNative and resetBanner.
         */
        public NativeExpressADView view;
    }
}
