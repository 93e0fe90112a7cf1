/*
 * Drives each ad job the way the game's script does and checks the results. A local GameServer
 * serves the ad config, which reaches AdConfig2 through refreshUserInfo. Results are read from the
 * splash, banner and dialog views and from the JS lines sent back to the game. Each test starts
 * from a launch with the static no-fill sets cleared, then adds ids to TTAdSdk.NO_FILL or
 * AdError.NO_FILL so that one platform fails and the next config entry is tried. Most assertions
 * match setAliLog text, whose adg, pid, adtype, adid and slotid parts name the group, platform,
 * format, id and slot of each attempt.
 */
package com.soldalin.game;

import static com.soldalin.game.GameTestSupport.idle;
import static com.soldalin.game.GameTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.norrovex.starryadbase.superModel.AdSuperInfo;
import com.qq.e.comm.util.AdError;
import com.soldalin.xiangsu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.manager.AdConfig2;
import gameserver.GameServer;

/** The ad jobs as the game calls them, with the server's ad config (gameserver/ad_config.json). */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Started fresh for every test so the app's API and log URLs point at it; stop() shuts it
     * down.
     */
    private GameServer server;
    private AppActivity activity;

    /**
     * The server has to be up before the launch, because the launch's refreshUserInfo fetches the
     * ad config from it.
     */
    @Before
    public void serverConfig() throws Exception {
        server = GameTestSupport.server();
        activity = startWithServerConfig();
    }

    /** A launch, then the game's refreshUserInfo fetches the server's ad config (as AppNative.adSuperConfig). */
    static AppActivity startWithServerConfig() throws Exception {
        // These sets and the skip flag are static, so they are reset first; ids blocked by an
        // earlier test would otherwise make this test's ads fail.
        TTAdSdk.NO_FILL.clear();
        AdError.NO_FILL.clear();
        TTRewardVideoAd.skip = false;
        AppActivity activity = GameTestSupport.launch(true).get();
        // vip 0 means ads are shown; tests later call refreshUser(1) to check that banner and
        // interaction ads are left out for a VIP user.
        refreshUser(0);
        // The config is fetched off the main thread, so this polls for up to 5 s until AdConfig2
        // holds it; no ad job may run before that.
        GameTestSupport.await(() -> AdConfig2.getInstance().getAdSuperInfo() != null);
        // Drops the launch's lines so each test only sees the JS produced by its own calls.
        js().clear();
        return activity;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only vip varies in the user JSON; idle(0) runs the main-thread work the bridge posts before
     * the caller looks at the results.
     */
    static void refreshUser(int vip) {
        AppNative.refreshUserInfo("{\"token\":\"t\",\"uuid\":\"u\",\"cid\":\"0\",\"vip\":" + vip + "}");
        idle(0);
    }

    /**
     * Substring match over every line so far: it is true if any line contains part, and it checks
     * neither order nor count.
     */
    static boolean has(String part) {
        for (String line : js()) if (line.contains(part)) return true;
        return false;
    }

    /**
     * Reads the last child, which is where the rendered ad view lands; an empty group makes
     * getChildAt(-1) return null, so the result is null, as it is for a non-text child.
     */
    static String text(ViewGroup group) {
        View child = group.getChildAt(group.getChildCount() - 1);
        return child instanceof TextView ? ((TextView) child).getText().toString() : null;
    }

    @Test
    public void splashAtStartFallsBackFromGdtToCsjThenRunsPermissionStep() {
        // Cleared before launch so the test can show the permission step runs only after the
        // splash is gone, not while it is showing.
        AppNative.permissionAllowed = false;
        activity = GameTestSupport.launch(true).get();
        ViewGroup splash = activity.findViewById(R.id.flSplash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // In the served config the gdt splash is first; it fails with error 9999 and a permission
        // message, so the csj entry is the one on screen.
        assertEquals("CSJ splash", text(splash));
        assertTrue(js().contains("window.AppNative.setAliLog(\"showadfail\",\"adg-srv-a pid-gdt adtype-splash"
                + " adid-8000000000000001 slotid-appLaunch error-9999,闪屏权限不足\",false);"));
        assertFalse(AppNative.permissionAllowed);

        // Three seconds of main-looper time end the splash: the view is hidden and emptied, csj
        // logs a success, and only then does the permission step set permissionAllowed.
        idle(3);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(0, splash.getChildCount());
        assertTrue(has("\"adg-srv-a pid-csj adtype-splash adid-887000001 slotid-appLaunch\""));
        assertTrue(AppNative.permissionAllowed);
    }

    @Test
    public void splashEntryWithoutPermissionInTheMiddleFallsThroughToTheLast() {
        // With the first csj id blocked, the chain runs csj 887000007 (no fill), then gdt
        // (permission failure), then csj 887000001 (shown), so a failing entry in the middle does
        // not end the chain.
        TTAdSdk.NO_FILL.add("887000007");
        AdSuperInfo served = AdConfig2.getInstance().getAdSuperInfo();
        // The config singleton outlives the test, so the served value is kept here and restored in
        // finally.
        AdConfig2.getInstance().setAdSuperInfo(new Gson().fromJson("{\"adg\":\"srv-c\",\"splash\":[{\"type\":\"csj\",\"ad_id\":\"887000007\"},"
                + "{\"type\":\"gdt\",\"ad_id\":\"8000000000000001\"},{\"type\":\"csj\",\"ad_id\":\"887000001\"}]}", AdSuperInfo.class));
        try {
            activity = GameTestSupport.launch(true).get();
            idle(0);
            assertTrue(has("\"adg-srv-c pid-gdt adtype-splash adid-8000000000000001 slotid-appLaunch error-9999,闪屏权限不足\""));
            assertEquals("CSJ splash", text(activity.findViewById(R.id.flSplash)));
        } finally {
            AdConfig2.getInstance().setAdSuperInfo(served);
        }
    }

    @Test
    public void splashFailingOnBothPlatformsHidesAndRunsPermissionStep() {
        // With the only csj splash id blocked and gdt failing on permission, no entry is left; the
        // splash is still hidden and the permission step still runs.
        TTAdSdk.NO_FILL.add("887000001");
        AppNative.permissionAllowed = false;
        activity = GameTestSupport.launch(true).get();
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.flSplash).getVisibility());
        assertTrue(has("\"adg-srv-a pid-csj adtype-splash adid-887000001 slotid-appLaunch error-20001,"));
        assertTrue(AppNative.permissionAllowed);
    }

    @Test
    public void bannerFallsBackFromCsjToGdtAndHidesOnRequestAndForVip() {
        // Blocks the csj native id, so the banner is filled by the gdt ad that follows it in the
        // config.
        TTAdSdk.NO_FILL.add("945000003");
        ViewGroup banner = activity.findViewById(R.id.rlBanner);
        AppNative.showBannerAD("{\"show\":true,\"sceneName\":\"home\"}");
        idle(0);
        assertEquals("GDT ad 8000000000000003", text(banner));
        assertTrue(has("window.AppNative.bannerAdCallback(120);"));
        assertTrue(has("\"adg-srv-a pid-csj adtype-native adid-945000003 slotid-home error-20001,"));

        // show false removes the ad view instead of just hiding it, so the child count drops to 0.
        AppNative.showBannerAD("{\"show\":false}");
        idle(0);
        assertEquals(0, banner.getChildCount());

        AppNative.showBannerAD("{\"show\":true,\"sceneName\":\"home\"}");
        idle(0);
        assertEquals(1, banner.getChildCount());
        // Once the user is VIP, the same show request leaves the banner with no children.
        refreshUser(1);
        AppNative.showBannerAD("{\"show\":true,\"sceneName\":\"home\"}");
        idle(1);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void rewardVideoThroughCsjRewardsOnFocusAfterClose() {
        // The reward video uses slot default; csj fills it, and the load-success callback arrives
        // before any reward callback.
        AppNative.showVideoAD("{}");
        idle(0);
        assertTrue(has("window.AppNative.videoAdLoadSuccessCallback(true, '');"));
        assertTrue(has("\"adg-srv-a pid-csj adtype-rv adid-945000002 slotid-default\""));
        // Three seconds after the ad has played, the game still has no result; videoAdCallback is
        // only sent when the window regains focus.
        idle(3);
        assertFalse(has("videoAdCallback("));
        activity.onWindowFocusChanged(true);
        idle(0);
        assertTrue(has("window.AppNative.videoAdCallback(true, true);"));

        // With skip set, the ad closes without a reward; the new launch also clears the JS lines.
        TTRewardVideoAd.skip = true;
        activity = GameTestSupport.launch(true).get();
        AppNative.showVideoAD("{}");
        idle(3);
        activity.onWindowFocusChanged(true);
        idle(0);
        // The focus after a skipped ad reports exactly once, with reward false.
        assertEquals(1, js().stream().filter(line -> line.startsWith("window.AppNative.videoAdCallback(")).count());
        assertTrue(has("window.AppNative.videoAdCallback(true, false);"));
    }

    @Test
    public void rewardVideoFallsBackToGdtThenFailureTriesEachPlatformOnceAndTellsTheGame() {
        // The csj reward id is blocked, so gdt serves the video and the reward still arrives on
        // focus.
        TTAdSdk.NO_FILL.add("945000002");
        AppNative.showVideoAD("{}");
        idle(3);
        activity.onWindowFocusChanged(true);
        idle(0);
        assertTrue(has("\"adg-srv-a pid-gdt adtype-rv adid-8000000000000002 slotid-default\""));
        assertTrue(has("window.AppNative.videoAdCallback(true, true);"));

        // Both reward ids now fail. Across two requests, each platform fails exactly twice and the
        // game gets two failure callbacks, so every request tries csj once, then gdt once, then
        // gives up.
        AdError.NO_FILL.add("8000000000000002");
        js().clear();
        for (int i = 0; i < 2; i++) {
            AppNative.showVideoAD("{}");
            idle(0);
        }
        int csj = 0, gdt = 0, fails = 0;
        for (String line : js()) {
            if (line.contains("pid-csj adtype-rv adid-945000002 slotid-default error-20001,")) csj++;
            if (line.contains("pid-gdt adtype-rv adid-8000000000000002 slotid-default error-")) gdt++;
            if (line.startsWith("window.AppNative.videoAdCallback(false, false,")) fails++;
        }
        assertEquals(2, csj);
        assertEquals(2, gdt);
        assertEquals(2, fails);
        assertFalse(has("videoAdCallback(true"));
    }

    @Test
    public void interactionAdFollowsServerConfigFromCsjToGdtNotForVip() {
        // The interaction ad follows the config order: csj reports no ad for its id, and gdt
        // reports null; these logs are plain strings, not setAliLog text.
        TTAdSdk.NO_FILL.add("945000005");
        AppNative.showScreenAD("level");
        idle(4);
        assertTrue(has("\"csj interaction no ad: 945000005\""));
        assertTrue(has("\"gdt interaction null\""));
        js().clear();
        refreshUser(1);
        AppNative.showScreenAD("level");
        idle(4);
        // For a VIP user, showScreenAD sends nothing at all to the game.
        assertTrue(js().isEmpty());
    }

    @Test
    public void nativeDialogAdShowsPreloadedAdAndReportsButtonsAndClose() {
        // Launching preloads the dialog ad on gdt under slot preload; that same ad is shown later.
        activity = GameTestSupport.launch(true).get();
        assertTrue(has("\"showadsuc\",\"adg-srv-a pid-gdt adtype-dialog adid-8000000000000004 slotid-preload\""));
        js().clear();
        ViewGroup dialog = activity.findViewById(R.id.rlDialogAd);
        // No type, so this is the two-button layout; the content holds HTML, and the right button
        // keeps the dialog open on click (clickClose false) and asks for icon 1.
        AppNative.showNativeAds("{\"title\":\"Unlock\",\"content\":\"<b>200</b> coins\",\"headerText\":\"+50\",\"slot\":\"unlock\","
                + "\"leftButton\":{\"text\":\"No\",\"extraData\":\"left\"},"
                + "\"rightButton\":{\"text\":\"Yes\",\"extraData\":\"right\",\"clickClose\":false,\"iconType\":1}}");
        idle(0);
        // Without a type there is no rotation image, the content's tags are stripped ("<b>200</b>
        // coins" reads "200 coins"), and iconType 1 shows the video icon on the right button.
        assertNull(dialog.findViewById(R.id.ivRotation));
        assertEquals("Unlock", ((TextView) dialog.findViewById(R.id.tvDialogAdTitle)).getText().toString());
        assertEquals("200 coins", ((TextView) dialog.findViewById(R.id.tvAdContent)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvDialogAdLeftBtnParent).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.videoIconRight).getVisibility());
        assertEquals("GDT ad 8000000000000004", text((ViewGroup) dialog.findViewById(R.id.rlNative)));
        // Showing the ad logs showuipre under the requested slot, while the next line still refers
        // to the preload slot.
        assertEquals("window.AppNative.setAliLog(\"showuipre\",\"adg-srv-a pid-gdt adtype-dialog adid-8000000000000004 slotid-unlock\",false);", js().get(0));
        assertTrue(js().get(1).contains("slotid-preload"));
        dialog.findViewById(R.id.tvDialogAdRightBtn).performClick();
        idle(0);
        assertTrue(has("window.AppNative.handleShowNativeAd(\"right\");"));
        // The click reports the button's extraData, and the dialog becomes invisible but keeps its
        // children.
        assertEquals(View.INVISIBLE, dialog.getVisibility());

        // type 1 with showClose adds the rotation image and hides the left button, and the only
        // button's text goes onto the right button; the preloaded ad is reused.
        AppNative.showNativeAds("{\"title\":\"Done\",\"content\":\"Well done\",\"type\":1,\"showClose\":true,\"leftButton\":{\"text\":\"OK\",\"extraData\":\"ok\"}}");
        idle(0);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertNotNull(dialog.findViewById(R.id.ivRotation));
        assertEquals(View.GONE, dialog.findViewById(R.id.tvDialogAdLeftBtnParent).getVisibility());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tvDialogAdRightBtn)).getText().toString());
        assertEquals("GDT ad 8000000000000004", text((ViewGroup) dialog.findViewById(R.id.rlNative)));
        // The close button reports an empty string and removes every child of the dialog.
        dialog.findViewById(R.id.btnDialogAdClose).performClick();
        idle(0);
        assertTrue(has("window.AppNative.handleShowNativeAd(\"\");"));
        assertEquals(0, ((ViewGroup) dialog).getChildCount());

        // The game's own close passes its argument straight through to handleShowNativeAd.
        AppNative.closeNativeAdsDialog("fromGame");
        idle(0);
        assertTrue(has("window.AppNative.handleShowNativeAd(\"fromGame\");"));
    }

    @Test
    public void backPressGoesToGameThenDefaultBackAfterFinishGame() {
        // Back is forwarded to the game instead of finishing the activity; the activity finishes
        // only once finishGame is called.
        activity.onBackPressed();
        idle(0);
        assertTrue(has("window.AppNative.onBackPress()"));
        assertFalse(activity.isFinishing());
        AppNative.finishGame("");
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
