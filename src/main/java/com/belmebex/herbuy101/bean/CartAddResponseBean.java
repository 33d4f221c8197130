/*
 * Result of adding to the cart: a success flag and the server's error text, matched by field name.
 */
package com.belmebex.herbuy101.bean;

/**
 * 加入购物车结果
 */
public class CartAddResponseBean {

    private boolean IsSuccess;
    private String ErrorMessage;

    public boolean getIsSuccess() {
        return IsSuccess;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
