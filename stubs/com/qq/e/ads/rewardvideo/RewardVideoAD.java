// Stand-in for the GDT ad SDK (not served): a reward video loaded on the main thread, played to
// its end, rewarded and closed SHOW_MILLIS after showAD().
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    static final long SHOW_MILLIS = 3000;
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = AdError.noFill(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        main.postDelayed(() -> {
            listener.onVideoComplete();
            // An empty map here; the SDK passes the reward's details.
            listener.onReward(new HashMap<>());
            listener.onADClose();
        }, SHOW_MILLIS);
    }
}
