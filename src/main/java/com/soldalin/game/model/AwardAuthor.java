package com.soldalin.game.model;

import com.google.gson.q.c;

import java.io.Serializable;

/**
 * Serializable, so it can be written with Java serialization. amount is a String, not a number.
 */
public class AwardAuthor implements Serializable {

    @c("sid")
    public String sid;
    @c("aid")
    public String aid;
    @c("amount")
    public String amount;

}
