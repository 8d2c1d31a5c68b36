package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of recommended users, under data.list.
 */
public class RcUserResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<RcUserDataList> list;
    }
}
