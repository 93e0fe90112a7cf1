/*
 * Gson model pairing a device IMEI and MAC address, both set by the constructor, with a
 * DeviceDetailInfo that starts null.
 */
package com.soldalin.game.model;

import com.google.gson.annotations.SerializedName;

public class ImeiData {
    @SerializedName("mac")
    public String mac;

    @SerializedName("imei")
    public String imei;

    @SerializedName("deviceDetailInfo")
    public DeviceDetailInfo deviceDetailInfo;

    public ImeiData(String imei, String mac) {
        this.imei = imei;
        this.mac = mac;
    }
}
