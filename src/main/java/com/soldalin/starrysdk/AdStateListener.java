package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Listener for banners shown through AdPlatform.showBanner.
 */
public interface AdStateListener {
    void onLogEvent(LogKey awardStart, AdType topon, String requestId, int requestIndex, String msg);

    void onAdLoaded(AdType type, String adSource);

    boolean isAdShowing();

    void  onAdError(int errorCode, String errorMsg, AdType adType);

    void onAdClosed(AdType adType);
}
