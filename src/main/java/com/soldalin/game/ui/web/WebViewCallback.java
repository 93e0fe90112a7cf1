/*
 * Engine-neutral events from either web view implementation to WebController, so the controller
 * never handles engine types. URL overrides, JS bridge creation and file chooser requests also
 * pass through it.
 */
package com.soldalin.game.ui.web;

import android.net.Uri;

public interface WebViewCallback {

    void onTitleReceived(String title);

    void onProgressChanged(int progress);

    void openFileChooser(ReceiveCallback<Uri> receiveCallback);

    void onPageFinished(String url);

    boolean shouldOverrideUrl(WebViewCallback webViewCallback, String url, boolean needOverride);

    String interceptRequest(String url);

    String getJsInterfaceName();

    Object createJsInterface();

    void openFileChooserForArray(ReceiveCallback<Uri[]> receiveCallback);
}
