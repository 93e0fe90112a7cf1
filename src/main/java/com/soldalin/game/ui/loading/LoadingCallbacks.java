/*
 * Abstract hooks that supply layout ids, bind the inflated loading, empty and retry views, and
 * receive load errors. LoadingPresenter inflates these layouts lazily and calls onError after it
 * shows the retry view.
 */
package com.soldalin.game.ui.loading;

import android.view.View;

import com.soldalin.game.network.exception.ErrorThrowable;

public abstract class LoadingCallbacks {

    public abstract int getLoadingLayoutId();

    public abstract void onBindLoading(View view);

    public abstract void setLoadingVisible(boolean visible);

    public abstract int getEmptyLayoutId();

    public abstract void onBindEmpty(View view);

    public abstract int getRetryLayoutId();

    public abstract void onBindRetry(View view);

    public abstract void onError(ErrorThrowable errorThrowable);
}
