/*
 * Launched through startSplashActivity with the id in the "codeId" extra. onCreate makes an empty
 * FrameLayout the whole screen and asks the CSJ SDK to load a splash for that id. It hands the
 * container and this activity to SplashLoadListener, which reports back through the AdLoadListener
 * methods here. Only onSuccess and onError act, and both close the screen; the log, click and
 * request callbacks do nothing.
 */
package com.norrovex.adcommon.csj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.soldalin.starrysdk.AdLoadListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;

/**
 * Full-screen CSJ splash (cacheEnabled false): loads the splash for its code id and finishes when
 * it ends or fails.
 */
public class BaseSplashActivity extends Activity implements AdLoadListener {

    public static void startSplashActivity(Activity activity, String codeId, boolean fromBack) {
        activity.startActivity(new Intent(activity, BaseSplashActivity.class).putExtra("codeId", codeId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        String codeId = getIntent().getStringExtra("codeId");
        // The SDK gets this activity as context, and the same code id goes both into the slot and
        // to the listener.
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(new AdSlot.Builder().setCodeId(codeId).build(),
                new SplashLoadListener(null, this, container, codeId));
    }

    @Override
    public void onLogEvent(LogKey logKey, AdType adType, String requestId, int requestIndex, String msg) {
    }

    @Override
    public void onAdClick(AdType type, String adSource) {
    }

    @Override
    public void onRequest(AdType type, String adSource, int code) {
    }

    @Override
    public void onSuccess() {
        finish();
    }

    @Override
    public boolean canShow() {
        // Reports false once finish has been called, for example after onError, so a caller
        // checking it can skip a splash that arrives late.
        return !isFinishing();
    }

    @Override
    public void onError(int code, String msg) {
        finish();
    }
}
