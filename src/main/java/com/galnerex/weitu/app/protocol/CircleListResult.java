package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of circle posts, directly under data.
 */
public class CircleListResult extends CodeData {
    public ArrayList<CircleListData> data = new ArrayList<CircleListData>();
}
