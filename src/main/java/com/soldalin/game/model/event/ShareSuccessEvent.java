/*
 * Share outcome event. The no-arg constructor means success without a toast; the other constructor
 * sets both flags.
 */
package com.soldalin.game.model.event;

public class ShareSuccessEvent {
    public boolean success = true;
    public boolean showToast;

    public ShareSuccessEvent() {
    }

    public ShareSuccessEvent(boolean success, boolean showToast) {
        this.success = success;
        this.showToast = showToast;
    }
}
