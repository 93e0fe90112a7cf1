/*
 * Main game activity: it publishes itself in a static field, builds the ad view, registers for
 * Aria downloads and lets AppNative handle back presses first.
 */
package com.soldalin.game;

import android.os.Bundle;

import com.arialyy.aria.core.Aria;

public class AppActivity extends BaseVersionActivity {

    public static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first: createAdView's splash step reads it.
        instance = this;
        createAdView(savedInstanceState);
        Aria.download(this).register();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when AppNative returns false.
        if (!AppNative.onBackPress()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the static field does not keep a finished activity reachable.
        instance = null;
    }
}
