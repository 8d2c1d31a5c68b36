package com.galnerex.weitu.app.utils;

/**
 * Told when a comment row is tapped to reply to it: the name and user id of the comment's author,
 * and the index of the comment replied to.
 */
public interface OnSendCommentMsg {

    void onPresentListener(String name, long userId, int index);
}
