package com.galnerex.weitu.app.common;

/**
 * What a long press on a picture reports: the picture's id.
 */
public class ReportData {

    public long imageId;
}
