/*
 * Turns one native express result into a rendered ad in the caller's container, whether the result
 * comes from the network or from loadNative's preload path. It releases any older ad for the tag.
 * When canShow holds and an ad exists, it stores the first ad in platform.nativeAds, wires
 * NativeInteractionListener and NativeDislikeCallback, and then calls render. Display happens
 * later in NativeInteractionListener. Errors are always logged and forwarded only while canShow
 * holds.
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
 * Handles one native load, either from the network or synchronously from the preload cache. tag
 * keys platform.nativeAds, suffix goes to shouldShow, and key is only logged.
 */
class NativeLoadListener implements TTAdNative.NativeExpressAdListener {
    final CsjAdPlatform platform;
    final AdEventListener eventListener;
    final String tag;
    final String suffix;
    final ViewGroup container;
    final String key;
    final String codeId;
    final Activity activity;

    NativeLoadListener(CsjAdPlatform platform,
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
     * Evaluated again at each callback, so an ad is dropped if shouldShow no longer holds for
     * this tag and suffix.
     */
    final boolean canShow() {
        return eventListener != null && eventListener.shouldShow(tag, suffix) &&
                container != null;
    }

    @Override
    public void onError(int code, String message) {
        Log.e("STARRY-AD-CSJ", "showNativeAd onError code: " + code + ", msg: " + message + ", tag: " + key + ", canShow:" + canShow());
        // Logged before the canShow check, so a failure is recorded even when the slot no longer
        // wants an ad.
        eventListener.onLogEvent(LogKey.EVENT_FAIL, AdType.CSJ, codeId, code, message);
        if (canShow()) {
            eventListener.onAdError(code, message, AdType.CSJ);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
        // A null list is treated as zero ads.
        int adCount = (ad != null ? ad.size() : 0);
        // Preloaded ads already logged EVENT_SUCCESS in preloadNativeAd, so this log happens only for
        // fresh loads.
        if (!platform.preloaded) {
            Log.d("STARRY-AD-CSJ", "showNativeAd onNativeExpressAdLoad tag: " + key + ", canShow:" + canShow() + ", adCount:" + adCount);
            eventListener.onLogEvent(LogKey.EVENT_SUCCESS, AdType.CSJ, codeId, 0, null);
        }
        // Releases any ad still held for this tag, so the tag is left empty even when this result
        // is not shown.
        platform.resetNative(tag);
        // Nothing is shown when the slot no longer wants an ad or no ad arrived; e.g. an empty
        // list gives adCount 0 and returns here.
        if (!canShow() || adCount <= 0) {
            return;
        }
        // Only the first ad is used; any further entries are ignored.
        final TTNativeExpressAd mTTAd = ad.get(0);
        // Stored before render, so resetNative for this tag can destroy it mid-render.
        platform.nativeAds.put(tag, new CsjAdPlatform.CachedNativeAd(mTTAd, container));

        //设置广告互动监听回调
        mTTAd.setSlideIntervalTime(30 * 1000);
        // Both callbacks are set before render() is called, so the render results reach this
        // listener's tag and container.
        mTTAd.setExpressInteractionListener(new NativeInteractionListener(this));
        mTTAd.setDislikeCallback(activity, new NativeDislikeCallback(this));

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
        // The outcome of render arrives in NativeInteractionListener.onRenderSuccess or
        // onRenderFail.
        mTTAd.render();
    }
}
