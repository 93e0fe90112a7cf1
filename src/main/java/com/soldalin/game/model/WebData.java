/*
 * Serializable page request. newInstance sets only the url, so the title shows by default and
 * useSystemWebView stays false; no setters exist for either flag.
 */
package com.soldalin.game.model;

import java.io.Serializable;

public class WebData implements Serializable {
    private String url;
    private boolean showTitle = true;
    private boolean useSystemWebView;

    public static WebData newInstance(String url) {
        WebData webData = new WebData();
        webData.url = url;
        return webData;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isUseSystemWebView() {
        return useSystemWebView;
    }
}
