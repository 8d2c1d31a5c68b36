package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Posts of a topic, directly under data.
 */
public class TopicContentResult extends CodeData {
    public ArrayList<CircleListData> data;
}
