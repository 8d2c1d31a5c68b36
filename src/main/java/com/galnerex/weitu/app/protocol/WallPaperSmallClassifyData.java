/*
 * Reply whose data holds a list of entries, each with a name, a logo, an id, an orders value and a
 * parentId.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

public class WallPaperSmallClassifyData extends CodeData {

    public List<DataBean> data;

    public static class DataBean {

        public int orders;
        public int parentId;
        public String logo;
        public int id;
        public String name;

    }
}
