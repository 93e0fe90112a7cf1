/*
 * Collects title bar items and a title resource, then builds a horizontal bar. Each
 * TitleBarFactory is asked for a view in list order. The shared title TextView is appended last
 * with weight 1, so it fills the remaining width to the right of the items.
 */
package com.soldalin.game.ui.title;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

public class TitleBarConfig {

    private final List<TitleBarFactory> items = new ArrayList<>();
    private int titleRes;

    public void setLeft(TitleBarFactory left) {
        // The item is inserted at the front, so the latest setLeft call comes before any earlier
        // items.
        items.add(0, left);
    }

    public void add(TitleBarFactory item) {
        items.add(item);
    }

    public void setTitle(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    public View createView(Activity activity) {
        // With no items and no title there is no bar, and the caller gets null.
        if (items.isEmpty() && titleRes == 0) return null;
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // This is 48 dp converted to pixels; at density 2.0 it is 96 px.
        bar.setMinimumHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
        TextView titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        if (titleRes != 0) titleView.setText(titleRes);
        for (TitleBarFactory item : items) {
            // A factory may return null and add nothing, yet still keep a reference to titleView.
            View view = item.createView(activity, titleView);
            if (view != null) bar.addView(view);
        }
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        return bar;
    }
}
