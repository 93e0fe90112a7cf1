/*
 * Logs each intercepted WifiInfo.getMacAddress call under the tag Aspect-MAC6, with the calling
 * object and the class the call was made within. The one instance is created in the static block;
 * getInstance returns it and logCall takes each call's JoinPoint.
 */
package com.soldalin.game.monitor;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.JoinPoint;

/**
 * 切面：记录 WifiInfo.getMacAddress 调用的 this 与来源位置
 **/
public class WifiMac6Aspect {
    public static WifiMac6Aspect INSTANCE;
    /**
     * Holds the throwable from createInstance, if any, so getInstance can report the cause.
     */
    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void createInstance() {
        INSTANCE = new WifiMac6Aspect();
    }

    public static WifiMac6Aspect getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.soldalin.game.aspectjx.Mac6Aspect", initError);
        }
        return INSTANCE;
    }

    public void logCall(JoinPoint joinPoint) {
        // Exceptions raised while logging, such as a null returned by getWithinType(), are printed here,
        // never passed on.
        try {
            // Written first and unconditionally, so every call leaves at least this line even when
            // the JoinPoint is null.
            Log.e("Aspect-MAC6", "调用了获取设备Mac地址 WifiInfo.getMacAddress(Android6.0之前) 的方法");
            if (joinPoint!=null && joinPoint.getThis()!=null){
                Log.e("Aspect-MAC6", "getThis->"+joinPoint.getThis().toString());

            }
            if (joinPoint!=null && joinPoint.getSourceLocation()!=null){
                Log.e("Aspect-MAC6", "sourceLocation->"+joinPoint.getSourceLocation().getWithinType().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
