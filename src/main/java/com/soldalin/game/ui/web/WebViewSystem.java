/*
 * Platform android.webkit WebView behind WebViewHost. initWebView applies fixed settings and
 * registers the JS bridge supplied by the callback. It also installs a client and a chrome client
 * that forward page finish, URL overrides, progress, titles, geolocation prompts and file chooser
 * requests to the WebViewCallback. Construct the view, then call initWebView once before loading
 * anything.
 */
package com.soldalin.game.ui.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class WebViewSystem extends WebView implements WebViewHost {

    /**
     * Supplies the JS bridge and receives every page event; it is set once in the constructor.
     */
    private WebViewCallback callback;

    public WebViewSystem(Context context, WebViewCallback callback) {
        super(context);
        this.callback = callback;
    }

    private void configureSettings(WebSettings webSetting) {
        // A wide viewport with overview mode fits the page width to the screen, and zooming is
        // turned off.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //禁用系统文件访问
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);//是否允许file访问其他资源

        webSetting.setSavePassword(false);
        webSetting.setNeedInitialFocus(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        // Appends a marker to the engine's default user agent so requests from this view carry it.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " /1.0 Starry");

        webSetting.setGeolocationEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 8388608 bytes is 8 MiB of application cache.
        webSetting.setAppCacheMaxSize(8388608L);
        webSetting.setAppCacheEnabled(true); //缓存
        webSetting.setJavaScriptEnabled(true); // 支持js
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSetting.setPluginState(WebSettings.PluginState.ON); // 支持插件
    }

    @Override
    public void evaluateJs(String javascript) {
        // The script's result is discarded; callers only need its side effect.
        evaluateJavascript(javascript, value -> {
        });
    }

    @Override
    public View getWebView() {
        return this;
    }

    @Override
    public void initWebView(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // below api 19 no enable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned off. The method exists only from KitKat,
            // hence the version check.
            setWebContentsDebuggingEnabled(false);
        }
        configureSettings(getSettings());
        // The bridge object is created at this point, so WebController must already have stored
        // this view in its webView field.
        addJavascriptInterface(callback.createJsInterface(), callback.getJsInterfaceName());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                callback.onPageFinished(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default client decides first. WebController's URL rule is asked only when
                // the default declines.
                boolean needOverride = super.shouldOverrideUrlLoading(view, url);
                if (!needOverride) {
                    needOverride = callback.shouldOverrideUrl(callback, url, needOverride);
                }
                return needOverride;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The callback's return value is not used. The URL is tested as a local file path;
                // if such a file exists, its bytes are returned as a PNG response, otherwise
                // loading proceeds normally.
                callback.interceptRequest(url);
                if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                    try {
                        return new WebResourceResponse("image/png", "UTF-8", new FileInputStream(url));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return super.shouldInterceptRequest(view, url);
                    }
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The user's answer arrives later from the dialog. It is passed with retain false,
                // so it is not remembered.
                WebController.askLocation(getContext(), origin, allow -> callback.invoke(origin, allow, false));
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 0 to 100 goes on to the loading state's progress bar.
                callback.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                callback.onTitleReceived(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
                // Returning true takes over uploadFile. It is answered once from handleFileResult,
                // with an empty array on cancel.
                callback.openFileChooserForArray(uris -> uploadFile.onReceiveValue(uris));
                return true;
            }
        });
    }

}
