package com.galnerex.weitu.app.protocol;

/**
 * One picture of the home waterfall at the bottom of the home page.
 */
public class HomeStaggeredData {
    public long id;
    public String url;
    public int width;
    public int height;
    public String tag;
}
