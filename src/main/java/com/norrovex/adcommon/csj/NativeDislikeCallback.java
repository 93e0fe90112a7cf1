/*
 * Empties the native ad's container when the user picks a dislike reason. The show and cancel
 * callbacks do nothing.
 */
package com.norrovex.adcommon.csj;

import com.bytedance.sdk.openadsdk.TTAdDislike;

class NativeDislikeCallback implements TTAdDislike.DislikeInteractionCallback {
    final NativeLoadListener outer;

    NativeDislikeCallback(NativeLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onSelected(int code, String reason, boolean enforce) {
        // Only the views are cleared; the ad stays in platform.nativeAds until resetNative runs
        // for its tag.
        if (outer.container != null) {
            outer.container.removeAllViews();
        }
    }

    @Override
    public void onCancel() {

    }
}
