/*
 * Handles render and click events for one native ad wired up by NativeLoadListener. On render
 * success it checks canShow again. If that fails, the tag's ad is released through resetNative.
 * Otherwise the view goes into the container, a SHOW_UI or SHOW_UI_PRELOAD log event is sent, and
 * onAdReady reports the rendered size. Render failures are always logged and forwarded only while
 * canShow holds.
 */
package com.norrovex.adcommon.csj;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;

class NativeInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    final NativeLoadListener outer;

    NativeInteractionListener(NativeLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d("STARRY-AD-CSJ", "showNativeAd onNativeExpressAdLoad 广告被点击: " + type + ", tag:" + outer.key);
        if (outer.eventListener != null) {
            // Clicks are reported through onAdClick.
            outer.eventListener.onAdClick(AdType.CSJ, outer.codeId);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d("STARRY-AD-CSJ", "showNativeAd onNativeExpressAdLoad 广告展示: " + type + ", tag:" + outer.key);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        Log.e("STARRY-AD-CSJ", "showNativeAd onNativeExpressAdLoad 广告渲染失败: " + code + ", msg: " + msg + ", tag:" + outer.key + ", canShow: " + outer.canShow());
        outer.eventListener.onLogEvent(LogKey.EVENT_FAIL, AdType.CSJ, outer.codeId, code, msg);
        if (outer.canShow()) {
            outer.eventListener.onAdError(code, msg, AdType.CSJ);
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d("STARRY-AD-CSJ", "showNativeAd onNativeExpressAdLoad 广告渲染成功: canShow: " + outer.canShow() + ", tag:" + outer.key + " viewGroup?" + (outer.container != null) + ", width: " + width + ", height: " + height);
        // canShow is evaluated again because shouldShow may answer differently now than when the
        // load arrived.
        if (!outer.canShow()) {
            outer.platform.resetNative(outer.tag);
        } else {
            if (outer.container != null) {
                // Cleared first so the container holds only this ad's view.
                outer.container.removeAllViews();
                // A RelativeLayout gets wrap-content params centred horizontally; any other
                // container uses its default params.
                if (outer.container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    outer.container.addView(view, layoutParams);
                } else {
                    outer.container.addView(view);
                }
            }
            if (outer.eventListener != null) {
                // platform.preloaded is a shared field read at render time, so it reflects the
                // latest loadNative call on the platform.
                outer.eventListener.onLogEvent(outer.platform.preloaded ? LogKey.SHOW_UI_PRELOAD : LogKey.SHOW_UI, AdType.CSJ, outer.codeId,
                        0,
                        "");
            }
            // The float size is truncated to int, e.g. 320.8 x 180.0 is reported as 320 x 180.
            outer.eventListener.onAdReady((int) width, (int) height, AdType.CSJ);
        }
    }
}
