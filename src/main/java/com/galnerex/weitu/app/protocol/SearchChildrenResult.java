package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

/**
 * Sub-categories of a search category, under data.list. searchKey is the keyword searched when the
 * entry is tapped.
 */
public class SearchChildrenResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String name;
            public String logo;
            public int imageCount;
            public String searchKey;
        }
    }
}
