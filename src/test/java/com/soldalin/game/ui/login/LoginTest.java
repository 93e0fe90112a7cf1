/*
 * Tests the login flow that the game opens through AppNative.loginNative. It covers the agreement
 * checkbox and its links, WeChat login through WXEntryActivity, account login with its field
 * checks, the device uuid sent with login, missing network, and registration. Its public static
 * helpers are shared by the other screen tests: started and open take a wanted screen's intent
 * from Robolectric's started-activity queue, click and type drive views, and gameJs makes the game
 * activity regain focus and returns the last JavaScript line it ran. setUp gives each test two
 * accounts, a fixed ANDROID_ID, no session and a cleared device-id cache.
 */
package com.soldalin.game.ui.login;

import static com.soldalin.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soldalin.game.AppActivity;
import com.soldalin.game.AppNative;
import com.soldalin.game.GameTestSupport;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.model.WebData;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.util.DeviceUuidFactory;
import com.soldalin.game.ui.web.WebActivity;
import com.soldalin.xiangsu.R;
import com.soldalin.xiangsu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.UUID;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Fixed so that accountLogin can recompute the expected uuid from it.
     */
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private GameServer server;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        server = GameTestSupport.server();
        server.addAccount("player01", "secret01");
        server.addAccount("player02", "secret02");
        game = GameTestSupport.launch(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // With no session, every test starts signed out.
        UserSession.getInstance().setUserInfo(null);
        // As a fresh install: no device id computed yet in this process.
        for (String name : new String[]{"instance", "deviceUuid"}) {
            // Both static fields are reset by reflection, so the device id is derived again from
            // the ANDROID_ID set in this test; otherwise a value cached by an earlier test would
            // be reused.
            Field field = DeviceUuidFactory.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static Intent started(Class<?> screen) {
        // Idling first lets starts posted to the main thread reach the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Intents are popped and discarded until one targets the wanted screen, so intents for
        // other screens are lost and tests must ask in the order screens open; the result is null
        // when the queue runs out.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        Intent intent = started(screen);
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        // The intent is passed to the built activity so that its extras reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String url(Intent web) {
        // The WebActivity intent carries a serializable WebData under "webData"; the URL is read
        // from it.
        return ((WebData) web.getSerializableExtra("webData")).getUrl();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread; work on other threads still
        // needs await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The game regains focus and runs what the screens queued; returns the last JS line, decoded. */
    public static String gameJs(ActivityController<AppActivity> game) throws Exception {
        // Pausing, resuming and regaining focus is the sequence after which queued script runs;
        // the last line is URL-decoded so encoded callback arguments compare as plain text, and
        // with no line recorded get(-1) throws.
        game.pause().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return URLDecoder.decode(GameTestSupport.js().get(GameTestSupport.js().size() - 1), "UTF-8");
    }

    private LoginActivity openLogin(boolean tick) {
        // The argument is empty; only the LoginActivity this starts is used.
        AppNative.loginNative("");
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cbAgreement)).setChecked(tick);
        return login;
    }

    private void answerFromWeChat(BaseResp resp) {
        // Each response is delivered by building a fresh WXEntryActivity around it.
        Robolectric.buildActivity(WXEntryActivity.class, GameTestSupport.weChatAnswer(resp)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game shows the register's "remember your account and password" prompt. */
    private static boolean savePrompt() {
        // Compares the latest alert's message with dialog_save_account; a dismissed or missing
        // dialog counts as no prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && RuntimeEnvironment.getApplication().getString(R.string.dialog_save_account)
                .equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void loginScreenLinksPromptAndClose() {
        LoginActivity login = openLogin(false);
        CheckBox box = login.findViewById(R.id.cbAgreement);
        Spanned text = (Spanned) box.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds exactly two links, terms first and privacy second.
        assertEquals(2, links.length);
        links[0].onClick(box);
        assertTrue(url(started(WebActivity.class)).endsWith("termsOfService.html"));
        links[1].onClick(box);
        assertTrue(url(started(WebActivity.class)).endsWith("privacyPolicy.html"));

        click(login, R.id.tvAccount);
        // With the box unticked, account login shows a prompt and opens nothing; the prompt's
        // positive button ticks the box.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNull(started(LoginAccountActivity.class));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isChecked());

        click(login, R.id.ivClose);
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatLoginTellsTheGameAndCloses() throws Exception {
        // WeChat is installed here so the request path is taken; weChatMissingShowsToast leaves
        // this out to get the not-installed toast.
        GameTestSupport.installWeChat();
        LoginActivity login = openLogin(true);
        click(login, R.id.vLoginWx);
        WXEntryActivity request = open(WXEntryActivity.class);
        // A short real sleep gives background work time to post; with no toast and the screen
        // still open, nothing has failed while waiting for the answer.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(request.isFinishing());

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answerFromWeChat(denied);
        // Denied and cancelled answers each show their own toast and send no login request.
        assertEquals("未通过审核", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerFromWeChat(cancelled);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/user/login").isEmpty());
        assertFalse(login.isFinishing());

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wxcode-7";
        answerFromWeChat(ok);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        GameServer.Request asked = server.last("/api/user/login");
        // Type 4 is sent for WeChat login and the code is passed on unchanged; the server names
        // the resulting account "wx:" followed by the code.
        assertEquals("4", asked.params.get("type"));
        assertEquals("wxcode-7", asked.params.get("code"));
        String js = gameJs(game);
        assertTrue(js, js.startsWith("window.AppNative.loginNativeCallback(true,'"));
        assertTrue(js, js.contains(server.user("wx:wxcode-7").token));
    }

    @Test
    public void weChatMissingShowsToast() throws Exception {
        LoginActivity login = openLogin(true);
        click(login, R.id.vLoginWx);
        open(WXEntryActivity.class);
        await(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(server.requests("/api/user/login").isEmpty());
    }

    @Test
    public void accountLogin() throws Exception {
        LoginActivity login = openLogin(true);
        click(login, R.id.tvAccount);
        LoginAccountActivity form = open(LoginAccountActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        click(form, R.id.tvLogin);
        // The checks run in order and none reaches the server: an empty account, then "play" (4
        // characters) as too short, then a 3-character password.
        assertEquals(app.getString(R.string.tip_account), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etAccount, "play");
        click(form, R.id.tvLogin);
        assertEquals(app.getString(R.string.tip_account_lenth), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces pass the account check and are trimmed, since the server later
        // receives "player01".
        type(form, R.id.etAccount, " player01 ");
        type(form, R.id.etPassword, "123");
        click(form, R.id.tvLogin);
        assertEquals(app.getString(R.string.tip_password), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/user/login").isEmpty());

        type(form, R.id.etPassword, "secret02");
        click(form, R.id.tvLogin);
        // A wrong password does reach the server; the toast shows its error text and the form
        // stays open.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        type(form, R.id.etPassword, "secret01");
        click(form, R.id.tvLogin);
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        GameServer.Request asked = server.last("/api/user/login");
        // Type 3 is sent for account login.
        assertEquals("3", asked.params.get("type"));
        assertEquals("player01", asked.params.get("account"));
        String uuid = asked.params.get("uuid");
        // Expected uuid: the name-based UUID of the ANDROID_ID's UTF-8 bytes with its first hex
        // digit replaced by 1; the next line checks it is still in canonical UUID form.
        assertEquals("1" + UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString().substring(1), uuid);
        assertEquals(uuid, UUID.fromString(uuid).toString());

        shadowOf(login).receiveResult(new Intent(login, LoginAccountActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        String js = gameJs(game);
        assertTrue(js, js.startsWith("window.AppNative.loginNativeCallback(true,'"));
        assertTrue(js, js.contains(server.user("player01").token));
    }

    @Test
    public void withoutAndroidIdLoginSendsRandomDeviceId() throws Exception {
        // Without an ANDROID_ID the uuid starts with 3 instead, so only that prefix and the UUID
        // form are checked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        LoginActivity login = openLogin(true);
        click(login, R.id.tvAccount);
        LoginAccountActivity form = open(LoginAccountActivity.class);
        type(form, R.id.etAccount, "player01");
        type(form, R.id.etPassword, "secret01");
        click(form, R.id.tvLogin);
        await(form::isFinishing);
        String uuid = server.last("/api/user/login").params.get("uuid");
        assertTrue(uuid, uuid.startsWith("3"));
        assertEquals(uuid, UUID.fromString(uuid).toString());
    }

    @Test
    public void noNetworkShowsNetworkErrorAndAsksNobody() throws Exception {
        LoginActivity login = openLogin(true);
        click(login, R.id.tvAccount);
        LoginAccountActivity form = open(LoginAccountActivity.class);
        // The network is removed after the form opens, so the check happens at submit time.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(form, R.id.etAccount, "player02");
        type(form, R.id.etPassword, "secret02");
        click(form, R.id.tvLogin);
        String message = form.getString(R.string.error_no_network);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertTrue(server.requests("/api/user/login").isEmpty());
    }

    @Test
    public void registerEntryAndRegistration() throws Exception {
        UserInfo visitor = new UserInfo();
        visitor.token = "visitor-token";
        visitor.visitor = 1;
        // A session with visitor set to 1 and no account is what makes the Register entry visible.
        UserSession.getInstance().setUserInfo(visitor);
        LoginActivity login = openLogin(true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvRegister).getVisibility());
        click(login, R.id.tvRegister);
        RegisterActivity form = open(RegisterActivity.class);
        type(form, R.id.etAccount, "player01");
        type(form, R.id.etPassword, "secret03");
        // The confirmation differs by one character, so only the mismatch toast shows and no
        // register request is sent.
        type(form, R.id.etConfirmPwd, "secret3");
        click(form, R.id.tvRegister);
        assertEquals(form.getString(R.string.tip_two_password), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/user/register").isEmpty());
        type(form, R.id.etConfirmPwd, "secret03");
        click(form, R.id.tvRegister);
        await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The game regains focus here as well, to show that a failed registration leaves no save
        // prompt queued.
        game.pause().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(savePrompt());

        type(form, R.id.etAccount, "player03");
        click(form, R.id.tvRegister);
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertNotNull(server.user("player03"));
        // The register result goes to login, which then finishes with RESULT_OK itself.
        shadowOf(login).receiveResult(new Intent(form, RegisterActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String js = gameJs(game);
        assertTrue(js, js.contains(server.user("player03").token));
        // The save prompt shows only after a successful registration and the game regaining focus.
        assertTrue(savePrompt());

        // Once the visitor session has an account, the Register entry is hidden.
        visitor.account = "player03";
        UserSession.getInstance().setUserInfo(visitor);
        assertEquals(View.GONE, openLogin(true).findViewById(R.id.tvRegister).getVisibility());
    }
}
