// Stand-in for the CSJ ad SDK (not served): loads answer on the main thread through the same
// callbacks as the network; a code id in TTAdSdk.NO_FILL gets onError(20001).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final long SHOW_MILLIS = 3000;
    final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    private static boolean noFill(AdSlot slot, CommonListener l) {
        if (!TTAdSdk.NO_FILL.contains(slot.codeId)) return false;
        l.onError(20001, "no ad: " + slot.codeId);
        return true;
    }

    /**
     * onTimeout is never called here; the SDK calls it when a splash load runs late.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener l) {
        post(() -> { if (!noFill(slot, l)) l.onSplashAdLoad(new TTSplashAd(context)); }, 0);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
        post(() -> {
            if (noFill(slot, l)) return;
            TTRewardVideoAd ad = new TTRewardVideoAd();
            l.onRewardVideoAdLoad(ad);
            l.onRewardVideoCached();
            l.onRewardVideoCached(ad);
        }, 0);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener l) {
        post(() -> {
            if (noFill(slot, l)) return;
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            l.onFullScreenVideoAdLoad(ad);
            l.onFullScreenVideoCached();
            l.onFullScreenVideoCached(ad);
        }, 0);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener l) {
        post(() -> {
            if (noFill(slot, l)) return;
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add(new TTNativeExpressAd(context, slot));
            l.onNativeExpressAdLoad(ads);
        }, 0);
    }

    interface CommonListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends CommonListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener extends CommonListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener extends CommonListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener extends CommonListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
