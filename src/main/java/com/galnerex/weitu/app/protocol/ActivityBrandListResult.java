package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Sponsor brands of an activity.
 */
public class ActivityBrandListResult extends CodeData {
    public ArrayList<ImageDetailLikeData> data;
}
