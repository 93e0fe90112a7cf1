/*
 * Reads the device's Wi-Fi MAC address with a method chosen by API level: WifiInfo below Android
 * M, the wlan0 sysfs file on M, and the wlan0 NetworkInterface from N on. Empty results and one
 * fixed placeholder value become null, so callers get either a non-empty address or null. Before
 * the WifiInfo and NetworkInterface reads, a JoinPoint describing the call is built from static
 * parts prepared at class load and passed to a monitor aspect's logCall.
 */
package com.soldalin.game.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.soldalin.game.monitor.WifiMac6Aspect;
import com.soldalin.game.monitor.WifiMacAspect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressUtil {

    /**
     * Static descriptions of the getMacAddress and getHardwareAddress calls, made once in
     * initJoinPoints; each logged call wraps one of them in a new JoinPoint.
     */
    private static JoinPoint.StaticPart macAddressJoinPoint = null;
    private static JoinPoint.StaticPart hardwareAddressJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MacUtil.java",
                MacAddressUtil.class);
        macAddressJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getMacAddress", "android.net.wifi.WifiInfo", "", "", "", "java.lang.String"),
                46);
        hardwareAddressJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getHardwareAddress", "java.net.NetworkInterface", "", "", "java.net.SocketException", "[B"),
                79);
    }

    //实现system文件读取
    private static String readMacFromSysFile() {
        // Returns the file's first line as is. It returns null when the file cannot be opened or
        // read, and also when the file is empty, because readLine then gives null.
        BufferedReader bufferedReader = null;
        String str;
        try {
            bufferedReader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
            str = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        } finally {
            StreamUtil.close(bufferedReader);
        }
        return str;
    }

    private static String getWifiMacAddress(Context context) {
        // A null context, a missing WifiManager or a failing getConnectionInfo each give null
        // before the address is read.
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception ignored) {
        }
        if (null == wifiInfo) {
            return null;
        }

        // The JoinPoint has no this and the WifiInfo as its target, matching the getMacAddress
        // call that follows.
        JoinPoint joinPoint = Factory.makeJP(macAddressJoinPoint, null, wifiInfo);
        WifiMac6Aspect.getInstance().logCall(joinPoint);
        String str = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(str)) {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale; this is the
            // only reader that upper-cases.
            str = str.toUpperCase(Locale.ENGLISH);
        }
        return str;
    }

    //实现NetworkInterface，遍历获取
    private static String getNetworkInterfaceMac() {
        List<NetworkInterface> all;
        try {
            all = Collections.list(NetworkInterface.getNetworkInterfaces());
            Log.d("Utils", "all:" + all.size());
            for (NetworkInterface nif : all) {
                // Only an interface named wlan0, in any case, is read; if none exists the loop
                // ends and null is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                JoinPoint joinPoint = Factory.makeJP(hardwareAddressJoinPoint, null, nif);
                WifiMacAspect.getInstance().logCall(joinPoint);
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // A wlan0 without a hardware address ends the search with null.
                    return null;
                }
                Log.d("Utils", "macBytes:" + macBytes.length + "," + nif.getName());
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and a negative byte
                    // is printed as its unsigned value. For example, bytes 0x0A and -1 give
                    // "0A:FF:", and removing the trailing colon below leaves "0A:FF".
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取本机的MAC
    public static String getMacAddress(Context context) {
        String macAddr = null;
        try {
            // The three ranges cover every API level, so exactly one reader runs.
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            if (sdkVersion < android.os.Build.VERSION_CODES.M) {
                macAddr = getWifiMacAddress(context);
            } else if (sdkVersion >= android.os.Build.VERSION_CODES.M && sdkVersion < android.os.Build.VERSION_CODES.N) {
                macAddr = readMacFromSysFile();
            } else if (sdkVersion >= android.os.Build.VERSION_CODES.N) {
                macAddr = getNetworkInterfaceMac();
            }
            if (!TextUtils.isEmpty(macAddr)) {
                // Compared ignoring case because only the WifiInfo path upper-cases; this value is
                // treated the same as no address.
                if (macAddr.equalsIgnoreCase("02:00:00:00:00:00")) {
                    macAddr = null;
                }
            } else {
                macAddr = null;
            }
            if (macAddr == null) {
                Log.d("MAC_ADDRESS", "没有获取到MAC");
            }
        } catch (Exception e) {
            // Any exception from the readers or the checks results in null.
            macAddr = null;
        }
        return macAddr;
    }
}
