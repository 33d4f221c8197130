/*
 * One cart line as parsed from JSON, with goods identity, image, price id, current and market
 * price, quantity, stock, sale window, weight, status code and a selection flag. Only Quantity,
 * GoodsType and Select have setters, so those three can change after parsing while the rest stay
 * as received. Every status list in CartCheckResponseBean reuses this shape.
 */
package com.belmebex.herbuy101.bean;

/**
 * 购物车商品
 */
public class CartItemBean {

    private String GoodsNumber;
    private String GoodsName;
    private String GoodsImage;
    private int GoodsPriceId;
    private double Price;
    private double MarketPrice;
    private int Quantity;
    private int StockQty;
    private String StartTime;
    private String EndTime;
    private String Weight;
    private int GoodsType; // 1有效 2缺货 3过期 4即将开售 5失效
    private boolean Select;

    public String getGoodsNumber() {
        return GoodsNumber;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public String getGoodsImage() {
        return GoodsImage;
    }

    public int getGoodsPriceId() {
        return GoodsPriceId;
    }

    public double getPrice() {
        return Price;
    }

    public double getMarketPrice() {
        return MarketPrice;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int Quantity) {
        this.Quantity = Quantity;
    }

    public int getStockQty() {
        return StockQty;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getWeight() {
        return Weight;
    }

    public int getGoodsType() {
        return GoodsType;
    }

    public void setGoodsType(int GoodsType) {
        this.GoodsType = GoodsType;
    }

    public boolean getSelect() {
        return Select;
    }

    public void setSelect(boolean Select) {
        this.Select = Select;
    }
}
