// Stand-in for the MSA OAID SDK 1.0.x (not served): a device service that answers through the
// listener with ids derived from this device's ANDROID_ID (AAID also from the package).
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (!JLibrary.loaded) return 1008615;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return 1008612;
        // Always reports support here, even where the SDK would pass false.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id("oaid" + androidId);
            }

            @Override
            public String getVAID() {
                return id("vaid" + androidId);
            }

            @Override
            public String getAAID() {
                return id("aaid" + androidId + context.getPackageName());
            }
        });
        return 0;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
