/*
 * Lays loading and retry layers over an existing content view. The constructor wraps the target
 * view in a FrameLayout through SceneManager. Each layer is inflated from a LoadingCallbacks
 * layout id on first use and then reused, and show decides which layer, if any, is visible.
 * showError switches to the retry layer before it hands the error to the callbacks.
 */
package com.soldalin.game.ui.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldalin.game.network.exception.ErrorThrowable;

public class LoadingPresenter {

    protected LoadingCallbacks loadingCallbacks;
    protected SceneManager loadingManager;

    public LoadingPresenter(Object target, LoadingCallbacks loadingCallbacks) {
        this.loadingCallbacks = loadingCallbacks;
        // target must be a View, or this cast fails.
        this.loadingManager = new SceneManager((View) target);
    }

    public void showError(ErrorThrowable errorThrowable) {
        // The retry view is inflated and bound on the first error, so onBindRetry runs at most
        // once per presenter.
        loadingManager.show(loadingManager.retry());
        loadingCallbacks.onError(errorThrowable);
    }

    public class SceneManager {
        private final FrameLayout frame;
        private View loadingView;
        private View retryView;

        SceneManager(View content) {
            frame = new FrameLayout(content.getContext());
            ViewGroup parent = (ViewGroup) content.getParent();
            // The frame takes the content's place at the same child index and with the same layout
            // params. When the content has no parent, the frame is left unattached.
            if (parent != null) {
                int index = parent.indexOfChild(content);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                // The removal has to come before frame.addView(content), because a view that still
                // has a parent cannot be added to another one.
                parent.removeViewAt(index);
                parent.addView(frame, index, params);
            }
            frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        }

        public void showScene() {
            if (loadingView == null) {
                loadingView = inflate(loadingCallbacks.getLoadingLayoutId());
                loadingCallbacks.onBindLoading(loadingView);
            }
            show(loadingView);
        }

        public void hideScene() {
            show(null);
        }

        View retry() {
            if (retryView == null) {
                retryView = inflate(loadingCallbacks.getRetryLayoutId());
                loadingCallbacks.onBindRetry(retryView);
            }
            return retryView;
        }

        void show(View layer) {
            // Layers that are not inflated yet are skipped. Passing null hides every layer so only
            // the content shows, and the content itself is never hidden here.
            for (View view : new View[]{loadingView, retryView}) {
                if (view != null) view.setVisibility(view == layer ? View.VISIBLE : View.GONE);
            }
        }

        private View inflate(int layoutId) {
            // Inflating with attachToRoot set to false applies the frame's layout params. addView
            // then stacks the layer above the content, because later FrameLayout children draw on
            // top.
            View view = LayoutInflater.from(frame.getContext()).inflate(layoutId, frame, false);
            frame.addView(view);
            return view;
        }
    }
}
