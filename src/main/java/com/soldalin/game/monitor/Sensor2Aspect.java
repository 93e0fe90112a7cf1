/*
 * Logs each intercepted sensor call marked as the second variant, with the calling object and the
 * class the call was made within. The instance is created once in the static block; getInstance
 * returns it and logCall takes each call's JoinPoint.
 */
package com.soldalin.game.monitor;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.JoinPoint;

/**
 * 切面：记录获取传感器调用的 this 与来源位置
 **/
public class Sensor2Aspect {
    public static Sensor2Aspect INSTANCE;
    /**
     * Holds the throwable from createInstance, if any, for getInstance to attach to its exception.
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
        INSTANCE = new Sensor2Aspect();
    }

    public static Sensor2Aspect getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.soldalin.game.aspectjx.Sensor2Aspect", initError);
        }
        return INSTANCE;
    }

    public void logCall(JoinPoint joinPoint) {
        // Exceptions raised while logging, such as a null from getWithinType(), are printed here and never
        // passed on.
        try {
            // The tag Aspect-Sensor is shared with Sensor3Aspect, so only the number in this
            // message tells their entries apart.
            Log.e("Aspect-Sensor", "调用了获取获取传感器2的方法");
            if (joinPoint!=null && joinPoint.getThis()!=null){
                Log.e("Aspect-Sensor", "getThis->"+joinPoint.getThis().toString());
            }
            if (joinPoint!=null && joinPoint.getSourceLocation()!=null){
                Log.e("Aspect-Sensor", "sourceLocation->"+joinPoint.getSourceLocation().getWithinType().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
