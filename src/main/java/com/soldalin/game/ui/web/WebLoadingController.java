/*
 * Loading presenter for the web view that switches the callbacks' visibility flag and the
 * presenter's loading scene together. WebController shows it at the start of each load and hides
 * it when a page finishes.
 */
package com.soldalin.game.ui.web;

import com.soldalin.game.ui.loading.LoadingPresenter;
import com.soldalin.game.ui.loading.LoadingCallbacks;

/**
 * 控制 WebView 加载状态的 LoadingPresenter
 */

public class WebLoadingController extends LoadingPresenter {
    public WebLoadingController(Object target, LoadingCallbacks loadingCallbacks) {
        super(target, loadingCallbacks);
    }

    /**
     * 隐藏加载状态
     */
    public void hideLoading() {
        loadingCallbacks.setLoadingVisible(false);
        loadingManager.hideScene();
    }

    /**
     * 显示加载的状态
     */
    public void showLoading() {
        loadingCallbacks.setLoadingVisible(true);
        loadingManager.showScene();
    }
}
