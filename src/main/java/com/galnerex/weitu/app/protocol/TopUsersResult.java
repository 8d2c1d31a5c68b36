package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of a topic's participants (data.users) and the cursor for the next page
 * (data.lastIndex).
 */
public class TopUsersResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public long lastIndex;
        public ArrayList<ImageDetailLikeData> users;
    }
}
