package com.galnerex.weitu.app.protocol;

/**
 * A picture comment as shown in the comment rows of the picture pages.
 */
public class MWTCommentData {
    public String commentID;
    public String userID;
    public String nickName;
    public String avatar;
    public String content;
    public int type;
    public String reply;
    public String replyNickname;
    public String replyAvatar;
}
