/*
 * Routes requests for splash, reward video, native, banner and interaction ads to an ad platform
 * chosen per attempt, and moves on to the next configured entry when one fails. Each public show
 * or preload call enters a private try method with idx 0. That method takes the idx-th entry from
 * the AdSuperInfo held by AdConfig2, or, when none exists, from the local AdSettings built in
 * init. It then looks up the matching AdPlatform through the AdDelegate and passes a wrapping
 * listener that forwards events and, on failure, calls the same try method with idx + 1 until the
 * count from AdConfig2 is used up. init must run first, since the try methods read the config and
 * adDelegate it sets, and the platform type used for each ad kind is saved as a preference that
 * getLastAdType reads back.
 */
package ad.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrovex.starryadbase.superModel.AdModel;
import com.norrovex.starryadbase.superModel.AdSuperInfo;
import com.soldalin.starrysdk.AdConfigBuilder;
import com.soldalin.starrysdk.AdEventListener;
import com.soldalin.starrysdk.AdLoadListener;
import com.soldalin.starrysdk.AdLoadParams;
import com.soldalin.starrysdk.AdName;
import com.soldalin.starrysdk.AdPlatform;
import com.soldalin.starrysdk.AdShowListener;
import com.soldalin.starrysdk.AdStateListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.AdConfigBuilder.AdRequest;
import com.soldalin.starrysdk.AdConfigBuilder.AdSettings;
import com.soldalin.starrysdk.AdConfigBuilder.AdUnit;
import com.soldalin.starrysdk.model.LogKey;
import com.soldalin.starrysdk.util.StarryUtils;

//? 广告分发器
public class AdManager {

    /**
     * Single shared instance; volatile so the double-checked lock in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile AdManager instance = null;
    /**
     * Settings built from the AdConfigBuilder in init; null until a build succeeds, and every try
     * method reads its local type lists and entry counts from it.
     */
    private AdSettings config;
    /**
     * Id of the latest native load, made of tag + "-" + time in ms; the native listener's
     * shouldShow passes only for a callback carrying this exact id, and resetNative blanks it.
     */
    private String nativeRequestId = "";
    /**
     * Same scheme as nativeRequestId for banner loads, blanked by resetBannerWithTag.
     */
    private String bannerRequestId = "";
    //? 广告平台 代理
    private AdDelegate adDelegate;

    /**
     * Private so getInstance is the only way to obtain an AdManager.
     */
    private AdManager() {
    }

    /**
     * 尝试显示开屏页广告
     *
     * @param idx 从0开始，第几个可显示广告,取第idx个广告
     */
    private void trySplashAd(final Activity activity, final ViewGroup adContainer, final AdLoadListener listener, final int idx) {
        // Remote configuration if AdConfig2 has one; getSplashModel receives true only on the
        // first attempt of a chain (idx 0).
        AdSuperInfo adShowTypeModel = AdConfig2.getInstance().getAdSuperInfo();
        String aid = null;
        AdModel adModel = adShowTypeModel == null ? null : adShowTypeModel.getSplashModel(idx == 0);
        //? 广告条目数量
        final int adCount = AdConfig2.getInstance().getSplashCount(config);
        //! 配置读取失败
        if (adModel == null && adShowTypeModel == null) {
            // Only reached when there is no AdSuperInfo, in which case adModel is null as well.
            // The local splash list supplies the next request and its nextAppId becomes the ad id;
            // a null request leaves adModel null and the check below fails the call.
            AdRequest request = config.getNextRequest(config.splashTypes);
            if (request != null) {
                aid = request.nextAppId();
            }
            if (request != null) {
                adModel = new AdModel();
                adModel.finalAdType = request.type;
                adModel.adId = aid;
            }
        }
        // Effectively-final copy so the anonymous listener can capture it.
        final AdModel finalAdModel = adModel;
        // Covers AdSuperInfo present but without a splash entry for this idx, no local request, or
        // an empty id; the caller gets onError(-1000) and no further entry is tried.
        if (finalAdModel == null || TextUtils.isEmpty(finalAdModel.adId)) {
            Log.d("STARRY-AD-MANAGER", "无闪屏配置或闪屏id为空");
            if (listener != null) {
                listener.onError(-1000, "无广告ID");
            }
            return;
        }
        //? 从配置中取出对应的广告平台
        AdPlatform currentAdPlatform = adDelegate.getPlatform(finalAdModel.finalAdType);

        // Records which platform type served this splash for getLastAdType(AdName.SPLASH); it is
        // written before the permission check, so a platform that is then skipped is recorded too.
        StarryUtils.savePreference(activity, "KEY_LSAT_DA_TYPE_" + AdName.SPLASH.getValue(), finalAdModel.finalAdType.getValue());
        //? 查看 目标平台是否有权限
        boolean hasPermission = currentAdPlatform.hasSplashPermission(activity);
        Log.d("STARRY-AD-MANAGER", "检查 "
                + finalAdModel.finalAdType.getValue()
                + " 的闪屏权限："
                + hasPermission);
        if (!hasPermission) {
            // Like a load failure, a missing permission moves to the next configured entry until
            // idx reaches adCount - 1.
            if (idx < adCount - 1) {
                Log.d("STARRY-AD-MANAGER", finalAdModel.finalAdType.getValue() + " 闪屏页权限不足, 切换另一种");
                if (listener != null) {
                    listener.onLogEvent(
                            LogKey.EVENT_FAIL,
                            finalAdModel.finalAdType,
                            finalAdModel.adId,
                            9999,
                            "闪屏权限不足"
                    );
                }
                //? 切换到另一个广告平台
                trySplashAd(activity, adContainer, listener, idx + 1);
            } else {
                // Last entry without permission: the failure is logged and reported as
                // onError(9999), and no platform is asked to show anything.
                if (listener != null) {
                    listener.onLogEvent(
                            LogKey.EVENT_FAIL,
                            finalAdModel.finalAdType,
                            finalAdModel.adId,
                            9999,
                            "闪屏权限不足"
                    );
                    listener.onError(9999, "闪屏权限不足");
                }
            }
        } else {
            // onRequest gets idx so the caller can tell which attempt this is, e.g. 1 for the
            // first fallback entry.
            if (listener != null) {
                //! 开屏广告请求
                listener.onRequest(finalAdModel.finalAdType, finalAdModel.adId, idx);
            }
            // The platform reports through this wrapper, which adds success and failure logging
            // for the chosen entry and drives the fallback on error.
            currentAdPlatform.showSplash(activity, finalAdModel.adId, adContainer, new AdLoadListener() {
                @Override
                public boolean canShow() {
                    return listener != null && listener.canShow();
                }

                @Override
                public void onLogEvent(LogKey key, AdType type, String adId, int code, String msg) {
                    // Events are dropped once the caller's canShow turns false, and LOAD_FAIL is
                    // never forwarded because onError below logs its own EVENT_FAIL for the entry.
                    if (!canShow()) {
                        return;
                    }
                    if (!key.equals(LogKey.LOAD_FAIL)) {
                        if (listener != null) {
                            listener.onLogEvent(key, type, adId, code, msg);
                        }
                    }
                }

                private void runOnUi(Runnable r) {
                    if (activity != null) {
                        activity.runOnUiThread(r);
                    }
                }

                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onLogEvent(LogKey.EVENT_SUCCESS, finalAdModel.finalAdType,
                                finalAdModel.adId, 0, null);
                    }
                    // The caller's onSuccess runs on the activity's UI thread; with a null
                    // activity runOnUi does nothing and onSuccess is never delivered.
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }

                @Override
                public void onAdClick(AdType type, String adId) {
                    if (listener != null) {
                        listener.onAdClick(type, adId);
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    if (listener != null) {
                        listener.onLogEvent(LogKey.EVENT_FAIL, finalAdModel.finalAdType,
                                finalAdModel.adId, code, msg);
                    }

                    // Retry rule shared by all try methods: with adCount 3, failures at idx 0 and
                    // 1 start attempts 1 and 2, and the failure at idx 2 reaches the caller, so at
                    // most adCount attempts are made; with adCount 0 or 1 the first failure goes
                    // straight to the caller.
                    if (idx < adCount - 1) {
                        Log.e("STARRY-AD-MANAGER", "闪屏页显示失败 切换成另一种广告 加载第几次: " + idx + ", 可选广告类型总数： " + adCount);
                        //? 切换到另一个广告平台
                        trySplashAd(activity, adContainer, listener, idx + 1);
                    } else {
                        // The final error, like success, is delivered on the UI thread.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(code, msg);
                            }
                        });
                    }
                }

                // Left empty: the request was already reported to the caller before showSplash was
                // called.
                @Override
                public void onRequest(AdType type, String adId, int reqNum) {
                }
            });
        }
    }

    /**
     * @param idx 从0开始，第几个可显示广告,取第idx个广告
     */
    private void tryRewardVideo(final int idx,
                                final String pn,
                                final boolean force,
                                final Activity activity,
                                final AdShowListener listener) {
        // Same selection as trySplashAd, but over the video entries and count, with the local
        // fallback taking nextUnitId as the ad id.
        AdSuperInfo adShowTypeModel = AdConfig2.getInstance().getAdSuperInfo();
        AdModel adModel = adShowTypeModel == null ? null : adShowTypeModel.getVideoModel(idx == 0);
        final int adCount = AdConfig2.getInstance().getVideoCount(config);
        if (adModel == null && adShowTypeModel == null) {
            // With force set, config.videoTypes is reset before the first request is taken; a
            // chain with only one entry, or any retry (idx above 0), never resets it.
            if (idx == 0 && adCount > 1 && force) {
                config.videoTypes.reset();
            }
            AdRequest request = config.getNextRequest(config.videoTypes);
            String unitId = request == null ? null : request.nextUnitId();
            adModel = request == null ? null : new AdModel();
            if (adModel != null) {
                adModel.finalAdType = request.type;
                adModel.adId = unitId;
            }
        }
        final AdModel finalAdModel = adModel;
        // An empty choice is logged as EVENT_FAIL with AdType.NULL and reported through
        // onShowError(-1000); no other entry is tried.
        if (finalAdModel == null || TextUtils.isEmpty(finalAdModel.adId)) {
            Log.d("STARRY-AD-MANAGER", "无视频配置或视频id为空");
            if (listener != null) {
                listener.onLogEvent(LogKey.EVENT_FAIL, AdType.NULL, "", 9999, "无广告ID");
                listener.onShowError(-1000, "无广告ID");
            }
            return;
        }
        // Saves the chosen video platform type for getLastAdType before the platform is asked to
        // show.
        StarryUtils.savePreference(activity, "KEY_LSAT_DA_TYPE_" + AdName.VIDEO.getValue(), finalAdModel.finalAdType.getValue());
        if (listener != null) {
            listener.onRequest(finalAdModel.finalAdType, finalAdModel.adId, idx);
        }
        AdPlatform adPlatform = adDelegate.getPlatform(finalAdModel.finalAdType);
        // The pn value is handed to the platform unchanged on every attempt of the chain.
        adPlatform.showVideo(activity, finalAdModel.adId, pn, new AdShowListener() {
            @Override
            public boolean canShow() {
                return listener != null && listener.canShow();
            }

            @Override
            public void onLogEvent(LogKey key, AdType type, String adId, int code, String msg) {
                // LOAD_SUCCESS is turned into EVENT_SUCCESS for the chosen entry before the
                // canShow check, so it is logged even when the caller no longer wants the video;
                // the original event is forwarded afterwards only if canShow holds and it is not
                // LOAD_FAIL.
                if (key.equals(LogKey.LOAD_SUCCESS)) {
                    listener.onLogEvent(LogKey.EVENT_SUCCESS, finalAdModel.finalAdType,
                            finalAdModel.adId, 0, null);
                }

                if (!canShow()) {
                    return;
                }

                if (!key.equals(LogKey.LOAD_FAIL)) {
                    listener.onLogEvent(key, type, adId, code, msg);
                }
            }

            @Override
            public void onAdClick(AdType type, String adId) {
                if (listener != null) {
                    listener.onAdClick(type, adId);
                }
            }

            @Override
            public void onAdClosed(boolean isEnd) {
                Log.d("STARRY-AD-MANAGER",
                        "显示视频广告成功: isVideoEnd? "
                                + isEnd
                                + ", canShowVideo? "
                                + canShow());
                // A close that arrives after canShow turns false is swallowed; otherwise the
                // platform's isEnd flag is passed through unchanged.
                if (!canShow()) {
                    return;
                }
                listener.onAdClosed(isEnd);
            }

            @Override
            public void onShowError(final int code, final String msg) {
                Log.e("STARRY-AD-MANAGER", "显示视频广告失败 切换成另一种广告 加载第几次: " + idx
                        + ", 可选广告类型总数： " + adCount
                        + ", canShowVideo()?" + canShow());
                if (listener != null) {
                    listener.onLogEvent(LogKey.EVENT_FAIL, finalAdModel.finalAdType,
                            finalAdModel.adId, code, msg);
                }
                // The failure is logged as EVENT_FAIL first; if the caller no longer accepts,
                // neither a retry nor onShowError follows.
                if (!canShow()) {
                    return;
                }
                if (idx < adCount - 1 && adCount > 1) {
                    // getInstance returns this same object; pn and force are kept, and force
                    // cannot reset the list again because idx is now above 0.
                    AdManager.getInstance()
                            .tryRewardVideo(idx + 1, pn, force, activity, listener);
                } else {
                    listener.onShowError(code, msg);
                }
            }

            @Override
            public void onRequest(AdType type, String adId, int reqNum) {
            }
        });
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null)
                    instance = new AdManager();
            }
        }
        return instance;
    }

    /**
     * @param idx 从0开始，第几个可显示广告,取第idx个广告
     */
    private void tryPreloadNativeAd(final Activity activity, int width, int height, final AdEventListener listener, final int idx) {
        // Preloading picks from the same native entries and count as tryShowNativeAd; each of the
        // two callers passes getNativeModel its own label string.
        AdSuperInfo adShowTypeModel =
                AdConfig2.getInstance().getAdSuperInfo();
        AdModel adModel = adShowTypeModel == null
                ? null : adShowTypeModel.getNativeModel(idx == 0,
                "preloadNativeAd预加载");
        final int adCount = AdConfig2.getInstance().getNativeCount(config);
        if (adModel == null && adShowTypeModel == null) {
            //! 请求本地配置
            AdRequest request = config.getNextRequest(
                    config.interstitialTypes);

            // The local native fallback reads config.interstitialTypes through nextVideoUnit, and
            // the unit supplies id, width and height.
            AdUnit unitModel = request == null
                    ? null : request.nextVideoUnit();

            adModel = request == null ? null : new AdModel();
            if (adModel != null) {
                //? 最后广告平台
                adModel.finalAdType = request.type;
                adModel.adId = unitModel.unitId;
                adModel.width = unitModel.width;
                adModel.height = unitModel.height;
            }
        }
        final AdModel finalAdModel = adModel;
        if (finalAdModel == null
                || TextUtils.isEmpty(finalAdModel.adId)) {
            Log.d("STARRY-AD-MANAGER", "无Native配置或Native id为空");
            if (listener != null) {
                listener.onLogEvent(LogKey.EVENT_FAIL, AdType.NULL, "", 9999, "无广告ID");
                listener.onAdError(-1000, "无广告ID", null);
            }
            return;
        }
        //? 获取广告平台
        AdPlatform adPlatform = adDelegate.getPlatform(finalAdModel.finalAdType);
        // A width or height of 0 means use the entry's own size; e.g. width 0 and height 250 with
        // a 600x300 entry preloads at 600x250.
        adPlatform.preloadNativeAd(activity, finalAdModel.adId,
                width == 0 ? finalAdModel.width : width,
                height == 0 ? finalAdModel.height : height,
                new AdEventListener() {

                    @Override
                    public void onLogEvent(LogKey key, AdType type, String adId, int code, String msg) {
                        if (listener != null) {
                            listener.onLogEvent(key, type, adId, code, msg);
                        }
                    }

                    @Override
                    public void onAdError(int code, String msg, AdType adType) {
                        // Code -1010 is logged at debug level instead of error level, but every
                        // code follows the same path: next entry while idx < adCount - 1, else the
                        // caller's onAdError.
                        if (idx < adCount - 1) {
                            if (code == -1010) {
                                Log.d("STARRY-AD-MANAGER", "预加载Native下一个广告 加载第几次: " + idx + ", 可选广告类型总数： " + adCount);
                            } else {
                                Log.e("STARRY-AD-MANAGER", "预加载Native广告失败 切换成另一种广告 加载第几次: " + idx + ", 可选广告类型总数： " + adCount);
                            }
                            tryPreloadNativeAd(activity, width, height, listener, idx + 1);
                        } else {
                            listener.onAdError(code, msg, adType);
                        }
                    }

                    @Override
                    public void onAdReady(int width, int height, AdType adType) {
                        if (listener != null) {
                            listener.onAdReady(width, height, adType);
                        }
                    }

                    @Override
                    public void onAdClick(AdType type, String adId) {
                        if (listener != null) {
                            listener.onAdClick(type, adId);
                        }
                    }

                    //提供给预加载调用
                    @Override
                    public boolean shouldShow(String url, String tag) {
                        // Preloaded content is never filtered by request id, unlike the banner and
                        // native show paths.
                        return true;
                    }

                    @Override
                    public void onRequest(AdType type, String adId, int reqNum) {
                    }
                });
    }

    /**
     * @param type 广告类型
     * @param idx  从0开始，第几个可显示广告,取第idx个广告
     */
    private void tryShowBannerAd(Activity activity, String aid, AdType type, int width, int height, ViewGroup container, String tag, final AdEventListener listener, final int idx) {
        // Entry selection and loading happen only when aid is empty or type is null; showBanner
        // passes null for both.
        if (TextUtils.isEmpty(aid) || type == null) {
            AdSuperInfo adShowTypeModel = AdConfig2.getInstance().getAdSuperInfo();
            AdModel adModel = adShowTypeModel == null ? null : adShowTypeModel.getNativeBannerModel(idx == 0);
            // The count is captured by the listener below to bound the fallback chain for this
            // banner request.
            final int adCount = AdConfig2.getInstance().getBannerCount(config);

            //! 配置读取失败
            if (adModel == null && adShowTypeModel == null) {
                //! 请求本地配置
                AdRequest request = config.getNextRequest(config.bannerTypes);
                // Local fallback from config.bannerTypes through nextBannerUnit, copying the
                // unit's id and size into the model.
                AdUnit unitModel = request == null ? null : request.nextBannerUnit();
                adModel = request == null ? null : new AdModel();
                if (adModel != null) {
                    adModel.finalAdType = request.type;
                    adModel.adId = unitModel.unitId;
                    adModel.width = unitModel.width;
                    adModel.height = unitModel.height;
                }
            }

            final AdModel finalAdModel = adModel;
            if (finalAdModel == null || TextUtils.isEmpty(finalAdModel.adId)) {
                Log.d("STARRY-AD-MANAGER", "无Banner配置或Banner id为空");
                if (listener != null) {
                    listener.onLogEvent(LogKey.EVENT_FAIL, AdType.NULL, "", 9999, "无广告ID");
                    listener.onAdError(-1000, "无广告ID", null);
                }
                return;
            }

            // A new id per attempt, e.g. tag "home" gives "home-" followed by the current ms; a
            // fallback attempt overwrites it, so callbacks still carrying the failed load's id no
            // longer pass shouldShow.
            bannerRequestId = tag + "-" + System.currentTimeMillis();
            StarryUtils.savePreference(activity, "KEY_LSAT_DA_TYPE_" + AdName.BANNER.getValue(),
                    finalAdModel.finalAdType.getValue());

            if (listener != null) {
                listener.onRequest(finalAdModel.finalAdType, finalAdModel.adId, idx);
            }

            //? 获取对应广告平台
            AdPlatform adPlatform = adDelegate.getPlatform(finalAdModel.finalAdType);
            // Zero width or height again defers to the entry's size, and bannerRequestId goes to
            // the platform so its callbacks can be matched in shouldShow.
            adPlatform.loadNativeExpress(activity, finalAdModel.adId,
                    width == 0 ? finalAdModel.width : width,
                    height == 0 ? finalAdModel.height : height,
                    container, "", bannerRequestId, new AdEventListener() {

                        @Override
                        public void onLogEvent(LogKey key, AdType type, String adId, int code, String msg) {
                            if (listener != null) {
                                listener.onLogEvent(key, type, adId, code, msg);
                            }
                        }

                        @Override
                        public void onAdError(final int code, final String msg, AdType adType) {
                            if (idx < adCount - 1) {
                                Log.e("STARRY-AD-MANAGER",
                                        "显示Banner广告失败 切换成另一种广告 加载第几次: " + idx + ", 可选广告类型总数： "
                                                + adCount);
                                tryShowBannerAd(activity, aid, type, width, height, container, tag,
                                        listener, idx + 1);
                            } else {
                                listener.onAdError(code, msg, adType);
                            }
                        }

                        @Override
                        public void onAdReady(int width, int height, AdType adType) {
                            if (listener != null) {
                                listener.onAdReady(width, height, adType);
                            }
                        }

                        @Override
                        public void onAdClick(AdType type, String adId) {
                            if (listener != null) {
                                listener.onAdClick(type, adId);
                            }
                        }

                        @Override
                        public boolean shouldShow(String url, String tag) {
                            // Shows only when the tag handed back matches the latest banner id and
                            // the caller agrees; the caller itself is asked with an empty tag.
                            return bannerRequestId.equals(tag) &&
                                    listener != null && listener.shouldShow(url, "");
                        }

                        @Override
                        public void onRequest(AdType type, String adId, int reqNum) {
                        }
                    });
        }
    }

    /**
     * @param container 将广告View添加到当前容器中
     * @param idx       从0开始，第几个可显示广告,取第idx个广告
     */
    private void tryShowInteractionAd(final Activity activity, final String appId, final RelativeLayout container,
                                      final AdStateListener listener, final int idx) {
        // Interaction entries come from AdSuperInfo, or locally from config.offerWallTypes through
        // nextSplashUnit.
        AdSuperInfo adShowTypeModel = AdConfig2.getInstance().getAdSuperInfo();
        AdModel adModel = adShowTypeModel == null ? null : adShowTypeModel.getInteractionModel(idx == 0);
        final int adCount = AdConfig2.getInstance().getInteractionCount(config);
        AdUnit unitModel = null;
        if (adModel == null && adShowTypeModel == null) {
            AdRequest request = config.getNextRequest(config.offerWallTypes);
            unitModel = request == null ? null : request.nextSplashUnit();
            // The model is created even when no request or unit is available. Its adId then stays
            // null, and the empty-id check below reports the failure.
            adModel = new AdModel();
            if (request != null && unitModel != null) {
                adModel.finalAdType = request.type;
                adModel.adId = unitModel.unitId;
                adModel.width = unitModel.width;
                adModel.height = unitModel.height;
            }
        }
        final AdModel finalAdModel = adModel;
        // Fails with onAdError(-1000, AdType.NULL) when AdSuperInfo has no entry for idx or the
        // local model got no id; no further entry is tried and no EVENT_FAIL is logged here.
        if (finalAdModel == null || finalAdModel.adId == null || TextUtils.isEmpty(finalAdModel.adId)) {
            Log.d("STARRY-AD-MANAGER", "无插屏配置或插屏id为空");
            if (listener != null) {
                listener.onAdError(-1000, "无广告ID", AdType.NULL);
            }
            return;
        }

        StarryUtils.savePreference(activity, "KEY_LSAT_DA_TYPE_" + AdName.INTERACTION.getValue(),
                finalAdModel.finalAdType.getValue());

        AdPlatform adPlatform = adDelegate.getPlatform(finalAdModel.finalAdType);
        // The entry's own width and height are always used here; callers of this path cannot
        // override them as they can for banner and native.
        adPlatform.showInteractionAd(activity, finalAdModel.adId, appId, finalAdModel.width, finalAdModel.height,
                container, new AdStateListener() {
                    @Override
                    public boolean canShow() {
                        return listener != null && listener.canShow();
                    }

                    @Override
                    public void onLogEvent(LogKey key, AdType type, String adId, int code, String msg) {
                        if (listener != null) {
                            listener.onLogEvent(key, type, adId, code, msg);
                        }
                    }

                    @Override
                    public void onAdClick(AdType type, String adId) {
                        if (listener != null) {
                            listener.onAdClick(type, adId);
                        }
                    }

                    @Override
                    public void onAdError(int code, String msg, AdType type) {
                        if (listener != null) {
                            listener.onLogEvent(LogKey.EVENT_FAIL, type, finalAdModel.adId, code, msg);
                        }
                        // EVENT_FAIL is logged before the canShow check, so a failure is recorded
                        // even when the caller has stopped accepting and neither a retry nor an
                        // error follows.
                        if (!canShow()) {
                            return;
                        }
                        if (idx < adCount - 1) {
                            tryShowInteractionAd(activity, appId, container, listener, idx + 1);
                        } else {
                            listener.onAdError(code, msg, type);
                        }
                    }

                    @Override
                    public void onShowSuccess(AdType type) {
                        if (listener != null) {
                            listener.onLogEvent(LogKey.EVENT_SUCCESS, type, finalAdModel.adId, 0, null);
                        }

                        // Success is logged unconditionally, but onShowSuccess reaches the caller
                        // only while canShow is true.
                        if (!canShow()) {
                            return;
                        }

                        listener.onShowSuccess(type);
                    }
                });
    }

    /**
     * Public native entry that starts the fallback chain at idx 0.
     */
    public void showNativeAdWithType(Activity activity, String aid, AdType type, int width, int height, ViewGroup container, String tag,
                                     AdEventListener listener) {
        tryShowNativeAd(activity, aid, type, width, height, container, tag, listener, 0);
    }

    /**
     * @param aid 广告aid
     */
    private void tryShowNativeAd(Activity activity, String aid, AdType type, int width, int height, ViewGroup container, String tag,
                                 AdEventListener listener, int idx) {
        // As in tryShowBannerAd, selection runs only when aid is empty or type is null;
        // showNativeAd passes null for both.
        if (TextUtils.isEmpty(aid) || type == null) {
            AdSuperInfo adShowTypeModel = AdConfig2.getInstance().getAdSuperInfo();
            AdModel adModel = adShowTypeModel == null ? null : adShowTypeModel.getNativeModel(idx == 0, "showNativeAd");
            final int adCount = AdConfig2.getInstance().getNativeCount(config);
            //! 配置读取失败
            if (adModel == null && adShowTypeModel == null) {
                //! 请求本地配置
                AdRequest request = config.getNextRequest(config.interstitialTypes);

                AdUnit unitModel = request == null
                        ? null : request.nextVideoUnit();
                // A non-null request creates the model; the local native source is
                // config.interstitialTypes read with nextVideoUnit, the same source preloading
                // uses.
                adModel = request == null ? null : new AdModel();

                if (adModel != null) {
                    //? 如果请求到广告
                    adModel.finalAdType = request.type;
                    adModel.adId = unitModel.unitId;
                    adModel.width = unitModel.width;
                    adModel.height = unitModel.height;
                }
            }

            final AdModel finalAdModel = adModel;
            if (finalAdModel == null || TextUtils.isEmpty(finalAdModel.adId)) {
                Log.d("STARRY-AD-MANAGER", "无Native配置或Native id为空");
                if (listener != null) {
                    listener.onLogEvent(LogKey.EVENT_FAIL, AdType.NULL, "", 9999, "无广告ID");
                    listener.onAdError(-1000, "无广告ID", null);
                }
                return;
            }

            // Per-attempt id checked by shouldShow below; a retry replaces it and resetNative
            // blanks it.
            nativeRequestId = tag + "-" + System.currentTimeMillis();
            StarryUtils.savePreference(activity, "KEY_LSAT_DA_TYPE_" + AdName.NATIVE.getValue(),
                    finalAdModel.finalAdType.getValue());

            if (listener != null) {
                listener.onRequest(finalAdModel.finalAdType, finalAdModel.adId, idx);
            }

            //? 根据广告类型选择广告平台
            AdPlatform adPlatform = adDelegate.getPlatform(finalAdModel.finalAdType);

            //? 传递 广告ID  宽高
            adPlatform.loadNative(activity, finalAdModel.adId,
                    width == 0 ? finalAdModel.width : width,
                    height == 0 ? finalAdModel.height : height,
                    container, "", nativeRequestId, new AdEventListener() {
                        @Override
                        public void onLogEvent(LogKey key, AdType type, String adId, int code, String msg) {
                            if (listener != null) {
                                listener.onLogEvent(key, type, adId, code, msg);
                            }
                        }

                        @Override
                        public void onAdError(final int code, final String msg, AdType adType) {
                            // Retries keep the caller's original size and tag, and the next
                            // attempt creates a new nativeRequestId.
                            if (idx < adCount - 1) {
                                Log.e("STARRY-AD-MANAGER", "显示Native广告失败 切换成另一种广告 加载第几次: " + idx + ", 可选广告类型总数： " + adCount);
                                tryShowNativeAd(activity, aid, type, width, height, container, tag, listener, idx + 1);
                            } else {
                                listener.onAdError(code, msg, adType);
                            }
                        }

                        @Override
                        public void onAdReady(int width, int height, AdType adType) {
                            if (listener != null) {
                                listener.onAdReady(width, height, adType);
                            }
                        }

                        @Override
                        public void onAdClick(AdType type, String adId) {
                            if (listener != null) {
                                listener.onAdClick(type, adId);
                            }
                        }

                        @Override
                        public boolean shouldShow(String url, String tag) {
                            // Same gate as the banner path, checked against nativeRequestId.
                            return nativeRequestId.equals(tag) && listener != null
                                    && listener.shouldShow(url, "");
                        }

                        @Override
                        public void onRequest(AdType type, String adId, int reqNum) {
                        }
                    });
        }
    }

    //! 设置初始化上下文
    public void init(Context context, AdConfigBuilder builder) {
        // If the builder throws, the trace is printed and init returns with config and adDelegate
        // unchanged, so the platforms are not set up.
        try {
            //? 从配置构造类中构造 广告参数 最终模型
            config = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d("STARRY-AD-MANAGER",
                "initOnApplication"
                        + " pn: " + config.packageName
                        + ", cpn: " + StarryUtils.getPackageName(context));
        //! 关联包名不同时 不执行
        if (!TextUtils.isEmpty(config.packageName)
                && !config.packageName.equals(StarryUtils.getPackageName(context))) {
            // Reached when config names a package other than the current one; an empty packageName
            // never stops init. Returning here leaves adDelegate as it was, so calls that check it
            // for null do nothing.
            Log.d("STARRY-AD-MANAGER",
                    "initOnApplication 多进程不重复初始化"
            );
            return;
        }
        Log.d("STARRY-AD-MANAGER",
                "initOnApplication 初始化"
        );

        //? 初始化 配置器
        AdConfig2.getInstance().init();
        //? 将广告平台 都初始化好
        adDelegate = new AdDelegate();
        // The delegate receives the context, AdSettings.supportAdTypes and the new config; the try
        // methods later look up platforms from it with getPlatform.
        adDelegate.init(context,
                AdSettings.supportAdTypes, config);
    }

    //! 显示插屏广告
    public boolean showInterstitial(final Activity activity,AdLoadParams interstitial) {
        //? 将参数 广告平台 适配器 广告回调 传递到最下游
        if (adDelegate != null) {
            // Interstitials bypass the fallback chain and go straight to the delegate; false is
            // returned while no delegate exists.
            return adDelegate.showInterstitial(activity, interstitial);
        }
        return false;
    }

    /**
     * Lifecycle hook that forwards to the delegate and does nothing before init.
     */
    public void onActivityPause(final Activity activity) {
        if (adDelegate != null) {
            adDelegate.onPause(activity);
        }
    }

    /**
     * Forwards activity destruction to the delegate; a no-op before init.
     */
    public void onActivityDestroy(final Activity activity) {
        if (adDelegate != null) {
            adDelegate.onDestroy(activity);
        }
    }

    /**
     * Starts the preload chain at idx 0; width or height of 0 defer to the entry's size.
     */
    public void preloadNativeAd(Activity activity, int width, int height, AdEventListener listener) {
        tryPreloadNativeAd(activity, width, height, listener, 0);
    }

    /**
     * Resets the banner with the empty tag.
     */
    public void resetBanner() {
        resetBannerWithTag("");
    }

    /**
     * Blanking bannerRequestId first makes pending banner callbacks carrying an old id fail
     * shouldShow; the tag is then passed to the delegate.
     */
    public void resetBannerWithTag(String tag) {
        bannerRequestId = "";
        if (adDelegate != null) {
            adDelegate.resetBanner(tag);
        }
    }

    /**
     * Blanks the native id so older native loads fail shouldShow, then resets native on the
     * delegate with an empty tag.
     */
    public void resetNative(){
        nativeRequestId = "";
        if (adDelegate != null) {
            adDelegate.resetNative("");
        }
    }

    /**
     * Null before init or after a failed builder call.
     */
    public AdSettings getConfig(){
        return config;
    }

    /**
     * Reads the type saved by the try methods under "KEY_LSAT_DA_TYPE_" plus the ad name's value,
     * and passes "" to AdType.getType when nothing is saved yet.
     */
    public AdType getLastAdType(Context context, AdName adName){
        return AdType.getType(StarryUtils.getPreference(context, "KEY_LSAT_DA_TYPE_" + adName.getValue(), ""));
    }

    /**
     * Public banner entry that starts the fallback chain at idx 0.
     */
    public void showBannerWithType(Activity activity, String aid, AdType type, int width, int height, ViewGroup container,
                                   String tag, AdEventListener listener) {
        tryShowBannerAd(activity, aid, type, width, height, container, tag, listener, 0);
    }

    /**
     * aid is passed on as the appId argument of the platform's showInteractionAd.
     */
    public void showInteractionAd(Activity activity, String aid, RelativeLayout layout, AdStateListener listener){
        tryShowInteractionAd(activity, aid, layout, listener, 0);
    }

    /**
     * Public splash entry that starts the fallback chain at idx 0.
     */
    public void showSplashAd(Activity activity, ViewGroup container, AdLoadListener listener) {
        trySplashAd(activity, container, listener, 0);
    }

    /**
     * Null aid and type with an empty tag make tryShowNativeAd select its entry from
     * configuration.
     */
    public void showNativeAd(Activity activity, int width, int height,
                             ViewGroup container, AdEventListener listener) {
        showNativeAdWithType(activity, null, null, width, height, container, "", listener);
    }

    /**
     * Null aid and type with an empty tag make tryShowBannerAd select its entry from
     * configuration.
     */
    public void showBanner(Activity activity, int width, int height, ViewGroup container, AdEventListener listener) {
        showBannerWithType(activity, null, null, width, height, container, "", listener);
    }

    /**
     * Reward video without force, so the local video list is never reset by this call.
     */
    public void showRewardVideo(Activity activity, String pn, AdShowListener listener) {
        showVideoAd(activity, pn, false, listener);
    }

    public void showVideoAd(Activity activity, String pn, boolean force, AdShowListener listener) {
        // Without a listener nothing runs: no request, no platform call, no callback.
        if (listener != null) {
            tryRewardVideo(0, pn, force, activity, listener);
        }
    }
}
