/*
 * Static helpers that read package and process details, copy text to the clipboard and install a
 * downloaded APK. Most lookups catch every exception and return a fallback (the default, null or
 * an empty string) instead of throwing. installApk checks the downloaded file's MD5 through
 * checkMd5 before it starts the installer. It returns false when the file is missing, the hash
 * differs or the installer cannot start.
 */
package com.soldalin.game.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.core.content.FileProvider;
import android.os.Bundle;

import com.soldalin.game.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtil {

    public static String getMetaData(Context context, String key, String def) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            // Any meta-data type is turned into a string, so an integer value 5 comes back as "5".
            // A missing key, no meta-data bundle or a failed lookup all yield def.
            return value != null ? String.valueOf(value) : def;
        } catch (Exception e) {
            return def;
        }
    }

    public static String getProcessName(int pid) {
        try {
            // cmdline separates its arguments with NUL bytes. They become spaces and the trailing
            // one is trimmed, so "name\0" reads as "name".
            return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")), StandardCharsets.UTF_8).replace("\0", " ").trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBuildTime() {
        long time = new File(App.getInstance().getPackageCodePath()).lastModified();
        // The time used is the installed APK file's last-modified time. A result of 0 gives an
        // empty string.
        return time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)) : "";
    }

    public static String getVersionName() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getKeySuffix() {
        return getVersionName();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label. Nothing happens if the clipboard service is missing.
        if (manager != null) manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean installApk(Activity activity, String md5) {
        File apk = new File(FileUtil.getApkDownloadPath());
        if (!apk.exists() || !checkMd5(apk, md5)) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkMd5(File file, String md5) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // The file is read in 8 KiB chunks, so it is never loaded into memory whole.
            for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
            // BigInteger drops leading zeros, and %032x pads them back. A digest starting 0x0a
            // would otherwise print as 31 hex digits. The comparison ignores case, and a null md5
            // never matches.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }
}
