// Stand-in for the CSJ ad SDK (not served): an express (banner/native) ad whose render() answers
// onRenderSuccess with its view at the accepted size; a tap on the view is a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final TextView view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new TextView(context);
        view.setText("CSJ ad " + slot.codeId);
        view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, getInteractionType()); });
    }

    /**
     * Ignored in this stub; the SDK rotates carousel ads at this interval.
     */
    public void setSlideIntervalTime(int millis) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    /**
     * No dislike dialog in this stub, so the callback is never called.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public int getInteractionType() {
        // Fixed in this stub; the SDK returns each ad's own type.
        return 3;
    }

    public void setDownloadListener(TTAppDownloadListener l) {
    }

    public void render() {
        TTAdNative.post(() -> {
            if (listener == null) return;
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            listener.onAdShow(view, getInteractionType());
        }, 0);
    }

    public void destroy() {
        listener = null;
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(android.view.View view, int type);

        void onAdShow(android.view.View view, int type);

        void onRenderFail(android.view.View view, String msg, int code);

        void onRenderSuccess(android.view.View view, float width, float height);
    }
}
