package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of the user's own articles, under data.page.list.
 */
public class ArticleUserListResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public PageBean page;
    }

    public static class PageBean {
        public ArrayList<ArticleUserListDataInfo> list;
    }
}
