/*
 * Takes the result of one reward video request from CsjAdPlatform.showVideo. On load it attaches a
 * RewardVideoInteractionListener and plays the video only if canShow holds; otherwise the video is
 * not shown. It also holds the rewarded flag, which the interaction listener fills and later
 * reports on close or skip.
 */
package com.norrovex.adcommon.csj;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.soldalin.starrysdk.AdShowListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;

class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
    final AdShowListener listener;
    final String codeId;
    final Activity activity;
    /**
     * False until onRewardVerify sets it, and read when the video closes or is skipped.
     */
    boolean rewarded;

    RewardVideoLoadListener(CsjAdPlatform platform,
                            AdShowListener listener,
                            String codeId,
                            Activity activity) {
        this.listener = listener;
        this.codeId = codeId;
        this.activity = activity;
        this.rewarded = false;
    }

    /**
     * True only when listener is non-null and its canShow() returns true; showing and
     * forwarding are gated on this check.
     */
    final boolean canShow() {
        return listener != null && listener.canShow();
    }

    @Override
    public void onError(int code, String message) {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onError: " + code + ", msg: " + message + ", canShow:" + canShow());
        // The failure is logged whenever a listener exists; onShowError also needs canShow.
        if (listener != null) {
            listener.onLogEvent(LogKey.LOAD_FAIL, AdType.CSJ, codeId, code, message);
        }
        if (canShow()) {
            listener.onShowError(code, message);
        }
    }

    @Override
    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onRewardVideoAdLoad ready canShow: " + canShow());
        // Attached before showRewardVideoAd is called, so the playback callbacks reach this
        // request's listener.
        ad.setRewardAdInteractionListener(new RewardVideoInteractionListener(this));
        if (canShow()) {
            ad.showRewardVideoAd(activity);
        }
    }

    @Override
    public void onRewardVideoCached() {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onRewardVideoCached: canShow: " + canShow());
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        Log.d("STARRY-AD-CSJ", "showVideoAd CSJ onRewardVideoCached: canShow: " + canShow() + ", " + (ad != null));
    }
}
