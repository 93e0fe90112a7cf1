/*
 * Logs each intercepted getSSID call under the tag Aspect-MAC_SSID, with the calling object and
 * the class the call was made within. The instance is made once as the class loads; getInstance
 * returns it and logCall takes each call's JoinPoint.
 */
package com.soldalin.game.monitor;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.JoinPoint;

/**
 * 切面：记录 getSSID 调用的 this 与来源位置
 **/
public class WifiSsidAspect {
    public static WifiSsidAspect INSTANCE;
    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            // The failure is stored instead of stopping the class from loading, and getInstance
            // reports it later.
            initError = e;
        }
    }

    private static void createInstance() {
        INSTANCE = new WifiSsidAspect();
    }

    public static WifiSsidAspect getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.soldalin.game.aspectjx.MacSSIDAspect", initError);
        }
        return INSTANCE;
    }

    public void logCall(JoinPoint joinPoint) {
        // Exceptions raised while logging, such as a null from getWithinType(), are printed here and never
        // passed to the caller.
        try {
            Log.e("Aspect-MAC_SSID", "调用了获取设备Mac地址 getSSID 的方法");
            // getThis is null for calls from static code, so for those only the message and the
            // source location are logged.
            if (joinPoint!=null && joinPoint.getThis()!=null){
                Log.e("Aspect-MAC_SSID", "getThis->"+joinPoint.getThis().toString());

            }
            if (joinPoint!=null && joinPoint.getSourceLocation()!=null){
                Log.e("Aspect-MAC_SSID", "sourceLocation->"+joinPoint.getSourceLocation().getWithinType().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
