package com.galnerex.weitu.app.model;

/**
 * A like on a circle post: the id of the user who liked it.
 */
public class MWTCircleLike {
    String likeUserid;

    public String getLikeUserid() {
        return likeUserid;
    }
}
