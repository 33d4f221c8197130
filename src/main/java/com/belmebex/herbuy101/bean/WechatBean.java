/*
 * Holds app, partner, prepay, package, nonce, sign and timestamp values plus IsSuccess and
 * ErrorMessage as public fields.
 */
package com.belmebex.herbuy101.bean;

public class WechatBean {

    public String AppId;
    public String PartnerId;
    public String PrepayId;
    public String Package;
    public String NonceStr;
    public String Sign;
    public int TimeStamp;
    public boolean IsSuccess;
    public String ErrorMessage;

    @Override
    public String toString() {
        // Concatenates all nine fields in declaration order; null Strings print as null.
        return "WechatBean [AppId=" + AppId + ", PartnerId=" + PartnerId + ", PrepayId=" + PrepayId + ", Package="
                + Package + ", NonceStr=" + NonceStr + ", Sign=" + Sign + ", TimeStamp=" + TimeStamp + ", IsSuccess="
                + IsSuccess + ", ErrorMessage=" + ErrorMessage + "]";
    }
}
