/*
 * Single text screen showing the version name, build time and channel, built from BaseActivity's
 * hooks. The content is a bare TextView, the title bar gets a back button and a title, and
 * initView fills in the formatted string.
 */
package com.soldalin.game.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.game.app.App;
import com.soldalin.game.ui.base.BaseActivity;
import com.soldalin.game.ui.title.TitleBarConfig;
import com.soldalin.game.ui.title.TitleBarFactory;
import com.soldalin.game.util.SystemUtil;
import com.soldalin.xiangsu.R;

public class VersionInfoActivity extends BaseActivity {

    @Override
    protected View createContentView(ViewGroup parent, LayoutInflater inflater) {
        TextView infoText = new TextView(this);
        // setPadding takes raw pixels, not dp, so this 48-pixel gap looks different on screens of
        // different density.
        infoText.setPadding(48, 48, 48, 48);
        return infoText;
    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.setLeft(TitleBarFactory.back());
        config.setTitle(R.string.title_version_info);
    }

    /**
     * contentView is the TextView returned by createContentView, so the cast holds. The three
     * values fill the version_info format arguments in order.
     */
    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        ((TextView) contentView).setText(getString(R.string.version_info, SystemUtil.getVersionName(), SystemUtil.getBuildTime(), App.CHANNEL));
    }

    /**
     * Nothing to load; the text is set entirely in initView.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
