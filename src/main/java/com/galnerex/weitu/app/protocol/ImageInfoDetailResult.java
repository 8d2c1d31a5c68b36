/*
 * Reply that adds one ImageInfoDetailData, under data, to CodeData.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Detail of one picture.
 */
public class ImageInfoDetailResult extends CodeData {
    public ImageInfoDetailData data;
}
