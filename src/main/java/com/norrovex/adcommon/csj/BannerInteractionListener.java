/*
 * Handles click and render events for one banner and reads the tag, container and listener from
 * its BannerLoadListener. A successful render places the view in the container and reports
 * onAdReady with the rendered size, but only while canShow still holds; otherwise the tag's banner
 * is released through resetBanner. Render failures are always logged, and they are reported as
 * errors only while canShow holds.
 */
package com.norrovex.adcommon.csj;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;

class BannerInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    final BannerLoadListener outer;

    BannerInteractionListener(BannerLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d("STARRY-AD-CSJ", "showBannerAd onNativeExpressAdLoad 广告被点击: " + type + ", tag:" + outer.key);
        // Clicks are reported through onAdClick.
        if (outer.eventListener != null) {
            outer.eventListener.onAdClick(AdType.CSJ, outer.codeId);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d("STARRY-AD-CSJ", "showBannerAd onNativeExpressAdLoad 广告展示: " + type + ", tag:" + outer.key);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        Log.e("STARRY-AD-CSJ", "showBannerAd onNativeExpressAdLoad 广告渲染失败: " + code + ", msg: " + msg + ", tag:" + outer.key + ", canShow: " + outer.canShow());
        outer.eventListener.onLogEvent(LogKey.EVENT_FAIL, AdType.CSJ, outer.codeId, code, msg);
        if (outer.canShow()) {
            outer.eventListener.onAdError(code, msg, AdType.CSJ);
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d("STARRY-AD-CSJ", "showBannerAd onNativeExpressAdLoad 广告渲染成功: canShow: " + outer.canShow() + ", tag:" + outer.key + " viewGroup?" + (outer.container != null) + ", width: " + width + ", height: " + height);
        // canShow is checked again at render time. If the slot no longer wants an ad, resetBanner
        // destroys the banner and removes it from bannerAds instead of showing it.
        if (!outer.canShow()) {
            outer.platform.resetBanner(outer.tag);
        } else {
            if (outer.container != null) {
                // Existing children are cleared so the container holds only this banner.
                outer.container.removeAllViews();
                // A RelativeLayout gets wrap-content params centred horizontally; any other
                // ViewGroup gets its default params.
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
            // The float size is truncated to int, e.g. 359.7 x 100.0 is reported as 359 x 100.
            outer.eventListener.onAdReady((int) width, (int) height, AdType.CSJ);
        }
    }
}
