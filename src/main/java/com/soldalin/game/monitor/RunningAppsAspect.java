/*
 * Logs each intercepted getRunningAppProcesses call under the tag Aspect-getRunningApp, with the
 * calling object and the class the call was made within. The one instance is created in the static
 * block; getInstance returns it, and logCall takes each call's JoinPoint.
 */
package com.soldalin.game.monitor;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.JoinPoint;

/**
 * 切面：记录 getRunningAppProcesses 调用的 this 与来源位置
 **/
public class RunningAppsAspect {
    public static RunningAppsAspect INSTANCE;
    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            // The failure is stored rather than rethrown, so loading the class never fails on this
            // step.
            initError = e;
        }
    }

    private static void createInstance() {
        INSTANCE = new RunningAppsAspect();
    }

    public static RunningAppsAspect getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.soldalin.game.aspectjx.AppListAspect3", initError);
        }
        return INSTANCE;
    }

    public void logCall(JoinPoint joinPoint) {
        // Exceptions raised while logging, such as a null returned by getWithinType(), are printed here
        // and never passed to the caller.
        try {
            Log.e("Aspect-getRunningApp", "调用了获取设备应用列表 getRunningAppProcesses  的方法");
            if (joinPoint!=null && joinPoint.getThis()!=null){
                Log.e("Aspect-getRunningApp", "getThis->"+joinPoint.getThis().toString());
            }
            // getWithinType gives a Class, so this prints its toString form: the word class and
            // the full class name.
            if (joinPoint!=null && joinPoint.getSourceLocation()!=null){
                Log.e("Aspect-getRunningApp", "sourceLocation->"+joinPoint.getSourceLocation().getWithinType().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
