package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Listener for splash ads shown through AdPlatform.showSplash.
 */
public interface AdLoadListener {
    void onLogEvent(LogKey awardStart, AdType topon, String requestId, int requestIndex, String msg);

    void onAdLoaded(AdType type, String adSource);

    void onAdFailed(AdType type, String adSource, int code);

    void onSuccess();

    boolean isCancelled();

    void onError(int code, String msg);
}
