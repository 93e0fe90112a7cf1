/*
 * Enables a button only when every given text field holds non-blank text and the caller's isValid
 * flag is true. It runs a short synchronous Rx check, where success enables the button and an
 * error disables it.
 */
package com.soldalin.game.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import io.reactivex.Observable;

import java.util.List;

public class ButtonEnabler {




    private static Observable<List<Boolean>> combineTextValidity(final boolean isValid, EditText ...views) {
        // Each field yields true or an error. Text is trimmed first, so "  " counts as empty, and
        // a false isValid fails on the first field.
        return Observable.fromArray(views).flatMap(editText -> {
                boolean isTextEmpty = TextUtils.isEmpty(editText.getText().toString().trim());
                if (isTextEmpty || !isValid) {
                    return Observable.error(new RuntimeException());
                }
                return Observable.just(true);
        })
                .buffer(views.length);
    }

    /**
     * 绑定按钮启动禁用
     *
     */
    public static void bindButtonEnabled(final boolean isValid, final View button, EditText ...views) {
        // No scheduler is set, so the check finishes inside subscribe and disposing right after
        // does not cut it short. For example, fields "ab" and " " end in the error handler and
        // disable the button.
        combineTextValidity(isValid, views)
                .subscribe(mainEnable -> button.setEnabled(true),
                        throwable -> button.setEnabled(false))
                .dispose();
    }
}
