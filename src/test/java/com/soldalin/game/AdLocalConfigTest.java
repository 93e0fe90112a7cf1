/*
 * Runs the ad jobs with no served config, because no GameServer is started and the launch cannot
 * fetch one. Only the locally built settings apply, or a config file saved by an earlier launch,
 * which a later launch reads back.
 */
package com.soldalin.game;

import static com.soldalin.game.AdJobsTest.has;
import static com.soldalin.game.GameTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norrovex.starryadbase.superModel.AdSuperInfo;
import com.soldalin.game.app.AdConstants;
import com.soldalin.game.util.FileUtil;
import com.soldalin.game.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileWriter;
import java.io.Writer;

/** No server ad config yet: the local settings of AdInitializer, or the one saved at an earlier launch. */
@RunWith(RobolectricTestRunner.class)
public class AdLocalConfigTest {
    @Before
    public void launch() {
        GameTestSupport.launch(true);
    }

    @Test
    public void interactionAdWithoutServerConfigEndsInNoAdIdFailure() {
        // The local settings give interaction ads no id, so the failure (code -1000) is only
        // logged under tag ADAD and nothing reaches the game.
        AppNative.showScreenAD("level");
        idle(1);
        assertTrue(ShadowLog.getLogsForTag("ADAD").stream().anyMatch(l -> l.msg.equals("插屏广告显示失败 code: -1000, msg: 无广告ID")));
        assertFalse(has("interaction"));
    }

    @Test
    public void rewardVideoUsesLocalIdAndDefaultLogGroup() {
        AppNative.showVideoAD("{}");
        idle(0);
        // The reward video uses the local csj id, and its log group is app-default, since no
        // served adg exists.
        assertTrue(has("window.AppNative.setAliLog(\"showadsuc\",\"adg-app-default pid-csj adtype-rv adid-945234421 slotid-default\",false);"));
    }

    @Test
    public void nextLaunchShowsSplashThroughSavedServerConfig() throws Exception {
        AdSuperInfo saved = new Gson().fromJson("{\"adg\":\"saved\",\"splash\":[{\"type\":\"csj\",\"ad_id\":\"887000009\"}]}", AdSuperInfo.class);
        // adCloseKey false keeps ads enabled, and the file at getDefaultConfigFile is what the
        // next launch loads as its config.
        PreferenceUtil.getInstance().putBoolean(AdConstants.adCloseKey, false);
        try (Writer writer = new FileWriter(FileUtil.getDefaultConfigFile())) {
            new Gson().toJson(saved, writer);
        }
        // This is a second launch after the one in @Before, so it reads the file just written.
        GameTestSupport.launch(true);
        idle(3);
        assertTrue(has("\"adg-saved pid-csj adtype-splash adid-887000009 slotid-appLaunch\""));
    }
}
