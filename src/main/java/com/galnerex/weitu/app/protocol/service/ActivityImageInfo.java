/*
 * Serializable record of one activity image or video entry, holding its uploader, size, vote
 * state, and attached comment and like data.
 */
package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.DynamicCommentData;
import com.galnerex.weitu.app.protocol.DynamicLikeData;

import java.io.Serializable;

public class ActivityImageInfo implements Serializable
{
    public int id;
    public String thumbnail;
    public String imageUrl;
    public int activityId;
    public long imageId;
    public ActivityUserData user;
    public String title;
    public long creatTime;
    public long sdtime;
    public int width;
    public int height;
    public String vedioUrl;
    public int voteAmount;
    public boolean voted;
    public int imageCount;
    public String activityName;
    public long userId;
    public long vedioId;

    /**
     * The comment and like holders start as new empty objects, so a fresh instance has neither
     * null until a field is reassigned.
     */
    public DynamicCommentData comment=new DynamicCommentData();


    public DynamicLikeData like=new DynamicLikeData();


}
