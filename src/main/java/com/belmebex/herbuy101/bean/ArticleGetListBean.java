/*
 * Gson target for an article list response: a top-level List array whose items carry title,
 * description, image path, origin and source names, publish time and detail URL. Fields are
 * private and named exactly like the JSON keys, so renaming one breaks parsing; only getters are
 * exposed.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 文章列表（台湾时尚）
 */
public class ArticleGetListBean {

    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    /**
     * One article; every value, PublishTime included, is kept as the string the server sent.
     */
    public static class ListBean {

        private String Title;
        private String Description;
        private String ImagePath;
        private String OriginName;
        private String SourceName;
        private String PublishTime;
        private String DetailUrl;

        public String getTitle() {
            return Title;
        }

        public String getDescription() {
            return Description;
        }

        public String getImagePath() {
            return ImagePath;
        }

        public String getOriginName() {
            return OriginName;
        }

        public String getSourceName() {
            return SourceName;
        }

        public String getPublishTime() {
            return PublishTime;
        }

        public String getDetailUrl() {
            return DetailUrl;
        }
    }
}
