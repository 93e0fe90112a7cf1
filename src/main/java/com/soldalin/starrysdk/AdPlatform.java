package com.soldalin.starrysdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * One ad network's implementation; init receives the settings produced by AdConfigBuilder.build.
 */
public interface AdPlatform {


    void init(Context context, AdConfigBuilder.AdSettings conf);

    void setPrivacy(String privacy);

    void setUserId(String userId);

    void pauseAds(Activity activity);

    void loadNativeExpress(Activity context, String requestId, int requestIndex, int width
            , ViewGroup container, String bgColor, String txtColor, AdEventListener listener);

    void loadNative(Activity context, String requestId, int requestIndex, int provider
            , ViewGroup container, String bgColor, String txtColor, AdEventListener listener);

    /**
     * Splash reports through AdLoadListener, banner through AdStateListener, interstitial through
     * AdShowListener.
     */
    void showSplash(Activity context, String requestId, ViewGroup container, AdLoadListener adLoadListener);

    void showBanner(final Activity context, String requestId, String position, int width, int height,
                    final RelativeLayout container, AdStateListener listener);

    void destroyBanner(Activity context);

    void loadVideo(Activity context, String requestId, int requestIndex, int provider, AdEventListener listener);

    boolean isInterstitialReady(Activity context);

    void showInterstitial(Activity context, String requestId, String position, AdShowListener listener);

    boolean initAd(Activity activity, AdLoadParams params);
}
