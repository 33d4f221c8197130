/*
 * Holds one page of goods listed on a shelf: the total count, the shelf's own identifiers, and a
 * list of goods, each with one price record and a list of images. The nested types are static, so
 * each can be created on its own. Every getter hands back the stored object rather than a copy.
 * Only the outer class overrides toString, so the shelf and goods inside print in Object's default
 * class-name-and-hash form.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 货架商品列表
 */
public class GetListByShelfBean {

    /**
     * Stored separately from List. Nothing here ties it to List.size(), so it may count more
     * results than the list holds.
     */
    private int TotalCount;
    private ShelfBean Shelf;
    /**
     * The field is named List, the same as the java.util.List type. Java resolves the name by
     * context: List<ListBean> in a declaration is the type, and List in an expression is this
     * field.
     */
    private List<ListBean> List;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    public ShelfBean getShelf() {
        return Shelf;
    }

    public void setShelf(ShelfBean Shelf) {
        this.Shelf = Shelf;
    }

    /**
     * Returns the stored list, which is null if it was never set.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    @Override
    public String toString() {
        // ShelfBean and ListBean have no toString of their own. Shelf therefore prints like
        // com.belmebex.herbuy101.bean.GetListByShelfBean$ShelfBean@ followed by a hex hash code,
        // and each list element prints the same way. A null Shelf or List prints as null.
        return "GetListByShelfBean{" +
                "TotalCount=" + TotalCount +
                ", Shelf=" + Shelf +
                ", List=" + List +
                '}';
    }

    /**
     * Identifies the shelf and links it to an ad group, brand and category by id only. Unset ids
     * read as 0.
     */
    public static class ShelfBean {
        private int ShelfId;
        private String ShelfCode;
        private String ShelfName;
        private int AdGroupId;
        private int BrandId;
        private int CategoryId;

        public int getShelfId() {
            return ShelfId;
        }

        public void setShelfId(int ShelfId) {
            this.ShelfId = ShelfId;
        }

        public String getShelfCode() {
            return ShelfCode;
        }

        public void setShelfCode(String ShelfCode) {
            this.ShelfCode = ShelfCode;
        }

        public String getShelfName() {
            return ShelfName;
        }

        public void setShelfName(String ShelfName) {
            this.ShelfName = ShelfName;
        }

        public int getAdGroupId() {
            return AdGroupId;
        }

        public void setAdGroupId(int AdGroupId) {
            this.AdGroupId = AdGroupId;
        }

        public int getBrandId() {
            return BrandId;
        }

        public void setBrandId(int BrandId) {
            this.BrandId = BrandId;
        }

        public int getCategoryId() {
            return CategoryId;
        }

        public void setCategoryId(int CategoryId) {
            this.CategoryId = CategoryId;
        }
    }

    /**
     * One good on the shelf: ids and names, market price, counters, a time window, a notify flag,
     * a price record and images.
     */
    public static class ListBean {

        private int GoodsInfoId;
        private String BrandName;
        private String GoodsName;
        private String GoodsNumber;
        /**
         * A double here, while GoodsGetListResponse stores a field of the same name as an int.
         */
        private double MarketPrice;
        private int BrowseCount;
        /**
         * StockQty and SoldCount are plain ints with no range check, so any value, including a
         * negative one, is stored as given.
         */
        private int StockQty;
        private int SoldCount;
        private String Slogan;
        private String OriginName;
        private String FlagPath;
        private String BannerImagePath;
        /**
         * StartTime and EndTime are kept as strings. Nothing here parses or compares them, so any
         * date format or ordering check is up to the caller.
         */
        private String StartTime;
        private String EndTime;
        /**
         * Read through isSetNotify and written through setSetNotify, not through names that match
         * the field exactly.
         */
        private boolean IsSetNotify;
        /**
         * The single price record for this good, null if never set. Callers that chain
         * getGoodsPrice().getPrice() need a null check first.
         */
        private GoodsPriceBean GoodsPrice;
        private int Rank;
        /**
         * The image list is kept and returned by reference, so changes made through the getter
         * alter this bean.
         */
        private List<GoodsImageListBean> GoodsImageList;

        public int getGoodsInfoId() {
            return GoodsInfoId;
        }

        public void setGoodsInfoId(int GoodsInfoId) {
            this.GoodsInfoId = GoodsInfoId;
        }

        public String getBrandName() {
            return BrandName;
        }

        public void setBrandName(String BrandName) {
            this.BrandName = BrandName;
        }

        public String getGoodsName() {
            return GoodsName;
        }

        public void setGoodsName(String GoodsName) {
            this.GoodsName = GoodsName;
        }

        public String getGoodsNumber() {
            return GoodsNumber;
        }

        public void setGoodsNumber(String GoodsNumber) {
            this.GoodsNumber = GoodsNumber;
        }

        public String getSlogan() {
            return Slogan;
        }

        public void setSlogan(String Slogan) {
            this.Slogan = Slogan;
        }

        public double getMarketPrice() {
            return MarketPrice;
        }

        public void setMarketPrice(double MarketPrice) {
            this.MarketPrice = MarketPrice;
        }

        public int getBrowseCount() {
            return BrowseCount;
        }

        public void setBrowseCount(int BrowseCount) {
            this.BrowseCount = BrowseCount;
        }

        public int getStockQty() {
            return StockQty;
        }

        public void setStockQty(int StockQty) {
            this.StockQty = StockQty;
        }

        public int getSoldCount() {
            return SoldCount;
        }

        public void setSoldCount(int SoldCount) {
            this.SoldCount = SoldCount;
        }

        public String getOriginName() {
            return OriginName;
        }

        public void setOriginName(String OriginName) {
            this.OriginName = OriginName;
        }

        public String getFlagPath() {
            return FlagPath;
        }

        public void setFlagPath(String FlagPath) {
            this.FlagPath = FlagPath;
        }

        public String getBannerImagePath() {
            return BannerImagePath;
        }

        public void setBannerImagePath(String BannerImagePath) {
            this.BannerImagePath = BannerImagePath;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public GoodsPriceBean getGoodsPrice() {
            return GoodsPrice;
        }

        public void setGoodsPrice(GoodsPriceBean GoodsPrice) {
            this.GoodsPrice = GoodsPrice;
        }

        public boolean isSetNotify() {
            return IsSetNotify;
        }

        public void setSetNotify(boolean setNotify) {
            IsSetNotify = setNotify;
        }

        public int getRank() {
            return Rank;
        }

        public void setRank(int Rank) {
            this.Rank = Rank;
        }

        public List<GoodsImageListBean> getGoodsImageList() {
            return GoodsImageList;
        }

        public void setGoodsImageList(List<GoodsImageListBean> GoodsImageList) {
            this.GoodsImageList = GoodsImageList;
        }

        /**
         * The price record for one good: a double price, an int type code, int bounds and limits,
         * and start and end times as strings. No setter checks one value against another.
         */
        public static class GoodsPriceBean {

            private int GoodsPriceId;
            private String PriceLabel;
            private String PriceCode;
            private int PriceType;
            /**
             * A double, unlike the int Price in GoodsGetListResponse.
             */
            private double Price;
            private int UpperBound;
            private int Point;
            private int MaxQty;
            private String StartTime;
            private String EndTime;
            /**
             * Reads 0 when unset, the same as an explicit 0.
             */
            private int GroupBuyingItemId;

            public int getGoodsPriceId() {
                return GoodsPriceId;
            }

            public void setGoodsPriceId(int GoodsPriceId) {
                this.GoodsPriceId = GoodsPriceId;
            }

            public String getPriceLabel() {
                return PriceLabel;
            }

            public void setPriceLabel(String PriceLabel) {
                this.PriceLabel = PriceLabel;
            }

            public String getPriceCode() {
                return PriceCode;
            }

            public void setPriceCode(String PriceCode) {
                this.PriceCode = PriceCode;
            }

            public int getPriceType() {
                return PriceType;
            }

            public void setPriceType(int PriceType) {
                this.PriceType = PriceType;
            }

            public double getPrice() {
                return Price;
            }

            public void setPrice(double Price) {
                this.Price = Price;
            }

            public int getUpperBound() {
                return UpperBound;
            }

            public void setUpperBound(int UpperBound) {
                this.UpperBound = UpperBound;
            }

            public int getPoint() {
                return Point;
            }

            public void setPoint(int Point) {
                this.Point = Point;
            }

            public int getMaxQty() {
                return MaxQty;
            }

            public void setMaxQty(int MaxQty) {
                this.MaxQty = MaxQty;
            }

            public String getStartTime() {
                return StartTime;
            }

            public void setStartTime(String StartTime) {
                this.StartTime = StartTime;
            }

            public String getEndTime() {
                return EndTime;
            }

            public void setEndTime(String EndTime) {
                this.EndTime = EndTime;
            }

            public int getGroupBuyingItemId() {
                return GroupBuyingItemId;
            }

            public void setGroupBuyingItemId(int GroupBuyingItemId) {
                this.GroupBuyingItemId = GroupBuyingItemId;
            }
        }

        /**
         * Wraps a single image path string, so the list holds one object per image.
         */
        public static class GoodsImageListBean {

            private String ImagePath;

            public String getImagePath() {
                return ImagePath;
            }

            public void setImagePath(String ImagePath) {
                this.ImagePath = ImagePath;
            }
        }
    }
}
