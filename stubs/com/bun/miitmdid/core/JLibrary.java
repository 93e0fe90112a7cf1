// Stand-in for the MSA OAID SDK 1.0.x (not served): a device service. InitEntry loads the SDK,
// which MdidSdkHelper needs.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static boolean loaded;

    /**
     * Only sets a flag in this stub.
     */
    public static void InitEntry(Context context) {
        loaded = true;
    }
}
