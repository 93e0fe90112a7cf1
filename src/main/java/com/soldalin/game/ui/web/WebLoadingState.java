/*
 * Loading-state callbacks for the web page. They supply the loading, empty and retry layouts, bind
 * their views, drive a thin progress bar and turn a tap on the retry view into the abstract
 * onRetry. The bind methods fill the view fields, so setProgress and onError need the loading and
 * retry layouts to have been bound first.
 */
package com.soldalin.game.ui.web;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.ui.loading.Scene;
import com.soldalin.game.ui.loading.LoadingCallbacks;
import com.soldalin.xiangsu.R;

/**
 * 网页的加载、空白与重试状态
 */

public abstract class WebLoadingState extends LoadingCallbacks {

    /**
     * Chooses the text and drawable of the empty view; it is DEFAULT unless a scene is given.
     */
    private Scene scene;

    private TextView errorText;
    private ProgressBar progressBar;

    public WebLoadingState() {
        this(Scene.DEFAULT);
    }

    public WebLoadingState(Scene scene) {
        this.scene = scene;
    }

    @Override
    public void onBindLoading(View view) {
        progressBar = view.findViewById(R.id.pBar);
    }

    @Override
    public int getLoadingLayoutId() {
        return R.layout.loading_web;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
    }

    @Override
    public void onBindEmpty(View view) {
        TextView tvIcon = view.findViewById(R.id.tvErrorIcon);
        tvIcon.setText(Scene.getEmptyString(scene));
        int drawable = Scene.getEmptyDrawable(scene);
        // A drawable id of 0 means none, so the text shows without an icon above it.
        if (drawable != 0)
            tvIcon.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }

    @Override
    public void onError(ErrorThrowable errorThrowable) {
        errorText.setVisibility(View.GONE);
    }


    @Override
    public int getEmptyLayoutId() {
        return R.layout.loading_and_retry_empty;
    }

    @Override
    public int getRetryLayoutId() {
        return R.layout.loading_and_retry_retry;
    }

    @Override
    public void onBindRetry(View view) {
        errorText = view.findViewById(R.id.tvErrorText);
        // The whole retry view takes the tap, not just a button inside it.
        view.setOnClickListener(v -> onRetryClick(v));
    }

    private void onRetryClick(View v) {
        onRetry();
    }

    public abstract void onRetry();

    /**
     * 设置加载状态的
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // At 98 or more the bar is hidden instead of filled. For example, 60 shows the bar at 60,
        // while 100 removes it. A later load that reports low progress makes the bar visible
        // again.
        if (progress >= 98) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }
}
