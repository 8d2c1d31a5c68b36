package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

/**
 * The picture shown on one page of the picture pager: its id and type, its owner, and the
 * picture itself.
 */
public class AssertModel {
    public long imageId;
    public int mImageType;
    public long userId;
    public int sourceType;
    public ImageDetailLikeData user;
    public CircleCommentContentData imageInfo;

    public AssertModel(long imageId, int mImageType, long userId) {
        this.imageId = imageId;
        this.mImageType = mImageType;
        this.userId = userId;
    }
}
