/*
 * Calls the static AppNative bridge methods the way the game's script does. It checks the effect
 * of each call through JS lines, started intents, toasts, the clipboard and stored preferences.
 * Each test launches AppActivity first because the bridge acts through the live instance; once
 * that instance is destroyed, calls are dropped. Intents are read one at a time from the app's
 * started-activity queue, and callbacks meant for a return to the game run only on a window-focus
 * change after a resume.
 */
package com.soldalin.game;

import static com.soldalin.game.GameTestSupport.await;
import static com.soldalin.game.GameTestSupport.idle;
import static com.soldalin.game.GameTestSupport.installWeChat;
import static com.soldalin.game.GameTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.soldalin.game.app.AdConstants;
import com.soldalin.game.app.App;
import com.soldalin.game.model.WebData;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.ui.web.WebActivity;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.xiangsu.R;
import com.soldalin.xiangsu.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.manager.AdManager;
import gameserver.GameServer;

/** The bridge jobs, called as the game's script calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppNativeJobsTest {
    private final App app = App.getInstance();
    private ActivityController<AppActivity> game;

    /**
     * Permissions are granted before launch because the launch's permission step reads them; with
     * none granted, the step has to ask.
     */
    static ActivityController<AppActivity> launch(String... granted) {
        shadowOf(App.getInstance()).grantPermissions(granted);
        ActivityController<AppActivity> game = GameTestSupport.launch(true);
        idle(0);
        return game;
    }

    private AppActivity start() {
        game = launch();
        return game.get();
    }

    /**
     * Idles first so posted start requests run; getNextStartedActivity consumes the intent, so
     * each call returns the next one, or null if there is none.
     */
    private Intent started() {
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Pause, resume, then focus is the order that flushes queued callbacks; a focus change on its
     * own does not, as queuedCallbacksRunOnceOnFocusAfterResume shows.
     */
    private void focusGame() {
        game.pause().resume().windowFocusChanged(true);
        idle(0);
    }

    @Test
    public void loginHidesLaunchImageAndCallsBack() {
        AppActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLaunch).getVisibility());
        // login answers true at once, while hiding the launch image and the callback are posted to
        // the main thread.
        assertTrue(AppNative.login(""));
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.ivLaunch).getVisibility());
        assertTrue(js().contains("window.AppNative.loginCallback();"));
    }

    @Test
    public void deviceIdWithUserAgent() {
        start();
        js().clear();
        AppNative.getDeviceId("");
        idle(0);
        String line = js().get(0);
        // The id returned is the ANDROID_ID that launch wrote into the secure settings.
        assertTrue(line, line.startsWith("window.AppNative.getDeviceInfoCallback('5f3a9c0e7b2d4186','{"));
        assertTrue(line, line.contains("\"appMubanId\":\"\""));
        assertTrue(line, line.contains("\"deviceDetailInfo\":{") && line.contains("\"androidId\":\"5f3a9c0e7b2d4186\""));
    }

    @Test
    public void agreementOnFirstInstallRunsSetupOnce() {
        start();
        // Turned back on after launch so initThirdAfterAgree sees a first install; the AdManager
        // config changes on the first call and stays the same object on the second, so the setup
        // runs once.
        PreferenceUtil.getInstance().putBoolean("first_install", true);
        Object before = AdManager.getInstance().getConfig();
        AppNative.initThirdAfterAgree("");
        idle(0);
        assertFalse(App.isFirstInstall());
        Object after = AdManager.getInstance().getConfig();
        assertNotEquals(before, after);
        AppNative.initThirdAfterAgree("");
        idle(0);
        assertEquals(after, AdManager.getInstance().getConfig());
    }

    @Test
    public void skipUrlOpensViewIntent() {
        start();
        AppNative.skipUrl("https://game.example/event");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game.example/event", intent.getDataString());
    }

    @Test
    public void toastShowsTextOrMappedKey() {
        start();
        AppNative.toast("hello");
        idle(0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        AppNative.toast("NETWORK_ERR");
        idle(0);
        assertEquals(app.getString(R.string.cocos_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshUserInfoStoresUserAndAsksAdConfig() throws Exception {
        // Ad config comes from a second server named by xiangsu.ad.url; the property is set before
        // start so the fetch goes there and not to the main server.
        GameServer server = GameTestSupport.server(), ads = new GameServer().start();
        System.setProperty("xiangsu.ad.url", ads.url());
        try {
            ads.setAdConfig("{\"ad_close\":2,\"adg\":\"srv-b\"}");
            start();
            // Malformed JSON and an empty string both leave no user stored.
            AppNative.refreshUserInfo("{bad json");
            AppNative.refreshUserInfo("");
            idle(0);
            assertNull(UserSession.getInstance().getUserInfo());
            AppNative.refreshUserInfo("{\"token\":\"tk1\",\"uuid\":\"uu1\",\"cid\":\"7\",\"vip\":0}");
            idle(0);
            assertEquals("tk1", PreferenceUtil.getInstance().getObject("key-user", com.soldalin.game.model.UserInfo.class).token);
            // The served ad_close value ends up stored as adCloseKey true, which also shows the
            // config fetch finished.
            await(() -> PreferenceUtil.getInstance().getBoolean(AdConstants.adCloseKey, false));
            assertTrue(server.requests("/api/ad/config").isEmpty());
            GameServer.Request asked = ads.last("/api/ad/config");
            assertEquals("tk1", asked.params.get("token"));
            assertEquals("uu1", asked.params.get("uuid"));
            assertEquals("7", asked.params.get("cid"));
            // A refresh that changes only the token updates the session but makes no new config
            // request, so the count stays at 1.
            AppNative.refreshUserInfo("{\"token\":\"tk2\",\"uuid\":\"uu1\",\"cid\":\"7\"}");
            idle(0);
            assertEquals("tk2", UserSession.getInstance().getUserInfo().token);
            assertEquals(1, ads.requests("/api/ad/config").size());
        } finally {
            System.clearProperty("xiangsu.ad.url");
            ads.stop();
            server.stop();
        }
    }

    @Test
    public void publicAccountCopiedOnlyWithWeChat() {
        start();
        AppNative.payAttentionPublicAddress("gh_xiangsu");
        idle(0);
        // With no WeChat package installed, the call only shows the failure toast.
        assertEquals("打开微信失败", ShadowToast.getTextOfLatestToast());
        installWeChat();
        AppNative.payAttentionPublicAddress("gh_xiangsu");
        idle(0);
        assertEquals("gh_xiangsu", clip());
        assertEquals("已复制公众号到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinQQGroup() {
        start();
        AppNative.launchJoinQQGroup("");
        // An empty group key starts nothing.
        assertNull(started());
        AppNative.launchJoinQQGroup("Kq9");
        assertTrue(started().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") );
        // From here on, starting an intent that no installed activity handles fails, so the QQ
        // scheme intent fails and the not-installed toast appears.
        shadowOf(app).checkActivities(true);
        AppNative.launchJoinQQGroup("Kq9");
        idle(0);
        assertEquals("未安装QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        // With no active network, the no-network toast is shown instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppNative.launchJoinQQGroup("Kq9");
        idle(0);
        assertEquals(app.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchWebRewritesTermsAndCallsBackOnce() {
        start();
        // Any host asking for termsOfService.html is sent to the app's own protocol page in
        // WebActivity.
        AppNative.launchWeb("http://any.host/x/termsOfService.html");
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://game.example/protocol/termsOfService.html", ((WebData) intent.getSerializableExtra("webData")).getUrl());
        // Two focus cycles after returning still give one callback.
        focusGame();
        focusGame();
        assertEquals(1, js().stream().filter("window.AppNative.launchWebCallback(1);"::equals).count());
    }

    @Test
    public void miniProgramLaunchesThroughWeChatAndCallsBack() throws Exception {
        installWeChat();
        List<String> asked = new ArrayList<>();
        // Registers a provider under the WeChat SDK's authority so each query it makes is recorded
        // as the method name plus its arguments.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { asked.add(uri.getLastPathSegment() + Arrays.toString(selectionArgs)); return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        start();
        AppNative.launchWxMini("{\"programId\":\"gh_mini\",\"path\":\"pages/shop\",\"miniprogramType\":0}");
        // The intent the bridge started is fed to WXEntryActivity, whose setup makes the SDK call
        // seen by the provider.
        Robolectric.buildActivity(WXEntryActivity.class, started()).setup();
        await(() -> !asked.isEmpty());
        assertEquals("launchWXMiniprogram[YOUR_WEIXIN_APP_ID, gh_mini, pages/shop, 0, ]", asked.get(0));
        focusGame();
        focusGame();
        assertEquals(1, js().stream().filter("window.AppNative.launchWxMiniCallback(1);"::equals).count());

        // printTShirt goes through the same route, with the other mini program id and the given
        // path.
        AppNative.printTShirt("pages/tshirt");
        Robolectric.buildActivity(WXEntryActivity.class, started()).setup();
        await(() -> asked.size() > 1);
        assertTrue(asked.get(1), asked.get(1).contains("YOUR_MINI_PROGRAM_ID, pages/tshirt, 0"));
    }

    @Test
    public void saveFileCopiesToDcim() throws Exception {
        // Storage permission is granted at launch so saveFile can copy into DCIM.
        game = launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File src = new File(app.getCacheDir(), "shot.png");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        assertTrue(AppNative.saveFile(src.getPath()));
        String prefix = app.getString(R.string.file_save);
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
        // The toast text is the prefix followed by the copy's path, which is how the test finds
        // the file: a digits-only .jpg under DCIM/XiangSu holding the 3 source bytes.
        File copy = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        assertTrue(copy.getPath(), copy.getParent().endsWith("DCIM/XiangSu") && copy.getName().matches("\\d+\\.jpg"));
        assertEquals(3, copy.length());
    }

    @Test
    public void settingLaunchImageAndAdConfig() {
        AppActivity activity = start();
        // setting starts SettingActivity, and adConfig answers true for an empty object.
        AppNative.setting("");
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
        AppNative.setLaunchImgGone("");
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.ivLaunch).getVisibility());
        assertTrue(AppNative.adConfig("{}"));
    }

    @Test
    public void copyShearPlate() {
        start();
        AppNative.copyShearPlate("{\"content\":\"code-42\",\"tip\":\"copied\"}");
        idle(0);
        assertEquals("code-42", clip());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        // Text that is not JSON leaves the clipboard as it was.
        AppNative.copyShearPlate("not json");
        idle(0);
        assertEquals("code-42", clip());
    }

    @Test
    public void bridgeCallsAfterGameClosedAreDropped() {
        start();
        // Destroying the activity clears AppActivity.instance; after that, bridge calls neither
        // send JS nor start activities.
        game.pause().stop().destroy();
        assertNull(AppActivity.instance);
        js().clear();
        AppNative.login("");
        AppNative.setting("");
        idle(0);
        assertTrue(js().isEmpty());
        assertNull(started());
    }

    @Test
    public void queuedCallbacksRunOnceOnFocusAfterResume() {
        start();
        // A first cycle flushes anything queued during launch, so the counter only sees the
        // listener added below.
        focusGame();
        int[] runs = new int[1];
        ListenerHub.getInstance().addListener(() -> runs[0]++);
        // A focus change without a resume before it leaves the listener waiting.
        game.get().onWindowFocusChanged(true);
        assertEquals(0, runs[0]);
        focusGame();
        focusGame();
        // Two more cycles run it only once, because it is removed from the hub after it runs.
        assertEquals(1, runs[0]);
        assertTrue(ListenerHub.getInstance().getListeners().isEmpty());
    }

}
