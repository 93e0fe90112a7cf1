package com.soldalin.game.util;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;

/**
 * Adapts Parcelable values to icepick's Bundler, so a saved field of type T is written with
 * putParcelable and read back with getParcelable under the same key.
 */
public class ParcelableBundler<T extends Parcelable> implements Bundler<T> {

    @Override
    public T get(String key, Bundle bundle) {
        return bundle.getParcelable(key);
    }

    @Override
    public void put(String key, T value, Bundle bundle) {
        bundle.putParcelable(key, value);
    }

}
