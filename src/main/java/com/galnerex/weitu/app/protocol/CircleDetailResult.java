/*
 * Reply that adds one CircleListData, under data, to CodeData.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * One circle post.
 */
public class CircleDetailResult extends CodeData {
    public CircleListData data;
}
