package com.soldalin.game.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Builds an Android Bundle fluently. A static of... factory creates a builder holding the first
 * entry, each put... call adds another entry and returns the same builder for chaining, and
 * getBundle hands back the result.
 */
public class BundleBuilder {


    /**
     * One Bundle per builder, created with it; every put writes straight into it.
     */
    private Bundle bundle = new Bundle();

    /**
     * Private, so a builder can only start from one of the static factories with its first entry
     * already set.
     */
    private BundleBuilder() {
    }

    public static BundleBuilder ofParcelable(String key, Parcelable parcelable) {
        BundleBuilder builder = new BundleBuilder();
        builder.putParcelable(key, parcelable);
        return builder;
    }

    public static BundleBuilder ofSerializable(String key, Serializable serializable) {
        BundleBuilder builder = new BundleBuilder();
        builder.putSerializable(key, serializable);
        return builder;
    }

    public static BundleBuilder ofString(String key, String value) {
        BundleBuilder builder = new BundleBuilder();
        builder.putString(key, value);
        return builder;
    }

    public static BundleBuilder ofBoolean(String key, boolean value) {
        BundleBuilder builder = new BundleBuilder();
        builder.putBoolean(key, value);
        return builder;
    }


    /**
     * Returns the builder's own Bundle rather than a copy, so puts made after this call also
     * appear in the returned Bundle.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Putting a key that is already present replaces its value, as Bundle does.
     */
    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable parcelable) {
        bundle.putParcelable(key, parcelable);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable serializable) {
        bundle.putSerializable(key, serializable);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

}
