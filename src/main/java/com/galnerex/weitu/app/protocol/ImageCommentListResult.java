package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of comments on a picture, under data.list.
 */
public class ImageCommentListResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<ImageDetailCommentData> list;
    }
}
