// Stand-in for the GDT ad SDK (not served): splash callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADClicked();

    void onADDismissed();

    void onADExposure();

    void onADPresent();

    void onADLoaded(long expireTimestamp);

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError error);
}
