// Stand-in for the GDT ad SDK (not served): an express ad view; render() answers
// onRenderSuccess and onADExposure, a tap is a click, destroy() takes it off the screen.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends TextView {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setText("GDT ad " + posId);
        setOnClickListener(v -> { if (this.listener != null) this.listener.onADClicked(this); });
    }

    /**
     * Fixed data here; the SDK returns the bound ad's data.
     */
    public AdData getBoundData() {
        return () -> 1;
    }

    /**
     * Media callbacks never come in this stub.
     */
    public void setMediaListener(NativeExpressMediaListener l) {
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {
        listener = null;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
