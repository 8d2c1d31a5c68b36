package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Answer of publishing uploaded pictures as a circle post: the new post's id (0 when none was
 * made) and the saved pictures, in the order they were sent.
 */
public class NewAssertUploadResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public long actionId;
        public ArrayList<AvaterData> imageUserList;
    }
}
