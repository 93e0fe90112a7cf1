/*
 * Sends login, share, mini program and profile-page requests to WeChat, and shares to QQ and
 * Weibo. with() binds a platform and an activity. share picks the QQ, Weibo or WeChat path by
 * platform, while login, launchMiniProgram and openPublicAddress always go to WeChat through
 * sendToWeixin. QQ listeners and Weibo handlers are kept per activity in static maps, so the
 * static onActivityResult can route results back to them. release drops both entries.
 */
package lib.social.share.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.base.PlatformShareParams;
import com.soldalin.socialshare.model.MiniProgram;
import com.soldalin.socialshare.model.ShareEntity;
import com.soldalin.socialshare.model.ShareExtra;
import com.soldalin.xiangsu.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * WeChat answers login, share and mini program requests through WXEntryActivity.onResp, so the
 * callback here reports only a request that could not be sent. QQ and Weibo answer through
 * onActivityResult.
 */
public class SocialShare {

    public interface Callback {
        void onResult(boolean success, ShareExtra extra);
    }

    /**
     * This is 64 KiB in bytes, compared against the length of thumbData.
     */
    private static final int THUMB_LIMIT = 64 * 1024;
    /**
     * The weak keys let a destroyed activity's entries be collected even if release is never
     * called.
     */
    private static final Map<Activity, IUiListener> qqListeners = new WeakHashMap<>();
    private static final Map<Activity, WbShareHandler> weiboHandlers = new WeakHashMap<>();

    private final Platform platform;
    private final Activity activity;

    private SocialShare(Platform platform, Activity activity) {
        this.platform = platform;
        this.activity = activity;
    }

    public static SocialShare with(Platform platform, Activity activity) {
        return new SocialShare(platform, activity);
    }

    public void login(Callback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = PlatformShareParams.get(Platform.WEIXIN).getScope();
        // Using the current time as state gives each login request a distinct value.
        req.state = String.valueOf(System.currentTimeMillis());
        sendToWeixin(req, callback);
    }

    public void share(ShareEntity entity, Platform.Extra extra, Callback callback) {
        if (platform == Platform.QQ) {
            shareToQQ(entity, callback);
        } else if (platform == Platform.SINA) {
            shareToWeibo(entity, callback);
        } else {
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(entity.getUrl()));
            message.title = entity.getTitle();
            message.description = entity.getDescription();
            Bitmap thumb = TextUtils.isEmpty(entity.getImagePath()) ? null : BitmapFactory.decodeFile(entity.getImagePath());
            if (thumb != null) {
                // A scale size of 0 or less means the thumbnail is not scaled. For example,
                // 600x400 with a scale of 0.5 becomes 300x200.
                float scale = entity.getScaleSize() > 0 ? entity.getScaleSize() : 1;
                // Math.max(1, ...) keeps each side at least 1 px, because createScaledBitmap
                // rejects a zero width or height.
                thumb = Bitmap.createScaledBitmap(thumb, Math.max(1, (int) (thumb.getWidth() * scale)), Math.max(1, (int) (thumb.getHeight() * scale)), true);
                message.setThumbImage(thumb);
                // Halved until it fits the WeChat SDK's limit on thumbData.
                while (entity.compressThumb && message.thumbData != null && message.thumbData.length > THUMB_LIMIT && thumb.getWidth() * thumb.getHeight() > 1) {
                    thumb = Bitmap.createScaledBitmap(thumb, Math.max(1, thumb.getWidth() / 2), Math.max(1, thumb.getHeight() / 2), true);
                    message.setThumbImage(thumb);
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction gives each request a time-based id.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            // TIMELINE posts to the timeline, while SESSION, NONE and null all go to a chat
            // session.
            req.scene = extra == Platform.Extra.TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            sendToWeixin(req, callback);
        }
    }

    public void launchMiniProgram(MiniProgram miniProgram, Callback callback) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgram.programId;
        req.path = miniProgram.path;
        req.miniprogramType = miniProgram.miniprogramType;
        sendToWeixin(req, callback);
    }

    public void openPublicAddress(String id, String extMsg, Callback callback) {
        OpenWebview.Req req = new OpenWebview.Req();
        // The id is URI-encoded before it is placed in the profile-page URL.
        req.url = "https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=" + Uri.encode(id) + "#wechat_redirect";
        sendToWeixin(req, callback);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IUiListener listener = qqListeners.get(activity);
        // The QQ listener gets every result. Weibo results are handled only when the request code
        // is WbShareHandler.REQUEST_CODE.
        if (listener != null) Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        WbShareHandler handler = weiboHandlers.get(activity);
        // This cast holds because shareToWeibo stores a handler only for an activity that
        // implements WbShareCallback.
        if (handler != null && requestCode == WbShareHandler.REQUEST_CODE) handler.doResultIntent(data, (WbShareCallback) activity);
    }

    /**
     * After this call, onActivityResult finds no listener or handler for the activity.
     */
    public static void release(Activity activity) {
        qqListeners.remove(activity);
        weiboHandlers.remove(activity);
    }

    private void sendToWeixin(BaseReq req, Callback callback) {
        String appId = PlatformShareParams.get(Platform.WEIXIN).getAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        // The callback fires only on failure: WeChat is not installed, or registerApp or sendReq
        // returns false. sendReq is not called when registration fails.
        if (!api.isWXAppInstalled()) {
            callback.onResult(false, new ShareExtra().setName("未安装微信"));
        } else if (!api.registerApp(appId) || !api.sendReq(req)) {
            callback.onResult(false, new ShareExtra().setName(activity.getString(R.string.tip_wx)));
        }
    }

    private void shareToQQ(ShareEntity entity, Callback callback) {
        Bundle params = new Bundle();
        params.putString("title", entity.getTitle());
        params.putString("summary", entity.getDescription());
        params.putString("targetUrl", entity.getUrl());
        params.putString("imageUrl", entity.getImagePath());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                callback.onResult(true, new ShareExtra().setName("分享成功"));
            }

            @Override
            public void onError(UiError error) {
                callback.onResult(false, new ShareExtra().setName(error.errorMessage));
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure with an empty name.
                callback.onResult(false, new ShareExtra().setName(""));
            }
        };
        // The listener is stored before the share starts, so a result arriving through
        // onActivityResult finds it. A second share from the same activity replaces the earlier
        // listener.
        qqListeners.put(activity, listener);
        Tencent.createInstance(PlatformShareParams.get(Platform.QQ).getAppId(), activity).shareToQQ(activity, params, listener);
    }

    private void shareToWeibo(ShareEntity entity, Callback callback) {
        PlatformShareParams params = PlatformShareParams.get(Platform.SINA);
        // The SDK is installed on every share, using the app key, redirect URL and scope from
        // PlatformShareParams.
        WbSdk.install(activity, new AuthInfo(activity, params.getAppKey(), params.getRedirectUrl(), params.getScope()));
        WbShareHandler handler = new WbShareHandler(activity);
        // If registration fails or the activity cannot receive WbShareCallback results, failure is
        // reported at once and no handler is stored.
        if (!handler.registerApp() || !(activity instanceof WbShareCallback)) {
            callback.onResult(false, new ShareExtra().setName("分享失败"));
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        // Weibo receives plain text: the title and the URL joined by a single space.
        message.textObject.text = entity.getTitle() + " " + entity.getUrl();
        // The handler is stored only after both checks pass, just before the message is sent.
        weiboHandlers.put(activity, handler);
        handler.shareMessage(message, false);
    }
}
