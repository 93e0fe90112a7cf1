/*
 * Collects a message, button labels, a confirm callback and cancelability, then build turns them
 * into an AlertDialog. The setters return void, so configure with separate calls on the object
 * from with, then call build. Changes made after build do not reach the dialog, except the confirm
 * listener, which is read when the button is tapped.
 */
package com.soldalin.game.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.StringRes;

public class ConfirmDialog {

    private final Context context;
    /**
     * CharSequence, so the Res setters keep styled text returned by getText.
     */
    private CharSequence message;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private View.OnClickListener onConfirmListener;
    /**
     * Defaults to false, so back and outside taps do not close the dialog unless enabled.
     */
    private boolean cancelable;

    private ConfirmDialog(Context context) {
        this.context = context;
    }

    public static ConfirmDialog with(Context context) {
        return new ConfirmDialog(context);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageRes(@StringRes int message) {
        this.message = context.getText(message);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setCancelTextRes(@StringRes int cancelText) {
        this.cancelText = context.getText(cancelText);
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setConfirmTextRes(@StringRes int confirmText) {
        this.confirmText = context.getText(confirmText);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Dialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText != null ? confirmText : context.getText(android.R.string.ok), (dialog, which) -> {
                    if (onConfirmListener != null) {
                        // The listener receives the positive Button as its view, and AlertDialog
                        // dismisses itself after the click either way.
                        onConfirmListener.onClick(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                    }
                });
        // Without cancel text the dialog has a single button. The negative button's null listener
        // means tapping it only dismisses.
        if (cancelText != null) builder.setNegativeButton(cancelText, null);
        return builder.create();
    }
}
