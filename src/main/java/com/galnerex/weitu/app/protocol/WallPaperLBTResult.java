/*
 * Reply whose data holds a list of entries, each with imageUrl, linkData, page, position and text1
 * strings plus sys, orders, id and creatTime numbers.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.List;

public class WallPaperLBTResult extends CodeData {
    public List<DataBean> data;

    public static class DataBean {

        public int sys;
        public int orders;
        public String imageUrl;
        public String linkData;
        public String page;
        public String position;
        public String text1;
        public int id;
        public long creatTime;
    }
}
