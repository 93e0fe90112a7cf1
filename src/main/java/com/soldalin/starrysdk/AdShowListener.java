/*
 * Besides log, click and request events, offers a canShow query and reports either closing, with a
 * rewarded flag, or a show error with code and message.
 */
package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

/**
 * Listener for reward videos shown through AdPlatform.showVideo.
 */
public interface AdShowListener {
    void onLogEvent(LogKey key, AdType type, String adId, int code, String msg);

    void onAdClick(AdType type, String adId);

    void onRequest(AdType type, String adId, int attempt);

    boolean canShow();

    void onAdClosed(boolean rewarded);

    void onShowError(int code, String msg);
}
