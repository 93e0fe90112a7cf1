/*
 * Checks the arguments of each intercepted Runtime.exec call by turning each one into JSON with
 * Gson. If any argument's JSON contains the text packages, that argument is logged at error level,
 * followed by the caller, source location and signature; otherwise all arguments are logged
 * together at debug level. The instance comes from the static block through getInstance.
 */
package com.soldalin.game.monitor;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.JoinPoint;

/**
 * 切面：记录 Runtime.exec 的参数，参数含 "packages" 时记录调用的 this 与来源位置
 **/
public class RuntimeExecAspect {
    public static RuntimeExecAspect INSTANCE;
    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void createInstance() {
        INSTANCE = new RuntimeExecAspect();
    }

    public static RuntimeExecAspect getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.soldalin.game.aspectjx.AppListAspect", initError);
        }
        return INSTANCE;
    }

    public void logCall(JoinPoint joinPoint) {
        try {
            Object[] paramValues = joinPoint.getArgs();//拿到数组
            List<String> argJsons = new ArrayList<>();
            // Set by any matching argument, so a single match switches the whole call to the
            // detailed branch.
            boolean isDirect = false;
            for (Object val : paramValues) {
                String argJson = new Gson().toJson(val);
                // Case-sensitive substring test on the JSON: exec("pm list packages") serializes
                // to the quoted string and matches, as does a String[] argument serialized as
                // ["pm","list","packages"]; exec("ls") does not match.
                if (argJson.contains("packages")) {
                    Log.e("Aspect-Runtime.exec", "调用了设备应用列表 exec 的方法: " + argJson);
                    isDirect = true;
                }
                argJsons.add(argJson);
            }
            if (isDirect) {
                if (joinPoint!=null && joinPoint.getThis()!=null){
                    Log.e("Aspect-Runtime.exec", "getThis->"+joinPoint.getThis().toString());
                }
                if (joinPoint!=null && joinPoint.getSourceLocation()!=null){
                    Log.e("Aspect-Runtime.exec", "sourceLocation->"+joinPoint.getSourceLocation().getWithinType().toString());
                }

                if (joinPoint!=null && joinPoint.getSignature()!=null){
                    Log.e("Aspect-Runtime.exec", "before->"+joinPoint.getSignature().toString());
                }


            }else {
                // argJsons already holds JSON strings, so this second encoding quotes and escapes
                // each of them again.
                Log.d("Aspect-Runtime.exec", "执行了java.lang.Runtime.exec 方法: " + new Gson().toJson(argJsons));
            }
        } catch (Exception e) {
            // Any exception in the loop or the logging, including one from Gson, is printed here
            // and not passed to the caller.
            e.printStackTrace();
        }
    }
}
