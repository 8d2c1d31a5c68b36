/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMConversation.
 * Not the real SDK: one account's conversation with a user or a group in the in-process chat
 * replacement; its messages are kept in memory, oldest first.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String userName;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    /** False after deleteConversation(id, false): hidden until loadAllConversations or a new message. */
    boolean loaded = true;

    EMConversation(String userName, EMConversationType type) {
        this.userName = userName;
        this.type = type;
    }

    /** The other user's name, or the group id of a group conversation. */
    public String getUserName() {
        return userName;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
    }

    public List<EMMessage> getAllMessages() {
        synchronized (LocalChatStore.LOCK) {
            return new ArrayList<EMMessage>(messages);
        }
    }

    public int getAllMsgCount() {
        synchronized (LocalChatStore.LOCK) {
            return messages.size();
        }
    }

    public EMMessage getLastMessage() {
        synchronized (LocalChatStore.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (LocalChatStore.LOCK) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
            return count;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (LocalChatStore.LOCK) {
            for (EMMessage message : messages) {
                message.setUnread(false);
            }
        }
    }

    /** Callers hold LocalChatStore.LOCK. */
    void appendMessage(EMMessage message) {
        messages.add(message);
        loaded = true;
    }
}
