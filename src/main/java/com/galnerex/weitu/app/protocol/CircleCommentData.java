package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * One comment on a circle post. replyNickname is set when the comment answers another user.
 */
public class CircleCommentData implements Serializable {
    public int userId;
    public String nickname;
    public String avatar;
    public String comment;
    public String replyNickname;
    public long time;
    public int type;
}
