/*
 * Hosts one web page described by a WebData bundle extra. handleIntent must run before
 * initTitleBar and initView, because both read webData. initView builds a WebController, which
 * creates the web view inside a full-screen RelativeLayout and passes page titles to the optional
 * title bar. The activity also collects AdSuccessEvent from EventBus and, when the window regains
 * focus after the ad, runs callBackDouble in the page with the stored result.
 */
package com.soldalin.game.ui.web;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldalin.game.app.App;
import com.soldalin.game.model.WebData;
import com.soldalin.game.model.event.AdSuccessEvent;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.title.TitleBarConfig;
import com.soldalin.game.ui.title.TitleBarFactory;
import com.soldalin.game.util.BundleBuilder;
import com.soldalin.xiangsu.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends BaseActivity {

    private WebController controller;

    private WebData webData;

    //记录当前 WebView 的标题
    private String mCachedWebViewTitle;

    //标题View
    private TitleBarFactory titleBar;

    public WebActivity() {
        App.getInstance().getString(R.string.app_name);
    }

    /**
     * Builds the extras that handleIntent reads; the "webData" key must match on both sides.
     */
    public static Bundle build(WebData webData) {
        return BundleBuilder.ofSerializable("webData", webData).getBundle();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected View createContentView(ViewGroup root, LayoutInflater inflater) {
        // Registration is undone in onDestroy. onAdSuccessEvent only receives events while the
        // activity is registered.
        EventBus.getDefault().register(this);
        RelativeLayout view = new RelativeLayout(this);
        // -1, -1 is MATCH_PARENT in both directions, so the web view fills the content area.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        if (webData.isShowTitle()) {
            titleBar = TitleBarFactory.create();
            config.add(titleBar);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        // Without webData no controller is made, and onActivityResult then ignores file results.
        if (webData == null) {
            return;
        }
        // The anonymous subclass fills the controller's empty onTitleChanged hook. It caches the
        // title and shows it only when a title bar was created.
        controller = new WebController(this, webData) {
            @Override
            public void onTitleChanged(String title) {
                mCachedWebViewTitle = title;
                if (titleBar != null) {
                    titleBar.setTitle(title);
                }
            }
        };
        controller.createWebView((ViewGroup) contentView);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void handleIntent(Bundle bundle) {
        webData = (WebData) bundle.getSerializable("webData");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分发文件选择结果
        if (controller != null) {
            // File picker results come back to the activity. The controller matches them by
            // request codes 3001 and 3002.
            controller.handleFileResult(requestCode, resultCode, data);
        }
    }


    /**************** 广告权限 *********************/
    private boolean isAdSuccess = false;
    /**
     * Text from the last ad event, sent to the page unchanged.
     */
    private String successStr;

    /**
     * This only records the result. Delivery waits for onWindowFocusChanged, so the page is called
     * after the ad screen is gone.
     */
    @Subscribe
    public void onAdSuccessEvent(final AdSuccessEvent event) {
        isAdSuccess = (event != null);
        successStr = event.successStr;
    }

    private void sendCallbackToWeb(String content) {
        // The flag is cleared first, so a later focus change does not send the same result again.
        isAdSuccess = false;
        //判断版本，完成回调
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            controller.getWebView().loadUrl("javascript:callBackDouble('" + content + "')");
        } else {
            controller.getWebView().evaluateJs("javascript:callBackDouble('" + content + "')");
        }
    }


    private void runCallbackOnUi(String content) {
        runOnUiThread(() -> sendCallbackToWeb(content));
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back when the full-screen ad closes, and that is when the stored result is
        // pushed to the page.
        if (hasFocus && isAdSuccess) {
            runCallbackOnUi(successStr);
        }
    }
}
