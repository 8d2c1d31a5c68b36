package com.galnerex.weitu.app.protocol;

/**
 * Another user's profile, and whether the current user follows them.
 */
public class UserOtherInfoData {
    public UserInfoData user;
    public boolean followed;
}
