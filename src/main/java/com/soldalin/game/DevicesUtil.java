/*
 * Reads a device identifier, preferring the secure-settings Android ID and switching to the
 * telephony device id when that ID equals one specific value.
 */
package com.soldalin.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DevicesUtil {

    /**
     * device id
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String devId = "";
        // Any exception, such as a security exception from the telephony call or a null Context,
        // produces an empty string instead of propagating.
        try {
            devId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // for this android id value, fall back to the telephony device id
            if ("9774d56d682e549c".equals(devId)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                devId = telephonyManager.getDeviceId();
            }
            return devId;
        } catch (Exception e) {
            return "";
        }
    }
}
