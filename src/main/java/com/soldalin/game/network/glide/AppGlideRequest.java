/*
 * Request builder for the Glide library that overrides a fixed set of chained calls only to narrow
 * their return type to AppGlideRequest, so a chain that starts from this class keeps this type to
 * the end. No override adds behaviour: each one delegates to the superclass h and then either
 * returns this or casts what the superclass returned. Instances are created by
 * AppGlideRequestManager, which passes itself as the request manager.
 */
package com.soldalin.game.network.glide;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.o.g;

/**
 * glide请求构建类，链式调用返回本类型
 */
public class AppGlideRequest<TranscodeType> extends h<TranscodeType>
        implements Cloneable {

    /**
     * Package-private, so code outside this package gets instances through AppGlideRequestManager
     * rather than building them directly.
     */
    AppGlideRequest(@NonNull e glide, @NonNull i requestManager,
                         @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Unlike the casting overrides, this one ignores the superclass result and returns this, so
     * the caller always gets this same builder back.
     */
    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> U(
            @Nullable g<TranscodeType> targetListener) {
        super.U(targetListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.o.a_2<?> o) {
        // The unchecked cast assumes the superclass hands back an AppGlideRequest; if it returned
        // any other type, the cast would throw ClassCastException at runtime.
        return (AppGlideRequest<TranscodeType>) super.a(o);
    }

    @Override
    @CheckResult
    public AppGlideRequest<TranscodeType> clone() {
        // The clone is cast back to AppGlideRequest, so the copy keeps the narrowed type for
        // further chaining.
        return (AppGlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> f(@NonNull Class<?> clazz) {
        return (AppGlideRequest<TranscodeType>) super.f(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> g(@NonNull j jVar) {
        return (AppGlideRequest<TranscodeType>) super.g(jVar);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> g0(@Nullable Object o) {
        // Same pattern as U: the superclass result is dropped and this builder is returned.
        super.g0(o);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> h0(@Nullable String s) {
        // Also returns this rather than casting the superclass result.
        super.h0(s);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> J(int i, int i1) {
        return (AppGlideRequest<TranscodeType>) super.J(i, i1);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> K(@NonNull Priority priority) {
        return (AppGlideRequest<TranscodeType>) super.K(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> N(@NonNull com.bumptech.glide.load.c key) {
        return (AppGlideRequest<TranscodeType>) super.N(key);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> O(
            @FloatRange(from = 0.0, to = 1.0) float v) {
        return (AppGlideRequest<TranscodeType>) super.O(v);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> P(boolean b) {
        return (AppGlideRequest<TranscodeType>) super.P(b);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<TranscodeType> T(boolean isLocked) {
        return (AppGlideRequest<TranscodeType>) super.T(isLocked);
    }
}
