/*
 * Result of changing a cart quantity; the annotation maps the JSON key IsSuccess onto the field
 * Success, and ErrorMessage is read by name.
 */
package com.belmebex.herbuy101.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 修改购物车数量结果
 */
public class CartUpDateResponseBean {

    @SerializedName("IsSuccess")
    private boolean Success;
    private String ErrorMessage;

    public boolean getSuccess() {
        return Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
