package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * Counters shown in a user's profile header: uploads, likes, fans and followings.
 */
public class Amount implements Serializable {
    public int fans;
    public int follow;
    public int like;
    public int upload;
}
