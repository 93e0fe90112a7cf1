package com.soldalin.game.model;

import com.google.gson.q.c;
import com.soldalin.socialshare.model.PayParams;

public class PayInfo {

    @c("order_no")
    public String orderId;
    @c("orderInfo")
    public String alipayInfo;
    @c("appid")
    public String appid;
    @c("noncestr")
    public String noncestr;
    @c("package")
    public String packageString;
    @c("partnerid")
    public String partnerid;
    @c("prepayid")
    public String prepayid;
    @c("sign")
    public String sign;
    @c("timestamp")
    public String timestamp;

    /**
     * When wechatPay is true, the prepay fields are copied and orderInfo is left unset. When it is
     * false, only alipayInfo is copied, into orderInfo. appid and orderId are never copied.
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
