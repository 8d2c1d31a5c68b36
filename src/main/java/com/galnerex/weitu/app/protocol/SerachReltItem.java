package com.galnerex.weitu.app.protocol;

/**
 * A user found by the user search.
 */
public class SerachReltItem {
    public int id;
    public String nickName;
    public String avatar;
}
