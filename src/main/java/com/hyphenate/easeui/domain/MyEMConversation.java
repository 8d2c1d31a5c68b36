package com.hyphenate.easeui.domain;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * One row of the message list: either a chat conversation (souce 1, emMessage) or a locally
 * stored prompt conversation (souce 2, dbMessageConversation with its latest prompt).
 */
public class MyEMConversation {
    /** 1: chat conversation, 2: prompt conversation */
    public int souce;
    public EMConversation emMessage;
    public DbMessageConversation dbMessageConversation;
    private DbMessageDemo promptData;

    public MyEMConversation() {
    }

    /**
     * Keeps the prompt shown for a prompt conversation (its latest one).
     */
    public void setPromptData(DbMessageDemo promptData) {
        this.promptData = promptData;
    }

    public DbMessageDemo getPromptData() {
        return promptData;
    }

    /**
     * Time of the latest entry, used to order the list: the last chat message, or the prompt.
     */
    public long getTime() {
        if (souce == 1 && emMessage != null) {
            EMMessage lastMessage = emMessage.getLastMessage();
            return lastMessage != null ? lastMessage.getMsgTime() : 0;
        }
        return promptData != null ? promptData.createTime : 0;
    }
}
