/*
 * Produces one UUID per install, keeps it in a static field and stores it in the "device_id"
 * SharedPreferences file, so later runs read it back instead of computing it again. On the first
 * run the UUID is derived from the Android ID; if that is unusable it comes from the telephony
 * device ID, and otherwise it is random. Its first hex digit is then replaced by a digit that
 * names the source. Before each of the two identifier reads, a JoinPoint describing the call is
 * built from static parts prepared at class load and passed to a monitor aspect's logCall. Callers
 * use getInstance and then getUuidString, and construction needs the context from
 * Cocos2dxActivity.getContext.
 */
package com.soldalin.game.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.soldalin.game.monitor.DeviceIdAspect;
import com.soldalin.game.monitor.SecureSettingsAspect;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 获取手机UUID
 */
public class DeviceUuidFactory {

    /**
     * Static and shared by all instances, it is set by the first constructor run. getUuidString
     * reads it without a null check and relies on the constructor having filled it.
     */
    protected static UUID deviceUuid;

    /**
     * Static description of the Settings.Secure.getString call, built once in initJoinPoints and
     * reused for every JoinPoint given to SecureSettingsAspect.
     */
    private static JoinPoint.StaticPart androidIdJoinPoint = null;

    /**
     * Static description of the TelephonyManager.getDeviceId call, reused for every JoinPoint
     * given to DeviceIdAspect.
     */
    private static JoinPoint.StaticPart deviceIdJoinPoint = null;

    static {
        // Runs at class load, so both static parts exist before any constructor builds a JoinPoint
        // from them.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DeviceUuidFactory.java",
                DeviceUuidFactory.class);
        androidIdJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("9", "getString", "android.provider.Settings$Secure", "android.content.ContentResolver:java.lang.String", "resolver:name", "", "java.lang.String"),
                53);
        deviceIdJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getDeviceId", "android.telephony.TelephonyManager", "", "", "", "java.lang.String"),
                60);
    }

    /**
     * This digit replaces the first digit of the UUID text: 1 means it came from the Android ID, 2 from the
     * telephony device ID, and 3 is random.
     */
    private static String sourceType="0";


    private static DeviceUuidFactory instance = null;

    //获取到uuid
    public String getUuidString() {
        Log.d("DeviceUuidFactory"," ------>获取的设备ID号为："+deviceUuid.toString());
        return deviceUuid.toString();
    }

    /**
     * Lazily creates the single instance under the class lock. The constructor locks the same
     * class monitor, and the reentrant lock lets it do so.
     */
    public static DeviceUuidFactory getInstance() {
        if (instance == null) {
            synchronized (DeviceUuidFactory.class) {
                if (instance == null) {
                    instance = new DeviceUuidFactory();
                }
            }
        }
        return instance;
    }

    private DeviceUuidFactory() {
        // Only the first construction computes the UUID, and a stored value always wins over
        // reading any identifier.
        if (deviceUuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (deviceUuid == null) {
                    final Context context = Cocos2dxActivity.getContext();
                    final String PREF_DEVICE_ID = "device_id";
                    final SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE_ID, Context.MODE_PRIVATE);
                    // A null here means nothing has been stored yet, which leads to computing a
                    // new UUID and storing it below.
                    final String id = prefs.getString(PREF_DEVICE_ID, null);
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        deviceUuid = UUID.fromString(id);
                    } else {
                        //通过Secure class来获取
                        ContentResolver cr = context.getContentResolver();
                        // The JoinPoint records this instance, no target, and the resolver and
                        // "android_id" arguments, matching the getString call that follows.
                        JoinPoint androidIdCall = Factory.makeJP(androidIdJoinPoint, this, null, cr, "android_id");
                        SecureSettingsAspect.getInstance().logCall(androidIdCall);
                        final String androidId = Settings.Secure.getString(cr,
                                Settings.Secure.ANDROID_ID);
                        try {

                            // A missing Android ID, or one specific value, is not used and falls
                            // through to the telephony ID.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {

                                //2,第一种采用通过Secure class来获取到Android的ID
                                sourceType = "1";
                                // nameUUIDFromBytes gives a name-based (MD5, version 3) UUID, so
                                // the same Android ID always yields the same UUID before the digit
                                // swap.
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

                            } else {


                                // Reached when the Android ID is null or equals the excluded
                                // value.
                                final TelephonyManager tm = (TelephonyManager)
                                        context.getSystemService(Context.TELEPHONY_SERVICE);
                                JoinPoint deviceIdCall = Factory.makeJP(deviceIdJoinPoint, this, tm);
                                DeviceIdAspect.getInstance().logCall(deviceIdCall);
                                // The device ID is compared in lower case against two fixed
                                // values. A null ID or either match falls through to a random
                                // UUID.
                                final String deviceId = tm.getDeviceId();
                                //3,第二种通过电话来获取
                                if (deviceId != null &&
                                        !"0123456789abcdef".equals(deviceId.toLowerCase()) &&
                                        !"000000000000000".equals(deviceId.toLowerCase())) {
                                    sourceType = "2";
                                    deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                                } else {
                                    //4,第三种就是随机数就是了
                                    sourceType = "3";
                                    // As an example of the later digit swap, a random
                                    // "9c1e...-..." with type "3" becomes "3c1e...-...". Because
                                    // every branch sets the type first, the stored text starts
                                    // with 1, 2 or 3.
                                    deviceUuid = UUID.randomUUID();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Only getBytes("utf8") can throw this exception, and the fallback is
                            // random, as in the last branch.
                            sourceType = "3";
                            deviceUuid = UUID.randomUUID();
                        } finally {
                            // Runs on every path, including the encoding fallback. The type digit
                            // replaces the first digit of the UUID text before it is parsed again.
                            deviceUuid = UUID.fromString(sourceType + deviceUuid.toString().substring(1));
                        }
                        // commit writes synchronously, so the value is on disk before the
                        // constructor returns and the next process start takes the stored-id
                        // branch.
                        prefs.edit().putString(PREF_DEVICE_ID, deviceUuid.toString()).commit();
                    }
                }
            }
        }
    }
}
