/*
 * Bridges the Cocos JavaScript game and the Android host. The script calls these public static
 * methods with string arguments, often JSON that Gson decodes, and most of them hand the work to
 * the UI thread through runAndroid, where AppActivity.instance shows ads, opens screens or uses
 * the clipboard. Results go back as JavaScript call strings on window.AppNative, which runJS
 * queues on the GL thread for the bridge to evaluate. Both helpers drop the work while
 * AppActivity.instance is null. Static flags hold shared state: ad config progress, the permission
 * gate, the game-exit state and the last share time.
 */
package com.soldalin.game;

import ad.manager.AdConfig2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.soldalin.game.app.App;
import com.soldalin.game.app.AdConstants;
import com.soldalin.game.model.BannerAd;
import com.soldalin.game.model.DeviceDetailInfo;
import com.soldalin.game.model.DialogAdInfo;
import com.soldalin.game.model.DialogButton;
import com.soldalin.game.model.ImeiData;
import com.soldalin.game.model.MiniProgramModel;
import com.soldalin.game.model.PhoneInfo;
import com.soldalin.game.model.ShareInfo;
import com.soldalin.game.model.ShearPlate;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.model.Version;
import com.soldalin.game.model.WebData;
import com.soldalin.game.model.event.ShareSuccessEvent;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.NetworkApi;
import com.soldalin.game.services.ShareEntities;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.ui.login.LoginActivity;
import com.soldalin.game.ui.web.WebActivity;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.ApiClient;
import com.soldalin.game.util.ErrorHandler;
import com.soldalin.game.util.FileUtil;
import com.soldalin.game.util.MacAddressUtil;
import com.soldalin.game.util.PermissionUtil;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.game.util.SystemUtil;
import timber.log.Timber;
import com.soldalin.starrysdk.AdType;
import com.soldalin.xiangsu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppNative {

    /**
     * Set only after a fetch returns data and never cleared in this class, so later user refreshes
     * skip the fetch for the rest of the process.
     */
    private static boolean adConfigLoaded;
    /**
     * True while a fetch is in flight; the success and error callbacks both reset it before doing
     * anything else.
     */
    private static boolean adConfigRequesting;
    /**
     * Starts false and nothing in this class sets it, so requestPermissionLocal shows no prompt
     * until other code sets it true.
     */
    public static boolean permissionAllowed = false;
    public static boolean permissionRequested = true;
    /**
     * Set by finishGame and never reset here; once true, onBackPress stops forwarding to the
     * script.
     */
    private static boolean gameFinishing;
    /**
     * Compared in shareCallback against the current time; while it holds its default 0 the gap is
     * huge, so the quick-return rule cannot trigger.
     */
    public static long lastShareTimeMillis;

    /**
     * At most one ad config request runs at a time, and none runs after one succeeds. Any failure
     * clears adConfigRequesting, so the next refreshUserInfo call retries. A null user (empty JSON)
     * asks nothing.
     */
    private static void adSuperConfig(UserInfo userInfo) {
        if (userInfo == null || adConfigLoaded || adConfigRequesting) return;
        adConfigRequesting = true;
        NetworkApi.fetchAdInfo(userInfo.token, userInfo.uuid, userInfo.cid).subscribe(response -> {
            adConfigRequesting = false;
            // A reply with no data counts as a failure but leaves adConfigLoaded false, so the
            // next user refresh asks again.
            if (response == null || response.data == null) {
                Log.d("adSuperConfig", "获取配置失败2");
            } else {
                Log.d("adSuperConfig", "获取配置成功");
                adConfigLoaded = true;
                // Any nonzero ad_close is stored as true under adCloseKey, for example 0 gives
                // false and 1 or 2 give true.
                PreferenceUtil.getInstance().putBoolean(AdConstants.adCloseKey, response.data.ad_close != 0);
                AdConfig2.getInstance().setAdSuperInfo(response.data);
            }
        }, e -> {
            adConfigRequesting = false;
            if (e != null) {
                e.printStackTrace();
            }
            Log.d("adSuperConfig", "获取配置失败1 ");
        });
    }

    public static final boolean login(String arg1) {
        // The arg is ignored. The UI-thread step and the script callback go to different threads,
        // so their relative order is not fixed.
        runAndroid(() -> AppActivity.instance.setLaunchImgGone());
        runJS("window.AppNative.loginCallback();");
        return true;
    }

    public static final void loginNative(String args) {
        runAndroid(() -> ActivityNavigator.open(AppActivity.instance, LoginActivity.class));
    }

    /**
     * A device detail object held by App replaces whatever PhoneInfo filled in, before the user
     * agent is serialized.
     */
    private static void onGetDeviceId(String deviceId, PhoneInfo phoneInfo) {
        if (App.getDeviceDetailInfo() != null) {
            phoneInfo.userAgent.deviceDetailInfo = App.getDeviceDetailInfo();
        }
        if (phoneInfo.userAgent.deviceDetailInfo != null) {
            Log.d("DEVICE_INFO", phoneInfo.userAgent.deviceDetailInfo.toString());
        } else {
            Log.d("DEVICE_INFO", "null");
        }

        // The script gets two single-quoted string arguments: the raw id and the user agent as
        // Gson JSON.
        runJS("window.AppNative.getDeviceInfoCallback('" + deviceId + "','" + new Gson().toJson(phoneInfo.userAgent) + "');");
    }

    public static final boolean getDeviceId(String arg1) {
        PhoneInfo phoneInfo = PhoneInfo.getData();
        // appMubanId is blanked on every call before the data is sent.
        phoneInfo.userAgent.appMubanId = "";
        onGetDeviceId(phoneInfo.deviceId, phoneInfo);
        return true;
    }

    public static final void loginOff() {
        runJS("window.AppNative.loginOff();");
    }

    public static final void loginNativeCallback(boolean success, String data) {
        try {
            // Data is URL-encoded so quotes or line breaks in it cannot end the single-quoted
            // literal, and the script side must decode it. UTF-8 is a charset every Java platform
            // supports, so the quoteJs branch below is not expected to run.
            runJS("window.AppNative.loginNativeCallback(" + success + ",'" + URLEncoder.encode(data, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            runJS("window.AppNative.loginNativeCallback(" + success + "," + quoteJs(data) + ");");
        }
    }

    public static final void logout() {
        runJS("window.AppNative.logout();");
    }

    public static boolean initThirdAfterAgree(String data) {
        // 同意用户协议后
        runAndroid(() -> {
            //初始化第三方
            if (App.isFirstInstall()) {
                PreferenceUtil.getInstance().putBoolean("first_install", false);
                App.initAfterUserAgree(App.getInstance(), false);
                if (AppActivity.instance != null) {
                    StatService.start(AppActivity.instance);
                }
            }
        });
        return true;
    }

    public static final void checkVersion(String data) {
        runAndroid(() -> {
            // Empty data is ignored. A payload that Gson maps to null is skipped, so handleVersion
            // only sees a parsed object.
            if (TextUtils.isEmpty(data)) return;
            Version version = new Gson().fromJson(data, Version.class);
            if (version != null) {
                AppActivity.instance.handleVersion(version);
            }
        });
    }

    /**
     * Returns false once finishGame has set gameFinishing; otherwise it forwards the press to the
     * script and returns true.
     */
    public static final boolean onBackPress() {
        Timber.d("onBackPress: " + gameFinishing);
        if (gameFinishing) {
            return false;
        }
        runJS("window.AppNative.onBackPress()");
        return true;
    }

    public static final boolean finishGame(String data) {
        Timber.d("finishGame: " + data);
        runAndroid(() -> {
            // The flag is set before onBackPressed runs, so any onBackPress call made from then on
            // returns false instead of asking the script again.
            gameFinishing = true;
            //finishGame 强制返回键退出流程
            try {
                AppActivity.instance.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public static final boolean skipUrl(String url) {
        runAndroid(() -> ActivityNavigator.open(AppActivity.instance, url));
        return true;
    }

    public static final void showCocosLoading(boolean show) {
        runJS("window.AppNative.showLoading(" + show + ")");
    }

    public static final boolean showScreenAD(String source) {
        Timber.d("showScreenAD: " + source);
        Map<String, String> map = new HashMap<String, String>();
        // An empty or null source becomes "default". For example, "level_end" yields the JSON
        // {"scene": "level_end"}.
        if (TextUtils.isEmpty(source)) source = "default";
        String final_source = map.containsKey(source) ? map.get(source) : source;
        String json = "{\"scene\": \"" + final_source + "\"}";
        Timber.d("showScreenAD: " + source + ", final json: " + json);
        runAndroid(() -> {
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            // VIP status is read on the UI thread when the ad is about to show, so a refresh that
            // lands before then still takes effect.
            if (userInfo != null && userInfo.isVip()) return;
            AppActivity.instance.showScreenAD(true, json);
        });
        return true;
    }

    public static final void onBannerAdCallback(BannerAd args, AdType adType) {
        runJS("window.AppNative.bannerAdCallback(" + 120 + ");");
    }

    public static final boolean showVideoAD(String json) {
        Timber.d("showVideoAD: " + json);
        runAndroid(() -> AppActivity.instance.showVideoAD(json));
        return true;
    }

    public static final void onVideoCallback(boolean isLoad, boolean isVideoEnd, String errorMsg) {
        Timber.d("onVideoCallback isLoad: " + isLoad + ", isVideoEnd: " + isVideoEnd);
        // Three outcomes: loaded and finished sends (true, true), loaded but not finished sends
        // (true, false), and not loaded sends (false, false, msg). A null errorMsg reaches the
        // script as the string "null".
        if (isLoad) {
            if (isVideoEnd)
                runJS("window.AppNative.videoAdCallback(true, true);");
            else
                runJS("window.AppNative.videoAdCallback(true, false);");
        } else {
            runJS("window.AppNative.videoAdCallback(false, false," + quoteJs(errorMsg) + ");");
        }
    }

    public static final void videoAdLoadSuccessCallback(boolean isLoad, String errorMsg) {
        Timber.d("videoAdLoadSuccessCallback isLoad: " + isLoad + ", errorMsg: " + errorMsg);
        if (isLoad) {
            // On success the script always receives an empty message string; on failure the
            // message is quoted by quoteJs.
            runJS("window.AppNative.videoAdLoadSuccessCallback(true, '');");
        } else {
            runJS("window.AppNative.videoAdLoadSuccessCallback(false, " + quoteJs(errorMsg) + ");");
        }
    }

    public static boolean requestPermission(String arg) {
        // Marks the request and then defers to requestPermissionLocal, so the prompt still depends
        // on permissionAllowed. Both methods return true whatever happens.
        permissionRequested = true;
        requestPermissionLocal(arg);
        return true;
    }

    public static boolean requestPermissionLocal(String arg) {
        if (permissionRequested && permissionAllowed) {
            runAndroid(() -> AppActivity.instance.requestPermission());
        }
        return true;
    }

    public static final void showCocosGameView() {
        runJS("window.AppNative.showCocosGameView();");
    }

    public static final void toast(String msg) {
        // The message may be a key known to CocosStrings; -1 means no match, and the text is then
        // shown unchanged. The lookup runs on the calling thread, while the toast runs on the UI
        // thread.
        int stringResId = CocosStrings.getStringResId(msg);
        if (stringResId != -1) msg = AppActivity.instance.getString(stringResId);
        // Copied into an effectively final local so the lambda can capture it.
        String message = msg;
        Timber.d("toast: " + message);
        runAndroid(() -> ErrorHandler.showToast(message));
    }

    public static final void dataHandle() {
        // Each listener's onComplete runs on the calling thread, then the list returned by the hub
        // is cleared. An exception from one listener stops the loop and skips the clear, so the
        // remaining listeners stay registered.
        try {
            List<ListenerHub.Callback> listeners = ListenerHub.getInstance().getListeners();
            if (listeners.isEmpty()) {
                return;
            }
            for (ListenerHub.Callback listener : listeners) {
                listener.onComplete();
            }
            listeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void changeUserNativeCallback(String data) {
        try {
            runJS("window.AppNative.changeUserNativeCallback('" + URLEncoder.encode(data, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            runJS("window.AppNative.changeUserNativeCallback(" + quoteJs(data) + ");");
        }
    }

    public static final void refreshUserInfo(String userInfo) {
        runAndroid(() -> {
            try {
                Timber.d("userInfo " + userInfo);
                // An empty string parses to null, and that null is still stored in the session
                // before adSuperConfig returns early. A parse exception leaves the session
                // untouched.
                UserInfo userInfoBean = new Gson().fromJson(userInfo, UserInfo.class);
                UserSession.getInstance().setUserInfo(userInfoBean);
                AppNative.adSuperConfig(userInfoBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static final void setAppLogCid(String cid) {
        // Stored in a global field on App for use elsewhere.
        App.CID = cid;
    }

    public static final void sendFirebaseLog(String value) {
    }

    public static final void refreshUserInfoCallBack(String userInfoJson) {
        try {
            runJS("window.AppNative.refreshUserInfoCallBack('" + URLEncoder.encode(userInfoJson, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            runJS("window.AppNative.refreshUserInfoCallBack(" + quoteJs(userInfoJson) + ");");
        }
    }

    public static void printAliLog(String type, String content) {
        printAliLog(type, content, false);
    }

    public static void printAliLog(String type, String content, boolean async) {
        try {
            // Both strings go through quoteJs, and async is written as the literal true or false.
            runJS("window.AppNative.setAliLog(" + quoteJs(type) + "," + quoteJs(content) + "," + async + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void setIMEI() {
        String phoneIMEI = PhoneInfo.getIMEI();
        String macAddress = MacAddressUtil.getMacAddress(App.getInstance());

        // A missing MAC address is sent as an empty string, and a missing device detail becomes an
        // empty DeviceDetailInfo, so the JSON always carries both fields.
        ImeiData imeiData = new ImeiData(phoneIMEI, TextUtils.isEmpty(macAddress) ? "" : macAddress);
        if (App.getDeviceDetailInfo() != null) {
            imeiData.deviceDetailInfo = App.getDeviceDetailInfo();
        } else {
            imeiData.deviceDetailInfo = new DeviceDetailInfo();
        }
        runJS("window.AppNative.setIMEI('" + new Gson().toJson(imeiData) + "');");
    }

    public static final void payAttentionPublicAddress(String account) {
        runAndroid(() -> {
            // The account is copied only when the messaging app is installed; otherwise only the
            // failure toast is shown.
            if (ActivityNavigator.isWeixinInstalled(AppActivity.instance)) {
                SystemUtil.copyToClipboard(account);
                ErrorHandler.showToast("已复制公众号到剪切板");
            } else {
                ErrorHandler.showToast("打开微信失败");
            }
        });
    }

    public static final void launchWebCallback() {
        runJS("window.AppNative.launchWebCallback(1);");
    }

    public static final void launchJoinQQGroup(String group) {
        // The network check comes first, so an offline call shows the no-network toast even when
        // group is empty.
        if (!ApiClient.isNetworkAvailable()) {
            toast(AppActivity.instance.getString(R.string.error_no_network));
            return;
        }
        if (TextUtils.isEmpty(group)) return;
        runAndroid(() -> {
            Intent intent = new Intent();
            // The group key is appended unchanged to the end of the fixed deep-link URI.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + group));
            try {
                AppActivity.instance.startActivity(intent);
            } catch (Exception e) {
                // startActivity throws when no installed app handles the URI, and that case
                // becomes a toast instead of a crash.
                ErrorHandler.showToast("未安装QQ或安装的版本不支持");
            }
        });
    }

    public static final void launchWeb(String data) {
        runAndroid(() -> {
            String fixUrl = data;
            // Only paths ending in the two protocol page names are replaced with fixed addresses;
            // any other URL is opened as given.
            if (data.endsWith("termsOfService.html")) {
                fixUrl = "https://game.example/protocol/termsOfService.html";
            } else if (data.endsWith("privacyPolicy.html")) {
                fixUrl = "https://game.example/protocol/privacyPolicy.html";
            }
            // The flag is set before the web screen opens so the activity can tell this launch
            // apart later.
            AppActivity.instance.launchWebFlag = true;
            ActivityNavigator.openWithBundle(AppActivity.instance, WebActivity.class, WebActivity.build(WebData.newInstance(fixUrl)));
        });
    }

    public static final void launchWxMiniCallback() {
        runJS("window.AppNative.launchWxMiniCallback(1);");
    }

    public static final void launchWxMini(String data) {
        runAndroid(() -> {
            MiniProgramModel miniProgramModel = new Gson().fromJson(data, MiniProgramModel.class);
            // As in launchWeb, the activity flag is raised before leaving for the mini program.
            AppActivity.instance.launchWxMiniFlag = true;
            ActivityNavigator.launchMiniProgram(AppActivity.instance, miniProgramModel);
        });
    }

    public static final boolean saveFile(String data) {
        // The steps chain in order: UI thread, storage permission, destination path, async copy,
        // then result handling. The method returns true at once, before the copy finishes.
        runAndroid(() -> PermissionUtil.requestStoragePermission(AppActivity.instance, () -> {
            final String dstPath = FileUtil.createPhotoPath();
            Timber.d("dstPath: " + dstPath);
            FileUtil.copyFileAsync(data, dstPath, success -> {
                if (success) {
                    // The media scan makes the copied file visible to gallery apps. Three image
                    // MIME types are offered for the single path.
                    MediaScannerConnection.scanFile(App.getInstance(), new String[]{dstPath}, new String[]{"image/jpeg", "image/png", "image/jpg"}, null);
                    ErrorHandler.showToast(App.getInstance().getString(R.string.file_save) + dstPath);
                } else {
                    ErrorHandler.showMessage(R.string.file_save_fail);
                }
            });
        }));
        return true;
    }

    public static final void closeNativeAdsDialog(String data) {
        runAndroid(() -> {
            // Marks the close as a close-button click and passes the script's data through
            // unchanged as extraData.
            DialogButton dialogButton = new DialogButton();
            dialogButton.clickClose = true;
            dialogButton.extraData = data;
            AppActivity.instance.closeNativeAdsDialog(dialogButton);
        });
    }

    public static final void setLaunchImgGone(String args) {
        runAndroid(() -> {
            AppActivity.instance.setLaunchImgGone();
        });
    }

    public static final void showBannerAD(String data) {
        Timber.d("showBannerAD: " + data);
        runAndroid(() -> {
            try {
                BannerAd bannerAd = new Gson().fromJson(data, BannerAd.class);
                UserInfo userInfo = UserSession.getInstance().getUserInfo();
                // For a VIP user, a request to show is turned into a request to hide. Every other
                // request is passed through as parsed, and parse errors are printed and dropped.
                if (bannerAd.show && userInfo != null && userInfo.isVip()) {
                    bannerAd.show = false;
                    AppActivity.instance.showBannerAD(bannerAd);
                } else
                    AppActivity.instance.showBannerAD(bannerAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static final void showNativeAdsDialogCallback(String data) {
        runJS("window.AppNative.handleShowNativeAd(" + quoteJs(data) + ");");
    }

    public static final void setting(String args) {
        runAndroid(() -> ActivityNavigator.open(AppActivity.instance, SettingActivity.class));
    }

    public static final void showNativeAds(String data) {
        if (TextUtils.isEmpty(data)) return;
        // Unlike most methods here, the JSON is parsed on the calling thread, and only the dialog
        // display moves to the UI thread. Empty data is ignored.
        try {
            final DialogAdInfo adInfo = new Gson().fromJson(data, DialogAdInfo.class);
            runAndroid(() -> AppActivity.instance.showNativeAdsDialog(adInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyShearPlate(String data) {
        runAndroid(() -> {
            try {
                ShearPlate shearPlate = new Gson().fromJson(data, ShearPlate.class);
                ClipboardManager cmb = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cmb) {
                    // The clip gets a null label and the content text, and the tip from the same
                    // JSON is shown as confirmation.
                    ClipData clipData = ClipData.newPlainText(null, shearPlate.content);
                    cmb.setPrimaryClip(clipData);
                    ErrorHandler.showToast(shearPlate.tip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static final boolean share(String msg) {
        runAndroid(() -> {
            try {
                // Parse or share-building errors are printed and swallowed, and the method still
                // returns true.
                ShareInfo shareInfo = new Gson().fromJson(msg, ShareInfo.class);
                ActivityNavigator.openShare(AppActivity.instance, ShareEntities.buildWebShare(shareInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public static final void printTShirt(String route) {
        runAndroid(() -> {
            final MiniProgramModel data = new MiniProgramModel("YOUR_MINI_PROGRAM_ID", route, 0);
            ActivityNavigator.launchMiniProgram(AppActivity.instance, data);
        });
    }

    public static void shareCallback(ShareSuccessEvent event) {
        // a share that returns within 3 seconds is treated as failed
        if (event.showToast && System.currentTimeMillis() - lastShareTimeMillis < 3000) {
            shareSuccessCallBack(false);
            ErrorHandler.showToast("分享失败");
        } else {
            if (event.showToast) ErrorHandler.showToast("分享成功");
            shareSuccessCallBack(true);
        }
    }

    public static final boolean adConfig(String json) {
        Timber.d("adConfig: " + json);
        return true;
    }

    private static final void shareSuccessCallBack(boolean isSuccess) {
        runJS("window.AppNative.shareSuccessCallBack(" + isSuccess + ")");
    }

    private static String quoteJs(String value) {
        // Gson writes the string as a double-quoted JSON literal with escapes, which is also a
        // valid JavaScript string. For example, a"b becomes "a\"b", and null becomes "null".
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Script calls must run on the GL thread, where the Cocos bridge evaluates them. Errors from
     * posting or from evaluation are printed and swallowed, so a bad script never reaches the
     * caller.
     */
    private static final void runJS(final String js) {
        try {
            if (AppActivity.instance == null) return;
            AppActivity.instance.runOnGLThread(() -> {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runOnUiThread runs the task inline when already on the UI thread and queues it otherwise.
     * This catch sees the task's own exceptions only in the inline case, which is why several
     * callers catch inside their lambdas.
     */
    private static final void runAndroid(final Runnable runnable) {
        try {
            if (AppActivity.instance == null) return;
            AppActivity.instance.runOnUiThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
