package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;

/**
 * A topic post kept on the device until its upload is done (see TopPicWriteObject). sdcount is
 * the local upload time stamp.
 */
public class TopicContent {
    public int userId;
    public UserInfoData user;
    public String content;
    public long creatTime;
    public long sdcount;
    public ArrayList<CircleCommentContentData> circleCommentContentDatas;
}
