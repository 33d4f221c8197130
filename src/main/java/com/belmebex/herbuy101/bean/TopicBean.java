/*
 * Holds one topic as a tree of plain getter/setter objects: a TopicBean carries its own name,
 * image, time window and rank, plus a list of ad images and a list of shelves. Each shelf holds a
 * list of goods, and each goods entry holds one price object and a list of images. No method does
 * more than read or assign a single field, so no state is shared beyond the object graph itself
 * and no call order is required. Every nested class is static, so each level can be built and
 * filled on its own before being attached to its parent with a setter.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

public class TopicBean {

    /**
     * Until a setter runs, the String and List fields here are null, Rank is 0 and IsEnabled is
     * false, so readers must allow for those defaults.
     */
    private String TopicName;
    private String ImagePath;
    /**
     * The three time fields are kept as raw Strings; nothing here parses them or checks that
     * StartTime precedes EndTime, so any format the caller gives is stored as is.
     */
    private String StartTime;
    private String EndTime;
    private boolean IsEnabled;
    private String CreateTime;
    /**
     * Rank is only stored; none of these classes sorts a list by it, so list order is whatever
     * order the caller supplied.
     */
    private int Rank;
    /**
     * AdImageList and ShelfList are the two branches of the tree; no field links an ad to a shelf.
     */
    private List<AdImageListBean> AdImageList;
    private List<ShelfListBean> ShelfList;

    public String getTopicName() {
        return TopicName;
    }

    public void setTopicName(String TopicName) {
        this.TopicName = TopicName;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String ImagePath) {
        this.ImagePath = ImagePath;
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

    /**
     * The getter is isIsEnabled, not getIsEnabled, because it prefixes is to the field name
     * IsEnabled; any code looking the accessor up by name needs this exact spelling.
     */
    public boolean isIsEnabled() {
        return IsEnabled;
    }

    public void setIsEnabled(boolean IsEnabled) {
        this.IsEnabled = IsEnabled;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int Rank) {
        this.Rank = Rank;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * topic.
     */
    public List<AdImageListBean> getAdImageList() {
        return AdImageList;
    }

    /**
     * Stores the given list without copying or checking it for null; later changes the caller
     * makes to that list show through getAdImageList.
     */
    public void setAdImageList(List<AdImageListBean> AdImageList) {
        this.AdImageList = AdImageList;
    }

    public List<ShelfListBean> getShelfList() {
        return ShelfList;
    }

    /**
     * Accepts null or an empty list alike; getShelfList then returns exactly what was passed.
     */
    public void setShelfList(List<ShelfListBean> ShelfList) {
        this.ShelfList = ShelfList;
    }

    /**
     * One ad image: a regular and a small image, each with a path and a size String, plus title,
     * subtitle, rank, time window and a target given by TargetType, TargetUrl and TargetCode.
     */
    public static class AdImageListBean {

        private int AdImageId;
        private String Title;
        private String Subtitle;
        private String AdRegularPath;
        /**
         * Sizes are Strings, not numbers, so any dimensions they hold must be parsed by the
         * reader; this class does no parsing.
         */
        private String AdRegularSize;
        private String AdSmallPath;
        private String AdSmallSize;
        private int Rank;
        private boolean IsEnabled;
        private String StartTime;
        private String EndTime;
        private String CreateTime;
        /**
         * TargetType is a bare int with no constants defined here, and nothing ties its value to
         * which of TargetUrl or TargetCode is filled in; both may be null together.
         */
        private int TargetType;
        private String TargetUrl;
        private String TargetCode;

        public int getAdImageId() {
            return AdImageId;
        }

        public void setAdImageId(int AdImageId) {
            this.AdImageId = AdImageId;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getSubtitle() {
            return Subtitle;
        }

        public void setSubtitle(String Subtitle) {
            this.Subtitle = Subtitle;
        }

        public String getAdRegularPath() {
            return AdRegularPath;
        }

        public void setAdRegularPath(String AdRegularPath) {
            this.AdRegularPath = AdRegularPath;
        }

        public String getAdRegularSize() {
            return AdRegularSize;
        }

        public void setAdRegularSize(String AdRegularSize) {
            this.AdRegularSize = AdRegularSize;
        }

        public String getAdSmallPath() {
            return AdSmallPath;
        }

        public void setAdSmallPath(String AdSmallPath) {
            this.AdSmallPath = AdSmallPath;
        }

        public String getAdSmallSize() {
            return AdSmallSize;
        }

        public void setAdSmallSize(String AdSmallSize) {
            this.AdSmallSize = AdSmallSize;
        }

        public int getRank() {
            return Rank;
        }

        public void setRank(int Rank) {
            this.Rank = Rank;
        }

        /**
         * IsEnabled defaults to false, so an entry built without calling setIsEnabled reads as
         * disabled.
         */
        public boolean isIsEnabled() {
            return IsEnabled;
        }

        public void setIsEnabled(boolean IsEnabled) {
            this.IsEnabled = IsEnabled;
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

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public int getTargetType() {
            return TargetType;
        }

        public void setTargetType(int TargetType) {
            this.TargetType = TargetType;
        }

        public String getTargetUrl() {
            return TargetUrl;
        }

        public void setTargetUrl(String TargetUrl) {
            this.TargetUrl = TargetUrl;
        }

        public String getTargetCode() {
            return TargetCode;
        }

        public void setTargetCode(String TargetCode) {
            this.TargetCode = TargetCode;
        }
    }

    /**
     * One shelf between the topic and its goods: getShelfList yields these, and each one's
     * getGoodsList yields the GoodsListBean entries.
     */
    public static class ShelfListBean {

        private String ShelfCode;
        private String ShelfName;
        /**
         * Neither list level is created by default, so walking from topic to shelf to goods must
         * check for null at each step.
         */
        private List<GoodsListBean> GoodsList;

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

        public List<GoodsListBean> getGoodsList() {
            return GoodsList;
        }

        public void setGoodsList(List<GoodsListBean> GoodsList) {
            this.GoodsList = GoodsList;
        }

        /**
         * One goods entry: identity, brand, name, slogan, origin and image fields, counts, a time
         * window, a nested GoodsPriceBean and a list of image objects.
         */
        public static class GoodsListBean {

            private int GoodsInfoId;
            private String BrandName;
            private String GoodsName;
            private String GoodsNumber;
            private String Slogan;
            /**
             * MarketPrice and GoodsPrice.Price are independent doubles; nothing here keeps them
             * consistent or compares them.
             */
            private double MarketPrice;
            /**
             * The three counts are plain ints with no bounds check, so a zero or negative StockQty
             * is stored as given.
             */
            private int BrowseCount;
            private int StockQty;
            private int SoldCount;
            private String OriginName;
            private String FlagPath;
            private String BannerImagePath;
            private String StartTime;
            private String EndTime;
            /**
             * GoodsPrice is a single object, not a list, and is null until setGoodsPrice runs, so
             * calling getGoodsPrice().getPrice() on a fresh entry throws NullPointerException.
             */
            private GoodsPriceBean GoodsPrice;
            /**
             * Defaults to false; its getter is named isIsSetNotify.
             */
            private boolean IsSetNotify;
            private int Rank;
            /**
             * Each image is wrapped in a GoodsImageListBean rather than stored as a bare String
             * path.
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

            /**
             * Returns the price object by reference, so setters called on the result change this
             * entry's price directly.
             */
            public GoodsPriceBean getGoodsPrice() {
                return GoodsPrice;
            }

            public void setGoodsPrice(GoodsPriceBean GoodsPrice) {
                this.GoodsPrice = GoodsPrice;
            }

            public boolean isIsSetNotify() {
                return IsSetNotify;
            }

            public void setIsSetNotify(boolean IsSetNotify) {
                this.IsSetNotify = IsSetNotify;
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
             * Price details for one goods entry: label, code, an int PriceType, the price and
             * several int limits, with its own StartTime and EndTime kept apart from the goods
             * entry's.
             */
            public static class GoodsPriceBean {

                private int GoodsPriceId;
                private String PriceLabel;
                private String PriceCode;
                private int PriceType;
                /**
                 * Price is a double, so adding prices can pick up binary rounding error; for
                 * example 0.1 + 0.2 gives 0.30000000000000004 rather than 0.3.
                 */
                private double Price;
                /**
                 * UpperBound, Point and MaxQty default to 0 and are not checked against each other
                 * or against Price.
                 */
                private int UpperBound;
                private int Point;
                private int MaxQty;
                private String StartTime;
                private String EndTime;
                /**
                 * Defaults to 0 when never set, so an unset id reads the same as an id of 0.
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
             * Holds one image path so that each element of GoodsImageList is an object rather than
             * a bare String.
             */
            public static class GoodsImageListBean {

                private String ImagePath;

                public String getImagePath() {
                    return ImagePath;
                }

                /**
                 * Stores the path unchanged; a null path is kept as null.
                 */
                public void setImagePath(String ImagePath) {
                    this.ImagePath = ImagePath;
                }
            }
        }
    }
}
