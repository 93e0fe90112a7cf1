/*
 * Requests Android runtime permissions through AndPermission and turns the outcome into callbacks.
 * One method forwards the granted and denied lists to the caller's PermissionCallback. The storage
 * method runs a task only when write access is confirmed and otherwise shows a tip. No request is
 * made until start() is called at the end of each chain.
 */
package com.soldalin.game.util;

import android.Manifest;
import android.content.Context;

import com.soldalin.game.app.App;
import com.soldalin.xiangsu.R;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 权限申请工具类
 */
public class PermissionUtil {

    /**
     * 申请手机状态以及存储卡的权限
     *
     * @param context  上下文
     * @param callback 回调，在授权成功和失败之后都会回调，根据回调的列表确定是否授权成功
     */
    public static void requestPhoneAndStoragePermissions(Context context, PermissionCallback callback) {
        // Both permissions go out in one request, so onGranted or onDenied receives the list for
        // that request.
        requestPermissionsInternal(context, callback, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Context context, final Runnable needStoragePermissionTask) {
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(permissions -> {
                    // Checks the permission again against the application instance, so the task
                    // runs only when that check confirms write access.
                    if (AndPermission.hasPermissions(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        needStoragePermissionTask.run();
                    } else {
                        // This is the same tip as on denial, so the user sees one message for
                        // either failure.
                        ErrorHandler.showMessage(R.string.permission_tip);
                    }
                })
                .onDenied(permissions -> ErrorHandler.showMessage(R.string.permission_tip))
                .start();
    }

    /**
     * 请求权限
     *
     * @param context     上下文
     * @param callback    权限回调
     * @param permissions 具体的权限列表
     */
    private static void requestPermissionsInternal(Context context, PermissionCallback callback, String... permissions) {
        // A null callback skips the request entirely, so start() is never reached and no
        // permission is requested.
        if (callback == null) {
            return;
        }
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(granted -> {
                    callback.onGranted(granted);
                })
                .onDenied(denied -> {
                    callback.onDenied(denied);
                })
                .start();
    }

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {

        /**
         * 批准权限
         */
        void onGranted(List<String> permissionList);

        /**
         * 拒绝权限
         */
        void onDenied(List<String> permissionList);
    }
}
