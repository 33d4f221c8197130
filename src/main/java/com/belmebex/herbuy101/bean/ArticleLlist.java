/*
 * Minimal article list shape whose public fields are read directly, as TwFashionAdapter does.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 文章列表
 */
public class ArticleLlist {

    public List<ListEntry> List;

    public class ListEntry {

        public String DetailUrl;
        public String ImagePath;
        public String Title;
    }
}
