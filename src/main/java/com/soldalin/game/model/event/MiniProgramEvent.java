/*
 * Result fields: error code and text, extMsg, openId and transaction.
 */
package com.soldalin.game.model.event;

public class MiniProgramEvent {
    public int errCode;
    public String errStr;
    public String extMsg;
    public String openId;
    public String transaction;
}
