/*
 * Shows the account deletion screen, where one button opens a confirm dialog. Confirming calls the
 * logoff request while a loading dialog is shown. On success, an AppNative.loginOff callback is
 * handed to ListenerHub and the screen returns RESULT_OK and closes. On failure, the error goes to
 * ErrorHandler and the screen stays open.
 */
package com.soldalin.game.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.game.AppNative;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.NetworkApi;
import com.soldalin.game.model.Response;
import com.soldalin.game.network.ResponseSubscriber;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.dialog.ConfirmDialog;
import com.soldalin.game.ui.title.TitleBarConfig;
import com.soldalin.game.ui.title.TitleBarFactory;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.xiangsu.R;

@SuppressLint("CheckResult")
public class LoginOffActivity extends BaseActivity {

    @Override
    protected View createContentView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_account_login_off, container, false);
    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.setLeft(TitleBarFactory.back());
        config.setTitle(R.string.title_account_login_off);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        // The click is wired here rather than in initListener, which is left empty.
        clicks(R.id.tvLoginOff).subscribe(this::showLoginOffDialog);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void showLoginOffDialog(Object object) throws Exception {
        ConfirmDialog dialog = ConfirmDialog.with(this);
        dialog.setCancelText("暂不注销");
        dialog.setConfirmText("确认注销");
        dialog.setMessage("账号注销后，将失去账号中所有资料，权益和资产。是否确定继续注销。");
        // The dialog can be dismissed without choosing, and that leaves the account untouched.
        dialog.setCancelable(true);
        // Only the confirm button reaches loginOff. Cancelling does nothing.
        dialog.setOnConfirmListener(this::loginOff);
        dialog.build().show();
    }


    private void loginOff(View view) {
        // 调用注销接口
        showLoadingDialog();
        // The loading dialog is closed on both the failure and the success path before anything
        // else.
        NetworkApi.logoff()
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

                        ListenerHub.getInstance().addListener(()->AppNative.loginOff());

                        // RESULT_OK is set before finish so the caller receives it.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    protected void initListener() {

    }

}
