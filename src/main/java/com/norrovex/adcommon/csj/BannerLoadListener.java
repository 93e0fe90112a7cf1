/*
 * Takes the result of one banner request made by CsjAdPlatform.loadNativeExpress and turns it into
 * a rendered banner in the caller's container. On load it logs success and releases any older
 * banner under the same tag. If canShow holds and at least one ad arrived, it registers the first
 * ad in platform.bannerAds, attaches the interaction and dislike callbacks, and starts rendering.
 * The render outcome then arrives in BannerInteractionListener. Errors are logged and passed to
 * onAdError only while canShow holds.
 */
package com.norrovex.adcommon.csj;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.soldalin.starrysdk.AdEventListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;

import java.util.List;

/**
 * Handles one banner load. tag keys platform.bannerAds, suffix is the requestId passed to
 * shouldShow, and key appears only in logs.
 */
class BannerLoadListener implements TTAdNative.NativeExpressAdListener {
    final CsjAdPlatform platform;
    final AdEventListener eventListener;
    final String tag;
    final String suffix;
    final ViewGroup container;
    final String key;
    final String codeId;
    final Activity activity;

    BannerLoadListener(CsjAdPlatform platform,
                       AdEventListener eventListener,
                       String tag,
                       String suffix,
                       ViewGroup container,
                       String key,
                       String codeId,
                       Activity activity) {
        this.platform = platform;
        this.eventListener = eventListener;
        this.tag = tag;
        this.suffix = suffix;
        this.container = container;
        this.key = key;
        this.codeId = codeId;
        this.activity = activity;
    }

    /**
     * Evaluated again at each callback, so a banner is dropped if shouldShow no longer holds
     * for this tag and suffix.
     */
    final boolean canShow() {
        return eventListener != null &&
                eventListener.shouldShow(tag, suffix) &&
                container != null;
    }

    @Override
    public void onError(int code, String message) {
        Log.e("STARRY-AD-CSJ", "showBannerAd onError code: " + code + ", msg: " + message + ", tag: " + key + ", canShow:" + canShow());
        // The failure is logged before the canShow check, so it is recorded even when the slot no
        // longer wants an ad.
        eventListener.onLogEvent(LogKey.EVENT_FAIL, AdType.CSJ, codeId, code, message);
        if (canShow()) {
            eventListener.onAdError(code, message, AdType.CSJ);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
        // A null list counts as zero ads, so the early return below covers both null and empty
        // results.
        int adCount = (ad != null ? ad.size() : 0);
        Log.d("STARRY-AD-CSJ", "showBannerAd onNativeExpressAdLoad tag: " + key + ", canShow:" + canShow() + ", adCount:" + adCount);
        // Success is logged as soon as the request returns, even if the list is empty or the ad is
        // then not shown.
        eventListener.onLogEvent(LogKey.EVENT_SUCCESS, AdType.CSJ, codeId, 0, null);
        // The previous banner for this tag is destroyed here, so the tag is left empty even when
        // this result is not shown.
        platform.resetBanner(tag);
        if (!canShow() || adCount <= 0) {
            return;
        }
        // Only the first ad is used; the request asks for one, and any further entries are
        // ignored.
        final TTNativeExpressAd mTTAd = ad.get(0);
        // Registered before render, so a later resetBanner for this tag destroys it even while it is
        // rendering.
        platform.bannerAds.put(tag, new CsjAdPlatform.CachedNativeAd(mTTAd, container));

        //设置广告互动监听回调
        mTTAd.setSlideIntervalTime(30 * 1000);
        // Both callbacks are set before render() is called, so the render results reach
        // BannerInteractionListener with this listener's tag and container.
        mTTAd.setExpressInteractionListener(new BannerInteractionListener(this));
        mTTAd.setDislikeCallback(activity, new BannerDislikeCallback(this));

        //设置下载的监听事件
        if (mTTAd.getInteractionType() == 4) {
            // Attached only when getInteractionType() returns 4, and every callback is empty.
            mTTAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                             String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                             String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                             String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
        }
        // The outcome of render arrives in onRenderSuccess or onRenderFail of
        // BannerInteractionListener.
        mTTAd.render();
    }
}
