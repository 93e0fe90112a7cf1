/*
 * Surface shared by both web engines for loading pages, running scripts and adding the view.
 */
package com.soldalin.game.ui.web;

import android.content.Context;
import android.view.View;

public interface WebViewHost {
    void evaluateJs(String javascript);

    void loadUrl(String browserUrl);

    View getWebView();

    void initWebView(Context context);
}
