/*
 * Reply that adds the running activities to CodeData as an AdvText2Data list directly under data.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.AdvText2Data;
import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Running activities.
 */
public class ActivityListResult extends CodeData {
    public ArrayList<AdvText2Data> data;
}
