/*
 * Parsed wallpaper home reply nested three deep: data, then sub-category entries, then their
 * sample pictures.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

/**
 * Wallpaper home list: sub-categories (data.list) each with a few sample pictures.
 */
public class WallPaperHomeResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        /**
         * Sub-categories in reply order; each entry carries its own list of sample pictures with a
         * subId and url.
         */
        public List<ListBeanX> list;

        public static class ListBeanX {
            public int id;
            public int parentId;
            public String name;
            public List<ListBean> list;

            public static class ListBean {
                public int subId;
                public String url;
            }
        }
    }
}
