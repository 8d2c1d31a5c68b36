package com.hyphenate.easeui.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The stored message conversations (one per sender), saved to a file by MessageFileUtils.
 */
public class DbMessageData implements Serializable {
    private List<DbMessageConversation> conversation;

    public List<DbMessageConversation> getConversation() {
        return conversation;
    }

    public void setConversation(List<DbMessageConversation> conversation) {
        this.conversation = conversation;
    }
}
