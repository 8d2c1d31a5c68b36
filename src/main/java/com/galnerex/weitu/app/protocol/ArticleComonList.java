package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of comments on a system article: data.total and data.list.
 */
public class ArticleComonList extends CodeData {
    public DataBean data;

    public static class DataBean {
        public int total;
        public ArrayList<ListBean> list;

        public static class ListBean {
            public int userId;
            public String nickname;
            public String avatar;
            public String comment;
            public long time;
        }
    }
}
