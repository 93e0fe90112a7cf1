package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Listener for interstitials shown through AdPlatform.showInterstitial.
 */
public interface AdShowListener {
    void onLogEvent(LogKey awardStart, AdType topon, String requestId, int requestIndex, String msg);

    void onAdLoaded(AdType type, String adSource);

    void onAdFailed(AdType type, String adSource, int code);

    boolean isCancelled();

    void onAdClosed(boolean success);

    void onShowError(int code, String msg);
}
