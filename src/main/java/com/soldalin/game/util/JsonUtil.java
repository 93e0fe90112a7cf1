/*
 * Parses a JSON string into a given class with Gson, returning null instead of throwing, and
 * optionally passes a non-null result to a callback.
 */
package com.soldalin.game.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtil {

    public interface JsonCallback<T> {



        void onResult(T json);
    }

    /**
     * 解析json字符串为实体对象
     *
     * @param json  json字符串
     * @param clazz 泛型类
     * @param <T>   泛型（类型）
     * @return 转换的实体类对象（可返回空，使用时注意判空）
     */
    public static <T> T fromJson(String json, Class<T> clazz, JsonCallback<T> callback) {
        try {
            // Null or empty input returns null without calling the callback.
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            T t = new Gson().fromJson(json, clazz);
            // The callback runs synchronously before the return and only for a non-null result. An
            // exception from it is swallowed like a parse error, and the method then returns null.
            if(t!=null&&callback!=null){
                callback.onResult(t);
            }
            return t;
        } catch (Exception e) {
        }
        return null;
    }
}
