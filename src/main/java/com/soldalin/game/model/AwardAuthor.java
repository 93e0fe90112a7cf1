/*
 * Serializable Gson model carrying three string fields, sid, aid and amount, with no behaviour of
 * its own.
 */
package com.soldalin.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwardAuthor implements Serializable {

    @SerializedName("sid")
    public String sid;
    @SerializedName("aid")
    public String aid;
    @SerializedName("amount")
    public String amount;

}
