package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

/**
 * A page of wallpapers of one sub-category, under data.list.
 */
public class SmallClassifyImgList extends CodeData {
    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String url;
        }
    }
}
