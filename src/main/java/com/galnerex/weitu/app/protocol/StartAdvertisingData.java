package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.AdvText2Data;

/**
 * One circle advert. text1 and text2 are JSON strings; CircleListService parses them into
 * advText1Data and advText2Data and sets linkDataType (2 = activity link, 1 = other link).
 */
public class StartAdvertisingData {
    public String imageUrl;
    public String linkData;
    public String text1;
    public String text2;
    public int linkDataType;
    public AdvText1Data advText1Data;
    public AdvText2Data advText2Data;
}
