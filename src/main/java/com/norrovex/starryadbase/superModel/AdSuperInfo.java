/*
 * Server ad configuration parsed by Gson, with one ordered list per ad kind. The get methods walk
 * a list one entry per call, keeping a cursor per key.
 */
package com.norrovex.starryadbase.superModel;

import com.google.gson.annotations.SerializedName;
import com.soldalin.starrysdk.AdType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//? 服务器广告配置: 每种广告一个按顺序尝试的列表
public class AdSuperInfo {
    public int ad_close;
    public String adg;
    public List<AdModel> splash;
    public List<AdModel> video;
    public List<AdModel> banner;
    public List<AdModel> interaction;
    @SerializedName("native")
    public List<AdModel> nativeAds;
    /**
     * Transient, so it is never written to the config file. The field initializer runs on each
     * parse, so positions restart at zero after a reload.
     */
    private transient Map<String, Integer> cursors = new HashMap<>();

    //? first: 列表第一条; 否则同一调用方的下一条
    private AdModel next(List<AdModel> list, String key, boolean first) {
        // Example: the first non-first call for a key with no cursor gets index 0 and the next
        // gets 1. A call with first=true resets the cursor to 0.
        int idx = first || !cursors.containsKey(key) ? 0 : cursors.get(key) + 1;
        cursors.put(key, idx);
        // The cursor is stored even past the end. With two entries, later non-first calls keep
        // returning null until a first=true call resets it.
        if (list == null || idx >= list.size()) return null;
        AdModel model = list.get(idx);
        model.finalAdType = AdType.getType(model.type);
        return model;
    }

    public AdModel getSplashModel(boolean first) {
        return next(splash, "splash", first);
    }

    public AdModel getVideoModel(boolean first) {
        return next(video, "video", first);
    }

    public AdModel getNativeModel(boolean first, String caller) {
        // The key includes the caller, so each caller walks the native list with its own cursor.
        return next(nativeAds, "native-" + caller, first);
    }

    public AdModel getNativeBannerModel(boolean first) {
        return next(banner, "banner", first);
    }

    public AdModel getInteractionModel(boolean first) {
        return next(interaction, "interaction", first);
    }
}
