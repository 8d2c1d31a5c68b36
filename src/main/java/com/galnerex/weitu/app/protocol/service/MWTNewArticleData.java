package com.galnerex.weitu.app.protocol.service;

import java.util.List;

/**
 * A page of system articles, under data.page.
 */
public class MWTNewArticleData extends CodeData {
    public DataBean data;

    public static class DataBean {
        public List<Page> page;
    }
}
