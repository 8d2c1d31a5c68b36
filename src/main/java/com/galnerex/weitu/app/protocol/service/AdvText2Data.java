package com.galnerex.weitu.app.protocol.service;

/**
 * An activity (contest) summary. Comes from the activity lists, and from the text2 JSON string of a
 * circle advert that links to an activity.
 */
public class AdvText2Data {
    public int id;
    public String name;
    public String logoUrl;
    public String topImageUrl;
    public String summary;
    public String page;
    public int type;
    public int contentType;
    public int showTime;
    public long endDate;
    public int imageCount;
    public int vedioCount;
}
