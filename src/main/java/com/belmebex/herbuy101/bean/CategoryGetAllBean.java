/*
 * Holds one category record with its display, SEO and image fields, plus a list of child
 * categories, so a whole category tree can hang off a single object. The nested
 * SubCategoryListBean carries the same fields and its own child list, which lets the tree go to
 * any depth. No method computes anything: each getter returns the field as stored and each setter
 * overwrites it. toString walks the child lists by printing them. Unset numeric fields read as 0,
 * unset booleans as false, and unset strings and lists as null.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/***
 * 类别列表
 */
public class CategoryGetAllBean {

    /**
     * The labels in toString are string literals, so renaming a field leaves its printed label
     * unchanged unless the literal is edited too.
     */
    private int CategoryId;
    private String BrandName;
    private String CategoryName;
    private String CategoryCode;
    /**
     * Level and ParentID are plain ints with no check here. A value that was never set reads as 0,
     * which cannot be told apart from a real 0.
     */
    private int Level;
    private int ParentID;
    /**
     * Rank is only stored, and nothing in this class sorts by it. Any ordering by Rank is done by
     * the caller.
     */
    private int Rank;
    /**
     * A primitive boolean, so an absent value reads as false, the same as an explicit false.
     */
    private boolean IsEnabled;
    private String SEOTitle;
    private String SEOKeywords;
    private String SEODescription;
    private String DisplayPlatform;
    /**
     * FormType and FormTypeStr are stored separately and never derived from each other, so setting
     * one leaves the other as it was.
     */
    private int FormType;
    private String FormTypeStr;
    private String ImagePath;
    private String RegularImagePath;
    private String IconImagePath;
    /**
     * Direct children of this category. The field is null until set, so callers check it before
     * iterating. Each child's own SubCategoryList continues the tree.
     */
    private List<SubCategoryListBean> SubCategoryList;

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getCategoryCode() {
        return CategoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        CategoryCode = categoryCode;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int rank) {
        Rank = rank;
    }

    /**
     * The accessor names drop the Is prefix of the field: isEnabled reads IsEnabled and setEnabled
     * writes it.
     */
    public boolean isEnabled() {
        return IsEnabled;
    }

    public void setEnabled(boolean enabled) {
        IsEnabled = enabled;
    }

    public String getSEOTitle() {
        return SEOTitle;
    }

    public void setSEOTitle(String SEOTitle) {
        this.SEOTitle = SEOTitle;
    }

    public String getSEOKeywords() {
        return SEOKeywords;
    }

    public void setSEOKeywords(String SEOKeywords) {
        this.SEOKeywords = SEOKeywords;
    }

    public String getSEODescription() {
        return SEODescription;
    }

    public void setSEODescription(String SEODescription) {
        this.SEODescription = SEODescription;
    }

    public String getDisplayPlatform() {
        return DisplayPlatform;
    }

    public void setDisplayPlatform(String displayPlatform) {
        DisplayPlatform = displayPlatform;
    }

    public int getFormType() {
        return FormType;
    }

    public void setFormType(int formType) {
        FormType = formType;
    }

    public String getFormTypeStr() {
        return FormTypeStr;
    }

    public void setFormTypeStr(String formTypeStr) {
        FormTypeStr = formTypeStr;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getRegularImagePath() {
        return RegularImagePath;
    }

    public void setRegularImagePath(String regularImagePath) {
        RegularImagePath = regularImagePath;
    }

    public String getIconImagePath() {
        return IconImagePath;
    }

    public void setIconImagePath(String iconImagePath) {
        IconImagePath = iconImagePath;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through it
     * changes this bean's children.
     */
    public List<SubCategoryListBean> getSubCategoryList() {
        return SubCategoryList;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setSubCategoryList(List<SubCategoryListBean> subCategoryList) {
        SubCategoryList = subCategoryList;
    }

    @Override
    public String toString() {
        // Concatenates every field, and a null string or list prints as the word null. With a
        // standard list such as ArrayList, SubCategoryList prints as [] when empty. Otherwise each
        // child's toString is called in turn, e.g.
        // SubCategoryList=[SubCategoryListBean{SubCategoryList=null, CategoryId=5, ...}], so the
        // output grows with the depth and width of the tree.
        return "CategoryGetAllBean{" +
                "CategoryId=" + CategoryId +
                ", BrandName='" + BrandName + '\'' +
                ", CategoryName='" + CategoryName + '\'' +
                ", CategoryCode='" + CategoryCode + '\'' +
                ", Level=" + Level +
                ", ParentID=" + ParentID +
                ", Rank=" + Rank +
                ", IsEnabled=" + IsEnabled +
                ", SEOTitle='" + SEOTitle + '\'' +
                ", SEOKeywords='" + SEOKeywords + '\'' +
                ", SEODescription='" + SEODescription + '\'' +
                ", DisplayPlatform='" + DisplayPlatform + '\'' +
                ", FormType=" + FormType +
                ", FormTypeStr='" + FormTypeStr + '\'' +
                ", ImagePath='" + ImagePath + '\'' +
                ", RegularImagePath='" + RegularImagePath + '\'' +
                ", IconImagePath='" + IconImagePath + '\'' +
                ", SubCategoryList=" + SubCategoryList +
                '}';
    }

    /**
     * The node type for every level below the top. It has the same fields as the outer class, and
     * its SubCategoryList holds more SubCategoryListBean objects, so all descendants share this
     * one type. Being static, it can be created without an outer CategoryGetAllBean instance.
     */
    public static class SubCategoryListBean {
        private int CategoryId;
        private String BrandName;
        private String CategoryName;
        private String CategoryCode;
        private int Level;
        private int ParentID;
        private int Rank;
        private boolean IsEnabled;
        private String SEOTitle;
        private String SEOKeywords;
        private String SEODescription;
        private String DisplayPlatform;
        private int FormType;
        private String FormTypeStr;
        private String ImagePath;
        private String RegularImagePath;
        private String IconImagePath;
        /**
         * Children of this node, null until set. A leaf may hold either null or an empty list, and
         * callers handle both.
         */
        private List<SubCategoryListBean> SubCategoryList;

        /**
         * Returns the same list object the setter stored, with no copy.
         */
        public List<SubCategoryListBean> getSubCategoryList() {
            return SubCategoryList;
        }

        public void setSubCategoryList(List<SubCategoryListBean> subCategoryList) {
            SubCategoryList = subCategoryList;
        }

        public int getCategoryId() {
            return CategoryId;
        }

        public void setCategoryId(int categoryId) {
            CategoryId = categoryId;
        }

        public String getBrandName() {
            return BrandName;
        }

        public void setBrandName(String brandName) {
            BrandName = brandName;
        }

        public String getCategoryName() {
            return CategoryName;
        }

        public void setCategoryName(String categoryName) {
            CategoryName = categoryName;
        }

        public String getCategoryCode() {
            return CategoryCode;
        }

        public void setCategoryCode(String categoryCode) {
            CategoryCode = categoryCode;
        }

        public int getLevel() {
            return Level;
        }

        public void setLevel(int level) {
            Level = level;
        }

        public int getParentID() {
            return ParentID;
        }

        public void setParentID(int parentID) {
            ParentID = parentID;
        }

        public int getRank() {
            return Rank;
        }

        public void setRank(int rank) {
            Rank = rank;
        }

        /**
         * Uses the same naming as the outer class: isEnabled and setEnabled map to the IsEnabled
         * field.
         */
        public boolean isEnabled() {
            return IsEnabled;
        }

        public void setEnabled(boolean enabled) {
            IsEnabled = enabled;
        }

        public String getSEOTitle() {
            return SEOTitle;
        }

        public void setSEOTitle(String SEOTitle) {
            this.SEOTitle = SEOTitle;
        }

        public String getSEOKeywords() {
            return SEOKeywords;
        }

        public void setSEOKeywords(String SEOKeywords) {
            this.SEOKeywords = SEOKeywords;
        }

        public String getSEODescription() {
            return SEODescription;
        }

        public void setSEODescription(String SEODescription) {
            this.SEODescription = SEODescription;
        }

        public String getDisplayPlatform() {
            return DisplayPlatform;
        }

        public void setDisplayPlatform(String displayPlatform) {
            DisplayPlatform = displayPlatform;
        }

        public int getFormType() {
            return FormType;
        }

        public void setFormType(int formType) {
            FormType = formType;
        }

        public String getFormTypeStr() {
            return FormTypeStr;
        }

        public void setFormTypeStr(String formTypeStr) {
            FormTypeStr = formTypeStr;
        }

        public String getImagePath() {
            return ImagePath;
        }

        public void setImagePath(String imagePath) {
            ImagePath = imagePath;
        }

        public String getRegularImagePath() {
            return RegularImagePath;
        }

        public void setRegularImagePath(String regularImagePath) {
            RegularImagePath = regularImagePath;
        }

        public String getIconImagePath() {
            return IconImagePath;
        }

        public void setIconImagePath(String iconImagePath) {
            IconImagePath = iconImagePath;
        }

        @Override
        public String toString() {
            // Unlike the outer toString, SubCategoryList is printed first. In nested output, a
            // node's children therefore appear before its own CategoryId and name, which matters
            // when reading logs of deep trees.
            return "SubCategoryListBean{" +
                    "SubCategoryList=" + SubCategoryList +
                    ", CategoryId=" + CategoryId +
                    ", BrandName='" + BrandName + '\'' +
                    ", CategoryName='" + CategoryName + '\'' +
                    ", CategoryCode='" + CategoryCode + '\'' +
                    ", Level=" + Level +
                    ", ParentID=" + ParentID +
                    ", Rank=" + Rank +
                    ", IsEnabled=" + IsEnabled +
                    ", SEOTitle='" + SEOTitle + '\'' +
                    ", SEOKeywords='" + SEOKeywords + '\'' +
                    ", SEODescription='" + SEODescription + '\'' +
                    ", DisplayPlatform='" + DisplayPlatform + '\'' +
                    ", FormType=" + FormType +
                    ", FormTypeStr='" + FormTypeStr + '\'' +
                    ", ImagePath='" + ImagePath + '\'' +
                    ", RegularImagePath='" + RegularImagePath + '\'' +
                    ", IconImagePath='" + IconImagePath + '\'' +
                    '}';
        }
    }

}
