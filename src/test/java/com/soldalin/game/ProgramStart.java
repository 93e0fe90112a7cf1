/*
 * Runs the app in Robolectric and prints its screens instead of asserting anything. It starts a
 * game server, launches the game activity and dumps its visible view tree. Each entry of the calls
 * property is then invoked by reflection as a static method on AppNative that takes one String.
 * After each call the main looper is idled, and the run prints the latest toast, the screen of any
 * activity the call started, and the game screen again. The server is stopped in finally, so a
 * call that throws still releases it.
 */
package com.soldalin.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import gameserver.GameServer;

/**
 * The program's start (README): App and AppActivity in Robolectric with the game server stand-in
 * on loopback. Prints what the screen shows, then makes the bridge calls given in -Dcalls
 * ("method:argument;method:argument") as the game's script would; the engine stand-in prints each
 * JS line it receives. -Dagreed=true starts as a launch after the user accepted the agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void run() throws Exception {
        GameServer server = GameTestSupport.server();
        try {
            // Boolean.getBoolean reads the system property, so only -Dagreed=true
            // (case-insensitive) counts as agreed; an absent property gives false.
            Activity game = GameTestSupport.launch(Boolean.getBoolean("agreed")).get();
            GameTestSupport.idle(5);
            print("AppActivity", game);
            // For example -Dcalls="setting:;loginNative:" gives two calls; an absent property
            // yields a single empty entry, which the next line skips.
            for (String call : System.getProperty("calls", "").split(";")) {
                if (call.trim().isEmpty()) continue;
                // The limit of 2 keeps any later colons inside the argument, so
                // "checkVersion:{\"a\":1}" gives the name checkVersion and the argument {"a":1};
                // with no colon the argument is the empty string.
                String[] parts = call.split(":", 2);
                // Only a public method taking exactly one String matches; any other name throws
                // NoSuchMethodException and ends the run, and invoke with a null target works only
                // because these bridge methods are static.
                Method method = AppNative.class.getMethod(parts[0].trim(), String.class);
                System.out.println("> AppNative." + parts[0].trim() + "(" + (parts.length > 1 ? parts[1] : "") + ") = "
                        + method.invoke(null, parts.length > 1 ? parts[1] : ""));
                GameTestSupport.idle(5);
                if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                // getNextStartedActivity removes one intent per call, so only the first activity
                // started here is printed now; any others stay queued and surface on later
                // iterations.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // An intent with an explicit component is built and set up as its own activity
                    // so its screen can be printed; one without a component is only printed as
                    // text.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    print(type.getSimpleName(), Robolectric.buildActivity(type, next).setup().get());
                } else if (next != null) {
                    System.out.println("intent: " + next);
                }
                print("AppActivity", game);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Dumps the window's whole decor view, so dialogs in other windows are not included.
     */
    private static void print(String screen, Activity activity) {
        System.out.println("== screen " + screen);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids are runtime ints, so a positive id is turned back into its resource entry name;
        // views without one (View.NO_ID is -1) print no id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        // Only views with an id or non-empty text are printed, but children are visited either
        // way, so the indent grows two spaces per depth level even under unprinted parents.
        if (!id.isEmpty() || text) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
