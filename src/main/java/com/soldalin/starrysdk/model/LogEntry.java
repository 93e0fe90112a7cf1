/*
 * Holds one named record with ad-unit slots and two text fields, set up by chained calls. The
 * constructor fixes the name, and each setter fills exactly one field: the two sized setters build
 * a new AdUnit from a placement key, width and height, and the other two store a string. Any field
 * not yet set stays null.
 */
package com.soldalin.starrysdk.model;

import com.soldalin.starrysdk.AdConfigBuilder.AdUnit;

public class LogEntry {
    private String name;
    private AdUnit loadExtra;
    private AdUnit showExtra;
    private AdUnit clickExtra;
    private AdUnit eventExtra;
    private String subtitle;
    private String detail;

    public LogEntry(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public AdUnit getClickExtra() { return clickExtra; }

    public AdUnit getEventExtra() { return eventExtra; }

    public AdUnit getLoadExtra() { return loadExtra; }

    public AdUnit getShowExtra() { return showExtra; }

    public String getSubtitle() { return subtitle; }

    public String getDetail() { return detail; }

    /**
     * Each setter changes this instance and returns it for chaining, and a repeat call
     * replaces the earlier value.
     */
    public LogEntry setBannerId(String placementKey, int width, int height) {
        // Goes into loadExtra, the slot that getLoadExtra returns.
        this.loadExtra = new AdUnit(placementKey, width, height);
        return this;
    }

    public LogEntry setInterstitialId(String placementKey, int width, int height) {
        // Goes into showExtra, which getShowExtra reads.
        this.showExtra = new AdUnit(placementKey, width, height);
        return this;
    }

    public LogEntry setSplashId(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public LogEntry setRewardVideoId(String detail) {
        this.detail = detail;
        return this;
    }
}
