/*
 * Brings up the app as a real launch would: it optionally runs the after-consent setup on the
 * existing App and then builds AppActivity. It also starts a local GameServer, exposes the JS
 * lines sent to the engine, and runs the main looper, either for a set time or until a condition
 * holds. It installs a fake WeChat package and builds the intent WeChat sends back. Call server()
 * before launch so the app's URLs are already set.
 */
package com.soldalin.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.soldalin.game.app.App;
import com.soldalin.game.util.PreferenceUtil;

import com.soldalin.xiangsu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Starts the game as a launch does: App (already created by Robolectric), then AppActivity. */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    /** A launch after the user agreed (first_install false runs App's after-consent setup), or a first install. */
    public static ActivityController<AppActivity> launch(boolean agreed) {
        // evaluated is a static list shared by all launches, so clearing it here gives each launch
        // an empty JS record.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // Robolectric's device has no ANDROID_ID; a real one always does.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b2d4186");
        if (agreed) {
            // As Android's runtime does: an SDK thread's crash (Baidu's under Robolectric) is logged,
            // and Bugly, finding no earlier handler, would otherwise end the test JVM.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            // first_install must be false before initAfterUserAgree so the app treats this as a
            // launch after consent.
            PreferenceUtil.getInstance().putBoolean("first_install", false);
            App.initAfterUserAgree(App.getInstance(), true);
        }
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** The game server stand-in on loopback; the app's base URLs and the log endpoint point at it. */
    public static GameServer server() throws Exception {
        GameServer server = new GameServer().start();
        System.setProperty("xiangsu.api.url", server.url());
        System.setProperty("aliyun.log.endpoint", server.url());
        return server;
    }

    /** The JS lines the engine stand-in received so far. */
    public static List<String> js() {
        // Returns the bridge's own list, so a clear() through this result empties the record
        // itself.
        return Cocos2dxJavascriptJavaBridge.evaluated;
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task due in that
     * time; idle(0) runs only what is already due.
     */
    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits (up to 5 s) for work on background threads, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms sleep give the 5 s limit; the main looper runs each round so that
        // posted results can land.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, and a timeout fails with the latest toast, which often
        // shows why.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Registers the package name only, which is enough for checks that look for the package as
     * installed.
     */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(App.getInstance().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer to a request, as the WeChat app delivers it to WXEntryActivity. */
    public static Intent weChatAnswer(BaseResp resp) {
        // The response is written into the extras; the checksum is built from the same content,
        // SDK version and package passed as the other extras.
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        return new Intent(App.getInstance(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", com.tencent.mm.opensdk.constants.Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, com.tencent.mm.opensdk.constants.Build.SDK_INT, "com.tencent.mm"));
    }
}
