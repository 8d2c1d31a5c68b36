/*
 * Holds one page of image search results: a status, a message and counts stored as strings, plus a
 * list of entries with ids, image URLs, size and caption. resultList starts empty rather than
 * null.
 */
package com.galnerex.weitu.app.ui.qjSearch;

import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

import java.util.ArrayList;
import java.util.List;

public class QJApiSearchPicResult {
    public String status;
    public String message;
    public String totalCount;
    public String pageNum;
    public String pageSize;
    public List<ResultListBean> resultList = new ArrayList<>();
    public static class ResultListBean {
        public String productId;
        public String imgurl;
        public Object copyright;
        public String thumb_url;
        /**
         * Width and height are kept as strings here, while MWTImageInfo stores them as ints.
         */
        public String width;
        public String caption;
        public String height;
        public String preview_url;
        /** The author of a user's picture; none for a library picture. */
        public ImageDetailLikeData user;

    }
}
