package com.galnerex.weitu.app.protocol;

/**
 * A sample picture of a recommended user.
 */
public class RcUserImageData {
    public long id;
    public String url;
    public String cdnUrl;
    public int width;
    public int height;
}
