package com.soldalin.game.util;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;

public class ParcelableBundler<T extends Parcelable> implements Bundler<T> {

    /**
     * The key is ignored and values always live under "obj", so only one field per Bundle can use
     * this bundler.
     */
    @Override
    public T get(String key, Bundle bundle) {
        return (T) bundle.getParcelable("obj");
    }

    @Override
    public void put(String key, T value, Bundle bundle) {
        bundle.putParcelable("obj", value);
    }

}
