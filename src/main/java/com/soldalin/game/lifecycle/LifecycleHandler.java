/*
 * Abstract base of lifecycle hooks named after Android activity callbacks, plus a setter for the
 * GL surface view. Each method has an empty body and the class holds no state, so a subclass
 * overrides only the callbacks it needs.
 */
package com.soldalin.game.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Declares no abstract method, yet it can only be used through a subclass.
 */
public abstract class LifecycleHandler {
    public void attachBaseContext(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRestart() {

    }

    public void setSurfaceView(GLSurfaceView surfaceView) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onSaveState(Bundle memo) {

    }

    public void onBackPressed() {

    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onConfigChanged(Configuration newConfig) {

    }
}
