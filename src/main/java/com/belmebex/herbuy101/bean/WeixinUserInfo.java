/*
 * Public-field holder for one user's profile: openid, nickname, int sex, location, headimgurl,
 * unionid, language and a privilege list.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

public class WeixinUserInfo {

    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;

    public List<ListEntry> privilege;
    public class ListEntry {
        }

    public String language;

}
