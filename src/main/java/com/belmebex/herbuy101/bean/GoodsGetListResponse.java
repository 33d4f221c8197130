/*
 * Holds one page of goods: a total count and a list of goods, each with one price record and a
 * list of image paths. It has the same shape as the goods part of GetListByShelfBean, but
 * MarketPrice and Price are ints here. The nested types are static, and every getter returns the
 * stored object as it is, with no copying or checks. No class here overrides toString, so printing
 * any of them shows the class name and hash code.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsGetListResponse {

    /**
     * Set independently of List, so it reads 0 when unset even if List has entries.
     */
    private int TotalCount;
    /**
     * Named like the java.util.List type. In expressions such as the assignment in setList, the
     * name refers to this field.
     */
    private List<ListBean> List;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public List<ListBean> getList() {
        return List;
    }

    /**
     * The assignment works without this. because the parameter list is lowercase and Java names
     * are case-sensitive, so it does not shadow the field List.
     */
    public void setList(List<ListBean> list) {
        List = list;
    }

    /**
     * One good: ids and names, counters, a sale window as strings, a notify flag, a price record
     * and images.
     */
    public static class ListBean {

        private int GoodsInfoId;
        private String BrandName;
        private String GoodsName;
        private String GoodsNumber;
        /**
         * An int, so only whole numbers fit; a Java cast of 19.9 to int would give 19.
         */
        private int MarketPrice;
        private int BrowseCount;
        private int StockQty;
        private int SoldCount;
        private String Slogan;
        private String OriginName;
        private String FlagPath;
        private String BannerImagePath;
        private String StartTime;
        private String EndTime;
        /**
         * Read through isSetNotify and written through setSetNotify, whose names differ from the
         * field's.
         */
        private boolean IsSetNotify;
        /**
         * Null until set, so callers check it before reading the price from it.
         */
        private GoodsPriceBean GoodsPrice;
        private int Rank;
        /**
         * Stored and returned by reference, with no copy.
         */
        private List<GoodsImageListBean> GoodsImageList;

        public int getGoodsInfoId() {
            return GoodsInfoId;
        }

        public void setGoodsInfoId(int goodsInfoId) {
            GoodsInfoId = goodsInfoId;
        }

        public String getBrandName() {
            return BrandName;
        }

        public void setBrandName(String brandName) {
            BrandName = brandName;
        }

        public String getGoodsName() {
            return GoodsName;
        }

        public void setGoodsName(String goodsName) {
            GoodsName = goodsName;
        }

        public String getGoodsNumber() {
            return GoodsNumber;
        }

        public void setGoodsNumber(String goodsNumber) {
            GoodsNumber = goodsNumber;
        }

        public String getSlogan() {
            return Slogan;
        }

        public void setSlogan(String slogan) {
            Slogan = slogan;
        }

        public int getMarketPrice() {
            return MarketPrice;
        }

        public void setMarketPrice(int marketPrice) {
            MarketPrice = marketPrice;
        }

        public int getBrowseCount() {
            return BrowseCount;
        }

        public void setBrowseCount(int browseCount) {
            BrowseCount = browseCount;
        }

        public int getStockQty() {
            return StockQty;
        }

        public void setStockQty(int stockQty) {
            StockQty = stockQty;
        }

        public int getSoldCount() {
            return SoldCount;
        }

        public void setSoldCount(int soldCount) {
            SoldCount = soldCount;
        }

        public String getOriginName() {
            return OriginName;
        }

        public void setOriginName(String originName) {
            OriginName = originName;
        }

        public String getFlagPath() {
            return FlagPath;
        }

        public void setFlagPath(String flagPath) {
            FlagPath = flagPath;
        }

        public String getBannerImagePath() {
            return BannerImagePath;
        }

        public void setBannerImagePath(String bannerImagePath) {
            BannerImagePath = bannerImagePath;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public boolean isSetNotify() {
            return IsSetNotify;
        }

        public void setSetNotify(boolean setNotify) {
            IsSetNotify = setNotify;
        }

        public GoodsPriceBean getGoodsPrice() {
            return GoodsPrice;
        }

        public void setGoodsPrice(GoodsPriceBean goodsPrice) {
            GoodsPrice = goodsPrice;
        }

        public int getRank() {
            return Rank;
        }

        public void setRank(int rank) {
            Rank = rank;
        }

        public List<GoodsImageListBean> getGoodsImageList() {
            return GoodsImageList;
        }

        public void setGoodsImageList(List<GoodsImageListBean> goodsImageList) {
            GoodsImageList = goodsImageList;
        }

        /**
         * Has the same fields as the price record in GetListByShelfBean, except that Price is an
         * int.
         */
        public static class GoodsPriceBean {

            private int GoodsPriceId;
            private String PriceLabel;
            private String PriceCode;
            private int PriceType;
            /**
             * Holds whole units only, and arithmetic on it is integer arithmetic: with Price 10,
             * Price / 3 gives 3, not 3.33.
             */
            private int Price;
            private int UpperBound;
            private int Point;
            /**
             * UpperBound, Point and MaxQty are stored as given. No setter limits them or compares
             * them with each other, and an unset one reads 0.
             */
            private int MaxQty;
            private String StartTime;
            private String EndTime;
            /**
             * Reads 0 when unset, with no way to tell that apart from an explicit 0.
             */
            private int GroupBuyingItemId;

            public int getGoodsPriceId() {
                return GoodsPriceId;
            }

            public void setGoodsPriceId(int goodsPriceId) {
                GoodsPriceId = goodsPriceId;
            }

            public String getPriceLabel() {
                return PriceLabel;
            }

            public void setPriceLabel(String priceLabel) {
                PriceLabel = priceLabel;
            }

            public String getPriceCode() {
                return PriceCode;
            }

            public void setPriceCode(String priceCode) {
                PriceCode = priceCode;
            }

            public int getPriceType() {
                return PriceType;
            }

            public void setPriceType(int priceType) {
                PriceType = priceType;
            }

            public int getPrice() {
                return Price;
            }

            public void setPrice(int price) {
                Price = price;
            }

            public int getUpperBound() {
                return UpperBound;
            }

            public void setUpperBound(int upperBound) {
                UpperBound = upperBound;
            }

            public int getPoint() {
                return Point;
            }

            public void setPoint(int point) {
                Point = point;
            }

            public int getMaxQty() {
                return MaxQty;
            }

            public void setMaxQty(int maxQty) {
                MaxQty = maxQty;
            }

            public String getStartTime() {
                return StartTime;
            }

            public void setStartTime(String startTime) {
                StartTime = startTime;
            }

            public String getEndTime() {
                return EndTime;
            }

            public void setEndTime(String endTime) {
                EndTime = endTime;
            }

            public int getGroupBuyingItemId() {
                return GroupBuyingItemId;
            }

            public void setGroupBuyingItemId(int groupBuyingItemId) {
                GroupBuyingItemId = groupBuyingItemId;
            }
        }

        /**
         * One object per image, holding only its path. A null path is stored as is.
         */
        public static class GoodsImageListBean {

            private String ImagePath;

            public String getImagePath() {
                return ImagePath;
            }

            public void setImagePath(String imagePath) {
                ImagePath = imagePath;
            }
        }
    }
}
