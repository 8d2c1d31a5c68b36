package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of users who liked a picture or a post, under data.list.
 */
public class ImageLikedListResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<ImageDetailLikeData> list;
    }
}
