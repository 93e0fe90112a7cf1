// Stand-in for the CSJ ad SDK (not served): a reward video played to its end, rewarded and
// closed after TTAdNative.SHOW_MILLIS; with skip set, skipped and then closed, unrewarded.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    public static boolean skip;
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
        listener = l;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        TTAdNative.post(l::onAdShow, 0);
        TTAdNative.post(() -> {
            if (skip) {
                l.onSkippedVideo();
            } else {
                l.onVideoComplete();
                // Fixed reward values here; the SDK reports the reward it verified.
                l.onRewardVerify(true, 3, "", 0, "");
            }
            l.onAdClose();
        }, TTAdNative.SHOW_MILLIS);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }
}
