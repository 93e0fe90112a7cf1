/*
 * Shows the login entry screen and sends the user to WeChat login, account login or registration,
 * each of which goes through showAgreementDialogIfUnchecked first. Account login and registration
 * open child screens for a result, and onActivityResult finishes this screen with RESULT_OK when
 * either child succeeds. WeChat login comes back as a LoginEvent on the default EventBus. The
 * subscription is registered in createContentView and removed in onDestroy. isChangeAccount is
 * read from the launch extras, passed to the child screens and the WeChat request, and decides
 * which AppNative callback is handed to ListenerHub after login.
 */
package com.soldalin.game.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.soldalin.game.AppNative;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.NetworkApi;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.model.AdConfig;
import com.soldalin.game.model.Response;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.model.WebData;
import com.soldalin.game.model.event.LoginEvent;
import com.soldalin.game.network.ResponseSubscriber;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.base.StatusBarValue;
import com.soldalin.game.ui.dialog.ConfirmDialog;
import com.soldalin.game.ui.web.WebActivity;
import com.soldalin.game.util.BundleBuilder;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.socialshare.base.Platform;
import com.soldalin.xiangsu.R;

import icepick.State;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("CheckResult")
public class LoginActivity extends BaseActivity {

    /**
     * Distinct request codes, 0x0101 and 0x0102, let onActivityResult accept results from only the
     * account-login and register screens.
     */
    private static int requestLoginAccount = 0x0101;
    private static int requestRegister = 0x0102;

    /**
     * Icepick saves this field with instance state, so it survives recreation after handleIntent
     * has set it.
     */
    @State
    boolean isChangeAccount;

    private CheckBox agreementCheckBox;
    private TextView registerView;
    private View registerLayout;

    /**
     * The key "isChangeAccount" must match the one read in handleIntent, or the flag falls back to
     * false.
     */
    public static Bundle build(boolean isChangeAccount) {
        return BundleBuilder.ofBoolean("isChangeAccount", isChangeAccount).getBundle();
    }

    /**
     * Joins the four agreement strings into one text and makes only the second and fourth pieces
     * clickable, so the first and third stay plain wording.
     */
    private void initAgreementText() {
        String one = getString(R.string.login_agreement_one);
        String two = getString(R.string.login_agreement_two);
        String three = getString(R.string.login_agreement_three);
        String four = getString(R.string.login_agreement_four);

        // The offsets are running sums of the piece lengths. For pieces of lengths 5, 4, 2 and 4,
        // they are 5, 9, 11 and 15, so the spans cover [5,9) and [11,15).
        int oneEnd = one.length();
        int twoEnd = two.length() + one.length();
        int threeEnd = three.length() + twoEnd;
        int fourEnd = four.length() + threeEnd;

        SpannableStringBuilder builder = new SpannableStringBuilder(new StringBuffer(one).append(two).append(three).append(four).toString());
        // Covers the second piece and opens the terms-of-service page in WebActivity.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ActivityNavigator.openWithBundle(LoginActivity.this, WebActivity.class, WebActivity
                        .build(WebData.newInstance("https://app.example/protocol/termsOfService.html")));
            }
        }, oneEnd, twoEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Covers the fourth piece and opens the privacy-policy page in WebActivity.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ActivityNavigator.openWithBundle(LoginActivity.this, WebActivity.class, WebActivity
                        .build(WebData.newInstance("https://app.example/protocol/privacyPolicy.html")));
            }
        }, threeEnd, fourEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered, so the
        // links would not open.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setText(builder);
    }

    // 显示隐私协议同意窗口
    private boolean showAgreementDialogIfUnchecked() {
        // Returns true when the dialog was shown, and each caller then stops. Confirming only
        // ticks the box, so the user has to tap the login or register action again.
        if(!agreementCheckBox.isChecked()){
            ConfirmDialog dialog = ConfirmDialog.with(this);
            dialog.setMessageRes(R.string.dialog_check_agreement);
            dialog.setCancelTextRes(R.string.dialog_nono);
            dialog.setConfirmTextRes(R.string.dialog_confirm);
            dialog.setOnConfirmListener(this::acceptAgreement);
            dialog.build().show();
            return true;
        }
        return false;
    }

    private void acceptAgreement(View view){
        agreementCheckBox.setChecked(true);
    }

    /**
     * 关闭Activity
     */
    private void closeActivity(Object obj) throws Exception {
        finish();
    }

    /**
     * 微信登录
     */
    private void loginWithWeixin(Object obj) throws Exception {
        if(showAgreementDialogIfUnchecked()){
            return;
        }
        ActivityNavigator.socialLogin(this, Platform.WEIXIN, LoginActivity.class.getSimpleName());
    }

    /**
     * 账号登录
     */
    private void loginWithAccount(Object obj) throws Exception {
        if(showAgreementDialogIfUnchecked()){
            return;
        }
        // The flag is forwarded so the account-login screen runs in the same mode. Its RESULT_OK
        // is handled in onActivityResult.
        ActivityNavigator.openForResult(this, LoginAccountActivity.class, LoginAccountActivity.build(isChangeAccount), requestLoginAccount);
    }

    /**
     * 注册
     */
    private void openRegister(Object obj) throws Exception {
        if(showAgreementDialogIfUnchecked()){
            return;
        }
        ActivityNavigator.openForResult(this, RegisterActivity.class, RegisterActivity.build(isChangeAccount), requestRegister);
    }


    @Override
    protected View createContentView(ViewGroup container, LayoutInflater inflater) {
        // Registration happens here and is paired with the unregister in onDestroy, so
        // onLoginEvent can only fire while this screen exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initAgreementText();

        UserInfo userInfo = UserSession.getInstance().getUserInfo();

        // When no user info exists, the register entry keeps its layout visibility. Otherwise it
        // is shown only if AdConfig exists, allows account registration, and the user has no
        // account yet.
        if(userInfo != null) {
            AdConfig adConfig = UserSession.getInstance().getAdConfig();
            registerView.setVisibility(adConfig != null && adConfig.isAccountRegister() && TextUtils.isEmpty(userInfo.account) ? View.VISIBLE : View.GONE);
            registerLayout.setVisibility(adConfig != null && adConfig.isAccountRegister() && TextUtils.isEmpty(userInfo.account) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        agreementCheckBox = findViewById(R.id.cbAgreement);
        registerView = findViewById(R.id.tvRegister);
        registerLayout = findViewById(R.id.vRegister);

    }

    @Override
    protected void initListener() {
        clicks(R.id.ivClose).subscribe(this::closeActivity);
        clicks(R.id.vLoginWx).subscribe(this::loginWithWeixin);
        clicks(R.id.tvAccount).subscribe(this::loginWithAccount);
        clicks(registerView).subscribe(this::openRegister);
    }

    @Override
    public void handleIntent(Bundle extras) {
        // Bundle.getBoolean returns false when the key is absent, so a launch without build() acts
        // as a normal login.
        isChangeAccount = extras.getBoolean("isChangeAccount");
    }

    @Override
    public void initStatusBar(StatusBarValue statusBarValue) {
        super.initStatusBar(statusBarValue);
        statusBarValue.setLayoutMode(StatusBarValue.LayoutMode.FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child or any other request code leaves this screen open. Success is passed
        // up to whoever opened this screen.
        if (resultCode == Activity.RESULT_OK && (requestCode == requestLoginAccount || requestCode == requestRegister)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Failed WeChat login events are ignored here, so the screen stays open.
        if (loginEvent.isLoginSuccess) {
            showLoadingDialog();
            // The loading dialog is closed on both the failure and the success path.
            NetworkApi.loginWithWechatCode(loginEvent.extra.getValue(), isChangeAccount)
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseSubscriber<Response<Object>>() {
                        @Override
                        public void onFailure(ErrorThrowable ex) {
                            closeLoadingDialog();
                            ErrorHandler.handle(ex);
                        }

                        @Override
                        public void onSuccess(Response<Object> response) {
                            closeLoadingDialog();
                            // 通知游戏登陆信息
                            ListenerHub.getInstance().addListener(()->{
                                if(isChangeAccount) AppNative.changeUserNativeCallback(new Gson().toJson(response));
                                else AppNative.loginNativeCallback(true, new Gson().toJson(response));
                            });
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        }
    }

}
