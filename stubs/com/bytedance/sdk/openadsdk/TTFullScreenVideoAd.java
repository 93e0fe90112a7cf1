// Stand-in for the CSJ ad SDK (not served): a full-screen video played to its end and closed
// after TTAdNative.SHOW_MILLIS.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
        listener = l;
    }

    public void showFullScreenVideoAd(Activity activity) {
        FullScreenVideoAdInteractionListener l = listener;
        TTAdNative.post(l::onAdShow, 0);
        // The video always runs out here, never skipped or clicked.
        TTAdNative.post(() -> {
            l.onVideoComplete();
            l.onAdClose();
        }, TTAdNative.SHOW_MILLIS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
