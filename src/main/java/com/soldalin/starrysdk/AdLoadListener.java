/*
 * Callbacks for log, click and request events, a canShow query, and a success or an error code
 * with message.
 */
package com.soldalin.starrysdk;

import com.soldalin.starrysdk.model.LogKey;

public interface AdLoadListener {
    void onLogEvent(LogKey key, AdType type, String adId, int code, String msg);

    void onAdClick(AdType type, String adId);

    void onRequest(AdType type, String adId, int attempt);

    void onSuccess();

    boolean canShow();

    void onError(int code, String msg);
}
