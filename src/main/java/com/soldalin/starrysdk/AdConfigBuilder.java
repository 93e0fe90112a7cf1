/*
 * Builds ad settings: one request per ad network, the order in which networks are tried for each
 * ad kind, and the list of networks allowed to serve. AdRequestBuilder resolves a channel's unit
 * and app ids into an AdRequest, and addPlatform stores it under its AdType. The set*Types methods
 * wrap type arrays in AdTypeCycle objects. At run time AdSettings.getNextRequest asks a cycle for
 * the next supported type and looks up its request, which then hands out units and ids in turn.
 */
package com.soldalin.starrysdk;

import android.text.TextUtils;

import com.soldalin.starrysdk.model.LogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigBuilder {

    /**
     * Round-robin cursor over network types. index is the slot next() reads, and skipped counts
     * unsupported types met in a row, so an array with no supported type ends in null instead of
     * endless recursion.
     */
    public static class AdTypeCycle {

        private AdType[] types;
        private int index;
        private int skipped;

        public AdTypeCycle(AdType[] types, int index) {
            this.types = types;
            this.index = index;
        }


        /**
         * Returns the current type and advances. An index outside the array wraps to 0, so the
         * post-increment may leave it at the length until the next call. Types missing from
         * AdSettings.supportAdTypes are skipped by trying the next one; that list must be set
         * before the first call. Null or empty types, or none supported, give null.
         */
        public AdType next() {
            if (types == null || types.length == 0) {
                return null;
            }
            if (index < 0 || index >= types.length) {
                index = 0;
            }
            AdType result = types[index++];
            String[] adTypes = AdSettings.supportAdTypes;
            boolean match = false;
            for (String s : adTypes) {
                if (s.equals(result.getValue())) {
                    match = true;
                    break;
                }
            }
            // 跳过不在支持列表中的广告类型; a whole round without a supported type gives null
            if (!match) {
                // Example: types [CSJ, GDT], supported {"gdt"}, index 0. CSJ misses and skipped
                // becomes 1; the recursive call reads GDT at index 1 and returns it, leaving index
                // 2. If GDT also missed, skipped would reach 2 and the call would return null.
                if (++skipped >= types.length) {
                    skipped = 0;
                    return null;
                }
                return next();
            }
            // Reset so the next call again gets a full round of attempts.
            skipped = 0;
            return result;
        }

        public int size() {
            return types != null ? types.length : 0;
        }

        /**
         * Moves the cursor just past the first type with the same string value, wrapping to 0
         * after the last slot. Example: with [CSJ, GDT, VIVO], selecting GDT sets index 2, so
         * next() gives VIVO; selecting VIVO, or a type not in the array, sets index 0.
         */
        public void selectType(AdType type) {
            int next = 0;
            if (types != null) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].getValue().equals(type.getValue())) {
                        next = i + 1;
                        if (next >= types.length)
                            next = 0;

                        break;
                    }
                }
            }
            this.index = next;
        }

        public void reset() {
            this.index = 0;
        }
    }

    public static class AdUnit {

        public AdUnit(String unitId, int width, int height) {
            this.unitId = unitId;
            this.width = width;
            this.height = height;
        }

        public String unitId;
        public int width;
        public int height;
    }


    /**
     * One network's request. The private arrays are filled only by AdRequestBuilder.build, and
     * only when a default entry was set; otherwise the unit getters return null and the id getters
     * return an empty string. setAppId fills the public appId, while nextAppId reads the separate
     * appIds array.
     */
    public static class AdRequest {
        public AdType type;
        public String appId;
        private String[] appIds;
        private String[] unitIds;
        private AdUnit[] bannerUnits;
        private AdUnit[] splashUnits;
        private List<LogEntry> sources;
        private AdUnit[] interstitialUnits;
        private AdUnit[] videoUnits;
        private String channelName;
        private LogEntry defaultSource;
        /**
         * Cursors start at -1 so that the first pre-increment in a next* method lands on 0.
         */
        private int appIdIndex = -1, unitIdIndex = -1, splashIndex = -1, interstitialIndex = -1, bannerIndex = -1, videoIndex = -1;

        /**
         * With two banner units, successive calls read index 0, 1, 0, 1 and so on; each next*
         * method below works the same way on its own cursor. With the one-element arrays that
         * build creates, every call returns the same element.
         */
        public AdUnit nextBannerUnit() {
            if (bannerUnits == null) return null;
            bannerIndex++;
            if (bannerIndex < 0 || bannerIndex >= bannerUnits.length)
                bannerIndex = 0;
            return bannerUnits[bannerIndex];
        }

        public AdUnit nextInterstitialUnit() {
            if (interstitialUnits == null) return null;
            interstitialIndex++;
            if (interstitialIndex < 0 || interstitialIndex >= interstitialUnits.length)
                interstitialIndex = 0;
            return interstitialUnits[interstitialIndex];
        }

        public AdUnit nextSplashUnit() {
            if (splashUnits == null) return null;
            splashIndex++;
            if (splashIndex < 0 || splashIndex >= splashUnits.length)
                splashIndex = 0;
            return splashUnits[splashIndex];
        }

        public AdUnit nextVideoUnit() {
            if (videoUnits == null) return null;
            videoIndex++;
            if (videoIndex < 0 || videoIndex >= videoUnits.length)
                videoIndex = 0;
            return videoUnits[videoIndex];
        }

        public String nextAppId() {
            if (appIds == null) return "";
            appIdIndex++;
            if (appIdIndex < 0 || appIdIndex >= appIds.length)
                appIdIndex = 0;
            return appIds[appIdIndex];
        }

        public String nextUnitId() {
            if (unitIds == null) return "";
            unitIdIndex++;
            if (unitIdIndex < 0 || unitIdIndex >= unitIds.length)
                unitIdIndex = 0;
            return unitIds[unitIdIndex];
        }
    }

    /**
     * build returns this object. requests holds at most one AdRequest per AdType. The interstitial
     * and offer-wall cycles may stay null, because build does not check them.
     */
    public static class AdSettings {
        public boolean cacheEnabled = true;
        public boolean enabled;
        public String packageName;
        public String configPath;
        public Map<AdType, AdRequest> requests = new HashMap<>();
        public AdTypeCycle bannerTypes;
        public AdTypeCycle splashTypes;
        public AdTypeCycle videoTypes;
        public AdTypeCycle offerWallTypes;
        public AdTypeCycle interstitialTypes;
        public AdType splashFallbackType;
        /**
         * Static, so every AdSettings shares it and the last setSupportAdTypes call from any
         * builder wins. AdTypeCycle.next compares these strings with AdType.getValue
         * case-sensitively.
         */
        public static String[] supportAdTypes;

        /**
         * Advances the cycle by one step. Returns null when the cycle yields no supported type or
         * when no platform was added for that type.
         */
        public AdRequest getNextRequest(AdTypeCycle typeCycle) {
            AdType adType = typeCycle.next();
            if (adType == null) return null;
            return requests.get(adType);
        }

        public AdRequest getRequest(AdType type) {
            return requests.get(type);
        }

    }

    public static class AdRequestBuilder {
        private AdRequest request;

        public AdRequestBuilder(AdType type) {
            request = new AdRequest();
            request.type = type;
            request.sources = new ArrayList<>();
        }

        public AdRequestBuilder addChannelConfig(LogEntry entry) {
            request.sources.add(entry);
            return this;
        }

        public AdRequestBuilder setAppId(String appId) {
            request.appId = appId;
            return this;
        }

        public AdRequestBuilder setChannel(String channel) {
            request.channelName = channel;
            return this;
        }

        public AdRequestBuilder setDefaultConfig(LogEntry logEntry) {
            request.defaultSource = logEntry;
            return this;
        }

        /**
         * Without a default entry, the request is returned with only type, appId, channel and
         * sources set. With one, a channel name is required, and values come from the first source
         * whose trimmed name equals the trimmed channel, or from the default entry when none
         * matches.
         */
        public AdRequest build() {
            if (request.defaultSource != null) {
                if (TextUtils.isEmpty(request.channelName)) {
                    throw new RuntimeException("请设置渠道信息");
                }

                LogEntry entry = null;
                if (request.sources != null) {
                    for (int i = 0; i < request.sources.size(); i++) {
                        // Example: a channel of " abc " matches a source named "abc ", because
                        // both sides are trimmed.
                        if (request.sources.get(i).getName().trim().equals(request.channelName.trim())) {
                            entry = request.sources.get(i);
                            break;
                        }
                    }
                }
                if (entry == null) {
                    entry = request.defaultSource;
                }
                // Each value prefers the matched entry and falls back to the default entry's value
                // when the entry's unit id, detail or subtitle is empty. The load extra becomes
                // the banner unit, the show extra the video unit, the event extra the splash unit
                // and the click extra the interstitial unit. The banner unit is always set; the
                // other three only when the entry has that extra.
                request.bannerUnits = new AdUnit[]{!TextUtils.isEmpty(entry.getLoadExtra().unitId) ? entry.getLoadExtra()
                        : request.defaultSource.getLoadExtra()};
                if (entry.getShowExtra() != null)
                    request.videoUnits = new AdUnit[]{!TextUtils.isEmpty(entry.getShowExtra().unitId) ? entry.getShowExtra()
                            : request.defaultSource.getShowExtra()};
                if (entry.getEventExtra() != null)
                    request.splashUnits = new AdUnit[]{!TextUtils.isEmpty(entry.getEventExtra().unitId) ? entry.getEventExtra()
                            : request.defaultSource.getEventExtra()};
                if (entry.getClickExtra() != null)
                    request.interstitialUnits = new AdUnit[]{!TextUtils.isEmpty(entry.getClickExtra().unitId) ? entry.getClickExtra()
                            : request.defaultSource.getClickExtra()};
                request.unitIds = new String[]{!TextUtils.isEmpty(entry.getDetail()) ? entry.getDetail() : request.defaultSource.getDetail()};
                request.appIds = new String[]{TextUtils.isEmpty(entry.getSubtitle()) ? request.defaultSource.getSubtitle() : entry.getSubtitle()};
            }
            return request;
        }
    }

    private AdSettings config;

    public AdConfigBuilder() {
        config = new AdSettings();
    }

    public AdConfigBuilder setPackageName(String packageName) {
        config.packageName = packageName;
        return this;
    }

    public AdConfigBuilder setConfigPath(String path) {
        config.configPath = path;
        return this;
    }

    public AdConfigBuilder setCacheEnabled(boolean enabled) {
        config.cacheEnabled = enabled;
        return this;
    }

    /**
     * Builds immediately, so a missing channel throws here. A second request with the same AdType
     * replaces the first.
     */
    public AdConfigBuilder addPlatform(AdRequestBuilder builder) {
        AdRequest request = builder.build();
        config.requests.put(request.type, request);
        return this;
    }

    public AdConfigBuilder setEnabled(boolean enabled) {
        config.enabled = enabled;
        return this;
    }

    public AdConfigBuilder setBannerAdTypes(AdType[] types) {
        return setBannerTypesWithDefault(types, null);
    }


    /**
     * The cycle starts at index 0; a non-null default then moves it just past that type through
     * selectType. The other set*TypesWithDefault methods work the same way.
     */
    public AdConfigBuilder setBannerTypesWithDefault(AdType[] types, AdType defaultType) {
        config.bannerTypes = new AdTypeCycle(types, 0);
        if (defaultType != null) {
            config.bannerTypes.selectType(defaultType);
        }
        return this;
    }

    public AdConfigBuilder setOfferWallAdTypes(AdType[] types) {
        return setOfferWallTypesWithDefault(types, null);
    }


    public AdConfigBuilder setOfferWallTypesWithDefault(AdType[] types, AdType defaultType) {
        config.offerWallTypes = new AdTypeCycle(types, 0);
        if (defaultType != null) {
            config.offerWallTypes.selectType(defaultType);
        }
        return this;
    }

    public AdConfigBuilder setInterstitialAdTypes(AdType[] types) {
        return setInterstitialTypesWithDefault(types, null);
    }


    public AdConfigBuilder setInterstitialTypesWithDefault(AdType[] types, AdType defaultType) {
        config.interstitialTypes = new AdTypeCycle(types, 0);
        if (defaultType != null) {
            config.interstitialTypes.selectType(defaultType);
        }
        return this;
    }

    public AdConfigBuilder setRewardVideoAdTypes(AdType[] types) {
        return setVideoTypesWithDefault(types, null);
    }

    public AdConfigBuilder setVideoTypesWithDefault(AdType[] types, AdType defaultType) {
        config.videoTypes = new AdTypeCycle(types, 0);
        if (defaultType != null) {
            config.videoTypes.selectType(defaultType);
        }
        return this;
    }

    /**
     * Also keeps defaultType as splashFallbackType, even when it is null.
     */
    public AdConfigBuilder setSplashAdTypes(AdType[] types, AdType defaultType) {
        config.splashFallbackType = defaultType;
        config.splashTypes = new AdTypeCycle(types, 0);
        if (defaultType != null) {
            config.splashTypes.selectType(defaultType);
        }
        return this;
    }

    /**
     * setLazy(true) turns caching off.
     */
    public AdConfigBuilder setLazy(boolean lazy) { return setCacheEnabled(!lazy); }

    /**
     * 支持的投放广告类型
     */
    public AdConfigBuilder setSupportAdTypes(String[] adTypes) {
        // Writes the static AdSettings.supportAdTypes through the instance, so it affects every
        // settings object, not only this builder's.
        config.supportAdTypes = adTypes;
        return this;
    }

    /**
     * Checks that the banner, video and splash cycles exist and that a support list is present,
     * possibly one set by an earlier builder. A cycle built from a null array passes and then
     * yields null. Returns the same config object, so later builder calls keep changing it.
     */
    public AdSettings build() throws Exception {
        if (config.bannerTypes == null)
            throw new Exception("请设置banner广告的调用顺序");
        if (config.videoTypes == null)
            throw new Exception("请设置video广告的调用顺序");
        if (config.splashTypes == null)
            throw new Exception("请设置splash广告的调用顺序");
        if (config.supportAdTypes == null) {
            throw new Exception("请在初始化的时候调用 setSupportAdTypes 方法");
        }
        return config;
    }
}
