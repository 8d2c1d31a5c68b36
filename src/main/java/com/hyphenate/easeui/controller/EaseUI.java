package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Holds the providers through which the chat screens resolve a user name to its nickname and
 * avatar. The app registers them at start (DemoHelper.init), before any chat screen is used.
 */
public class EaseUI {
    private static EaseUI instance = null;

    private EaseUserProfileProvider userProvider;
    private EaseChatUserProfileProvider chatUserProvider;

    private EaseUI() {
    }

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void setChatUserProfileProvider(EaseChatUserProfileProvider chatUserProvider) {
        this.chatUserProvider = chatUserProvider;
    }

    public EaseChatUserProfileProvider getChatUserProfileProvider() {
        return chatUserProvider;
    }

    /**
     * Answers the user known for a chat user name, or null when it is not known yet.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    /**
     * The local store of chat users fetched from the server.
     */
    public interface EaseChatUserProfileProvider {
        EaseUser getChatUser(String username);

        void saveUpdate(EaseUser user);
    }
}
