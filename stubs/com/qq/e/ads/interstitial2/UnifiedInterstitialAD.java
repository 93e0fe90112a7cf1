// Stand-in for the GDT ad SDK (not served): an image interstitial loaded on the main thread,
// shown full screen and closed SHOW_MILLIS later or by close().
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    static final long SHOW_MILLIS = 3000;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean open;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    /**
     * Media callbacks never come in this stub.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener l) {
    }

    /**
     * Fixed here; the SDK returns the loaded ad's pattern.
     */
    public int getAdPatternType() {
        return 1;
    }

    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = AdError.noFill(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void showFullScreenAD(Activity activity) {
        open = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
        main.postDelayed(this::close, SHOW_MILLIS);
    }

    public void close() {
        if (!open) return;
        open = false;
        listener.onADClosed();
    }
}
