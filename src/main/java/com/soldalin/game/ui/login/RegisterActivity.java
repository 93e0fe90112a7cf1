/*
 * Collects an account, a password and a confirmation, checks them in that order with
 * AccountValidator, and sends the register request only when all three pass. On success, it hands
 * a login or change-user callback for AppNative to ListenerHub, chosen by isChangeAccount. It then
 * posts a DialogEvent and finishes with RESULT_OK, which LoginActivity.onActivityResult reads.
 * Failures go to ErrorHandler and keep the form open.
 */
package com.soldalin.game.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.soldalin.game.AppNative;
import com.soldalin.game.model.event.DialogEvent;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.NetworkApi;
import com.soldalin.game.model.Response;
import com.soldalin.game.network.ResponseSubscriber;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.base.StatusBarValue;
import com.soldalin.game.util.AccountValidator;
import com.soldalin.game.util.BundleBuilder;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.xiangsu.R;

import org.greenrobot.eventbus.EventBus;

import icepick.State;

public class RegisterActivity extends BaseActivity {

    /**
     * Icepick saves this field with instance state. It is filled from the extras in handleIntent.
     */
    @State
    boolean isChangeAccount;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    /**
     * Uses the same "isChangeAccount" key that handleIntent reads.
     */
    public static Bundle build(boolean isChangeAccount) {
        return BundleBuilder.ofBoolean("isChangeAccount", isChangeAccount).getBundle();
    }

    private void onBackClick(Object obj) throws Exception {
        finish();
    }

    private void onRegisterClick(Object obj) throws Exception {
        submitRegister();
    }

    private void submitRegister(){
        // All three values are trimmed, so leading and trailing spaces are neither validated nor
        // sent.
        String account = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        String confirmPwd = confirmPasswordInput.getText().toString().trim();

        // 校验账号
        if(AccountValidator.isAccountInvalid(account)){
            return;
        }

        // 校验密码
        if(AccountValidator.isPasswordInvalid(pwd)){
            return;
        }

        // 校验密码一致性
        if(AccountValidator.isPasswordMismatch(pwd, confirmPwd)){
            return;
        }

        // This point is reached only when the account, password and match checks all pass. A
        // failed check returns with no request.
        showLoadingDialog();
        NetworkApi.register(isChangeAccount, account, pwd)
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
                        // If anything in this block throws, the stack trace is printed and the
                        // remaining steps, including finish, are skipped.
                        try {
                            // RESULT_OK is set first, so LoginActivity also finishes once this
                            // screen closes.
                            setResult(Activity.RESULT_OK);

                            // 通知游戏登陆信息
                            ListenerHub.getInstance().addListener(()->{
                                // The response is serialized with Gson. A change-user call is used
                                // when switching accounts, and a login call otherwise.
                                if(isChangeAccount) AppNative.changeUserNativeCallback(new Gson().toJson(response));
                                else AppNative.loginNativeCallback(true, new Gson().toJson(response));
                            });
                            // 提示用户牢记账号和密码
                            EventBus.getDefault().post(new DialogEvent());

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected View createContentView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_register, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        accountInput = findViewById(R.id.etAccount);
        passwordInput = findViewById(R.id.etPassword);
        confirmPasswordInput = findViewById(R.id.etConfirmPwd);
    }

    @Override
    protected void initListener() {
        clicks(R.id.tvBack).subscribe(this::onBackClick);
        clicks(R.id.tvRegister).subscribe(this::onRegisterClick);
    }

    @Override
    public void handleIntent(Bundle extras) {
        // Bundle.getBoolean returns false if the key is missing, so registration then runs as a
        // normal login.
        isChangeAccount = extras.getBoolean("isChangeAccount");
    }

    @Override
    public void initStatusBar(StatusBarValue statusBarValue) {
        super.initStatusBar(statusBarValue);
        statusBarValue.setLayoutMode(StatusBarValue.LayoutMode.FULLSCREEN);
    }
}
