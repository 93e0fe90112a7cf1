/*
 * Adapts the CSJ ad SDK to the AdPlatform interface. It initialises the SDK, builds an AdSlot for
 * each ad kind, and hands each request to one shared TTAdNative together with a per-request
 * listener from this package. Banners and native ads are kept per tag in bannerAds and nativeAds,
 * so the next request or reset for that tag destroys the old ad and empties its container. A
 * preloaded native list and one loaded full-screen video are held in fields and used up by the
 * next loadNative or showInteractionAd. init must run first, because the slot builders read config
 * and getAdNative uses the stored context.
 */
package com.norrovex.adcommon.csj;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.soldalin.starrysdk.AdConfigBuilder;
import com.soldalin.starrysdk.AdEventListener;
import com.soldalin.starrysdk.AdLoadListener;
import com.soldalin.starrysdk.AdLoadParams;
import com.soldalin.starrysdk.AdPlatform;
import com.soldalin.starrysdk.AdShowListener;
import com.soldalin.starrysdk.AdStateListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;
import com.soldalin.starrysdk.util.StarryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsjAdPlatform implements AdPlatform {
    /**
     * Set in init and used by getAdNative to create the TTAdNative.
     */
    private Context context;
    /**
     * Created on first use by getAdNative and then reused for every request.
     */
    private TTAdNative adNative;
    /**
     * Filled by preloadNativeAd. loadNative takes only the first entry and then drops the whole list.
     */
    List<TTNativeExpressAd> cachedNativeAds;
    /**
     * Set when a full-screen video loads and cleared when it starts showing. While it is non-null,
     * showInteractionAd plays it instead of requesting a new one.
     */
    TTFullScreenVideoAd cachedFullScreenAd;
    /**
     * Keyed by tag only, so a second banner with the same tag but another requestId replaces the
     * first.
     */
    Map<String, CachedNativeAd> bannerAds = new HashMap<>();
    /**
     * Works like bannerAds but for loadNative. NativeLoadListener adds the entries and resetNative
     * removes them.
     */
    Map<String, CachedNativeAd> nativeAds = new HashMap<>();
    /**
     * True when the latest loadNative was served from cachedNativeAds. NativeLoadListener reads it
     * to skip a second success log, and NativeInteractionListener reads it to choose
     * SHOW_UI_PRELOAD or SHOW_UI.
     */
    boolean preloaded = false;
    /**
     * Null until init runs. showVideo, showInteractionAd and showSplash read config.cacheEnabled,
     * so they need init to have run first.
     */
    private AdConfigBuilder.AdSettings config;

    @Override
    public boolean showInterstitial(Activity activity, AdLoadParams loadParams) {
        // This platform always answers false for interstitials.
        return false;
    }

    @Override
    public boolean hasSplashPermission(Activity activity) {
        return true;
    }

    @Override
    public void destroyBanner(Activity activity) {

    }

    @Override
    public void pauseAds(Activity activity) {

    }


    /**
     * Pairs an ad with the container it was placed in, so releaseCachedAd can free both together.
     */
    static class CachedNativeAd {
        TTNativeExpressAd ad;
        ViewGroup container;

        public CachedNativeAd(TTNativeExpressAd ad, ViewGroup container) {
            this.ad = ad;
            this.container = container;
        }
    }


    /**
     * Destroys the ad and empties its container, nulling each field afterwards, so releasing the
     * same entry twice does nothing. A null entry is ignored.
     */
    private void releaseCachedAd(CachedNativeAd cacheAd) {
        if (cacheAd != null) {
            TTNativeExpressAd ad = cacheAd.ad;
            if (ad != null) {
                try {
                    // If destroy throws, the exception is swallowed and ad keeps its value, but
                    // the container is still cleared below.
                    ad.destroy();
                    cacheAd.ad = null;
                } catch (Exception ignored) {
                }
            }
        }
        if (cacheAd != null) {
            ViewGroup container = cacheAd.container;
            if (container != null) {
                container.removeAllViews();
                cacheAd.container = null;
            }
        }
    }

    /**
     * Requests a splash sized to the display's pixel width and height and makes the container
     * visible before loading. SplashLoadListener then fills the container.
     */
    private void showSplashAd(Activity activity, String id, final ViewGroup container, final AdLoadListener listener) {
        Log.d("STARRY-AD-CSJ", "showSplashAd id:" + id);
        DisplayMetrics dm = StarryUtils.getDisplayMetrics(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                .build();
        container.setVisibility(View.VISIBLE);
        getAdNative().loadSplashAd(adSlot, new SplashLoadListener(this,listener,container,id));
    }

    /**
     * Loads a reward video, which RewardVideoLoadListener plays on load if the AdShowListener
     * still allows it. The orientation value is chosen from config.cacheEnabled.
     */
    @Override
    public void showVideo(Activity activity, String id, String tag, AdShowListener listener) {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ id: " + id);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1, 1)
                .setUserID("")
                .setRewardName("")
                .setRewardAmount(3)
                .setOrientation(config.cacheEnabled ? 1 : 2)
                .setMediaExtra("")
                .setExpressViewAcceptedSize(500f, 500f)
                .build();

        getAdNative().loadRewardVideoAd(adSlot, new RewardVideoLoadListener(this,listener,id,activity));
    }

    /**
     * Stores config and context, then initialises the SDK with the CSJ app id from
     * config.requests. The debug flag follows config.enabled, and multi-process support is on only
     * when config.packageName is empty.
     */
    @Override
    public void init(Context context, AdConfigBuilder.AdSettings config) {
        this.config = config;
        // Any exception during setup, such as one from a null CSJ entry in config.requests, is
        // ignored. context is assigned before TTAdSdk.init, so it is set even when init throws.
        try {
            this.context = context;
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(config.requests.get(AdType.CSJ).appId)
                            .useTextureView(false)
                            .appName(StarryUtils.getAppName(context))
                            .titleBarTheme(1)
                            .allowShowNotify(true)
                            .allowShowPageWhenScreenLock(true)
                            .debug(config.enabled)
                            .directDownloadNetworkType(4, 3)
                            .supportMultiProcess(TextUtils.isEmpty(config.packageName))
                            .build());

        } catch (Exception ignored) {
        }
        // This line runs even when the initialisation above threw.
        Log.d("STARRY-AD-CSJ", "initOnApplication: CSJ_VERSION: " + TTAdSdk.getAdManager().getSDKVersion());
    }

    /**
     * Plays the cached full-screen video when one is waiting. Otherwise it loads a new one, which
     * FullScreenLoadListener caches and plays if the listener allows.
     */
    @Override
    public void showInteractionAd(final Activity activity, final String id, String tag, final int width, final int height, RelativeLayout viewGroup, final AdStateListener listener) {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ id: " + id + ", width:" + width + ", height: " + height);
        // The cached video is cleared by FullScreenInteractionListener.onAdShow, not here, so it
        // stays set until the SDK reports the show.
        if (cachedFullScreenAd != null) {
            cachedFullScreenAd.showFullScreenVideoAd(activity);
            Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ 播放缓存全屏视频广告");
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(500f, 500f)
                .setOrientation(config.cacheEnabled ? 1 : 2)
                .build();
        getAdNative().loadFullScreenVideoAd(adSlot, new FullScreenLoadListener(this,listener,id,activity));
    }


    /**
     * Destroys and removes the banner stored under tag. A null or empty tag maps to
     * AD_DEFAULT_TAG, as in loadNativeExpress. For a tag with no entry, this only logs.
     */
    @Override
    public void resetBanner(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = AD_DEFAULT_TAG;
        }
        Log.d("STARRY-AD-CSJ", "showBannerAd closeBannerAd tag:" + tag + ", recycle?" + (bannerAds != null && bannerAds.get(tag) != null));
        if (bannerAds == null) {
            return;
        }
        CachedNativeAd cacheAd = bannerAds.get(tag);
        releaseCachedAd(cacheAd);
        if (cacheAd != null) {
            bannerAds.remove(tag);
        }
    }

    /**
     * Used when a caller passes a null or empty tag, so all untagged requests share one slot in
     * each map.
     */
    public final static String AD_DEFAULT_TAG = "default";

    /**
     * Fetches one native express ad ahead of time into cachedNativeAds for a later loadNative. If
     * a preloaded ad is already waiting, it reports onAdError with code -1010 and returns without
     * loading. The express size is half the given width and height with integer division, e.g. 721
     * x 400 gives 360 x 200.
     */
    @Override
    public void preloadNativeAd(Activity activity, final String id, final int width, final int height, final AdEventListener eventListener) {
        if (cachedNativeAds != null && cachedNativeAds.size() > 0) {
            Log.d("STARRY-AD-CSJ", "preloadNativeAd预加载 id: " + id + ", 但是当前已有缓存，不再重复预加载");
            eventListener.onAdError(-1010, "改广告已经预加载，切换下一条广告", AdType.CSJ);
            return;
        }
        Log.d("STARRY-AD-CSJ", "preloadNativeAd预加载 id: " + id + ", w: " + width + ", h: " + height);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width / 2, height / 2)
                .setImageAcceptedSize(640, 320)
                .build();
        TTAdNative.NativeExpressAdListener componentLoadListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("STARRY-AD-CSJ", "preloadNativeAd预加载 失败 onError code: " + code + ", msg: " + message);
                eventListener.onLogEvent(LogKey.EVENT_FAIL, AdType.CSJ, id, code, message);
                eventListener.onAdError(code, message, AdType.CSJ);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d("STARRY-AD-CSJ", "preloadNativeAd预加载 成功 onNativeExpressAdLoad id: " + id);
                // The whole list is stored. onAdReady below reports the requested width and
                // height, not the halved size.
                cachedNativeAds = ads;
                eventListener.onLogEvent(LogKey.EVENT_SUCCESS, AdType.CSJ, id, 0, null);
                eventListener.onAdReady(width, height, AdType.CSJ);
            }
        };
        getAdNative().loadBannerExpressAd(adSlot, componentLoadListener);
    }

    /**
     * Shows a native express ad in component for the given tag. It first releases any ad held
     * under that tag. Then it either passes the first preloaded ad straight to NativeLoadListener
     * on the calling thread or, if nothing is preloaded, requests an ad from the network.
     */
    @Override
    public void loadNative(final Activity activity, final String id, final int width, final int height, final ViewGroup component, String tag, final String requestId, final AdEventListener eventListener) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width / 2, height / 2)
                .setImageAcceptedSize(640, 320)

                .build();

        if (TextUtils.isEmpty(tag)) {
            tag = AD_DEFAULT_TAG;
        }
        // Used only in logs; for example, tag "default" and requestId "home" give "default-home".
        final String key = tag + "-" + requestId;

        Log.d("STARRY-AD-CSJ", "showNativeAd id: " + id + ", tag: " + tag + ", w: " + width + ", h: " + height);

        // The previous ad for this tag is released now, and NativeLoadListener calls resetNative
        // for the tag again when its result arrives.
        resetNative(tag);
        TTAdNative.NativeExpressAdListener componentLoadListener = new NativeLoadListener(this,eventListener,tag,requestId,component,key,id,activity);

        if (cachedNativeAds != null && cachedNativeAds.size() > 0) {
            Log.d("STARRY-AD-CSJ", "showNativeAd 直接使用缓存id显示");
            List<TTNativeExpressAd> ads = new ArrayList<>();
            ads.add(cachedNativeAds.get(0));
            cachedNativeAds = null;
            // Set before the synchronous call below, because NativeLoadListener reads it at once
            // to skip its success log.
            preloaded = true;
            componentLoadListener.onNativeExpressAdLoad(ads);
            return;
        }

        // Reset for network loads, so a true left from an earlier preload neither suppresses the
        // success log nor marks this show as preloaded.
        preloaded = false;
        getAdNative().loadBannerExpressAd(adSlot, componentLoadListener);
    }

    /**
     * Same as resetBanner, but it works on nativeAds and does not log.
     */
    @Override
    public void resetNative(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = AD_DEFAULT_TAG;
        }
        if (nativeAds == null) {
            return;
        }
        CachedNativeAd cacheAd = nativeAds.get(tag);
        releaseCachedAd(cacheAd);
        if (cacheAd != null) {
            nativeAds.remove(tag);
        }
    }

    /**
     * When config.cacheEnabled is set, the splash is loaded into the given container here;
     * otherwise BaseSplashActivity is started with the code id.
     */
    @Override
    public void showSplash(final Activity activity, final String id, final ViewGroup container, final AdLoadListener listener) {
        if (config.cacheEnabled) {
            showSplashAd(activity,id,container,listener);
        } else {
            BaseSplashActivity.startSplashActivity(activity, id, false);
        }
    }

    /**
     * Loads a banner for tag into component. The old banner for the tag is released first, then
     * BannerLoadListener handles the result. Unlike loadNative, it never reads the preload cache.
     * The express size is halved, e.g. 640 x 100 becomes 320 x 50.
     */
    @Override
    public void loadNativeExpress(final Activity activity, final String id, final int width, final int height, final ViewGroup component, String tag, final String requestId, final AdEventListener eventListener) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width / 2, height / 2)
                .setImageAcceptedSize(640, 320)
                .build();

        if (TextUtils.isEmpty(tag)) {
            tag = AD_DEFAULT_TAG;
        }
        final String key = tag + "-" + requestId;

        Log.d("STARRY-AD-CSJ", "showBannerAd id: " + id + ", tag: " + tag + ", w: " + width + ", h: " + height);
        resetBanner(tag);
        TTAdNative.NativeExpressAdListener componentLoadListener = new BannerLoadListener(this,eventListener,tag,requestId,component,key,id,activity);

        getAdNative().loadBannerExpressAd(adSlot, componentLoadListener);
    }

    /**
     * Creates the TTAdNative on the first call from the context stored by init, so init must run
     * first; later calls reuse it.
     */
    public TTAdNative getAdNative() {
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(context);
        }
        return adNative;
    }
}
