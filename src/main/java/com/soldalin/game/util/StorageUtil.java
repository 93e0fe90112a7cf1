/*
 * Resolves and creates the app's storage directories: a root cache directory on external storage
 * when it is available and internal cache otherwise, typed subdirectories under that root which
 * each get a .nomedia marker, and public directories such as DCIM. Failures fall back to the
 * internal cache directory. Only when that also fails is null returned, after a toast through
 * AppNative.
 */
package com.soldalin.game.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.soldalin.game.AppNative;
import com.soldalin.game.app.App;

import java.io.File;
import java.io.IOException;

/**
 * @Desc 存储工具类
 */
public class StorageUtil {



    public static File ensureNoMediaFile(String filePath) {

        // Creates filePath/.nomedia, making missing parent directories first. An existing file is
        // left as is, a creation error is printed, and the File is returned in every case.
        String noMediaPath = filePath + File.separator + ".nomedia";
        File file = new File(noMediaPath);
        if (!file.exists()) {
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * 获取根缓存目录
     */
    private static File getRootCacheDir(Context context) {
        // A null context throws IllegalArgumentException instead of falling back to any directory.
        if (context == null) {
            throw new IllegalArgumentException("Context is required.");
        } else {
            try {
                File baseDir;
                if (isExternalStorageAvailable()) {
                    baseDir = getExternalCacheDir(context);
                } else {
                    baseDir = context.getCacheDir();
                }
                if (!baseDir.exists() || !baseDir.isDirectory()) {
                    baseDir.mkdirs();
                }
                return baseDir;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception on the first path falls back to the internal cache directory; null
                // is returned only if that also throws.
                try {
                    File cacheDir = context.getCacheDir();
                    if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                        cacheDir.mkdirs();
                    }
                    return cacheDir;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AppNative.toast("请检查是否存在存储卡或可用空间大小不足");
                    return null;
                }
            }
        }
    }


    /**
     * 获取此APP的存储目录（具体参照type参数）；fileName不为空时返回该目录下的文件
     *
     */
    public static File getAppDir(FileUtil.DirEnum type, String fileName) {
        // For example, type AD_CONFIG with "config.json" gives the root cache directory plus
        // AdConfig/config.json, with AdConfig and its .nomedia created on the way; a null type
        // uses the root itself.
        File appDir = getRootCacheDir(App.getInstance().getApplicationContext());
        if (type != null) {
            appDir = new File(appDir, type.getValue());
        }

        if (!appDir.exists() || !appDir.isDirectory()) {
            appDir.mkdirs();
        }
        //创建.nomedia文件，避免图片被扫描进相册
        ensureNoMediaFile(appDir.getAbsolutePath());

        // A null or empty fileName returns the directory; a named file is only described, not
        // created.
        if (!TextUtils.isEmpty(fileName)) {
            return new File(appDir, fileName);
        }
        return appDir;
    }

    /**
     * 获取外置卡的缓存目录
     */
    private static File getExternalCacheDir(Context context) {
        // When the system reports no external cache directory, the /Android/data/<package>/cache/
        // path under external storage is built by hand and is not created here.
        File file = context.getExternalCacheDir();
        if (file == null) { // Maybe the device doesn't have external storage
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            file = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return file;
    }

    /**
     * 获取系统公开目录
     */
    public static File getPublicDir(String type, FileUtil.DirEnum directory) {
        try {
            // Without external storage the app cache directory stands in for the public directory,
            // so the subfolder is created there instead.
            File pictureDir = isExternalStorageAvailable() ?
                    Environment.getExternalStoragePublicDirectory(type) :
                    App.getInstance().getCacheDir();
            String photoPath = pictureDir.getPath();
            // A null directory throws here and lands in the fallback below, which returns the
            // cache directory.
            if (!TextUtils.isEmpty(directory.getValue())) {
                photoPath = photoPath + File.separator + directory.getValue();
            }
            File photoDir = new File(photoPath);
            photoDir.mkdirs();
            return photoDir;
        }catch (Exception e){
            e.printStackTrace();
            try {
                File cacheDir = App.getInstance().getCacheDir();
                if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                    cacheDir.mkdirs();
                }
                return cacheDir;
            } catch (Exception e1) {
                e1.printStackTrace();
                AppNative.toast("Check for memory cards or insufficient available space");
                return null;
            }
        }

    }


    public static boolean isExternalStorageAvailable() {
        // Storage counts as available when it is mounted or when it is not removable, even if it
        // is not reported as mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
    }
}
