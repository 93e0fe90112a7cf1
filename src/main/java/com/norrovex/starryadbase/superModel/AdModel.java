/*
 * One server ad entry read by Gson. finalAdType is transient, so Gson skips it, and AdSuperInfo
 * sets it from type on each pick.
 */
package com.norrovex.starryadbase.superModel;

import com.google.gson.annotations.SerializedName;
import com.soldalin.starrysdk.AdType;

//? 一条广告配置: 平台, 广告ID, 宽高 (0 = 调用方的尺寸)
public class AdModel {
    public String type;
    @SerializedName("ad_id")
    public String adId;
    public int width;
    public int height;
    public transient AdType finalAdType;
}
