package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.model.MWTImageInfo;

/**
 * A chat partner's public profile: id, nickname and avatar.
 */
public class MWTUserData {
    public String userID;
    public String nickname;
    public MWTImageInfo avatarImageInfo;
}
