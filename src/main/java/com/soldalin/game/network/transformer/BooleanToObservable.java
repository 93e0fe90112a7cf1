/*
 * Function that ignores its Boolean input and always returns the value fixed at construction, so a
 * boolean-emitting stream can be switched onto another value in a flatMap.
 */
package com.soldalin.game.network.transformer;

import io.reactivex.functions.Function;

public final class BooleanToObservable<T> implements Function<Boolean, T> {


    /**
     * Returned on every call, whatever the input is, including null.
     */
    private final T source;


    public BooleanToObservable(final T source) {
        this.source = source;
    }


    @Override
    public final T apply(final Boolean aBoolean) throws Exception {
        return this.source;
    }
}
