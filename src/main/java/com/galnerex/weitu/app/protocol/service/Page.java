package com.galnerex.weitu.app.protocol.service;

/**
 * A system article in an article list. creatTime is in milliseconds.
 */
public class Page {
    public int id;
    public String title;
    public String subtitle;
    public String summary;
    public String coverUrl;
    public String source;
    public long creatTime;
}
