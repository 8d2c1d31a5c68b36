package com.galnerex.weitu.app.protocol;

/**
 * A participant shown in a topic's header.
 */
public class TopicDetail {
    public String avatar;
}
