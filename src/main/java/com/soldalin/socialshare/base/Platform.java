/*
 * Names the supported platforms and the share targets within them. getPlatform matches enum names
 * exactly and case-sensitively. Anything else, such as "weixin" or null, returns null.
 */
package com.soldalin.socialshare.base;

public enum Platform {
    WEIXIN, QQ, SINA;

    public enum Extra {
        NONE, SESSION, TIMELINE
    }

    public static Platform getPlatform(String name) {
        for (Platform platform : values()) {
            if (platform.name().equals(name)) return platform;
        }
        return null;
    }
}
