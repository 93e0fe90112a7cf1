/*
 * File helpers: a byte copy, an asynchronous wrapper that runs that copy on the Rx io scheduler
 * and reports on the main thread, and path builders for the config file, the downloaded APK and
 * new photos. All paths sit under directories that StorageUtil creates, and DirEnum supplies their
 * subfolder names.
 */
package com.soldalin.game.util;

import android.os.Environment;

import io.reactivex.Flowable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {


    /**
     * A null or missing source makes this a no-op and leaves any existing target untouched.
     */
    public static void copyFile(final File from, final File target) {
        if (from == null || !from.exists()) {
            return;
        }
        // An existing target is deleted and recreated empty, so the copy replaces its contents
        // rather than appending.
        if (target != null && target.exists()) {
            target.delete();
        }
        if (!target.exists()) {
            //初始化文件
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream mInput = null;
        FileOutputStream mOutput = null;
        try {
            mInput = new FileInputStream(from);
            mOutput = new FileOutputStream(target);
            // Copies in 2048-byte chunks until read returns -1; for example, a 5000-byte file is
            // written as 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2048];
            int size = 0;
            while ((size = mInput.read(buffer)) != -1) {
                mOutput.write(buffer, 0, size);
            }
            mOutput.flush();
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the method returns normally either way.
            e.printStackTrace();
        } finally {
            // Either stream may still be null here if opening failed.
            StreamUtil.close(mInput, mOutput);
        }
    }

    public static void copyFileAsync(String sourceUrl, String targetUrl, CopyCallback callback) {
        // The copy runs on an io thread and onResult(true) is then called on the main thread. An
        // exception that reaches the subscriber is printed and the callback is not called.
        Flowable.just(new Object()).map(new CopyFileFunction(sourceUrl, targetUrl)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                o -> callback.onResult(true), Throwable::printStackTrace);
    }

    public interface CopyCallback {

        void onResult(boolean isSuccess);
    }



    public static File getDefaultConfigFile() {
        return getConfigFile("");
    }

    /**
     * The name is "config" + fileName + ".json" in the AdConfig app directory, so "" gives
     * config.json and "_home" gives config_home.json.
     */
    public static File getConfigFile(String fileName) {
        return StorageUtil.getAppDir(DirEnum.AD_CONFIG, "config" + fileName + ".json");
    }



    /**
     * 获取APK下载地址
     *
     * @return 返回APK文件的绝对路径
     */
    public static String getApkDownloadPath() {
        File apkFile = StorageUtil.getAppDir(DirEnum.DOWNLOAD, "xiangsu.apk");
        return apkFile.getAbsolutePath();
    }

    /**
     * 生成照片保存路径
     *
     * @return 返回照片文件的绝对路径
     */
    public static String createPhotoPath() {

        // Photos go in a XiangSu folder under the public DCIM directory, or under the app cache
        // directory without external storage, and are named by the current time in milliseconds
        // plus ".jpg".
        File photoDir = StorageUtil.getPublicDir(Environment.DIRECTORY_DCIM, DirEnum.TUSE);
        File photoFile = new File(photoDir.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
        return photoFile.getAbsolutePath();
    }

    public enum DirEnum {
        /**
         * Each value is the folder name joined under a storage base directory.
         */
        DOWNLOAD("DownLoad"), IMAGE_CACHE("ImageCache"), TUSE("XiangSu"), AD_CONFIG("AdConfig");

        public String getValue() {
            return value;
        }

        private String value;

        DirEnum(String value) {
            this.value = value;
        }
    }

}
