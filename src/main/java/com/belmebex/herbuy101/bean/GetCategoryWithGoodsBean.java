/*
 * Holds a category together with its goods, each good carrying one price entry, all as public
 * fields with no methods. ListEntry and GoodsPriceEntry are inner, non-static classes, so each
 * must be created from an instance of the class around it, e.g. outer.new ListEntry().
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 分类及其商品
 */
public class GetCategoryWithGoodsBean {

    public int CategoryId;
    public String CategoryName;
    public String CategoryCode;
    public String RegularImagePath;
    public String IconImagePath;
    public List<ListEntry> GoodsList;

    public class ListEntry {

        public int GoodsInfoId;
        public String BrandName;
        public String GoodsName;
        public String GoodsNumber;
        public String Slogan;
        public String OriginName;
        public String FlagPath;
        public String BannerImagePath;
        public GoodsPriceEntry GoodsPrice;

        public class GoodsPriceEntry {
            public int Id;
            public String PriceLabel;
            public String PriceCode;
            public int PriceType;
            /**
             * A double, so fractional amounts are kept as binary floating point rather than exact
             * decimals.
             */
            public double Price;
            public int UpperBound;
            public int Point;
            public int MaxQty;
            public String StartTime;
            public String EndTime;
            public int GoodsInfoID;
            public String OldGoodsPriceID;
            public String CreateTime;
            public boolean IsEnabled;
        }
    }


}
