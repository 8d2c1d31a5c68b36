package com.galnerex.weitu.app.protocol;

/**
 * One part of an activity. introduce is the text the part page shows (and shares) as it is.
 */
public class PartDetailData {
    public long id;
    public String name;
    public String logoUrl;
    public String introduce;
}
