/*
 * Robolectric test that runs the app against a GameServer whose ad config sets ad_close to 2. It
 * checks that no ad views appear and that the video reward is reported at once. The config is the
 * bundled ad_config.json with one exact text replacement, so the change applies only while that
 * file contains "ad_close": 0 with that spacing. @After stops the server.
 */
package com.soldalin.game;

import static com.soldalin.game.AdJobsTest.has;
import static com.soldalin.game.GameTestSupport.idle;
import static com.soldalin.game.GameTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.soldalin.xiangsu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/** The server's ad config with ad_close non-zero: no ads at all, rewards at once. */
@RunWith(RobolectricTestRunner.class)
public class AdClosedTest {
    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void adsClosedByServerShowNoAdAndRewardAtOnce() throws Exception {
        server = GameTestSupport.server();
        String config = new String(GameServer.class.getResourceAsStream("ad_config.json").readAllBytes(), StandardCharsets.UTF_8);
        server.setAdConfig(config.replace("\"ad_close\": 0", "\"ad_close\": 2"));
        AdJobsTest.startWithServerConfig();
        // The flag is reset to false so the assertion below shows that the launch set it to true.
        AppNative.permissionAllowed = false;
        AppActivity activity = GameTestSupport.launch(true).get();
        // The splash container must stay empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.flSplash)).getChildCount());
        assertTrue(AppNative.permissionAllowed);

        AppNative.showBannerAD("{\"show\":true,\"sceneName\":\"home\"}");
        AppNative.showScreenAD("level");
        AppNative.showNativeAds("{\"title\":\"Unlock\",\"content\":\"200 coins\",\"rightButton\":{\"text\":\"Yes\"}}");
        idle(4);
        // The banner container must be empty. The native container keeps one child, but its height
        // must be 0.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rlBanner)).getChildCount());
        ViewGroup rlNative = activity.findViewById(R.id.rlNative);
        assertEquals(1, rlNative.getChildCount());
        assertEquals(0, rlNative.getChildAt(0).getLayoutParams().height);
        assertFalse(has("setAliLog"));

        AppNative.showVideoAD("{}");
        idle(0);
        // The last JavaScript sent must be videoAdCallback with both arguments true.
        assertEquals("window.AppNative.videoAdCallback(true, true);", js().get(js().size() - 1));
    }
}
