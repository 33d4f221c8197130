/*
 * Home page topic block: a block title plus a List array of topics, each with an image path and
 * topic name, read through getters and matched to JSON keys by field name.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 首页专题列表
 */
public class TopicListBean {

    private String Title;
    private List<ListBean> List;

    public String getTitle() {
        return Title;
    }

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean {

        private String ImagePath;
        private String TopicName;

        public String getImagePath() {
            return ImagePath;
        }

        public String getTopicName() {
            return TopicName;
        }
    }
}
