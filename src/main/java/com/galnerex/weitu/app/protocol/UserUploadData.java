package com.galnerex.weitu.app.protocol;

/**
 * A picture uploaded by a user.
 */
public class UserUploadData {
    public long id;
    public String url;
    public int width;
    public int height;
}
