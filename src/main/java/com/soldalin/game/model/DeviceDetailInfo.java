/*
 * Gson model of device advertising identifiers and an OAID support flag. Its string fields start
 * as empty strings rather than null, and toString renders them as labelled lines.
 */
package com.soldalin.game.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class DeviceDetailInfo {

    //OAID
    @SerializedName("oaid")
    public String oaid = "";
    //VAID
    @SerializedName("vaid")
    public String vaid = "";
    //AAID
    @SerializedName("aaid")
    public String aaid = "";
    //androidid
    @SerializedName("androidId")
    public String androidId = "";

    @SerializedName("isSupportOAID")
    public boolean isSupportOAID = false;


    public DeviceDetailInfo() {
    }


    /**
     * Leaves androidId at its empty default; neither constructor sets it.
     */
    public DeviceDetailInfo(String oaid, String vaid, String aaid, boolean isSupportOAID) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
        this.isSupportOAID = isSupportOAID;
    }

    @NonNull
    @Override
    public String toString() {
        // Writes one "label: value" line per field, each ending in a newline, and leaves androidId
        // out.
        StringBuilder builder = new StringBuilder();

        builder.append("support: ").append(isSupportOAID ? "true" : "false");
        builder.append("\n");
        builder.append("OAID: ").append(oaid);
        builder.append("\n");
        builder.append("VAID: ").append(vaid);
        builder.append("\n");
        builder.append("AAID: ").append(aaid);
        builder.append("\n");

        return builder.toString();
    }
}
