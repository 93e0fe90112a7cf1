/*
 * Contract that an ad network integration implements. init takes the AdSettings type that
 * AdConfigBuilder.build produces. The other methods load or show native, banner, splash,
 * interaction, reward-video and interstitial ads for an Activity, often into a given container.
 * Native loads and preloads report through AdEventListener.
 */
package com.soldalin.starrysdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public interface AdPlatform {


    void init(Context context, AdConfigBuilder.AdSettings conf);

    void resetNative(String tag);

    void resetBanner(String tag);

    void pauseAds(Activity activity);

    void loadNativeExpress(Activity context, String adId, int width, int height
            , ViewGroup container, String tag, String requestId, AdEventListener listener);

    void loadNative(Activity context, String adId, int width, int height
            , ViewGroup container, String tag, String requestId, AdEventListener listener);

    /**
     * Splash reports through AdLoadListener, the interaction ad through AdStateListener, the
     * reward video through AdShowListener.
     */
    void showSplash(Activity context, String adId, ViewGroup container, AdLoadListener adLoadListener);

    void showInteractionAd(final Activity context, String adId, String position, int width, int height,
                    final RelativeLayout container, AdStateListener listener);

    void destroyBanner(Activity context);

    void preloadNativeAd(Activity context, String adId, int width, int height, AdEventListener listener);

    boolean hasSplashPermission(Activity context);

    void showVideo(Activity context, String adId, String position, AdShowListener listener);

    /**
     * Unlike the other show methods, it returns a boolean instead of taking a listener.
     */
    boolean showInterstitial(Activity activity, AdLoadParams params);
}
