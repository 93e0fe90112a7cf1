package com.soldalin.game.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model; keys missing from the JSON keep the "0" defaults.
 */
public class CidInfo {

    @SerializedName(value = "cid")
    public String cid = "0";

    @SerializedName(value = "at")
    public String at = "0";

    @SerializedName(value = "st")
    public String st = "0";

    @SerializedName(value = "re_attr")
    public String re_attr = "0";
}
