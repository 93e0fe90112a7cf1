/*
 * Builds the web view for a WebData, picks the system or X5 engine, and routes engine events back
 * through a WebViewCallback. Titles go to the overridable onTitleChanged, progress goes to the
 * loading state, and a finished page hides loading. File chooser requests are parked in fields
 * until the activity returns the picks through handleFileResult. createWebView must run before
 * loadPage or getWebView, because it creates webView, loadingState and loadingController. The
 * context must be a WebActivity, since the bridge and the file choosers cast it.
 */
package com.soldalin.game.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.game.app.App;
import com.soldalin.game.model.WebData;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.ApiClient;
import timber.log.Timber;
import com.soldalin.xiangsu.R;

/**
 * WebView相关的内容，比如 WebViewClient、WebChromeClient 等
 */

public class WebController {

    private Context context;
    private WebViewHost webView;
    private WebData webData;
    //用于接收 X5 或 系统 的文件选择回调
    private ReceiveCallback<Uri> filePathCallback;
    private ReceiveCallback<Uri[]> filePathsCallback;
    private WebLoadingController loadingController;
    private WebLoadingState loadingState;

    public WebController(Context context, WebData webData) {
        this.context = context;
        this.webData = webData;
    }

    public WebViewHost getWebView() {
        return webView;
    }

    /**
     * The retry view calls this again through loadingState.onRetry, so a failed offline load can
     * be repeated.
     */
    public void loadPage(WebData webData) {
        //显示加载状态
        loadingController.showLoading();

        // Offline, only URLs starting with "file" may load. Any other URL shows the error scene
        // and never reaches the web view.
        if (!ApiClient.isNetworkAvailable() && !webData.getUrl().startsWith("file")) {
            //显示网络错误信息
            loadingController.showError(new ErrorThrowable(-90001, context.getString(R.string.error_no_network)));
            return;
        }
        String webUrl = webData.getUrl();
        Timber.d("webUrl: " + webUrl);
        webView.loadUrl(webUrl);
    }

    /**
     * Empty hook that WebActivity overrides to update its title bar.
     */
    public void onTitleChanged(String title) {
    }

    //便于Activity调用，分发文件选择结果
    public void handleFileResult(int requestCode, int resultCode, Intent data) {
        // Code 3001 pairs with the single-file chooser below. A cancelled pick or missing data
        // delivers null, which still ends the page's pending pick.
        if (requestCode == 3001 && filePathCallback != null) {
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == 3002 && filePathsCallback != null) {
            // Code 3002 pairs with the multi-file chooser. Three picked files give clip data with
            // three items, so the page gets a three-element array. One file may arrive only as
            // plain data, giving a one-element array. A cancel gives an empty array.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            // Several picked files come as clip data.
            ClipData clip = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getClipData();
            if (clip != null) {
                Uri[] results = new Uri[clip.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clip.getItemAt(i).getUri();
                }
                filePathsCallback.onReceiveValue(results);
            } else if (result != null) {
                filePathsCallback.onReceiveValue(new Uri[]{result});
            } else {
                filePathsCallback.onReceiveValue(new Uri[]{});
            }
            filePathsCallback = null;
        }
    }

    //网页请求定位时由用户决定，不记住结果
    static void askLocation(Context context, String origin, ReceiveCallback<Boolean> answer) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.web_location_prompt, origin))
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_confirm, (dialog, which) -> answer.onReceiveValue(true))
                .setNegativeButton(R.string.dialog_nono, (dialog, which) -> answer.onReceiveValue(false))
                .show();
    }

    public View createWebView(ViewGroup root) {
        //在创建webView的时候，创建接口，方便调用
        WebViewCallback webViewCallback = new WebViewCallback() {

            @Override
            public void onTitleReceived(String title) {
                onTitleChanged(title);
            }

            @Override
            public void onProgressChanged(int newProgress) {
                if (loadingState != null) {
                    loadingState.setProgress(newProgress);
                }
            }

            @Override
            public void openFileChooser(ReceiveCallback<Uri> receiveCallback) {
                WebController.this.filePathCallback = receiveCallback;
                ActivityNavigator.openFileChooser(((Activity) context), false, 3001);
            }

            @Override
            public void openFileChooserForArray(ReceiveCallback<Uri[]> receiveCallback) {
                WebController.this.filePathsCallback = receiveCallback;
                ActivityNavigator.openFileChooser(((Activity) context), true, 3002);
            }

            @Override
            public void onPageFinished(String url) {
                if (loadingController != null) {
                    loadingController.hideLoading();
                }
            }

            @Override
            public boolean shouldOverrideUrl(WebViewCallback webViewCallback, String url, boolean needOverride) {
                // Any URL not starting with "http", such as a tel: link, is handed to the system
                // and the web view stays on the current page. https URLs also start with "http",
                // so they stay in the web view.
                if (!url.startsWith("http")) {
                    //跳转第三方应用
                    ActivityNavigator.open(context, url);
                    return true;
                }
                // Links ending in ".apk" are swallowed: they are neither loaded nor opened
                // elsewhere.
                if (url.endsWith(".apk"))
                    return true;
                else
                    return needOverride;
            }

            @Override
            public String interceptRequest(String url) {
                // Returns the URL unchanged. Both engines ignore the return value.
                return url;
            }

            @Override
            public String getJsInterfaceName() {
                // Pages reach the bridge under this global name.
                return "AppJS";
            }

            @Override
            public Object createJsInterface() {
                // The engine calls this from inside initWebView, after webView has been assigned
                // below, so AppJS gets the real host.
                return new AppJS(((WebActivity) context), webView);
            }
        };

        // 首次安装或使用系统webview的，用系统WebView；别的用腾讯webview
        if (App.isFirstInstall() || webData.isUseSystemWebView()) {
            webView = new WebViewSystem(context, webViewCallback);
        } else {
            webView = new X5WebView(context, webViewCallback);
        }
        // initWebView registers the JS bridge, so it must follow the webView assignment; otherwise
        // AppJS would get null.
        webView.initWebView(context);

        root.addView(webView.getWebView(), new ViewGroup.LayoutParams(-1, -1));

        // onRetry reloads the same WebData that the controller was built with.
        loadingState = new WebLoadingState() {
            @Override
            public void onRetry() {
                WebController.this.loadPage(webData);
            }
        };
        loadingController = new WebLoadingController(webView, loadingState);
        // The first load runs only after loadingController exists, because loadPage calls
        // showLoading on it first.
        loadPage(webData);

        return webView.getWebView();
    }
}
