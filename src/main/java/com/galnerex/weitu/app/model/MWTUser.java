/*
 * Holds one user's public profile, plus the picture lists once they exist. MWTUserManager creates
 * each instance through userFor and writes the package-private fields directly, from
 * registerUserDatas and setCurrentUser. refreshPublicInfo is the only place the object updates
 * itself. It parses userID as a number and asks HttpUserManager for that user's info. On success
 * it copies nickname and avatar from the reply and makes sure assetsInfo exists before calling the
 * callback. Every path through refreshPublicInfo ends in exactly one success or failure call when
 * a callback is given, except cache replies, which are ignored.
 */
package com.galnerex.weitu.app.model;

import com.google.gson.Gson;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.UserOtherInfoResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;

/**
 * A user as kept by MWTUserManager: id, nickname, avatar and, once refreshPublicInfo has run,
 * the user's picture lists.
 */
public class MWTUser {
    /**
     * Stored as text, but refreshPublicInfo needs it to be a decimal long: "42" works, while "abc"
     * or null make Long.parseLong throw.
     */
    String userID;
    String nickname;
    /**
     * registerUserDatas may assign the caller's MWTImageInfo object here by reference, so the
     * in-place url updates in refreshPublicInfo also show through that object.
     */
    MWTImageInfo avatarImageInfo;
    MWTUserAssetsInfo assetsInfo;

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public MWTImageInfo getAvatarImageInfo() {
        return avatarImageInfo;
    }

    /**
     * Null until refreshPublicInfo has succeeded once.
     */
    public MWTUserAssetsInfo getAssetsInfo() {
        return assetsInfo;
    }

    /**
     * Reloads the public profile (user/info/{id}) and takes over nickname and avatar. On success
     * the picture lists exist (empty when the server gave none).
     */
    public void refreshPublicInfo(final MWTCallback callback) {
        long id;
        try {
            // The id is checked before any request, so a bad id fails at once with code -1 and no
            // network call is made.
            id = Long.parseLong(userID);
        } catch (NumberFormatException e) {
            if (callback != null) {
                callback.failure(new MWTError(-1, "用户ID错误"));
            }
            return;
        }
        HttpUserManager.getInstall(MWTConfig.getInstance().getContext()).getOtherUserInfo(id,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        UserOtherInfoResult result = null;
                        try {
                            // Any Gson exception is swallowed so that malformed JSON leaves result
                            // null and is reported below as code -1.
                            result = new Gson().fromJson(json, UserOtherInfoResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A parsed reply whose success flag is false passes on the server's own
                        // code and msg.
                        if (result == null || !result.success) {
                            if (callback != null) {
                                callback.failure(new MWTError(result == null ? -1 : result.code,
                                        result == null ? "解析数据错误" : result.msg));
                            }
                            return;
                        }
                        // A successful reply without data.user still counts as success; the old
                        // nickname and avatar are then kept.
                        if (result.data != null && result.data.user != null) {
                            UserInfoData user = result.data.user;
                            nickname = user.nickName;
                            if (avatarImageInfo == null) {
                                avatarImageInfo = new MWTImageInfo();
                            }
                            // Both avatar fields get the same URL; there is no separate thumbnail.
                            avatarImageInfo.url = user.avatar;
                            avatarImageInfo.smallURL = user.avatar;
                        }
                        // Created only once, so a later refresh keeps the existing lists and their
                        // contents.
                        if (assetsInfo == null) {
                            assetsInfo = new MWTUserAssetsInfo();
                        }
                        if (callback != null) {
                            callback.success();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.failure(new MWTError(code, message));
                        }
                    }

                    // Cached replies are ignored, so only a network answer completes the callback.
                    @Override
                    public void onCache(int code, String json) {
                    }
                });
    }
}
