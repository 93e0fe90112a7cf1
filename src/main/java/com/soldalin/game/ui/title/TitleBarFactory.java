/*
 * A title bar item. back() yields a tappable glyph that finishes the activity. create() adds no
 * view but keeps the bar's title view, so setTitle can change the title later.
 */
package com.soldalin.game.ui.title;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class TitleBarFactory {

    private final boolean back;
    private TextView titleView;

    private TitleBarFactory(boolean back) {
        this.back = back;
    }

    public static TitleBarFactory back() {
        return new TitleBarFactory(true);
    }

    public static TitleBarFactory create() {
        return new TitleBarFactory(false);
    }

    public void setTitle(CharSequence title) {
        // Before createView has run, titleView is null and this call does nothing.
        if (titleView != null) titleView.setText(title);
    }

    View createView(Activity activity, TextView barTitle) {
        if (!back) {
            titleView = barTitle;
            return null;
        }
        TextView backView = new TextView(activity);
        backView.setText("\u2039");
        backView.setTextSize(24);
        // Padding is in raw pixels. The click below finishes the activity passed to createView.
        backView.setPadding(32, 0, 32, 0);
        backView.setOnClickListener(v -> activity.finish());
        return backView;
    }
}
