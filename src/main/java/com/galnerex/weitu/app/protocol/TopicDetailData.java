package com.galnerex.weitu.app.protocol;

import java.util.List;

/**
 * A topic: name, logo, introduction, counts, and some participants.
 */
public class TopicDetailData {
    public String name;
    public String logo;
    public String introduce;
    public int postCount;
    public int userCount;
    public List<TopicDetail> list;
}
