/*
 * Per-platform share settings (app id, key, redirect URL, scope) are kept in one static EnumMap,
 * so every caller in the process sees the same registry. register stores the given object itself
 * under its Platform and replaces any earlier entry; get returns it, or null when nothing was
 * registered. The setters return this for chaining, so later setter calls on a registered object
 * change what get returns.
 */
package com.soldalin.socialshare.base;

import java.util.EnumMap;

/**
 * 每个平台的分享参数
 */
public class PlatformShareParams {
    private static EnumMap<Platform, PlatformShareParams> registry = new EnumMap<Platform, PlatformShareParams>(Platform.class);

    /**
     * 注册Platform对应的ShareParams
     *
     * @param platform 平台标识
     * @param params 分享参数
     */
    public static void register(Platform platform, PlatformShareParams params) {
        registry.put(platform, params);
    }

    /**
     * 通过平台标识获取 该平台的分享参数
     */
    public static PlatformShareParams get(Platform platform) {
        return registry.get(platform);
    }

    private String appId;
    private String appKey;
    private String redirectUrl;
    private String scope;

    public PlatformShareParams setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public PlatformShareParams setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public PlatformShareParams setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public PlatformShareParams setScope(String scope) {
        this.scope = scope;
        return this;
    }


    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
