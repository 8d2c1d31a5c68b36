package com.galnerex.weitu.app.protocol;

/**
 * One ticket the user received. detail is a JSON string holding a PromoteDetail.
 */
public class PromoteData {
    public String promoteItemName;
    public long createTime;
    public String detail;
}
