/*
 * Part of the stand-in for the Hyphenate (Easemob) chat SDK; not the real service.
 * The "chat server" of the in-process replacement: accounts, their conversations and the groups,
 * all kept in memory of this process, so messages sent by one account are found by another
 * account that logs in later on the same machine.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class LocalChatStore {

    /** Guards every account, conversation, message list and group. */
    static final Object LOCK = new Object();

    static final class Account {
        String password;
        String nick;
        final LinkedHashMap<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final LinkedHashMap<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    private static Handler mainHandler;
    private static long lastId;

    private LocalChatStore() {
    }

    /**
     * The account of the given user name. Messages may reach a name that has never logged in;
     * its account then exists without a password until the first login sets one.
     */
    static Account account(String userName) {
        Account account = accounts.get(userName);
        if (account == null) {
            account = new Account();
            accounts.put(userName, account);
        }
        return account;
    }

    /** Whether the account exists (has logged in or been sent a message). */
    static boolean hasAccount(String userName) {
        return accounts.containsKey(userName);
    }

    /** Removes the account with its conversations and takes it out of every group. */
    static void removeAccount(String userName) {
        accounts.remove(userName);
        for (EMGroup group : groups.values()) {
            group.removeMember(userName);
        }
    }

    /** Conversation of the given owner with a user or group, created when missing. */
    static EMConversation conversation(String owner, String id, EMConversation.EMConversationType type) {
        Account account = account(owner);
        EMConversation conversation = account.conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            account.conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Unique, increasing ids for messages and groups. */
    static String nextId() {
        synchronized (LOCK) {
            long id = System.currentTimeMillis() * 1000;
            if (id <= lastId) {
                id = lastId + 1;
            }
            lastId = id;
            return String.valueOf(id);
        }
    }

    /** Callbacks of the chat SDK are delivered on the main looper. */
    static void post(Runnable runnable) {
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
