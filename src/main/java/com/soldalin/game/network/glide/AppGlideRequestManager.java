/*
 * Request manager for the Glide library whose factory method builds AppGlideRequest objects, and
 * which converts any options object it is given into AppRequestOptions before storing it. Together
 * with AppGlideRequest and AppRequestOptions, this keeps requests and options in the app's own
 * types throughout a chain.
 */
package com.soldalin.game.network.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.e;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;

import java.io.File;

/**
 * glide请求管理类
 */
public class AppGlideRequestManager extends i {

    public AppGlideRequestManager(@NonNull e glide, @NonNull h lifecycle,
                           @NonNull l requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void r(@NonNull com.bumptech.glide.o.h requestOptions) {
        // Options already of the app type go straight to the superclass; any other type is copied
        // into a fresh AppRequestOptions through a(...), so the superclass receives an
        // AppRequestOptions on both branches.
        if (requestOptions instanceof AppRequestOptions) {
            super.r(requestOptions);
        } else {
            super.r(new AppRequestOptions().a(requestOptions));
        }
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> AppGlideRequest<ResourceType> d(@NonNull Class<ResourceType> resourceClass) {
        // Builds the app's request type, passing the inherited fields a and b together with this
        // manager, so every request made through d is an AppGlideRequest.
        return new AppGlideRequest<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<Bitmap> f() {
        // The result is cast to the narrowed type; this depends on the superclass returning an
        // AppGlideRequest here.
        return (AppGlideRequest<Bitmap>) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public AppGlideRequest<File> k() {
        return (AppGlideRequest<File>) super.k();
    }

}
