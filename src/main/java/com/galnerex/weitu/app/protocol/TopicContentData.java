package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;

/**
 * The stored list of topic posts still being uploaded, newest first.
 */
public class TopicContentData {
    public ArrayList<TopicContent> list = new ArrayList<TopicContent>();
}
