/*
 * Unlike AdShowListener it has no onRequest. It receives log and click events, a canShow query,
 * errors tagged with an AdType, and show success.
 */
package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Listener for interaction ads shown through AdPlatform.showInteractionAd.
 */
public interface AdStateListener {
    void onLogEvent(LogKey key, AdType type, String adId, int code, String msg);

    void onAdClick(AdType type, String adId);

    boolean canShow();

    void  onAdError(int errorCode, String errorMsg, AdType adType);

    void onShowSuccess(AdType adType);
}
