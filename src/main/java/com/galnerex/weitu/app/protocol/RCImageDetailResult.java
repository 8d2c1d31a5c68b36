package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of recommended pictures (data.list) and the cursor for the next page (data.sufFixKey).
 */
public class RCImageDetailResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public String sufFixKey;
        public ArrayList<RCImageDetailData> list;
    }
}
