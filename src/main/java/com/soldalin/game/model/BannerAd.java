/*
 * Gson model saying whether to show a banner, whether its image is new, and for which scene.
 */
package com.soldalin.game.model;

import com.google.gson.annotations.SerializedName;

public class BannerAd {
    @SerializedName("show")
    public boolean show;
    @SerializedName("isNewImage")
    public boolean isNewImage;
    @SerializedName("sceneName")
    public String sceneName;
}
