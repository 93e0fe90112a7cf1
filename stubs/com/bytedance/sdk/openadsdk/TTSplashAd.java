// Stand-in for the CSJ ad SDK (not served): a splash that shows once its listener is set and
// times over after TTAdNative.SHOW_MILLIS; a tap on its view is a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    private final TextView view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("CSJ splash");
        view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, 3); });
    }

    public View getSplashView() {
        return view;
    }

    /**
     * onAdSkip is never called here; the SDK calls it on a skip tap.
     */
    public void setSplashInteractionListener(AdInteractionListener l) {
        listener = l;
        TTAdNative.post(() -> l.onAdShow(view, 3), 0);
        TTAdNative.post(l::onAdTimeOver, TTAdNative.SHOW_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
