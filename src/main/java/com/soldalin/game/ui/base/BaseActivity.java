/*
 * Base for screens that builds a title bar plus content in onCreate and calls subclass hooks in a
 * fixed order. handleIntent, initStatusBar, isTranslucent, initTitleBar and createContentView run
 * first; initView, initData and initListener run once the view is attached. It also serves as an
 * RxLifecycle provider by pushing each lifecycle event into a BehaviorSubject, so streams composed
 * with its transformers end at a matching later event. It owns one lazily created loading dialog.
 */
package com.soldalin.game.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

import com.soldalin.game.ui.title.TitleBarConfig;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import icepick.Icepick;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseActivity extends Activity implements LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a stream bound after
     * onResume still sees the current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private ProgressDialog loadingDialog;

    protected abstract View createContentView(ViewGroup parent, LayoutInflater inflater);

    protected abstract void initView(Bundle savedInstanceState, View contentView);

    protected abstract void initData(Bundle savedInstanceState);

    protected void initListener() {
    }

    protected void initTitleBar(TitleBarConfig config) {
    }

    public void handleIntent(Bundle extras) {
    }

    public void initStatusBar(StatusBarValue statusBarValue) {
    }

    public boolean isTranslucent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emitted before any hook runs, so streams bound inside initView or initData start from
        // CREATE and end at DESTROY.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        // Restores Icepick-saved fields before handleIntent and the other hooks read them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The hook never receives null: an intent without extras yields an empty Bundle.
        handleIntent(extras != null ? extras : new Bundle());

        // Must stay ahead of setContentView below. Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarValue statusBarValue = new StatusBarValue();
        initStatusBar(statusBarValue);
        // FULLSCREEN lays content behind a transparent status bar; NORMAL leaves the window as it
        // is.
        if (statusBarValue.getLayoutMode() == StatusBarValue.LayoutMode.FULLSCREEN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (isTranslucent()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A translucent screen also opens with no transition animation.
            overridePendingTransition(0, 0);
        }

        TitleBarConfig config = new TitleBarConfig();
        initTitleBar(config);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View titleBar = config.createView(this);
        // A null view means no title bar, and the content then fills the whole root.
        if (titleBar != null) root.addView(titleBar);
        FrameLayout parent = new FrameLayout(this);
        // -1 is MATCH_PARENT width. Height 0 with weight 1 makes the frame take all the space left
        // under the title bar.
        root.addView(parent, new LinearLayout.LayoutParams(-1, 0, 1));
        View contentView = createContentView(parent, getLayoutInflater());
        parent.addView(contentView);
        setContentView(root);

        // These run after setContentView, so findViewById works inside them. savedInstanceState is
        // null on a fresh start.
        initView(savedInstanceState, contentView);
        initData(savedInstanceState);
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    public Observable<Object> clicks(View view) {
        // Subscribing sets the click listener and disposing clears it. A view holds only one
        // listener, so a second subscription replaces the first, and disposing either clears
        // whichever is set. bindToLifecycle ends the stream at the opposite event of when it was
        // subscribed.
        return Observable.<Object>create(emitter -> {
            view.setOnClickListener(emitter::onNext);
            emitter.setCancellable(() -> view.setOnClickListener(null));
        }).compose(bindToLifecycle());
    }

    public Observable<Object> clicks(@IdRes int id) {
        // The id must resolve in this window. A missing view fails with a NullPointerException on
        // subscription.
        return clicks(findViewById(id));
    }

    public void showLoadingDialog() {
        // Created once and then reused. A back press or outside touch cannot dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing()) loadingDialog.show();
    }

    public void closeLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() exposes only the observable side, so callers cannot push events into the subject.
        return lifecycleSubject.hide();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // bindActivity pairs events: CREATE ends at DESTROY, START at STOP, RESUME at PAUSE, PAUSE
        // at STOP and STOP at DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events go out before super, while the activity is still whole; setup events go
        // out after super.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        closeLoadingDialog();
        super.onDestroy();
    }
}
