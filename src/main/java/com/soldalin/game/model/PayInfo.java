/*
 * Gson model of a payment order response. It holds an order number and the fields of two payment
 * channels, and getPayParams copies the fields of the chosen channel into the sharing library's
 * PayParams.
 */
package com.soldalin.game.model;

import com.google.gson.annotations.SerializedName;
import com.soldalin.socialshare.model.PayParams;

public class PayInfo {

    @SerializedName("order_no")
    public String orderId;
    @SerializedName("orderInfo")
    public String alipayInfo;
    @SerializedName("appid")
    public String appid;
    @SerializedName("noncestr")
    public String noncestr;
    @SerializedName("package")
    public String packageString;
    @SerializedName("partnerid")
    public String partnerid;
    @SerializedName("prepayid")
    public String prepayid;
    @SerializedName("sign")
    public String sign;
    @SerializedName("timestamp")
    public String timestamp;

    /**
     * With wechatPay true it copies the six WeChat fields: partner, prepay id, package, nonce,
     * timestamp and sign. Otherwise it copies only alipayInfo into orderInfo. The other group
     * keeps PayParams defaults, and orderId and appid are not copied.
     */
    public PayParams getPayParams(boolean wechatPay) {
        PayParams payParams = new PayParams();
        if (wechatPay) {
            payParams.partnerId = partnerid;
            payParams.prepayId = prepayid;
            payParams.packageValue = packageString;
            payParams.nonceStr = noncestr;
            payParams.timeStamp = timestamp;
            payParams.sign = sign;
        } else {
            payParams.orderInfo = alipayInfo;
        }
        return payParams;
    }
}
