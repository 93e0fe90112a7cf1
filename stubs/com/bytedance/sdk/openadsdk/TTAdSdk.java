// Stand-in for the CSJ ad SDK (not served). Ads are served locally; a code id in NO_FILL gets
// the "no ad" error (20001) a network gives when it has nothing to fill the slot with.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class TTAdSdk {
    public static final Set<String> NO_FILL = new HashSet<>();
    private static final TTAdManager manager = new TTAdManager();

    /**
     * Config ignored here; the SDK requires its app id.
     */
    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
