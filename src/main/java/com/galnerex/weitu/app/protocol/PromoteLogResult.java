package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of the user's tickets, under data.list.
 */
public class PromoteLogResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<PromoteData> list;
    }
}
