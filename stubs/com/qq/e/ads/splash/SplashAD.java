// Stand-in for the GDT ad SDK (not served): a splash shown in the given container on the main
// thread and dismissed after SHOW_MILLIS; a tap on it is a click.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long SHOW_MILLIS = 3000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * The stub ignores fetchDelay, which the GDT SDK uses as its fetch timeout.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            AdError error = AdError.noFill(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            TextView view = new TextView(activity);
            view.setText("GDT splash");
            view.setOnClickListener(v -> listener.onADClicked());
            listener.onADLoaded(System.currentTimeMillis() + 1800000);
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            // No onADTick countdown is sent here, unlike the SDK.
            main.postDelayed(listener::onADDismissed, SHOW_MILLIS);
        });
    }
}
