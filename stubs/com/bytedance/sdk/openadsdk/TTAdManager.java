// Stand-in for the CSJ ad SDK (not served): the SDK's entry returned by TTAdSdk.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /**
     * A fixed version string in this stub.
     */
    public String getSDKVersion() {
        return "3.9.0.0-standin";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
