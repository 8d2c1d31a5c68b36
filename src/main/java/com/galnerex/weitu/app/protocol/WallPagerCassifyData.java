/*
 * Reply whose data holds a list of entries, each with a logo, a name, an id and an orders value.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

public class WallPagerCassifyData extends CodeData {


    public List<DataBean> data;

    public static class DataBean {

        public String logo;
        public int orders;
        public int id;
        public String name;

    }
}
