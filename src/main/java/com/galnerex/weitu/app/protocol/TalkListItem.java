package com.galnerex.weitu.app.protocol;

/**
 * A topic shown in the topic lists.
 */
public class TalkListItem {
    public int id;
    public String name;
    public String logo;
}
