package com.soldalin.game.network.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.o.h;

/**
 * glide请求参数配置类
 */
public final class AppRequestOptions extends h implements Cloneable {
    /**
     * Merges the given options into this object through the superclass. AppGlideRequestManager
     * relies on this when it converts foreign options.
     */
    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a(@NonNull com.bumptech.glide.o.a_2<?> other) {
        // The cast assumes the superclass returns this object or another AppRequestOptions; any
        // other type would throw ClassCastException.
        return (AppRequestOptions) super.a(other);
    }

    @Override
    @NonNull
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // The copy is cast back to AppRequestOptions, so further chaining on the copy keeps the
        // narrowed type.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions f(@NonNull Class<?> decodeClass) {
        return (AppRequestOptions) super.f(decodeClass);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions g(@NonNull j strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    @NonNull
    public AppRequestOptions I() {
        // The superclass result is discarded and this instance is returned, so callers always
        // continue on the same object.
        super.I();
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions J(int width, int height) {
        return (AppRequestOptions) super.J(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions K(@NonNull Priority priority) {
        return (AppRequestOptions) super.K(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions N(@NonNull com.bumptech.glide.load.c key) {
        return (AppRequestOptions) super.N(key);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions O(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestOptions) super.O(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions P(boolean skipMemoryCache) {
        return (AppRequestOptions) super.P(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Q(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        // Accepts only a transformation typed for Bitmap, and passes it to the superclass
        // unchanged.
        return (AppRequestOptions) super.Q(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions T(boolean isLocked) {
        return (AppRequestOptions) super.T(isLocked);
    }
}
