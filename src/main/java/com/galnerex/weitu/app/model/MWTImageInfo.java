package com.galnerex.weitu.app.model;

/**
 * Address, size and colours of a picture. smallURL is the address used for display; bgcolor is a
 * six-digit hex colour without '#'.
 */
public class MWTImageInfo {
    public long imageId;
    public String url;
    public String smallURL;
    public int width;
    public int height;
    public String tag;
    public String bgcolor;
    public String primaryColorHex;
}
