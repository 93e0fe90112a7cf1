/*
 * Follows what happens after the splash: the permission request through BridgeActivity, the IMEI
 * info sent to the game with or without a tip toast, and then a one-time notification prompt.
 * Results are handed to BridgeActivity by hand, because Robolectric has no system permission
 * screen. The prompt is remembered in the notify_dialog preference, so once it is answered it is
 * not shown at later launches.
 */
package com.soldalin.game;

import static com.soldalin.game.GameTestSupport.await;
import static com.soldalin.game.AppNativeJobsTest.launch;
import static com.soldalin.game.GameTestSupport.idle;
import static com.soldalin.game.GameTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.soldalin.game.app.App;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.xiangsu.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission step after the splash, then the notification prompt. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    /**
     * The order matters: the request is expected to ask for PHONE, then STORAGE.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE, STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final App app = App.getInstance();

    /**
     * The first setIMEI line, or null until the background work has sent one.
     */
    private static String imei() {
        return js().stream().filter(s -> s.startsWith("window.AppNative.setIMEI('")).findFirst().orElse(null);
    }

    @Test
    public void grantedSendsImeiWithoutTip() throws Exception {
        // With both permissions granted no request is made: permissionAllowed is set and the IMEI
        // line carries the device's android id, with no toast.
        launch(PHONE, STORAGE);
        assertTrue(AppNative.permissionAllowed);
        await(() -> imei() != null);
        assertTrue(imei(), imei().startsWith("window.AppNative.setIMEI('{\"mac\":") && imei().contains("\"imei\":") && imei().contains("\"androidId\":\"5f3a9c0e7b2d4186\""));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedSendsImeiAndTip() throws Exception {
        // Unresolved starts are checked while launching; this is switched off below, just before
        // BridgeActivity is built.
        shadowOf(app).checkActivities(true);
        launch();
        AppNative.requestPermission("");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        // Robolectric's device has no system permission screen for BridgeActivity to start.
        shadowOf(app).checkActivities(false);
        String[] asked = ask.getStringArrayExtra("KEY_PERMISSIONS");
        assertEquals(PHONE + "," + STORAGE, String.join(",", asked));
        // Both permissions denied: the IMEI line is still sent, followed by the gdt permission tip
        // toast.
        Robolectric.buildActivity(BridgeActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        await(() -> imei() != null);
        await(() -> app.getString(R.string.permission_gdt_tip).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notifyPromptAfterPermissionAnswerOnceUntilSure() throws Exception {
        // Notifications are off, so the prompt is due, but only once the permission request has
        // been answered.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        launch();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent ask = shadowOf(app).getNextStartedActivity();
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        Robolectric.buildActivity(BridgeActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, ask.getStringArrayExtra("KEY_PERMISSIONS"), new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.dialog_notify), shadowOf(dialog).getMessage().toString());
        // After the reset, a second requestPermission while the prompt is open shows no new
        // dialog.
        ShadowAlertDialog.reset();
        AppNative.requestPermission("");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The positive button opens the app's notification settings and records the answer in
        // notify_dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(PreferenceUtil.getInstance().getString("notify_dialog").isEmpty());
        // A later launch with notifications still off shows no prompt, because notify_dialog is
        // already set.
        launch(PHONE, STORAGE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
