package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of users found by the user search, under data.list.
 */
public class SearchUserResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<SerachReltItem> list;
    }
}
