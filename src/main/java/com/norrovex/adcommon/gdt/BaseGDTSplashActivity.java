/*
 * Started with the position id in the "posId" extra. onCreate fills the screen with an empty
 * FrameLayout and has a GDT SplashAD fetch and show into it, with this activity as the listener.
 * Only onADDismissed and onNoAD act: both finish, returning the user to the launching activity.
 * The other callbacks are empty.
 */
package com.norrovex.adcommon.gdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Full-screen GDT splash (cacheEnabled false): shows the splash for its position id and finishes
 * when it is dismissed or has no ad.
 */
public class BaseGDTSplashActivity extends Activity implements SplashADListener {

    public static void startSplashActivity(Activity activity, String posId, boolean fromBack) {
        activity.startActivity(new Intent(activity, BaseGDTSplashActivity.class).putExtra("posId", posId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // The SplashAD is not kept in a field. The SDK reaches this activity only through the
        // listener passed here.
        new SplashAD(this, getIntent().getStringExtra("posId"), this, 0).fetchAndShowIn(container);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADDismissed() {
        finish();
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onNoAD(AdError error) {
        finish();
    }
}
