package com.galnerex.weitu.app.protocol;

/**
 * One part of an activity. introduce is a JSON string: [{"title","description"}].
 */
public class PartDetailData {
    public long id;
    public String name;
    public String logoUrl;
    public String introduce;
}
