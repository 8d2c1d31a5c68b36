package com.galnerex.weitu.app.listener;

import com.galnerex.weitu.app.protocol.FollowModel;

/**
 * Told when a follow button of a user list is tapped: follow the user, or stop following.
 */
public interface OnFollowOnListener {

    void following(FollowModel model);

    void cancelFollowing(boolean isFollowing, FollowModel model);
}
