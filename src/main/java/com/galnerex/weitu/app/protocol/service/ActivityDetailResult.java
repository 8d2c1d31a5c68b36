/*
 * Activity detail reply: CodeData envelope plus the activity under data.
 */
package com.galnerex.weitu.app.protocol.service;

public class ActivityDetailResult extends CodeData {
    public ActivityDetailData data;
}
