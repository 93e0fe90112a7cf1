package com.soldalin.game.model;

import com.google.gson.q.c;

/**
 * Gson-mapped banner state. Missing keys leave show and isNewImage false.
 */
public class BannerAd {
    @c("show")
    public boolean show;
    @c("isNewImage")
    public boolean isNewImage;
    @c("sceneName")
    public String sceneName;
}
