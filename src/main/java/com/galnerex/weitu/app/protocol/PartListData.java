package com.galnerex.weitu.app.protocol;

import java.util.List;

/**
 * The parts of an activity. partIntroduce is a JSON string: [{"title","description"}].
 */
public class PartListData {
    public String partLogoUrl;
    public String partSummary;
    public String partIntroduce;
    public List<ActivityPartsData> activityParts;
}
