/*
 * Topic detail reply: CodeData envelope with the topic under data.
 */
package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.TopicDetailData;

public class TopicDetailResult extends CodeData {
    public TopicDetailData data;
}
