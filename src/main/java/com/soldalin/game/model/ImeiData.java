package com.soldalin.game.model;

import com.google.gson.q.c;

public class ImeiData {
    @c("mac")
    public String mac;

    @c("imei")
    public String imei;

    @c("deviceDetailInfo")
    public DeviceDetailInfo deviceDetailInfo;

    /**
     * deviceDetailInfo is left null and must be set separately if it should be sent.
     */
    public ImeiData(String imei, String mac) {
        this.imei = imei;
        this.mac = mac;
    }
}
