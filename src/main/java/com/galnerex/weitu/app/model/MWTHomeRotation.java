package com.galnerex.weitu.app.model;

/**
 * A home banner or link entry: caption, subtitle, cover picture, target URL, and for the article
 * home banners their type and value.
 */
public class MWTHomeRotation {
    public String Caption;
    public String Subtitle;
    public String HCoverUrl;
    public String Url;
    public String ImgUrl;
    public String Type;
    public String Value;
}
