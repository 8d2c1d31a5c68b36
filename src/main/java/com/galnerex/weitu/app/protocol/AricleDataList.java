package com.galnerex.weitu.app.protocol;

/**
 * One element of an article body: either a picture (url, width, height) or a text paragraph
 * (content).
 */
public class AricleDataList {
    public String content;
    public String url;
    public int width;
    public int height;
}
