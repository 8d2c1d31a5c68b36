/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMChatManager.
 * Not the real service: sending a message puts it into the sender's conversation and a copy into
 * the conversation of the receiving account (or of every other group member) in this process's
 * memory, so it is there when that account logs in on this machine. Status callbacks and
 * EMMessageListener calls run on the main looper.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    /** Shows again the conversations that were deleted while keeping their messages. */
    public void loadAllConversations() {
        synchronized (LocalChatStore.LOCK) {
            String user = EMClient.getInstance().loggedInUser();
            if (user == null) {
                return;
            }
            for (EMConversation conversation : LocalChatStore.account(user).conversations.values()) {
                conversation.loaded = true;
            }
        }
    }

    /** The logged-in account's conversations by user name or group id. */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
        synchronized (LocalChatStore.LOCK) {
            String user = EMClient.getInstance().loggedInUser();
            if (user != null) {
                for (Map.Entry<String, EMConversation> entry : LocalChatStore.account(user).conversations.entrySet()) {
                    if (entry.getValue().loaded) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return result;
    }

    public EMConversation getConversation(String username) {
        synchronized (LocalChatStore.LOCK) {
            String user = EMClient.getInstance().loggedInUser();
            if (user == null) {
                return null;
            }
            EMConversation conversation = LocalChatStore.account(user).conversations.get(username);
            return conversation != null && conversation.loaded ? conversation : null;
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (LocalChatStore.LOCK) {
            EMConversation conversation = getConversation(id);
            String user = EMClient.getInstance().loggedInUser();
            if (conversation == null && createIfNotExists && user != null) {
                conversation = LocalChatStore.conversation(user, id, type);
                conversation.loaded = true;
            }
            return conversation;
        }
    }

    /**
     * Removes the conversation from the list. With deleteMessages its messages are gone for good;
     * without, loadAllConversations or the next message brings it back.
     */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        synchronized (LocalChatStore.LOCK) {
            String user = EMClient.getInstance().loggedInUser();
            if (user == null) {
                return false;
            }
            Map<String, EMConversation> conversations = LocalChatStore.account(user).conversations;
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                return false;
            }
            if (deleteMessages) {
                conversations.remove(username);
            } else {
                conversation.loaded = false;
            }
            return true;
        }
    }

    public void sendMessage(final EMMessage message) {
        int code = 0;
        String error = null;
        final List<EMMessage> toCurrentUser = new ArrayList<EMMessage>();
        synchronized (LocalChatStore.LOCK) {
            String user = EMClient.getInstance().loggedInUser();
            String to = message.getTo();
            EMGroup group = null;
            if (user == null) {
                code = EMError.USER_NOT_LOGIN;
                error = "User is not logged in";
            } else if (to == null || to.length() == 0) {
                code = EMError.MESSAGE_INVALID;
                error = "Message has no receiver";
            } else if (message.getChatType() != EMMessage.ChatType.Chat) {
                // ChatRoom messages are checked against the groups too, so a chat room works here
                // only under the id of an existing group. In the real SDK, chat rooms are separate
                // from groups.
                group = LocalChatStore.groups.get(to);
                if (group == null) {
                    code = EMError.GROUP_INVALID_ID;
                    error = "Group " + to + " does not exist";
                } else if (!group.hasMember(user)) {
                    code = EMError.GROUP_NOT_JOINED;
                    error = "Not a member of group " + to;
                }
            }
            if (code == 0) {
                message.setFrom(user);
                message.setMsgTime(System.currentTimeMillis());
                // Here the status is SUCCESS before sendMessage returns. The real SDK marks the
                // message INPROGRESS and sets SUCCESS or FAIL only after the server answers.
                message.setStatus(EMMessage.Status.SUCCESS);
                EMConversation.EMConversationType type = conversationType(message.getChatType());
                LocalChatStore.conversation(user, to, type).appendMessage(message);
                List<String> receivers = new ArrayList<String>();
                if (group == null) {
                    receivers.add(to);
                } else {
                    receivers.addAll(group.getMembers());
                    receivers.remove(user);
                }
                for (String receiver : receivers) {
                    EMMessage copy = message.copyForReceiver();
                    // A one-to-one copy is filed under the sender, a group copy under the group.
                    String conversationId = group == null ? user : to;
                    LocalChatStore.conversation(receiver, conversationId, type).appendMessage(copy);
                    if (receiver.equals(user)) {
                        toCurrentUser.add(copy);
                    }
                }
            } else {
                message.setStatus(EMMessage.Status.FAIL);
            }
        }
        final int resultCode = code;
        final String resultError = error;
        LocalChatStore.post(new Runnable() {
            @Override
            public void run() {
                // Only onSuccess or onError is ever called, once. onProgress never runs here,
                // while the real SDK reports upload progress for messages with attachments.
                EMCallBack callback = message.getMessageStatusCallback();
                if (callback != null) {
                    if (resultCode == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(resultCode, resultError);
                    }
                }
                if (!toCurrentUser.isEmpty()) {
                    for (EMMessageListener listener : messageListeners) {
                        listener.onMessageReceived(toCurrentUser);
                    }
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    private static EMConversation.EMConversationType conversationType(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        } else if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }
}
