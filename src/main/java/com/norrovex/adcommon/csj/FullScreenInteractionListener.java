package com.norrovex.adcommon.csj;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.soldalin.starrysdk.AdType;

/**
 * Clears the platform's cached full-screen video once it starts showing, and reports bar clicks.
 */
class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final FullScreenLoadListener outer;

    FullScreenInteractionListener(FullScreenLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAdShow() {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onAdShow");
        // Cleared on show so the next showInteractionAd loads a new video rather than replaying this one.
        outer.platform.cachedFullScreenAd = null;
        // onShowSuccess is sent when the video starts showing, not on close.
        if (outer.listener != null) {
            outer.listener.onShowSuccess(AdType.CSJ);
        }
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onAdVideoBarClick");
        if (outer.listener != null) {
            outer.listener.onAdClick(AdType.CSJ, outer.codeId);
        }
    }

    @Override
    public void onAdClose() {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onAdClose");
    }

    @Override
    public void onVideoComplete() {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onVideoComplete");
    }

    @Override
    public void onSkippedVideo() {
        Log.d("STARRY-AD-CSJ", "showInteractionAd CSJ onSkippedVideo");
    }
}
