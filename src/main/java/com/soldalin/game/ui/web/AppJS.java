/*
 * Bridge object that page JavaScript calls to close the activity, open a native share from a JSON
 * payload, or ask for a rewarded video ad. An ad request is answered at once through
 * callBackDouble when ads are switched off in preferences. Otherwise it starts the ad manager's
 * rewarded video, whose outcome is posted as an AdSuccessEvent on EventBus for the hosting
 * activity to send back. JavascriptInterface methods run off the UI thread, so view work is posted
 * to the UI thread first.
 */
package com.soldalin.game.ui.web;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;

import ad.manager.AdManager;
import com.soldalin.game.AppActivity;
import com.soldalin.game.AppNative;
import com.soldalin.game.app.AdConstants;
import com.soldalin.game.services.ShareEntities;
import com.soldalin.game.model.ShareInfo;
import com.soldalin.game.model.event.AdSuccessEvent;
import com.soldalin.game.util.JsonUtil;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.PreferenceUtil;
import timber.log.Timber;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.AdShowListener;
import com.soldalin.starrysdk.model.LogKey;

import org.greenrobot.eventbus.EventBus;

public class AppJS {

    private Activity activity;
    /**
     * Used only to send the callBackDouble script. When it is null, callbacks are silently
     * dropped.
     */
    private WebViewHost webView;

    public AppJS(Activity activity, WebViewHost webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * The content is spliced between single quotes as a JavaScript string literal, so the page's
     * global callBackDouble gets one string argument. Before KitKat there is no
     * evaluateJavascript, so a javascript: URL is loaded instead.
     */
    private void callJsCallback(String content) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:callBackDouble('" + content + "')");
        } else {
            webView.evaluateJs("javascript:callBackDouble('" + content + "')");
        }
    }

    /**
     * 调用视频广告
     */
    private void videoAd(String scene) {
        // The listener never calls the page directly. Results leave as AdSuccessEvent, so the
        // activity can deliver them when its window regains focus after the ad.
        AdManager.getInstance().showRewardVideo(activity, scene, new AdShowListener() {
            @Override
            public void onLogEvent(LogKey key, AdType type, String adPosId, int code, String msg) {
                // Show results only feed the remote log. The message is appended only on failure,
                // so a success logs just the ad type followed by "video".
                if (LogKey.SHOW_SUCCESS.equals(key) || LogKey.SHOW_FAIL.equals(key)) {
                    boolean isSuccess = LogKey.SHOW_SUCCESS.equals(key);
                    AppNative.printAliLog(isSuccess ? "showadsuc" : "showadfail", type.getValue() + " video " + (isSuccess ? "" : msg));
                    return;
                }
                if (LogKey.LOAD_SUCCESS.equals(key) || LogKey.LOAD_FAIL.equals(key)) {
                    // Load results go to native code as a boolean plus the message. Any other log
                    // key reaches neither branch and is ignored.
                    AppNative.videoAdLoadSuccessCallback(LogKey.LOAD_SUCCESS.equals(key), msg);
                    return;
                }
            }

            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public void onAdClick(AdType type, String adPosId) {

            }

            @Override
            public void onRequest(AdType type, String adPosId, int code) {

            }

            @Override
            public void onShowError(int code, String msg) {
                // A show error is posted as "success", so the page still gets a success callback
                // when no ad could be displayed.
                EventBus.getDefault().post(new AdSuccessEvent("success"));
            }

            @Override
            public void onAdClosed(boolean valid) {
                if (valid) {
                    EventBus.getDefault().post(new AdSuccessEvent("success"));
                } else {
                    EventBus.getDefault().post(new AdSuccessEvent("fail"));
                }
            }
        });
    }

    private void videoAdCallback(String content) {
        if (webView == null) {
            return;
        }
        // WebView calls must run on the UI thread, and this can be reached from the bridge thread.
        activity.runOnUiThread(() -> callJsCallback(content));
    }

    /**
     * 退出web
     */
    @JavascriptInterface
    public void finish() {
        Timber.d("useInfo finish");
        activity.finish();
    }

    @JavascriptInterface
    public void share(String content) {
        Timber.d("useInfo share: " + content);
        // The payload is parsed by JsonUtil into a ShareInfo and handed to a consumer. The share
        // screen opens on the static AppActivity.instance, not on this bridge's activity.
        JsonUtil.fromJson(content, ShareInfo.class, shareInfo -> ActivityNavigator.openShare(AppActivity.instance, ShareEntities.buildWebShare(shareInfo)));
    }

    /**
     * 视频广告相关
     */
    @JavascriptInterface
    public void showVideoAd(String content) {
        Timber.d("useInfo showVideoAd: " + content);
        // When the ad-close preference is set, no ad is requested and the page is told "success"
        // straight away.
        if (PreferenceUtil.getInstance().getBoolean(AdConstants.adCloseKey)) {
            videoAdCallback("success");
            return;
        }
        // "web" is the scene name given to the ad manager for requests coming from pages.
        videoAd("web");
    }
}
