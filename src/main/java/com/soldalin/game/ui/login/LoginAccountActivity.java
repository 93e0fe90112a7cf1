/*
 * Signs in with an account and password, or switches accounts, and passes the server response to
 * native callbacks. The caller sets the mode through build, and handleIntent reads it back into
 * isChangeAccount. icepick's @State keeps that flag across recreation. A tap on login runs
 * submitLogin, which validates the trimmed fields and sends the request with a loading dialog
 * shown. On success it sets RESULT_OK, queues the native callback on ListenerHub and finishes.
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
import com.soldalin.game.model.Response;
import com.soldalin.game.network.ResponseSubscriber;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.NetworkApi;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.base.StatusBarValue;
import com.soldalin.game.util.AccountValidator;
import com.soldalin.game.util.BundleBuilder;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.xiangsu.R;

import icepick.State;

public class LoginAccountActivity extends BaseActivity {

    @State
    boolean isChangeAccount;

    private EditText accountInput;
    private EditText passwordInput;

    public static Bundle build(boolean isChangeAccount) {
        // The key here must match the one handleIntent reads.
        return BundleBuilder.ofBoolean("isChangeAccount", isChangeAccount).getBundle();
    }

    private void submitLogin(Object obj) throws Exception {
        String account = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        if (AccountValidator.isAccountInvalid(account) || AccountValidator.isPasswordInvalid(pwd)) {
            // Invalid input stops here, before any loading dialog or request.
            return;
        }

        showLoadingDialog();
        // bindToLifecycle ties the request's subscription to this activity's lifecycle.
        NetworkApi.loginWithAccount(account, pwd, isChangeAccount)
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
                        // The result is set before finish so that a caller that started this
                        // screen for a result receives RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        // The native call is registered on ListenerHub rather than made here. The
                        // response is serialized with Gson and goes to changeUserNativeCallback in
                        // change mode, and otherwise to loginNativeCallback with true.
                        ListenerHub.getInstance().addListener(() -> {
                            if (isChangeAccount) AppNative.changeUserNativeCallback(new Gson().toJson(response));
                            else AppNative.loginNativeCallback(true, new Gson().toJson(response));
                        });
                        finish();
                    }
                });
    }

    @Override
    protected View createContentView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_login_account, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        accountInput = findViewById(R.id.etAccount);
        passwordInput = findViewById(R.id.etPassword);
    }

    @Override
    protected void initListener() {
        clicks(R.id.tvBack).subscribe(obj -> finish());
        clicks(R.id.tvLogin).subscribe(this::submitLogin);
    }

    @Override
    public void handleIntent(Bundle extras) {
        isChangeAccount = extras.getBoolean("isChangeAccount");
    }

    @Override
    public void initStatusBar(StatusBarValue statusBarValue) {
        super.initStatusBar(statusBarValue);
        // Fullscreen layout is applied after the base setup, so it overrides the layout mode the
        // base class set.
        statusBarValue.setLayoutMode(StatusBarValue.LayoutMode.FULLSCREEN);
    }
}
