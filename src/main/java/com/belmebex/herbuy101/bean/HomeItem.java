/*
 * Mutable record with public fields and no methods, grouping goods, brand, price, image, category
 * and shelf values with an int type and five view-type constants.
 */
package com.belmebex.herbuy101.bean;

public class HomeItem {
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_BODY_ONE = 1;
    public static final int ITEM_VIEW_TYPE_BODY_TOW = 2;
    public static final int ITEM_VIEW_TYPE_BODY_THREE = 3;
    public static final int ITEM_VIEW_TYPE_BODY_FOUR = 4;
    /**
     * type is a plain int; nothing in this class limits it to the constants 0 to 4.
     */
    public int type;

    public int CategoryId;
    public String GoodsName;
    public String GoodsNumber;
    public String BrandName;
    public String BannerImagePath;
    public String FlagPath;
    public String OriginName;
    public double Price;
    public int scollerTo;

    public String CategoryName;
    public String ShelfName;
}
