package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of a user's uploaded pictures, under data.list.
 */
public class UserUploadResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<UserUploadData> list;
    }
}
