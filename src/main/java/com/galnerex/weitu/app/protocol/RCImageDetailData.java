package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * A recommended picture or video of the home page. bg is a local placeholder colour resource.
 */
public class RCImageDetailData implements Serializable {
    public long id;
    public long userId;
    public String url;
    public String thumbnail;
    public String title;
    public int width;
    public int height;
    public long creatTime;
    public int bg;
    public ImageDetailLikeData user;
    public DynamicLikeData like;
    public DynamicCommentData comment;
}
