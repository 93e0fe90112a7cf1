/*
 * Mutable name and value pair whose setters return this; the package-private fields can also be
 * set directly by classes in this package.
 */
package com.soldalin.socialshare.model;

public class ShareExtra {

    String name;
    String value;

    public String getName() {
        return name;
    }

    public ShareExtra setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ShareExtra setValue(String value) {
        this.value = value;
        return this;
    }

    public ShareExtra setTag(String tag) {
        return this;
    }
}
