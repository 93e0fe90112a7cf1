/*
 * Takes the result of a splash request from CsjAdPlatform.showSplashAd. A loaded splash view
 * replaces whatever the container held and gets a SplashInteractionListener for its later events.
 * A null ad, an error or a timeout is reported through onError while canShow holds.
 */
package com.norrovex.adcommon.csj;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.soldalin.starrysdk.AdLoadListener;

class SplashLoadListener implements TTAdNative.SplashAdListener {
    final AdLoadListener listener;
    final ViewGroup container;
    final String codeId;

    SplashLoadListener(CsjAdPlatform platform,
                       AdLoadListener listener,
                       ViewGroup container,
                       String codeId) {
        this.listener = listener;
        this.container = container;
        this.codeId = codeId;
    }

    /**
     * True only when listener is non-null and its canShow() returns true. Every splash
     * callback is gated on this check.
     */
    final boolean canShow() {
        return listener != null && listener.canShow();
    }

    @Override
    public void onError(int code, String message) {
        Log.d("STARRY-AD-CSJ", "showSplashAd onError: code=" + code + ", msg=" + message + ", canShow=" + canShow());
        if (canShow()) {
            this.listener.onError(code, message);
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        Log.d("STARRY-AD-CSJ", "showSplashAd onSplashAdLoad canShow=" + canShow() + ", hasAd=" + (ttSplashAd != null));
        // A null ad is reported as error code -1, and nothing is added to the container.
        if (ttSplashAd == null) {
            if (canShow()) {
                this.listener.onError(-1, "onSplashAdLoad no ad");
            }
            return;
        }
        // The view is added even when canShow is false; only the callbacks to the listener are
        // gated.
        View view = ttSplashAd.getSplashView();
        //把开屏View添加到容器
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(view);


        // 设置开屏广告互动监听器
        ttSplashAd.setSplashInteractionListener(new SplashInteractionListener(this));
    }

    @Override
    public void onTimeout() {
        Log.d("STARRY-AD-CSJ", "showSplashAd onTimeout canShow=" + canShow());
        if (canShow()) {
            // A timeout reaches the listener as error code 99902.
            this.listener.onError(99902, "onTimeout call");
        }
    }
}
