/*
 * Gson model of the ad configuration. It holds arrays of ad slot names for each ad kind, which
 * getAdTypes turns into AdType arrays, plus two integer switches.
 */
package com.soldalin.game.model;

import com.google.gson.annotations.SerializedName;
import com.soldalin.game.app.App;
import com.soldalin.starrysdk.AdType;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    @SerializedName("account_register")
    public int accountRegister = 1;
    @SerializedName("ad_close")
    public int adClose;

    @SerializedName("new_interaction_ad")
    public String[] newInteractionAd = null;
    @SerializedName("new_banner_ad")
    public String[] newBannerAd = null;
    @SerializedName("new_splash_ad")
    public String[] newSplashAd = null;
    @SerializedName("new_video_ad")
    public String[] newVideoAd = null;
    //vivo渠道使用的激励视频广告配置
    @SerializedName("new_video_ad_vivo")
    public String[] newVideoAdVivo = null;

    /**
     * Returns newVideoAdVivo when App.CHANNEL equals the channel named in the check, ignoring
     * case, and newVideoAd otherwise; either may be null.
     */
    public String[] getNewVideoAd() {
        if ("vivo".equalsIgnoreCase(App.CHANNEL)) {
            return newVideoAdVivo;
        }
        return newVideoAd;
    }

    /**
     * Maps each name through AdType.getType and drops names it returns null for, keeping order.
     * Returns null both for a null array and when no name maps, never an empty array.
     */
    public AdType[] getAdTypes(String[] ad) {
        List<AdType> adTypes = new ArrayList<>(10);
        AdType[] result = null;
        if (ad == null) {
            return null;
        }
        for (int i = 0; i < ad.length; i++) {
            AdType type = AdType.getType(ad[i]);
            if (type != null) {
                adTypes.add(type);
            }
        }
        if (adTypes.size() > 0) {
            result = new AdType[adTypes.size()];
            for (int i = 0; i < adTypes.size(); i++) {
                result[i] = adTypes.get(i);
            }
        }
        return result;
    }

    /**
     * Only the value 1 counts. The field defaults to 1, so registration stays on unless the JSON
     * sets another number.
     */
    public boolean isAccountRegister() {
        return accountRegister == 1;
    }
}
