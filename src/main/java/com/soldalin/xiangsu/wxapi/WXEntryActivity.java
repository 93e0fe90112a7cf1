/*
 * Runs one WeChat, Weibo or other social-platform action in a blank, translucent activity and then
 * closes. The static build methods make the launch bundle, handleIntent copies it into @State
 * fields, and initView uses those fields to pick a share dialog, a mini program launch, a public
 * account follow or a login. Results arrive through SocialShare callbacks, onActivityResult, or
 * WeChat's onResp via IWXAPI.handleIntent, and each is turned into a toast and EventBus events
 * before finish. A countdown with a loading dialog finishes the page after closeDialogDelay
 * seconds, and a restored nonzero delay restarts that countdown.
 */
package com.soldalin.xiangsu.wxapi;

import lib.social.share.core.SocialShare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.soldalin.game.model.MiniProgramModel;
import com.soldalin.game.model.PayAttentionPublicAddress;
import com.soldalin.game.model.event.LoginEvent;
import com.soldalin.game.model.event.MiniProgramEvent;
import com.soldalin.game.model.event.ShareSuccessEvent;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.base.StatusBarValue;
import com.soldalin.game.ui.dialog.ShareDialog;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.BundleBuilder;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.game.util.FileUtil;
import com.soldalin.game.util.ImageDownloader;
import com.soldalin.game.util.ParcelableBundler;
import com.soldalin.game.util.StorageUtil;
import timber.log.Timber;
import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.base.PlatformShareParams;
import com.soldalin.socialshare.model.MiniProgram;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.socialshare.model.ShareExtra;
import com.soldalin.xiangsu.R;

import icepick.State;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 微信、微博
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, WbShareCallback {

    /**
     * Passed back unchanged in every LoginEvent this activity posts.
     */
    @State String extraData;
    @State(ParcelableBundler.class) ShareEntityBuilder mBuilder;
    @State(ParcelableBundler.class) MiniProgram miniProgram;
    @State(ParcelableBundler.class) public PayAttentionPublicAddress payAttentionPublicAddress;
    /**
     * Seconds left before the countdown finishes the page. Zero means no countdown is pending, and
     * onCreate restarts the countdown when a restored value is nonzero.
     */
    @State long closeDialogDelay;
    /**
     * Becomes true once a login starts. Because it is saved with state, a recreated activity does
     * not start the login a second time.
     */
    @State boolean isLogin;
    @State String platform;
    /**
     * Non-null while a countdown subscription is held. startCloseCountdown checks it so that
     * repeated calls never stack a second interval.
     */
    private Disposable closeDelayDisposable;
    private IWXAPI wxApi;
    private ShareDialog shareDialog;
    private Platform.Extra shareExtra;

    /**
     * Asks the WeChat platform to open the account by id and extMsg. The outcome goes to
     * onAddressResult, which finishes the page.
     */
    private void followPublicAddress(PayAttentionPublicAddress payAttention) {
        SocialShare.with(Platform.WEIXIN, this)
                .openPublicAddress(payAttention.id, payAttention.extMsg, this::onAddressResult);
    }

    /**
     * 显示加载框并每秒递减 closeDialogDelay，归零时结束页面
     */
    private void startCloseCountdown() {
        showLoadingDialog();
        // A zero delay becomes 10 seconds, while a nonzero one is kept. For example, a restored
        // value of 4 closes the page after four more ticks.
        closeDialogDelay = closeDialogDelay == 0 ? 10 : closeDialogDelay;
        if (closeDelayDisposable == null) {
            // Emits once per second on an io thread, drops ticks under backpressure, delivers them
            // on the main thread, and stops when the activity reaches DESTROY.
            closeDelayDisposable = Flowable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(this::onCountdownTick, this::onCountdownError);
        }
    }

    public static Bundle build(ShareEntityBuilder builder) {
        // handleIntent reads this same key into mBuilder.
        return BundleBuilder.ofParcelable("shareEntityBuilder", builder).getBundle();
    }

    private void cancelCloseCountdown() {
        // Only a live subscription also closes the loading dialog; otherwise the call does
        // nothing.
        if (closeDelayDisposable != null && !closeDelayDisposable.isDisposed()) {
            closeLoadingDialog();
            closeDelayDisposable.dispose();
            closeDelayDisposable = null;
        }
    }

    private void loginWithPlatform(Platform platform, Long delay) throws Exception {
        // The platform's login callback goes to onLoginResult together with the platform it was
        // started for.
        SocialShare.with(platform, this).login((success, extra) -> onLoginResult(platform, success, extra));
    }

    private void onLoginResult(Platform platform, boolean success, ShareExtra extra) {
        if (!success) {
            ErrorHandler.showToast(extra.getName());
        }
        // The LoginEvent is posted on both success and failure, and only failure adds a toast from
        // the extra's name.
        EventBus.getDefault().post(new LoginEvent(success, extra, platform, extraData));
        finish();
    }

    private void onMiniProgramResult(boolean success, ShareExtra extra) {
        if (!success) {
            ErrorHandler.showToast(extra.getName());
        }
        finish();
    }

    private void onAddressResult(boolean success, ShareExtra extra) {
        if (!success) {
            ErrorHandler.showToast(extra.getName());
        }
        finish();
    }

    private void exitWithoutResult()
    {
        finish();
    }

    private void onCountdownTick(Long tick) throws Exception {
        // Each tick lowers the delay by one. From 10, the tenth tick reaches zero and finishes the
        // page.
        closeDialogDelay = closeDialogDelay - 1;
        Timber.d("closeDialogDelay:" + closeDialogDelay);
        if (closeDialogDelay == 0) {
            finish();
        }
    }

    private void onCountdownError(Throwable throwable) throws Exception {
        // Any error in the interval ends the page rather than leaving it open.
        Timber.d(throwable.getMessage());
        finish();
    }

    @Override
    protected View createContentView(ViewGroup rootView, LayoutInflater inflater) {
        // An empty view, because the translucent page only shows dialogs over whatever lies behind
        // it.
        return new View(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(Bundle saveInstanceState, View view) {
        // Picks one action by priority: a share entity first, then a mini program, then a public
        // account, then a login when a platform name is set and no login has started yet.
        if (mBuilder != null && mBuilder.getEntity() != null) {
            showShareDialog(mBuilder);
        } else if (miniProgram != null) {
            launchMiniProgram();
        } else if (payAttentionPublicAddress != null) {
            followPublicAddress(payAttentionPublicAddress);
        } else if (!TextUtils.isEmpty(platform) && !isLogin) {
            startCloseCountdown();
            startLogin();
        }
    }

    private void startLogin() {
        // The stored name is mapped to a Platform. A null name or an unknown platform ends the
        // page.
        Platform platform = Platform.getPlatform(WXEntryActivity.this.platform);
        if (WXEntryActivity.this.platform == null || platform == null) {
            finish();
        } else {
            // Set before the timer runs, so state saved in the meantime already records that the
            // login has started.
            isLogin = true;
            // Waits 100 ms, then starts the login on the main thread. The binding to DESTROY keeps
            // a destroyed page from logging in.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(delay -> loginWithPlatform(platform, delay));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation with a fade-out.
        overridePendingTransition(0, R.anim.anim_activity_fade_out);
        // Marks that no countdown is pending, the condition onCreate checks.
        closeDialogDelay = 0;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public void initStatusBar(StatusBarValue statusBar) {
        super.initStatusBar(statusBar);
        statusBar.setLayoutMode(StatusBarValue.LayoutMode.FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so that a platform flow started through SocialShare receives it.
        SocialShare.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WXAPI is created with the WEIXIN app id. handleIntent parses the intent and calls
        // onReq or onResp when it carries a WeChat message.
        wxApi = WXAPIFactory.createWXAPI(this,
                PlatformShareParams.get(Platform.WEIXIN).getAppId(), false);
        wxApi.handleIntent(getIntent(), this);
        // A nonzero delay restored from saved state resumes the countdown.
        if (closeDialogDelay != 0) {
            startCloseCountdown();
        }
    }

    @Override
    protected void onDestroy() {
        Timber.d("onDestroy");
        if (mBuilder != null) {
            // While sharing, this disposes the countdown and closes its loading dialog.
            cancelCloseCountdown();
        }

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        // Releases SocialShare's hold on this activity before the base teardown.
        SocialShare.release(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. WeChat then dispatches the
        // response that came back to this existing page.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareExtra shareExtra = new ShareExtra();
        //小程序打开，需要特殊处理
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The type code tells which Resp subclass arrived, so the cast matches it.
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            MiniProgramEvent event = new MiniProgramEvent();
            event.errCode = launchMiniProgramResp.errCode;
            event.errStr = launchMiniProgramResp.errStr;
            event.extMsg = launchMiniProgramResp.extMsg;
            event.openId = launchMiniProgramResp.openId;
            event.transaction = launchMiniProgramResp.transaction;

            EventBus.getDefault().post(event);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Turns the error code into toast text. Only ERR_OK stores the auth code as the value,
            // and the event's success flag is whether that value is non-empty, so a cancel posts a
            // failed login.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    shareExtra.setName("未通过审核");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareExtra.setName("取消登录");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    shareExtra.setValue(((SendAuth.Resp) baseResp).code);
                    break;
                default:
                    shareExtra.setName(getString(R.string.tip_wx));
            }

            EventBus.getDefault().post(new LoginEvent(!TextUtils.isEmpty(shareExtra.getValue()), shareExtra, Platform.WEIXIN, extraData));
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Only ERR_OK posts a ShareSuccessEvent. A cancel and a success both leave the toast
            // text empty.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    shareExtra.setName("未通过审核");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareExtra.setName("");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    shareExtra.setName("");
                    EventBus.getDefault().post(new ShareSuccessEvent(true, true));
                    break;
                default:
                    shareExtra.setName(getString(R.string.tip_wx));
            }
        }
        // Every branch ends here, so each WeChat response shows a toast and closes the page.
        ErrorHandler.showToast(shareExtra.getName());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");
        // A resume with neither a platform name nor a share builder closes the page.
        if (platform == null && mBuilder == null) {
            finish();
        }
    }

    @Override
    public void onWbShareCancel() {
        // A cancel shows an empty toast and then closes.
        ErrorHandler.showToast("");
        finish();
    }

    @Override
    public void onWbShareFail() {
        ErrorHandler.showToast("分享失败");
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        ErrorHandler.showToast("分享成功");
        EventBus.getDefault().post(new ShareSuccessEvent());
        finish();
    }

    public void showShareDialog(ShareEntityBuilder shareBuilder) {

        // Shows the share dialog. A dismissal without any choice goes to exitWithoutResult.
        shareDialog = ShareDialog.show(this, shareBuilder,
                new ShareDialog.OnShareListener() {

                    private void onShareResult(boolean success, ShareExtra extra) {
                        // Only success posts the event, but every outcome shows a toast and
                        // finishes.
                        if (success) {
                            EventBus.getDefault().post(new ShareSuccessEvent());
                        }
                        ErrorHandler.showToast(extra.getName());
                        WXEntryActivity.this.finish();
                    }

                    private ObservableSource<ShareEntityBuilder> prepareShareImage(Platform p, ShareEntityBuilder builder) throws Exception {
                        String url = builder.getEntity().getImagePath();
                        // A timestamped name such as share_<millis>.jpg in the image cache
                        // directory keeps each copy apart.
                        File realFile = StorageUtil.getAppDir(FileUtil.DirEnum.IMAGE_CACHE, "share_" + System.currentTimeMillis() + ".jpg");
                        // An existing local file is copied on an io thread, and the builder is
                        // repointed to the copy.
                        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
                            //分享本地图片
                            return Observable.just(url)
                                    .flatMap(imgPath -> {
                                        FileUtil.copyFile(new File(imgPath), realFile);

                                        builder.setImagePath(realFile.getAbsolutePath());

                                        return Observable.just(builder);
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        } else if ((p == Platform.WEIXIN || p == Platform.SINA) && !TextUtils.isEmpty(url)
                                && url.startsWith("http")) {
                            //分享在线图片
                            return ImageDownloader.downloadToFile(WXEntryActivity.this, url, realFile)
                                    .flatMap(imgPath -> {
                                        builder.setImagePath(imgPath);
                                        return Observable.just(builder);
                                    });
                        } else {
                            // Any other path, including an empty one, is passed on unchanged.
                            return Observable.just(builder);
                        }
                    }

                    private void doShare(Platform p, Platform.Extra extra, ShareEntityBuilder builder) throws Exception {
                        // Shares the possibly repointed entity, and the outcome goes to
                        // onShareResult.
                        SocialShare.with(p, WXEntryActivity.this).share(builder.getEntity(), extra, (success, result) -> onShareResult(success, result));
                    }

                    private void onShareError(Throwable throwable) throws Exception {
                        // A failure in preparing the image or sharing prints the error and closes
                        // the page without a toast.
                        throwable.printStackTrace();
                        WXEntryActivity.this.finish();
                    }

                    @Override
                    public void onLinkClick() {
                        // Opens the entity's URL instead of sharing, and then closes.
                        ActivityNavigator.open(WXEntryActivity.this, shareBuilder.getEntity().getUrl());
                        WXEntryActivity.this.finish();
                    }

                    @Override
                    public void onPlatformClick(Platform p, Platform.Extra extra) {
                        WXEntryActivity.this.shareExtra = extra;
                        // Without a builder or an entity there is nothing to share, so the page
                        // closes.
                        if (shareBuilder == null || shareBuilder.getEntity() == null) {
                            finish();
                            return;
                        }
                        // The loading dialog and countdown cover the wait while the image is
                        // prepared and the share runs, both bound to DESTROY.
                        startCloseCountdown();
                        Observable.just(shareBuilder)
                                .flatMap(sb -> prepareShareImage(p, sb))
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(sb -> doShare(p, extra, sb), throwable -> onShareError(throwable));
                    }
                },
                this::exitWithoutResult
        );
    }

    private void launchMiniProgram() {
        // Launches the mini program held in miniProgram, and the outcome goes to
        // onMiniProgramResult.
        SocialShare.with(Platform.WEIXIN, this).launchMiniProgram(miniProgram, (success, extra) -> onMiniProgramResult(success, extra));
    }

    public static Bundle build(String platform, String extraData) {
        // A login launch bundle: initView reads platform, and extraData is echoed back in each
        // LoginEvent.
        BundleBuilder builder = BundleBuilder.ofString("platform", platform);
        builder.putString("extraData", extraData);

        return builder.getBundle();
    }

    public static Bundle build(MiniProgramModel miniProgram) {
        // Stored as a MiniProgramModel, which handleIntent unwraps with getMiniProgram.
        return BundleBuilder.ofParcelable("miniProgram", miniProgram).getBundle();
    }

    public static Bundle build(PayAttentionPublicAddress payAttention) {
        return BundleBuilder.ofParcelable("payAttentionPublicAddress", payAttention).getBundle();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        // miniProgram and payAttentionPublicAddress change only when present, while mBuilder,
        // platform and extraData are always overwritten and become null when absent.
        MiniProgramModel miniProgramModel = bundle.getParcelable("miniProgram");
        if (miniProgramModel != null) {
            miniProgram = miniProgramModel.getMiniProgram();
        }

        PayAttentionPublicAddress payAttention = bundle.getParcelable("payAttentionPublicAddress");
        if (payAttention != null) {
            payAttentionPublicAddress = payAttention;
        }

        mBuilder = bundle.getParcelable("shareEntityBuilder");
        platform = bundle.getString("platform");
        extraData = bundle.getString("extraData");
    }
}
