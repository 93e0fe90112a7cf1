package com.soldalin.game.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldalin.game.app.App;

/**
 * SharedPreferences帮助类
 */
public class PreferenceUtil {

    /**
     * volatile makes the double-checked creation below publish a fully built instance.
     */
    private static volatile PreferenceUtil instance;

    /**
     * One editor is shared by all writes, and everything goes into the single "app" file.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * 获取 SharedPreferences 帮助类
     *
     * @return PreferenceUtil
     */
    public static PreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil("app");
                }
            }
        }
        return instance;
    }

    private PreferenceUtil(String name) {
        prefs = App.getInstance().getApplicationContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }


    /**
     * 获取 boolean 值
     *
     * @param key Key to retrieve.
     * @return Returns the preference value if it exists, or false
     */
    public boolean getBoolean(String key) {
        // Missing keys read as false.
        return getBoolean(key, false);
    }

    /**
     * 获取 boolean 值
     *
     * @param key      Key to retrieve.
     * @param fallback Default value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or fallback otherwise
     */
    public boolean getBoolean(String key, boolean fallback) {
        return prefs.getBoolean(key, fallback);
    }

    /**
     * 获取 object 值
     *
     * @param key      Key to retrieve.
     * @param objClass Object Class
     * @return Returns the preference value if it exists, or null otherwise
     */
    public <T> T getObject(String key, Class<T> objClass) {
        // Missing or empty text gives null.
        String value = getString(key, null);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new Gson().fromJson(value, objClass);
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the key is removed, so later reads return null instead of
                // failing again.
                putString(key, null);
                return null;
            }

        }
        return null;
    }

    /**
     * 获取 String 值
     *
     * @param key Key to retrieve.
     * @return Returns the preference value if it exists, or null otherwise
     * @see #getString(String, String)
     */
    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * 获取 String 值
     *
     * @param key      Key to retrieve.
     * @param fallback Default value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or fallback otherwise
     */
    public String getString(String key, String fallback) {
        return prefs.getString(key, fallback);
    }


    /**
     * 设置 boolean 值
     *
     * @param key   Key to set.
     * @param value The new value for the preference.
     */
    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background; nothing reports a
        // failed write.
        editor.putBoolean(key, value).apply();
    }

    /**
     * 设置 object 值。
     *
     * @param key   Key to set.
     * @param value The new value for the preference.
     */
    public <T> void putObject(String key, T value) {
        // A null value removes the key rather than storing text.
        String text = null;
        if (value != null) {
            text = new Gson().toJson(value);
        }
        putString(key, text);
    }

    /**
     * 设置 String 值。
     *
     * @param key   Key to set.
     * @param value The new value for the preference.
     */
    public void putString(String key, String value) {
        // Passing null removes the key.
        editor.putString(key, value).apply();
    }
}
