package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Callbacks for native and video loads, as passed to AdPlatform's load methods.
 */
public interface AdEventListener {
    void onLogEvent(LogKey awardStart, AdType topon, String requestId, int requestIndex, String msg);

    void onAdLoaded(AdType type, String adSource);

    void onAdFailed(AdType type, String adSource, int code);

    void  onAdError(int errorCode, String errorMsg, AdType adType);
    boolean shouldIntercept(String name, String adSource);


    void onAdProgress(int data, int total, AdType adType);

}
