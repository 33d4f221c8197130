/*
 * Holds one article category's id, name, article count, image path, code and level as public
 * fields.
 */
package com.belmebex.herbuy101.bean;

public class GetCategoryListBean {

    public int ArticleCategoryID;
    public String CategoryName;
    public int ArticleCount;
    public String ImagePath;
    public String CategoryCode;
    public int Level;

}
