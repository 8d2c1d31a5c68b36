package com.galnerex.weitu.app.protocol;

/**
 * One part (sub-contest) of an activity, with the number of tickets left.
 */
public class ActivityPartsData {
    public long id;
    public long activityId;
    public String name;
    public String logoUrl;
    public int promoteCount;
}
