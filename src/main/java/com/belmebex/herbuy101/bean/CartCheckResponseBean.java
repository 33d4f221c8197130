/*
 * Cart check result split into five lists by status: valid, out of stock, expired, coming soon and
 * invalid. Each list's element type is an empty subclass of CartItemBean, so all five hold the
 * same item shape and differ only in the JSON key they came from. A key absent from the JSON
 * leaves its list null, so callers should check before iterating.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 购物车检查结果（按状态分组）
 */
public class CartCheckResponseBean {

    private List<ValidListBean> ValidList;
    private List<StockoutListBean> StockoutList;
    private List<ExpireListBean> ExpireList;
    private List<CommingListBean> CommingList;
    private List<InvalidListBean> InvalidList;

    public List<ValidListBean> getValidList() {
        return ValidList;
    }

    public List<StockoutListBean> getStockoutList() {
        return StockoutList;
    }

    public List<ExpireListBean> getExpireList() {
        return ExpireList;
    }

    public List<CommingListBean> getCommingList() {
        return CommingList;
    }

    public List<InvalidListBean> getInvalidList() {
        return InvalidList;
    }

    /**
     * These subclasses add no members; items in every list parse into the plain CartItemBean
     * fields.
     */
    public static class ValidListBean extends CartItemBean {
    }

    public static class StockoutListBean extends CartItemBean {
    }

    public static class ExpireListBean extends CartItemBean {
    }

    public static class CommingListBean extends CartItemBean {
    }

    public static class InvalidListBean extends CartItemBean {
    }
}
