package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Callbacks for native, banner and preloaded native ads, as passed to AdPlatform's load methods.
 */
public interface AdEventListener {
    void onLogEvent(LogKey key, AdType type, String adId, int code, String msg);

    void onAdClick(AdType type, String adId);

    void onRequest(AdType type, String adId, int attempt);

    void  onAdError(int errorCode, String errorMsg, AdType adType);
    boolean shouldShow(String tag, String requestId);


    void onAdReady(int width, int height, AdType adType);

}
