/*
 * Reply of the fans list: CodeData plus a data object holding the FansInfo list.
 */
package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A user's fans, under data.list.
 */
public class UserFans extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<FansInfo> list;
    }
}
