/*
 * Reply that adds the found entries to CodeData as an ActivityImageInfo list directly under data.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Activity entries found by their number.
 */
public class ActivitySearchListResult extends CodeData {
    public ArrayList<ActivityImageInfo> data;
}
