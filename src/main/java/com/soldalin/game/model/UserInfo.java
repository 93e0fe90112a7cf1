/*
 * Signed-in user fields. vip and visitor are numeric flags where only 1 counts as true; 0, 2 or
 * any other value reads false.
 */
package com.soldalin.game.model;

public class UserInfo {
    public String token;
    public String uuid;
    public String cid;
    public String account;
    public String create_time;
    public int vip;
    public int visitor;

    public boolean isVip() {
        return vip == 1;
    }

    public boolean isVisitor() {
        return visitor == 1;
    }
}
