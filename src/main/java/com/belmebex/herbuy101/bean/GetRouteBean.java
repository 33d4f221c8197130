/*
 * Holds a total count and a list of tracking entries, each with address, time, remark and
 * operation code as plain strings.
 */
package com.belmebex.herbuy101.bean;

import java.util.List;

/**
 * 物流跟踪
 */
public class GetRouteBean {

    public int TotalCount;
    public List<ListEntry> List;

    public class ListEntry {

        public String AcceptAddress;
        public String AcceptTime;
        public String Remark;
        public String OpCode;
    }
}
