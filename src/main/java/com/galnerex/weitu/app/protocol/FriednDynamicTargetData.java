/*
 * Serializable target of a dynamic entry, holding user, media and text fields. Its content-item
 * list and its comment and like objects start out empty rather than null.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动态目标内容
 *
 *
 */
public class FriednDynamicTargetData implements Serializable {
    public String avatar;
    public String bgcolor;
    public String cdnUrl;
    public String content;
    public long creatTime;
    public boolean hasFollowUser;
    public int height;
    public long id;
    public String md5;
    public String nickName;
    public int open;
    public int rank;
    public int size;
    public String text;
    public int type;
    public String url;
    public ImageDetailLikeData user;
    public long userId;
    public int width;

    public ArrayList<CircleCommentContentData> ImageContentList = new ArrayList<>();

    public DynamicCommentData comment = new DynamicCommentData();
    public DynamicLikeData like = new DynamicLikeData();

    /**
     * Stores the given reference itself, so later changes to that list show through here. A null
     * argument replaces the empty default.
     */
    public void setListContent(ArrayList<CircleCommentContentData> contentDataArrayList ) {
        this.ImageContentList = contentDataArrayList ;
    }

}
