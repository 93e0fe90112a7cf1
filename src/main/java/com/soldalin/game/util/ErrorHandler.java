/*
 * Shows short toasts through the application context. Every path ends in showToast, which skips
 * null or empty messages, so an error with no message shows nothing.
 */
package com.soldalin.game.util;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.soldalin.game.app.App;
import com.soldalin.game.network.exception.ErrorThrowable;

public class ErrorHandler {

    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(@StringRes int resId) {
        showToast(App.getInstance().getString(resId));
    }

    public static void handle(ErrorThrowable ex) {
        showToast(ex.getMessage());
    }
}
