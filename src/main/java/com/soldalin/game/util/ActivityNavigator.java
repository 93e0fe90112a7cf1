/*
 * Static helpers that start activities and system screens. The open and openWithBundle overloads
 * all go through openForResult with request code -1. The share, mini program and social login
 * helpers each launch WXEntryActivity with a bundle built by that activity. Android requires
 * FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context, so the URL and
 * notification helpers add it in that case.
 */
package com.soldalin.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.soldalin.game.AppNative;
import com.soldalin.game.model.MiniProgramModel;
import timber.log.Timber;
import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.base.PlatformShareParams;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.xiangsu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ActivityNavigator {

    public static void openForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) intent.putExtras(bundle);
        // Any negative request code, such as the -1 the other helpers pass, starts the activity
        // without expecting a result.
        if (requestCode >= 0) activity.startActivityForResult(intent, requestCode);
        else activity.startActivity(intent);
    }

    public static void openWithBundle(Activity activity, Class<?> cls, Bundle bundle) {
        openForResult(activity, cls, bundle, -1);
    }

    public static void open(Activity activity, Class<?> cls) {
        openForResult(activity, cls, null, -1);
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A failed start, for example when no app can view the URL, is only logged at debug
            // level.
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.d("open url failed: " + url);
        }
    }

    public static void openFileChooser(Activity activity, boolean multiple, int requestCode) {
        // The picker accepts any MIME type among openable documents. EXTRA_ALLOW_MULTIPLE lets it
        // return several files when multiple is true.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike open(url), this call has no catch, so a failure to start propagates to the
        // caller.
        context.startActivity(intent);
    }

    public static boolean isWeixinInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, PlatformShareParams.get(Platform.WEIXIN).getAppId(), false).isWXAppInstalled();
    }

    public static void launchMiniProgram(Activity activity, MiniProgramModel miniProgram) {
        openWithBundle(activity, WXEntryActivity.class, WXEntryActivity.build(miniProgram));
    }

    public static void openShare(Activity activity, ShareEntityBuilder builder) {
        // The share time is stamped before the launch, so it is set even if the share later fails.
        AppNative.lastShareTimeMillis = System.currentTimeMillis();
        openWithBundle(activity, WXEntryActivity.class, WXEntryActivity.build(builder));
    }

    public static void socialLogin(Activity activity, Platform platform, String extraData) {
        openWithBundle(activity, WXEntryActivity.class, WXEntryActivity.build(platform.name(), extraData));
    }
}
