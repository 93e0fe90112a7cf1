/*
 * Forwards splash ad events to the AdLoadListener held by SplashLoadListener, and only while
 * canShow holds. A skip and the end of the display time both end the splash through onSuccess.
 * Clicks go to onAdClick with the code id, and shows are only logged.
 */
package com.norrovex.adcommon.csj;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.soldalin.starrysdk.AdType;

class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
    final SplashLoadListener outer;

    SplashInteractionListener(SplashLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d("STARRY-AD-CSJ", "showSplashAd onSplashAdLoad onAdClicked canShow=" + outer.canShow());
        // A click is reported through onAdClick with the code id.
        if (outer.canShow()) {
            outer.listener.onAdClick(AdType.CSJ,outer.codeId);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d("STARRY-AD-CSJ", "showSplashAd onSplashAdLoad onAdShow canShow=" + outer.canShow());
    }

    @Override
    public void onAdSkip() {
        Log.d("STARRY-AD-CSJ", "showSplashAd onSplashAdLoad onAdSkip canShow=" + outer.canShow());
        if (outer.canShow()) {
            outer.listener.onSuccess();
        }
    }

    @Override
    public void onAdTimeOver() {
        Log.d("STARRY-AD-CSJ", "showSplashAd onSplashAdLoad onAdTimeOver canShow=" + outer.canShow());
        if (outer.canShow()) {
            outer.listener.onSuccess();
        }
    }
}
