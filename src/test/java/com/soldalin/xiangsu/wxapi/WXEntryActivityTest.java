/*
 * Tests the share and follow flows of WXEntryActivity under Robolectric. A share starts in the
 * game through AppNative.share or AppJS.share. The test rebuilds WXEntryActivity from the intent
 * the game started and taps a row of the share dialog by its label. It then reads the intent sent
 * to WeChat, Weibo or QQ and feeds an answer back through newIntent or receiveResult. The test
 * instance subscribes to EventBus for ShareSuccessEvent, so the event count shows whether a share
 * was reported; setUp registers it and tearDown must unregister it. Following a public account is
 * checked through a fake WeChat content provider.
 */
package com.soldalin.xiangsu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.game.AppActivity;
import com.soldalin.game.AppNative;
import com.soldalin.game.GameTestSupport;
import com.soldalin.game.app.App;
import com.soldalin.game.model.PayAttentionPublicAddress;
import com.soldalin.game.model.event.ShareSuccessEvent;
import com.soldalin.game.ui.web.AppJS;
import com.soldalin.game.util.StorageUtil;
import com.soldalin.game.util.FileUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private static final String PAGE = "https://page.test/share.html";
    /**
     * Collects every ShareSuccessEvent posted while this instance is registered. A new list per
     * test instance means counts add up within a test, as in weiboShareAnswers.
     */
    private final List<ShareSuccessEvent> events = new ArrayList<>();
    private AppActivity game;
    private GameServer server;

    /**
     * Must stay public and annotated, because EventBus finds subscriber methods by reflection when
     * register is called.
     */
    @Subscribe
    public void onShare(ShareSuccessEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // WeChat is installed before the game launches, and the test subscribes last, so only
        // events from the test's own actions are counted.
        GameTestSupport.installWeChat();
        game = GameTestSupport.launch(false).get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton, so without unregistering it would keep
        // this instance and deliver later tests' events to it. The server is stopped only when a
        // test started one.
        EventBus.getDefault().unregister(this);
        if (server != null) server.stop();
    }

    /**
     * Builds the share request: title T, description D, PAGE as the link, the given icon and a
     * scaleSize of 0.5. An empty icon string is used by tests that do not care about the
     * thumbnail.
     */
    private static String json(String icon) {
        return "{\"title\":\"T\",\"des\":\"D\",\"url\":\"" + PAGE + "\",\"icon\":\"" + icon + "\",\"scaleSize\":0.5}";
    }

    /**
     * The share must leave the game as a started intent for WXEntryActivity; setup() then runs
     * that activity until its share dialog shows.
     */
    private ActivityController<WXEntryActivity> shareFromGame(String icon) {
        AppNative.share(json(icon));
        GameTestSupport.idle(0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    /**
     * Clicks the dialog row whose text equals item. A missing label makes findText return null and
     * performClick throw, which fails the test.
     */
    private static void tap(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findText(dialog.getWindow().getDecorView(), item).performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next one.
     * The request is rebuilt from the extras with the SDK's own fromBundle, so the fields are
     * checked as WeChat would read them.
     */
    private static SendMessageToWX.Req sentToWeChat(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /**
     * The answer is delivered with newIntent, which reaches the running activity's onNewIntent
     * instead of creating a new one.
     */
    private static void answer(ActivityController<WXEntryActivity> activity, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        activity.newIntent(GameTestSupport.weChatAnswer(resp));
    }

    private static File png() throws Exception {
        return png(40, 20);
    }

    /**
     * Writes a width by height PNG of seeded random opaque pixels to a temp file deleted on exit.
     * Seed 1 gives the same bytes on every run.
     */
    private static File png(int width, int height) throws Exception {
        File file = File.createTempFile("icon", ".png");
        file.deleteOnExit();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // Noise, as a photo: its JPEG thumbnail does not shrink much.
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void gameShareSendsWebPageToWeChatAndReportsOnFocus() throws Exception {
        // 800 by 800 pixels is 2,560,000 bytes raw, far above the 64 KiB thumbnail bound checked
        // below, so the activity must shrink the image to pass.
        File icon = png(800, 800);
        ActivityController<WXEntryActivity> page = shareFromGame(icon.getAbsolutePath());
        // This row must choose the timeline scene checked below.
        tap("微信朋友圈");
        GameTestSupport.idle(1);
        SendMessageToWX.Req req = sentToWeChat(page.get());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("D", req.message.description);
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 64 * 1024);
        // Exactly one image whose name starts with share_ must be left in the image cache dir
        // after the share.
        File[] cached = StorageUtil.getAppDir(FileUtil.DirEnum.IMAGE_CACHE, "").listFiles((d, n) -> n.startsWith("share_"));
        assertEquals(1, cached.length);

        // Moving the recorded share time 5000 ms back makes the return count as late enough for
        // success. The HTTP-icon test skips this and expects the failure callback for the same
        // ERR_OK answer.
        AppNative.lastShareTimeMillis -= 5000;
        answer(page, BaseResp.ErrCode.ERR_OK);
        assertTrue(page.get().isFinishing());
        // ERR_OK both finishes the page and posts exactly one ShareSuccessEvent.
        assertEquals(1, events.size());
        // The recorded scripts are cleared so the check below sees only what regaining focus sends
        // to the game.
        GameTestSupport.js().clear();
        game.onWindowFocusChanged(true);
        GameTestSupport.idle(0);
        assertTrue(GameTestSupport.js().contains("window.AppNative.shareSuccessCallBack(true)"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageShareWithHttpIconReturningWithinThreeSecondsFails() throws Exception {
        // The icon is served over HTTP from a local server, and the share is made through the
        // JavaScript bridge instead of AppNative.
        server = GameTestSupport.server();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new java.io.FileInputStream(png()).transferTo(bytes);
        new AppJS(game, null).share(json(server.serveFile("/icon.png", bytes.toByteArray())));
        ActivityController<WXEntryActivity> page = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        tap("微信好友");
        // The HTTP icon has to be fetched first, so the WeChat intent can start later.
        // peekNextStartedActivity waits for it without consuming it, leaving it for sentToWeChat.
        GameTestSupport.await(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        SendMessageToWX.Req req = sentToWeChat(page.get());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertNotNull(req.message.thumbData);

        answer(page, BaseResp.ErrCode.ERR_OK);
        game.onWindowFocusChanged(true);
        GameTestSupport.idle(0);
        // With no time shift the return comes too soon, so the game is told the share failed even
        // though WeChat answered ERR_OK.
        assertTrue(GameTestSupport.js().contains("window.AppNative.shareSuccessCallBack(false)"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCancelEndsPageWithoutEvent() {
        // A user cancel must finish the page with no event and no toast at all.
        ActivityController<WXEntryActivity> page = shareFromGame("");
        tap("微信好友");
        GameTestSupport.idle(1);
        sentToWeChat(page.get());
        answer(page, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(page.get().isFinishing());
        assertTrue(events.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void linkItemOpensUrlAndCancelClosesWithoutEvent() {
        WXEntryActivity activity = shareFromGame("").get();
        tap("打开链接");
        // The link row opens PAGE in another activity and finishes without sending anything to
        // WeChat.
        assertEquals(PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        activity = shareFromGame("").get();
        // Cancelling the dialog, as with the back key, must finish the page without starting
        // anything or posting an event.
        ShadowDialog.getLatestDialog().cancel();
        GameTestSupport.idle(0);
        assertTrue(activity.isFinishing());
        assertTrue(events.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Weibo answers through onActivityResult with its error code in the _weibo_resp_errcode extra.
     * The toast and event count are checked after each answer.
     */
    private void weibo(int code, String toast, int eventCount) {
        WXEntryActivity activity = shareFromGame("").get();
        tap("微博");
        Intent toWeibo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        // The extra carries code into the activity's result handling, which decides the toast and
        // whether to post an event.
        shadowOf(activity).receiveResult(toWeibo, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", code));
        assertTrue(activity.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(eventCount, events.size());
    }

    @Test
    public void weiboShareAnswers() {
        // Order matters: code 1 must run first, since its expected null means no toast has shown
        // at all, which would fail after a toast from another code. Counts add up, so 0 then 0
        // then 1 means only code 0 posts an event.
        weibo(1, null, 0);
        weibo(2, "分享失败", 0);
        weibo(0, "分享成功", 1);
    }

    @Test
    public void qqShareAnswers() {
        WXEntryActivity activity = shareFromGame("").get();
        tap("QQ");
        Intent toQq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        // The QQ intent must carry the shared link in the targetUrl extra.
        assertEquals(PAGE, toQq.getStringExtra("targetUrl"));
        // An OK result with an empty intent already counts as success: a toast and one event.
        shadowOf(activity).receiveResult(toQq, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
    }

    /**
     * Fake WeChat content provider that records the selection arguments of a query on /openWebview
     * and returns no cursor.
     */
    public static class WeChatProvider extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so the test can read what was
         * asked only through the class.
         */
        static String[] asked;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPath().equals("/openWebview")) asked = selectionArgs;
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(android.net.Uri uri) { return null; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void followPublicAccountOpensWeChatAndFinishes() {
        // The provider is registered under the authority that the open-webview query is sent to,
        // so that query lands in WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity for com.tencent.mm makes the package manager report a
        // launchable WeChat app.
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        PayAttentionPublicAddress address = new PayAttentionPublicAddress();
        address.id = "MzA5";
        Intent intent = new Intent(game, WXEntryActivity.class).putExtras(WXEntryActivity.build(address));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // asked is null unless the activity queried /openWebview; the first argument must be this
        // app ID string.
        assertEquals("YOUR_WEIXIN_APP_ID", WeChatProvider.asked[0]);
        // The account id must appear URL-encoded after __biz in the second argument, as %3D
        // encodes the equals sign.
        assertTrue(WeChatProvider.asked[1].contains("__biz%3DMzA5"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followPublicAccountWithoutWeChatToastsAndFinishes() {
        // Removing com.tencent.mm makes the follow flow show its not-installed toast and finish
        // without querying any provider.
        shadowOf(App.getInstance().getPackageManager()).deletePackage("com.tencent.mm");
        PayAttentionPublicAddress address = new PayAttentionPublicAddress();
        address.id = "MzA5";
        Intent intent = new Intent(game, WXEntryActivity.class).putExtras(WXEntryActivity.build(address));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
