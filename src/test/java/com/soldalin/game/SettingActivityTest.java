/*
 * Tests the settings screen that the AppNative.setting bridge opens: entries that open other
 * screens, switching account, logout on a channel with ads closed, and deleting an account. Each
 * test signs a user in by putting a UserInfo built from the game server's accounts into
 * UserSession. It then opens settings from the intent the bridge started and drives the child
 * screens with the LoginTest helpers. Results that child screens would return are handed back with
 * receiveResult, and gameJs then reads the JavaScript line the game activity runs when it regains
 * focus.
 */
package com.soldalin.game;

import static com.soldalin.game.GameTestSupport.await;
import static com.soldalin.game.ui.login.LoginTest.click;
import static com.soldalin.game.ui.login.LoginTest.gameJs;
import static com.soldalin.game.ui.login.LoginTest.open;
import static com.soldalin.game.ui.login.LoginTest.started;
import static com.soldalin.game.ui.login.LoginTest.type;
import static com.soldalin.game.ui.login.LoginTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldalin.game.app.AdConstants;
import com.soldalin.game.app.App;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.ui.FeedbackActivity;
import com.soldalin.game.ui.VersionInfoActivity;
import com.soldalin.game.ui.login.LoginAccountActivity;
import com.soldalin.game.ui.login.LoginActivity;
import com.soldalin.game.ui.login.LoginOffActivity;
import com.soldalin.game.ui.web.WebActivity;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.game.util.SystemUtil;
import com.soldalin.xiangsu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private GameServer server;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        server = GameTestSupport.server();
        server.addAccount("player01", "secret01");
        server.addAccount("player02", "secret02");
        game = GameTestSupport.launch(true);
        // The debug channel and ads-not-closed are set before every test;
        // huaweiLogoutWithAdsClosed is the only test that changes either.
        App.CHANNEL = "xldebug";
        PreferenceUtil.getInstance().putBoolean(AdConstants.adCloseKey, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Copies the server's token and uuid for the account, so later requests authenticate as it; a
     * visitor value of 1 is the case in which the account and change rows are expected to be gone.
     */
    private void signIn(String account, int visitor) {
        UserInfo user = new UserInfo();
        user.account = account;
        user.token = server.user(account).token;
        user.uuid = server.user(account).uuid;
        user.visitor = visitor;
        UserSession.getInstance().setUserInfo(user);
    }

    /**
     * The bridge call matters only because it starts SettingActivity; open then takes that intent
     * from the started-activity queue and fails if it is missing.
     */
    private SettingActivity openSettings() {
        AppNative.setting("");
        return open(SettingActivity.class);
    }

    @Test
    public void entriesOpenTheirScreens() {
        signIn("player01", 0);
        SettingActivity settings = openSettings();
        TextView version = settings.findViewById(R.id.tvVersion);
        // The version row shows the app name, " v", then the version name: an app name X with
        // version 1.2 gives "X v1.2".
        assertEquals(settings.getString(R.string.app_name) + " v" + SystemUtil.getVersionName(), version.getText().toString());
        click(settings, R.id.tvVersion);
        click(settings, R.id.tvVersion);
        // Two taps open nothing and the third opens VersionInfoActivity, so the tap count is kept
        // across clicks and the threshold is three.
        assertNull(started(VersionInfoActivity.class));
        click(settings, R.id.tvVersion);
        assertNotNull(started(VersionInfoActivity.class));
        click(settings, R.id.tvPrivacy);
        assertTrue(url(started(WebActivity.class)).endsWith("privacyPolicy.html"));
        click(settings, R.id.tvAgreement);
        assertTrue(url(started(WebActivity.class)).endsWith("termsOfService.html"));
        click(settings, R.id.tvAboutUs);
        assertTrue(url(started(WebActivity.class)).endsWith("aboutUs.html"));
        click(settings, R.id.tvFeedback);
        assertNotNull(started(FeedbackActivity.class));
        // For a non-visitor on the debug channel the logout row is hidden;
        // huaweiLogoutWithAdsClosed covers the case where it is shown.
        assertEquals(View.GONE, settings.findViewById(R.id.tvLogout).getVisibility());

        signIn("player02", 1);
        // A second SettingActivity built from the new session shows that the rows are chosen from
        // the session current when the screen opens.
        settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.tvAccount).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tvChange).getVisibility());
    }

    @Test
    public void changeAccountSwitchesUserAndClosesSettings() throws Exception {
        signIn("player01", 0);
        SettingActivity settings = openSettings();
        click(settings, R.id.tvChange);
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cbAgreement)).setChecked(true);
        click(login, R.id.tvAccount);
        LoginAccountActivity form = open(LoginAccountActivity.class);
        type(form, R.id.etAccount, "player02");
        type(form, R.id.etPassword, "secret02");
        click(form, R.id.tvLogin);
        // Login completes asynchronously, so await polls until the form finishes instead of
        // checking at once.
        await(form::isFinishing);
        assertEquals("player02", server.last("/api/user/login").params.get("account"));
        // Robolectric does not deliver results between separately built activities, so each
        // RESULT_OK is handed back by hand in the order the stack would unwind: form to login,
        // then login to settings.
        shadowOf(login).receiveResult(new Intent(login, LoginAccountActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        shadowOf(settings).receiveResult(new Intent(settings, LoginActivity.class), Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        String js = gameJs(game);
        assertTrue(js, js.startsWith("window.AppNative.changeUserNativeCallback('"));
        // The callback carries player02's token, which shows the session actually switched.
        assertTrue(js, js.contains(server.user("player02").token));
    }

    @Test
    public void huaweiLogoutWithAdsClosed() throws Exception {
        // Both settings are made before openSettings so the screen sees them when it is created.
        App.CHANNEL = "huawei";
        PreferenceUtil.getInstance().putBoolean(AdConstants.adCloseKey, true);
        signIn("player01", 0);
        SettingActivity settings = openSettings();
        // On this channel with ads closed the change row is hidden and logout is shown.
        assertEquals(View.GONE, settings.findViewById(R.id.tvChange).getVisibility());
        click(settings, R.id.tvLogout);
        // Logout finishes settings synchronously and leaves logout() queued for the game.
        assertTrue(settings.isFinishing());
        assertEquals("window.AppNative.logout();", gameJs(game));
    }

    @Test
    public void deleteAccountAfterConfirm() throws Exception {
        signIn("player02", 0);
        String token = server.user("player02").token;
        SettingActivity settings = openSettings();
        click(settings, R.id.tvAccount);
        LoginOffActivity off = open(LoginOffActivity.class);
        click(off, R.id.tvLoginOff);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses: the dialog closes, the screen stays and no logoff
        // request is sent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(off.isFinishing());
        assertTrue(server.requests("/api/user/logoff").isEmpty());

        click(off, R.id.tvLoginOff);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(off::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());
        // The logoff request authenticates with the token header captured before it, and the
        // server removes only player02.
        assertEquals(token, server.last("/api/user/logoff").headers.get("token"));
        assertNull(server.user("player02"));
        assertNotNull(server.user("player01"));
        // As in the change-account test, the result is delivered by hand so that settings finishes
        // and queues loginOff().
        shadowOf(settings).receiveResult(new Intent(settings, LoginOffActivity.class), Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals("window.AppNative.loginOff();", gameJs(game));
    }
}
