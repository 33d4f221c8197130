/*
 * Origin place with a numeric id and a display name; unlike the other beans it has setters, so
 * instances can be built or edited in code as well as parsed.
 */
package com.belmebex.herbuy101.bean;

/**
 * 产地
 */
public class OriginGetListBean {

    private int OriginId;
    private String OriginName;

    public int getOriginId() {
        return OriginId;
    }

    public void setOriginId(int OriginId) {
        this.OriginId = OriginId;
    }

    public String getOriginName() {
        return OriginName;
    }

    public void setOriginName(String OriginName) {
        this.OriginName = OriginName;
    }
}
