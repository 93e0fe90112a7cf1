/*
 * Static Android helpers that check permission state, read the app's label, package name and
 * default display metrics, and get and put strings in one private preferences file. Only the
 * preference pair shares state: savePreference writes the STARRY_SDK file that getPreference
 * reads, so a value saved under a key is read back under that same key.
 */
package com.soldalin.starrysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class StarryUtils {

    /**
     * 是否已授予全部权限
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        // Collects the permissions that are not yet granted. The result is true only when none
        // were collected, so an empty argument list also gives true.
        List<String> neededPermissions = new ArrayList<>();

        // Runtime grants exist from API 23, so on older versions the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(permission);
                }
            }
            return neededPermissions.size() == 0;
        }

        return true;
    }

    /**
     * 应用名
     */
    public static synchronized String getAppName(Context context) {
        // Both synchronized helpers lock the class object, so the two never run at the same time.
        // Any failure, such as a label resource that cannot be resolved, is printed and yields
        // null.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 包名
     */
    public static synchronized String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取屏幕分辨率
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Fills a fresh DisplayMetrics from the window service's default display, so each call
        // returns a new object.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /*--------------------------------------*
     *               preference             *
     *--------------------------------------*/

    /**
     * 读取配置项
     *
     * @param context Context
     * @param key     String 配置项的key
     * @param def     String 如果没有该项，则返回默认值
     * @return String 配置项值
     */
    public static String getPreference(Context context, String key, String def) {
        SharedPreferences preferences = context.getSharedPreferences("STARRY_SDK",
                Context.MODE_PRIVATE);
        // The file name must match the one in savePreference, or saved values will not be found.
        return preferences.getString(key, def);
    }

    /**
     * 保存配置项
     *
     * @param context Context
     * @param key     String 配置项的key
     * @param value   String 配置项的值
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("STARRY_SDK",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getPreference already sees the value.
        editor.apply();
    }
}
