package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * A comment on a picture, and also the picture owner in an image detail (id, nickName, avatar,
 * hasFollowed, type). time is the comment time in milliseconds, as text.
 */
public class ImageDetailCommentData implements Serializable {
    public int id;
    public String userId;
    public String nickName;
    public String nickname;
    public String avatar;
    public boolean hasFollowed;
    public int type;
    public String comment;
    public String time;
    public long creatTime;
    public String reply;
    public String replyNickname;
    public String replyAvatar;
}
