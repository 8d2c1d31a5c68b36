/*
 * Reply whose data is a list of categories, each carrying an id, a name and a logo URL.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

/**
 * Top-level search categories.
 */
public class FoundSearchData extends CodeData {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String name;
        public String logo;
    }
}
