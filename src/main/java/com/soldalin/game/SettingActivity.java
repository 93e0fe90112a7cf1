/*
 * Settings screen that shows the app version and opens account, legal pages, feedback and account
 * switching. initView binds the four text fields that initListener and initData then use, so it
 * has to run before them. The account and switch screens are opened for a result, and an OK result
 * from either closes settings. Three taps on the version line open a version info page.
 */
package com.soldalin.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldalin.game.app.AdConstants;
import com.soldalin.game.app.App;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.model.WebData;
import com.soldalin.game.ui.FeedbackActivity;
import com.soldalin.game.ui.VersionInfoActivity;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.title.TitleBarConfig;
import com.soldalin.game.ui.title.TitleBarFactory;
import com.soldalin.game.ui.login.LoginOffActivity;
import com.soldalin.game.ui.login.LoginActivity;
import com.soldalin.game.ui.web.WebActivity;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.game.util.SystemUtil;
import com.soldalin.xiangsu.R;

@SuppressLint("CheckResult")
public class SettingActivity extends BaseActivity {

    /**
     * Both request codes are 0x100 (256), so an OK result from either screen matches the first
     * branch in onActivityResult, which finishes just as the second branch would.
     */
    private static int requestCodeLogin = 0x100;
    private static int requestCodeAccount = 0x100;
    private TextView versionText;
    private TextView accountText;
    private TextView changeText;
    private TextView logoutText;

    /**
     * The tap counter has no time limit, so taps spread over any length of time still add up.
     */
    private int clickCount = 0;

    /**
     * Every third tap opens the page and resets the counter: taps 1 and 2 return early, and tap 3
     * opens the page and sets the counter to 0.
     */
    private void countVersionTap() {
        clickCount += 1;
        if (clickCount < 3) {
            return;
        }
        clickCount = 0;

        ActivityNavigator.open(this, VersionInfoActivity.class);
    }

    /**
     * Logout is queued on ListenerHub for the native side, and the screen closes at once without
     * waiting for it.
     */
    private void onLogoutClick(Object obj) throws Exception {
        ListenerHub.getInstance().addListener(() -> {
            AppNative.logout();
        });

        finish();
    }

    /**
     * The result comes back through onActivityResult under requestCodeAccount.
     */
    private void onAccountClick(Object obj) throws Exception {
        ActivityNavigator.openForResult(this, LoginOffActivity.class, null, requestCodeAccount);
    }

    private void onPrivacyClick(Object obj) throws Exception {
        ActivityNavigator.openWithBundle(this, WebActivity.class, WebActivity.build(WebData.newInstance("https://portal.example/app/protocol/privacyPolicy.html")));
    }

    private void onAgreementClick(Object obj) throws Exception {
        ActivityNavigator.openWithBundle(this, WebActivity.class, WebActivity.build(WebData.newInstance("https://portal.example/app/protocol/termsOfService.html")));
    }

    private void onAboutUsClick(Object obj) throws Exception {
        ActivityNavigator.openWithBundle(this, WebActivity.class, WebActivity.build(WebData.newInstance("https://portal.example/app/protocol/aboutUs.html")));
    }

    private void onFeedbackClick(Object obj) throws Exception {
        ActivityNavigator.open(this, FeedbackActivity.class);
    }

    private void onChangeClick(Object obj) throws Exception {
        ActivityNavigator.openForResult(this, LoginActivity.class, LoginActivity.build(true), requestCodeLogin);
    }

    private void onVersionClick(View view) {
        countVersionTap();
    }

    @Override
    protected View createContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_setting, parent, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shows the app name, " v" and the version name, so version name 1.2.0 reads as the app
        // name followed by v1.2.0.
        versionText.setText(getString(R.string.app_name) + " v" + SystemUtil.getVersionName());

        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        // With no user info, both the account and switch entries keep their layout visibility.
        if (userInfo != null) {
            // 游客不显示
            if (userInfo.isVisitor()) {
                accountText.setVisibility(View.GONE);
                changeText.setVisibility(View.GONE);
            }
        }

        // When ads are closed, the switch entry is hidden as well, whatever the user type.
        boolean adClosed = PreferenceUtil.getInstance().getBoolean(AdConstants.adCloseKey);
        if (adClosed) {
            changeText.setVisibility(View.GONE);
        }

        // Logout shows only for this channel, a non-visitor user and ads closed. Its handler is
        // subscribed only in that case, so otherwise the view keeps its layout state and does
        // nothing on tap.
        if ("huawei".equals(App.CHANNEL) && userInfo != null && !userInfo.isVisitor() && adClosed) {
            // 华为渠道且不是游客时显示退出
            logoutText.setVisibility(View.VISIBLE);
            clicks(logoutText).subscribe(this::onLogoutClick);
        }
    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.setLeft(TitleBarFactory.back());
        config.setTitle(R.string.title_setting);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        versionText = findViewById(R.id.tvVersion);
        accountText = findViewById(R.id.tvAccount);
        changeText = findViewById(R.id.tvChange);
        logoutText = findViewById(R.id.tvLogout);
    }

    @Override
    protected void initListener() {
        clicks(accountText).subscribe(this::onAccountClick);
        clicks(R.id.tvPrivacy).subscribe(this::onPrivacyClick);
        clicks(R.id.tvAgreement).subscribe(this::onAgreementClick);
        clicks(R.id.tvAboutUs).subscribe(this::onAboutUsClick);
        clicks(R.id.tvFeedback).subscribe(this::onFeedbackClick);
        clicks(changeText).subscribe(this::onChangeClick);
        // The version line uses a plain click listener rather than clicks(), feeding each tap
        // straight into countVersionTap.
        versionText.setOnClickListener(this::onVersionClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK closes the screen; cancelling the login or account screen leaves settings
        // open.
        if (resultCode == RESULT_OK && requestCode == requestCodeLogin) {
            // 关闭当前界面
            finish();
        } else if (resultCode == RESULT_OK && requestCode == requestCodeAccount) {
            finish();
        }
    }
}
