/*
 * Public-field holder for access and refresh tokens, expires_in, openid, scope and unionid, plus
 * errcode and errmsg.
 */
package com.belmebex.herbuy101.bean;

public class WeixinLoginBean {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    // Set when the request fails
    public String errcode;
    public String errmsg;
}
