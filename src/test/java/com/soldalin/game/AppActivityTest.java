/*
 * Checks that the main and debug-log activities come up under Robolectric with their key views in
 * place.
 */
package com.soldalin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovex.ad.helper.debug.DebugLogActivity;

import com.soldalin.xiangsu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsWithLaunchImageAndAdLayout() {
        // setup() takes the activity through create, start and resume; AppActivity.instance must
        // then point at it.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(activity, AppActivity.instance);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLaunch).getVisibility());
        assertNotNull(activity.findViewById(R.id.rlVersion));
    }

    @Test
    public void debugLogScreenOpensWithItsList() {
        DebugLogActivity activity = Robolectric.buildActivity(DebugLogActivity.class).setup().get();
        // The list's id comes from the helper library's own R, not the app's.
        RecyclerView list = activity.findViewById(com.norrovex.ad.helper.R.id.rv_debug_log);
        assertNotNull(list.getAdapter());
    }
}
