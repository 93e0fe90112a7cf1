/*
 * Plain holder of seven public String fields, with no logic or validation.
 */
package com.soldalin.socialshare.model;

public class PayParams {
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String orderInfo;
}
