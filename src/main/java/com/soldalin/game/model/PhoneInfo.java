/*
 * Collects device facts: a device id from DevicesUtil, and a UserAgent whose version, channel,
 * model and OS text are read when it is constructed. appMubanId and deviceDetailInfo stay null
 * until a caller sets them.
 */
package com.soldalin.game.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.soldalin.game.DevicesUtil;
import com.soldalin.game.app.App;
import com.soldalin.game.util.SystemUtil;

public class PhoneInfo {
    public String deviceId;
    public UserAgent userAgent = new UserAgent();

    public static class UserAgent {
        public String appMubanId;
        public String version = SystemUtil.getVersionName();
        public String channel = App.CHANNEL;
        /**
         * Manufacturer and model joined by "|", and below the word "android" followed by the
         * release string.
         */
        public String model = Build.MANUFACTURER + "|" + Build.MODEL;
        public String os = "android " + Build.VERSION.RELEASE;
        public DeviceDetailInfo deviceDetailInfo;
    }

    public static PhoneInfo getData() {
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.deviceId = DevicesUtil.getDeviceId(App.getInstance());
        return phoneInfo;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        // A null id and any exception, including a SecurityException when the phone permission is
        // missing, both yield an empty string, so callers never receive null.
        try {
            String imei = ((TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }
}
