/*
 * Empties the banner's container when the user picks a dislike reason. The show and cancel
 * callbacks do nothing.
 */
package com.norrovex.adcommon.csj;

import com.bytedance.sdk.openadsdk.TTAdDislike;

class BannerDislikeCallback implements TTAdDislike.DislikeInteractionCallback {
    final BannerLoadListener outer;

    BannerDislikeCallback(BannerLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onSelected(int code, String reason, boolean enforce) {
        // Only the views are removed here; the ad stays in platform.bannerAds until resetBanner
        // runs for its tag.
        if (outer.container != null) {
            outer.container.removeAllViews();
        }
    }

    @Override
    public void onCancel() {

    }
}
