/*
 * Forwards the playback events of one reward video to the AdShowListener held by its
 * RewardVideoLoadListener and shares that listener's rewarded field. Log events go out whenever a
 * listener exists. The close, skip and show-error callbacks also need canShow to hold.
 */
package com.norrovex.adcommon.csj;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;

/**
 * Relays playback events. The reward result is recorded here and delivered once, on the first of
 * skip and close.
 */
class RewardVideoInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    final RewardVideoLoadListener outer;
    /**
     * Set only when a close or skip passes canShow. If canShow is false at the first of these
     * events, closed stays false and a later event can still deliver.
     */
    private boolean closed;

    RewardVideoInteractionListener(RewardVideoLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAdShow() {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onRewardVideoAdLoad ready canShow: " + outer.canShow());
        if (outer.listener != null) {
            outer.listener.onLogEvent(LogKey.LOAD_SUCCESS, AdType.CSJ, outer.codeId, 0, "");
        }
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d("STARRY-AD-CSJ", "onAdVideoBarClick CSJ onVideoError: canShow: " + outer.canShow());
        if (outer.listener != null) {
            // Bar clicks are reported through onAdClick without the canShow check.
            outer.listener.onAdClick(AdType.CSJ, outer.codeId);
        }
    }

    @Override
    public void onAdClose() {
        // Reports whatever onRewardVerify last stored, or false if it never ran; e.g. a skip
        // before verification gives onAdClosed(false).
        if (outer.canShow() && !closed) {
            closed = true;
            outer.listener.onAdClosed(outer.rewarded);
        }
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onVideoError: canShow: " + outer.canShow());
        if (outer.listener != null) {
            // Playback errors are logged as LOAD_FAIL with code -1.
            outer.listener.onLogEvent(LogKey.LOAD_FAIL, AdType.CSJ, outer.codeId, -1, "unknow");
        }
        if (outer.canShow()) {
            outer.listener.onShowError(-1, "");
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
        // Overwritten on each call, so the last verification before the close or skip is the one
        // reported.
        outer.rewarded = rewardVerify;
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onRewardVerify: " + rewardVerify + ", msg: " + rewardName + ", canShow:" + outer.canShow());
    }

    @Override
    public void onSkippedVideo() {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onSkippedVideo: canShow: " + outer.canShow());
        if (outer.canShow() && !closed) {
            closed = true;
            outer.listener.onAdClosed(outer.rewarded);
        }
    }
}
