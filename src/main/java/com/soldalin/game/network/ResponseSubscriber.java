/*
 * Adapts RxJava's subscriber to two callbacks: onSuccess for each item and onFailure with an
 * ErrorThrowable. onComplete does nothing.
 */
package com.soldalin.game.network;

import com.soldalin.game.network.exception.ErrorThrowable;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class ResponseSubscriber<T> extends DisposableSubscriber<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(ErrorThrowable ex);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Any other throwable becomes code -1 carrying its own message, which may be null.
        onFailure(e instanceof ErrorThrowable ? (ErrorThrowable) e : new ErrorThrowable(-1, e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
