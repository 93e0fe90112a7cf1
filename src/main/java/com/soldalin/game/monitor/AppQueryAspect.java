/*
 * Logs each intercepted queryIntentActivities call under the Logcat tag Aspect-AppQuery, with the
 * calling object and the class the call was made within. The static block builds the one shared
 * instance when the class loads; callers fetch it through getInstance and hand each call's
 * JoinPoint to logCall.
 */
package com.soldalin.game.monitor;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.JoinPoint;

/**
 * 切面：记录 queryIntentActivities 调用的 this 与来源位置
 **/
public class AppQueryAspect {
    public static AppQueryAspect INSTANCE;
    private static Throwable initError;

    static {
        // A construction failure is kept in initError instead of stopping the class from loading.
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void createInstance() {
        INSTANCE = new AppQueryAspect();
    }

    public static AppQueryAspect getInstance() {
        if (INSTANCE == null) {
            // INSTANCE is null only when construction failed, so the stored cause travels with
            // this exception.
            throw new NoAspectBoundException("com.soldalin.game.aspectjx.AppListAspect4", initError);
        }
        return INSTANCE;
    }

    public void logCall(JoinPoint joinPoint) {
        // Exceptions raised while logging, such as a null returned by getWithinType(), are printed here,
        // never passed on.
        try {
            Log.e("Aspect-AppQuery", "调用了获取 设备应用列表 queryIntentActivities的方法");
            if (joinPoint!=null && joinPoint.getThis()!=null){
                Log.e("Aspect-AppQuery", "getThis->"+joinPoint.getThis().toString());
            }
            if (joinPoint!=null && joinPoint.getSourceLocation()!=null){
                Log.e("Aspect-AppQuery", "sourceLocation->"+joinPoint.getSourceLocation().getWithinType().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
