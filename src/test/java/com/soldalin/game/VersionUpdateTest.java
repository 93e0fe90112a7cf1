/*
 * Tests the update panel that AppNative.checkVersion shows inside AppActivity, driven by a JSON
 * string with a title, button texts, download URL, expected MD5 and a force flag. A fixed
 * 300,000-byte payload is served by the test game server. The tests follow the sure button through
 * its texts: the confirm text, then the background-download text while the progress bar runs, then
 * the complete text once the file is on disk, and back to the confirm text when the MD5 does not
 * match. Missing network, a failed download and an APK already on disk are each checked for their
 * toast, the button text and whether the server was asked.
 */
package com.soldalin.game;

import static com.soldalin.game.GameTestSupport.await;
import static com.soldalin.game.GameTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.soldalin.game.app.App;
import com.soldalin.game.util.FileUtil;
import com.soldalin.xiangsu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import gameserver.GameServer;

/** checkVersion's panel, the download from the server stand-in, the install. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * Filled in setUp with (byte)(i*31), so the payload and its MD5 are the same on every run.
     */
    private static final byte[] APK = new byte[300_000];
    private final App app = App.getInstance();
    /**
     * The file the download writes to; apkAlreadyThereIsDoneAtOnce writes it beforehand to skip
     * the download.
     */
    private final File apk = new File(FileUtil.getApkDownloadPath());
    private GameServer server;
    private AppActivity activity;
    private String url;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers block stats for the download directory, so a free-space query there sees
        // 100,000 total, free and available blocks.
        ShadowStatFs.registerStats(apk.getParentFile(), 100_000, 100_000, 100_000);
        server = GameTestSupport.server();
        // serveFile returns the full URL that the panel's downUrl must carry for requests to reach
        // this payload.
        url = server.serveFile("/apk/xiangsu.apk", APK);
        activity = GameTestSupport.launch(true).get();
        idle(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String md5(byte[] bytes) throws Exception {
        // BigInteger(1, …) reads the digest as a positive number, and %032x pads with leading
        // zeros so a digest starting with small bytes still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private void check(boolean force, String downUrl, String md5) {
        // The JSON is built by concatenation, so downUrl and md5 must contain no quotes; force is
        // written as a bare true or false.
        AppNative.checkVersion("{\"title\":\"v2.0\",\"infoCode\":\"New levels\",\"confirmText\":\"Update\",\"cancelText\":\"Later\","
                + "\"completeText\":\"Install\",\"downUrl\":\"" + downUrl + "\",\"md5\":\"" + md5 + "\",\"force\":" + force + "}");
        idle(0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        idle(0);
    }

    /**
     * Returns null when tapping sure starts no activity, which the MD5-mismatch test relies on.
     */
    private Intent install() {
        tap(R.id.tvSure);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void panelShowsAndClosesUnlessForced() {
        // An md5 of "x" cannot match, but this test never downloads, so it only fills the field.
        check(false, url, "x");
        assertEquals(View.VISIBLE, view(R.id.rlVersion).getVisibility());
        assertEquals("v2.0", text(R.id.tvTitle));
        assertEquals("New levels", text(R.id.tvContent));
        assertEquals("Update", text(R.id.tvSure));
        assertEquals("Later", text(R.id.tvCancel));
        tap(R.id.ivClose);
        assertEquals(View.GONE, view(R.id.rlVersion).getVisibility());
        check(false, url, "x");
        tap(R.id.tvCancel);
        assertEquals(View.GONE, view(R.id.rlVersion).getVisibility());

        // With force true both the cancel button and the close icon are hidden, so the panel
        // cannot be dismissed.
        check(true, url, "x");
        assertEquals(View.VISIBLE, view(R.id.rlVersion).getVisibility());
        assertEquals(View.GONE, view(R.id.tvCancel).getVisibility());
        assertEquals(View.GONE, view(R.id.ivClose).getVisibility());
    }

    @Test
    public void downloadsWithProgressThenInstalls() throws Exception {
        check(false, url, md5(APK));
        tap(R.id.tvSure);
        // Once the download starts, cancel disappears, sure switches to the background-download
        // text, and progress shows the percent format filled with 0 plus a percent sign.
        assertEquals(View.GONE, view(R.id.tvCancel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        assertEquals(app.getString(R.string.dialog_download_background), text(R.id.tvSure));
        assertEquals(String.format(app.getString(R.string.dialog_download_percent), 0) + "%", text(R.id.tvProgress));
        // The download runs asynchronously; the sure button showing the completeText "Install" is
        // the signal that it finished.
        await(() -> "Install".equals(text(R.id.tvSure)));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertTrue(server.requests("/apk/xiangsu.apk").size() > 0);
        Intent intent = install();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("xiangsu.apk", intent.getData().getLastPathSegment());
    }

    @Test
    public void md5MismatchAfterDownloadGoesBackToInitAndSureDownloadsAgain() throws Exception {
        // The expected MD5 is that of a one-byte array, so it differs from the payload's and
        // verification fails.
        check(false, url, md5(new byte[1]));
        tap(R.id.tvSure);
        await(() -> "Install".equals(text(R.id.tvSure)));
        // The mismatch is caught on the install tap: nothing is started and the panel returns to
        // its initial texts with cancel visible.
        assertNull(install());
        assertEquals("Update", text(R.id.tvSure));
        assertEquals(View.VISIBLE, view(R.id.tvCancel).getVisibility());
        // Counting requests before the retry shows that the second tap downloads again instead of
        // reusing the rejected file.
        int asked = server.requests("/apk/xiangsu.apk").size();
        tap(R.id.tvSure);
        await(() -> "Install".equals(text(R.id.tvSure)));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/apk/xiangsu.apk").size() > asked);
    }

    @Test
    public void failedDownloadToastsAndSureRetries() throws Exception {
        // Points at a path not served yet, so the first attempt fails; serving it afterwards shows
        // the same sure button retries.
        check(false, url.replace("xiangsu.apk", "later.apk"), md5(APK));
        tap(R.id.tvSure);
        await(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Update", text(R.id.tvSure));
        server.serveFile("/apk/later.apk", APK);
        tap(R.id.tvSure);
        await(() -> "Install".equals(text(R.id.tvSure)));
    }

    @Test
    public void apkAlreadyThereIsDoneAtOnce() throws Exception {
        // A file that already matches the MD5 skips the download, and the panel opens straight in
        // the install state.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), APK);
        check(false, url, md5(APK));
        assertEquals("Install", text(R.id.tvSure));
        assertTrue(server.requests("/apk/xiangsu.apk").isEmpty());
    }

    @Test
    public void noNetworkToastsAndKeepsStatus() {
        check(false, url, "x");
        // The network is removed after the panel shows, so the check happens on the tap; the text
        // stays "Update" and no request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.tvSure);
        assertEquals(app.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("Update", text(R.id.tvSure));
        assertTrue(server.requests("/apk/xiangsu.apk").isEmpty());
    }
}
