/*
 * Holds one pop-up ad group and its images as public fields with no methods. ImageListEntry is an
 * inner, non-static class, so creating one by hand needs an enclosing DialogCoverBean instance.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/***
 * 弹窗广告
 */
public class DialogCoverBean {

    public int AdGroupId;
    public int AdType;
    public String AdTypeStr;
    public String AdCode;
    public String AdName;
    /**
     * A Boolean wrapper, so it is null when unset. Unboxing null into a boolean throws
     * NullPointerException.
     */
    public Boolean IsEnabled;
    public List<ImageListEntry> ImageList;

    public class ImageListEntry {

        public int AdImageId;
        public String Title;
        public String AdRegularPath;
        public String AdRegularSize;
        public int TargetType;
        public String TargetCode;
        public String TargetUrl;
        public int Rank;
        public Boolean IsEnabled;
        public String CreateTime;
    }
}
