package com.norrovex.adcommon.csj;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.soldalin.starrysdk.AdStateListener;
import com.soldalin.starrysdk.AdType;

/**
 * Caches a loaded full-screen video on the platform and plays it if the listener still reports
 * canShow.
 */
class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {
    final CsjAdPlatform platform;
    final AdStateListener listener;
    final String codeId;
    final Activity activity;

    FullScreenLoadListener(CsjAdPlatform platform,
                           AdStateListener listener,
                           String codeId,
                           Activity activity) {
        this.platform = platform;
        this.listener = listener;
        this.codeId = codeId;
        this.activity = activity;
    }

    /**
     * True only when listener is non-null and its canShow() returns true.
     */
    private boolean canShow() {
        return listener != null && listener.canShow();
    }

    @Override
    public void onError(int code, String message) {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onError: " + code + ", msg: " + message + ", canShow:" + canShow());
        if (canShow()) {
            // Errors are neither logged nor forwarded when canShow is false.
            listener.onAdError(code, message, AdType.CSJ);
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onFullScreenVideoAdLoad");
        // Cached even when it is not shown now, so the next showInteractionAd plays it without loading.
        platform.cachedFullScreenAd = ttFullScreenVideoAd;
        // Set before play; this listener clears the cache once the video shows.
        platform.cachedFullScreenAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
        if (canShow()) {
            ttFullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onFullScreenVideoCached");
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onFullScreenVideoCached " + (fullScreenVideoAd != null));
    }
}
