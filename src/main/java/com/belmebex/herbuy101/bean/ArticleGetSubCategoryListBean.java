/*
 * Gson target for article subcategories: a List array of entries with name, code and image path,
 * read through getters and matched to JSON keys by exact field name.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 文章子分类列表
 */
public class ArticleGetSubCategoryListBean {

    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean {

        private String CategoryName;
        private String CategoryCode;
        private String ImagePath;

        public String getCategoryName() {
            return CategoryName;
        }

        public String getCategoryCode() {
            return CategoryCode;
        }

        public String getImagePath() {
            return ImagePath;
        }
    }
}
