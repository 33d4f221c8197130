/*
 * Result of deleting cart items: a success flag, error text and the refreshed cart. Here List is a
 * single object carrying the same five status lists as CartCheckResponseBean, not an array.
 */
package com.belmebex.herbuy101.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 删除购物车商品结果
 */
public class CartDeleteResponseBean {

    @SerializedName("IsSuccess")
    private boolean Success;
    private String ErrorMessage;
    private ListBean List;

    public boolean getSuccess() {
        return Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public ListBean getList() {
        return List;
    }

    public static class ListBean extends CartCheckResponseBean {
    }
}
