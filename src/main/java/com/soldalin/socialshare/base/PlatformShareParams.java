package com.soldalin.socialshare.base;

import java.util.EnumMap;

/**
 * 每个平台的分享参数
 */
public class PlatformShareParams {
    /**
     * One parameter set per platform, shared process-wide because the map is static.
     */
    private static EnumMap<Platform, PlatformShareParams> registry = new EnumMap<Platform, PlatformShareParams>(Platform.class);

    /**
     * 注册Platform对应的ShareParams
     *
     * @param platform 平台标识
     * @param params 分享参数
     */
    public static void register(Platform platform, PlatformShareParams params) {
        // Registering a platform again replaces its earlier parameters.
        registry.put(platform, params);
    }

    /**
     * 通过平台标识获取 该平台的分享参数
     */
    public static PlatformShareParams get(Platform platform) {
        // Returns null for a platform that was never registered.
        return registry.get(platform);
    }

    private String title;
    private String content;
    private String imageUrl;
    private String url;

    /**
     * Setters return this so calls can be chained.
     */
    public PlatformShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlatformShareParams setContent(String content) {
        this.content = content;
        return this;
    }

    public PlatformShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlatformShareParams setUrl(String url) {
        this.url = url;
        return this;
    }


    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
