/*
 * Tests that FeedbackActivity validates the message and sends it as a log record to the test game
 * server. A blank message only shows a hint toast and keeps the screen open. A real message shows
 * a success toast and finishes the screen, then later posts a body under a /logstores/ path. That
 * body carries the trimmed message and contact, the user's uuid and creation time, the channel,
 * the version and the screen name.
 */
package com.soldalin.game.ui;

import static com.soldalin.game.GameTestSupport.await;
import static com.soldalin.game.ui.login.LoginTest.click;
import static com.soldalin.game.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldalin.game.GameTestSupport;
import com.soldalin.game.app.App;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.util.SystemUtil;
import com.soldalin.xiangsu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean sent() {
        // Polled by await, since the upload arrives after the screen has finished; it is
        // recognised by the path prefix and a "feedback" key in the body.
        return server.requests().stream().anyMatch(r -> r.path.startsWith("/logstores/") && r.body.contains("\"feedback\""));
    }

    @Test
    public void feedbackGoesToTheLogEndpoint() throws Exception {
        server = GameTestSupport.server();
        GameTestSupport.launch(true);
        // Reports a connected Wi-Fi network as active, so a connectivity check does not block the
        // send.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GameServer.User account = server.addAccount("player01", "secret01");
        UserInfo user = new UserInfo();
        user.token = account.token;
        user.uuid = account.uuid;
        // create_time is copied so that it can be compared with the record's ct field below.
        user.create_time = account.create_time;
        UserSession.getInstance().setUserInfo(user);

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A message of only spaces counts as empty: the hint toast shows and the screen stays
        // open.
        type(feedback, R.id.etMessage, "   ");
        click(feedback, R.id.tvSubmit);
        assertEquals(feedback.getString(R.string.tip_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.etMessage, " button does nothing ");
        type(feedback, R.id.etPhone, "13800000000");
        click(feedback, R.id.tvSubmit);
        assertEquals(feedback.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        await(this::sent);
        String body = server.requests().stream().filter(r -> r.body.contains("\"feedback\"")).findFirst().get().body;
        // The ev field joins labels and values with '|': content, the message with its outer
        // spaces trimmed, contact, then the phone.
        assertTrue(body, body.contains("\"ev\":\"content|button does nothing|contact|13800000000\""));
        assertTrue(body, body.contains("\"uid\":\"" + user.uuid + "\"") && body.contains("\"fu\":\"" + user.uuid + "\""));
        assertTrue(body, body.contains("\"ct\":\"" + user.create_time + "\"") && body.contains("\"wxscene\":\"" + App.CHANNEL + "\""));
        assertTrue(body, body.contains("\"v\":\"" + SystemUtil.getVersionName() + "\"") && body.contains("\"p\":\"FeedbackActivity\""));
        assertTrue(body, body.contains("\"useragent\":") && body.contains("\"gameid\":"));
    }
}
