/*
 * Drives WebActivity under Robolectric by starting it from intents made with WebActivity.build,
 * then walks the decor view to reach the page's web view and its clients. The tests call the
 * chrome and view clients' callbacks directly, as the web engine would, and read the results back
 * through Robolectric shadows: started activities, the last loaded URL, the last evaluated script
 * and the latest dialog. Most tests leave the preference first_install unset and use
 * android.webkit.WebView. Those that set it to false expect a com.tencent.smtt.sdk.WebView instead
 * and search for that type.
 */
package com.soldalin.game.ui.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldalin.game.AppActivity;
import com.soldalin.game.AppNative;
import com.soldalin.game.GameTestSupport;
import com.soldalin.game.app.AdConstants;
import com.soldalin.game.app.AdInitializer;
import com.soldalin.game.app.App;
import com.soldalin.game.model.WebData;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.xiangsu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Several tests assert that the shadow's last loaded URL equals this value, so it must match
     * what open() passes in.
     */
    private static final String URL = "https://page.test/index.html";

    /**
     * setup() takes the activity through create, start and resume, so the web view exists and the
     * first load has already been attempted when this returns.
     */
    private WebActivity open() {
        Intent intent = new Intent(App.getInstance(), WebActivity.class).putExtras(WebActivity.build(WebData.newInstance(URL)));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search in child order that returns the first view assignable to type, including
     * view itself. It returns null when nothing matches, so callers that dereference the result
     * fail with a NullPointerException on a missing view.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Finds only an android.webkit.WebView, so it returns null when the page was built with the
     * other web view type.
     */
    private static WebView web(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    private static ShadowWebView shadow(Activity activity) {
        return shadowOf(web(activity));
    }

    /**
     * Reads the object registered under the JavaScript name AppJS. It is null when nothing was
     * registered under that name, which the first test checks.
     */
    private static AppJS appJs(Activity activity) {
        return (AppJS) shadow(activity).getJavascriptInterface("AppJS");
    }

    @Test
    public void launchWebOpensPageWithJsAgentTitleAndProgress() {
        // The game asks for the page itself, so the test picks up the intent the game activity
        // started and builds WebActivity from it, proving that launchWeb sends the URL in a form
        // WebActivity reads.
        AppActivity game = GameTestSupport.launch(false).get();
        AppNative.launchWeb(URL);
        GameTestSupport.idle(1);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web(activity);
        assertNotNull(webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Only the suffix is checked, because the start of the user agent comes from the WebView's
        // default string.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" /1.0 Starry"));
        assertNotNull(appJs(activity));

        // pBar must be visible before any progress arrives. Reporting 50 then moves the bar to 50,
        // and only onPageFinished hides it.
        View loading = activity.findViewById(R.id.pBar);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page Title");
        assertEquals(50, ((android.widget.ProgressBar) loading).getProgress());
        // The title is found by walking every TextView, so the test does not tie it to one view
        // ID.
        assertTrue(hasText(activity.getWindow().getDecorView(), "Page Title"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void noNetworkShowsRetryLayerAndTapRetries() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry tap. Setting null
        // makes the activity see no active network at all.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebActivity activity = open();
        // The click goes to the parent of the reload button, so the retry listener has to sit on
        // that layer for the tap to load the page.
        View retry = (View) activity.findViewById(R.id.tvReloadButton).getParent();
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Offline, the activity must not call loadUrl, so the shadow has recorded no URL yet.
        assertNull(shadow(activity).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(URL, shadow(activity).getLastLoadedUrl());
    }

    @Test
    public void linksOpenOtherAppsSwallowApksAndLoadHttpInPlace() {
        WebActivity activity = open();
        WebView webView = web(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-HTTP scheme is handled by the page: true means the WebView will not load it, and a
        // plain ACTION_VIEW intent with the same URI is started for another app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business", view.getDataString());
        // An .apk link is also consumed, but the final assertNull shows that it starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://page.test/app.apk"));
        // An ordinary HTTP link returns false, so the WebView loads it itself and again no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://page.test/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileChooserPicksAndReturnsFiles() {
        WebActivity activity = open();
        WebView webView = web(activity);
        // A one-slot array lets each lambda store the result, because a lambda can only capture
        // effectively final locals.
        Uri[][] picked = new Uri[1][];
        // Null FileChooserParams is passed, so the chooser intent cannot depend on parameters from
        // the page.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> picked[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The multi-file path uses request code 3002; the single-file X5 path below uses 3001.
        assertEquals(3002, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The default passed here is false, so true proves the activity set EXTRA_ALLOW_MULTIPLE
        // itself.
        assertTrue(get.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri file = Uri.parse("content://files/1");
        // A single file comes back in getData and reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        // Each round opens a new chooser, because the previous callback has already been given its
        // result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> picked[0] = uris, null);
        Intent several = new Intent();
        // Two files come back as ClipData: the first item from newRawUri, the second added to it.
        // The page must receive both, in clip order.
        several.setClipData(ClipData.newRawUri(null, file));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://files/3")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{file, Uri.parse("content://files/3")}, picked[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> picked[0] = uris, null);
        // A cancelled pick with null data must still answer with an empty array rather than null;
        // otherwise picked[0].length would throw.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, picked[0].length);
    }

    @Test
    public void pageGetsLocationOnlyWhenTheUserAgrees() {
        // Boolean rather than boolean, so null can show that the page has not been answered yet.
        Boolean[] allowed = new Boolean[1];
        WebView webView = web(open());
        // Showing the prompt alone must not answer; the answer comes only from a button on the
        // dialog it opens.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(URL, (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameTestSupport.idle(0);
        assertFalse(allowed[0]);

        // With first_install set to false, the next page is expected to hold the X5 web view,
        // whose chrome client gets the same prompt.
        PreferenceUtil.getInstance().putBoolean("first_install", false);
        com.tencent.smtt.sdk.WebView x5 = find(open().getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class);
        // The earlier false is cleared so the null check shows that the X5 prompt has not answered
        // either.
        allowed[0] = null;
        x5.getWebChromeClient().onGeolocationPermissionsShowPrompt(URL, (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message must start with the origin that asked, here the page URL.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(URL));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTestSupport.idle(0);
        assertTrue(allowed[0]);
    }

    @Test
    public void x5PageSingleFileChooser() {
        // Needed so that find below locates an X5 web view.
        PreferenceUtil.getInstance().putBoolean("first_install", false);
        WebActivity activity = open();
        com.tencent.smtt.sdk.WebView x5 = find(activity.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class);
        Uri[] picked = new Uri[1];
        // openFileChooser takes a single-URI callback, so this path answers with one Uri rather
        // than an array.
        x5.getWebChromeClient().openFileChooser(uri -> picked[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3001, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The default passed is true, so false proves the activity explicitly turned multiple
        // selection off for this path.
        assertFalse(get.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        Uri file = Uri.parse("content://files/2");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0]);
    }

    @Test
    public void appJsFinishClosesPage() {
        WebActivity activity = open();
        // A call from the page through the bridge must finish the hosting activity.
        appJs(activity).finish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showVideoAdAnswersOnFocus() {
        // Ads are set up first, so the call below takes the real video-ad path instead of the
        // shortcut that the closed-ads test covers.
        new AdInitializer().initialize(App.getInstance(), false);
        WebActivity activity = open();
        appJs(activity).showVideoAd("{}");
        GameTestSupport.idle(5);
        // No script is evaluated while the ad is showing; the page is answered only later.
        assertNull(shadow(activity).getLastEvaluatedJavascript());
        // Regaining window focus, as on return from the ad, is what sends the success callback to
        // the page.
        activity.onWindowFocusChanged(true);
        assertEquals("javascript:callBackDouble('success')", shadow(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void showVideoAdWithAdsClosedSucceedsAtOnce() {
        // With the ad-close preference set, showVideoAd must answer success at once, with no focus
        // change and no ad setup.
        PreferenceUtil.getInstance().putBoolean(AdConstants.adCloseKey, true);
        WebActivity activity = open();
        appJs(activity).showVideoAd("{}");
        assertEquals("javascript:callBackDouble('success')", shadow(activity).getLastEvaluatedJavascript());
    }

    /**
     * Same walk as find, but matches a TextView whose text has the same characters as text.
     * contentEquals also accepts a styled CharSequence.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
