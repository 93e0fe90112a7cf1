// Stand-in for the Weibo SDK 4.x (not served): hands a message to the Weibo app; its answer carries an error code
// (0 success, 1 cancel, 2 fail) under "_weibo_resp_errcode" and is read by doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final int REQUEST_CODE = 765;
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    /**
     * clientOnly is ignored here; the Weibo SDK uses it to choose whether a web share page may
     * stand in when the Weibo app is absent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage("com.sina.weibo")
                .putExtra("_weibo_appKey", WbSdk.getAuthInfo().appKey)
                .putExtra("_weibo_message_text", message.textObject == null ? null : message.textObject.text);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (activity instanceof WbShareCallback) ((WbShareCallback) activity).onWbShareFail();
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) return;
        int code = intent.getIntExtra("_weibo_resp_errcode", 2);
        if (code == 0) callback.onWbShareSuccess();
        else if (code == 1) callback.onWbShareCancel();
        else callback.onWbShareFail();
    }
}
