/*
 * Stand-in for the Hyphenate (Easemob) chat SDK entry point com.hyphenate.chat.EMClient.
 * Not the real service: a small in-process replacement. Accounts live in memory: a login succeeds
 * for any user name with a non-empty password, the first login of a name creates its account and
 * later logins of that name must give the same password. One account is logged in at a time;
 * logging in as another name first logs the current one out. Callbacks run on the main looper.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static EMClient instance;

    private EMOptions options = new EMOptions();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private String currentUser;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        if (options != null) {
            this.options = options;
        }
    }

    public EMOptions getOptions() {
        return options;
    }

    public void login(String userName, String password, final EMCallBack callback) {
        final int code;
        final String message;
        synchronized (LocalChatStore.LOCK) {
            if (TextUtils.isEmpty(userName)) {
                code = EMError.INVALID_USER_NAME;
                message = "Invalid user name";
            } else if (TextUtils.isEmpty(password)) {
                code = EMError.INVALID_PASSWORD;
                message = "Invalid password";
            } else {
                LocalChatStore.Account account = LocalChatStore.account(userName);
                if (account.password == null) {
                    account.password = password;
                }
                if (account.password.equals(password)) {
                    currentUser = userName;
                    code = 0;
                    message = null;
                } else {
                    code = EMError.USER_AUTHENTICATION_FAILED;
                    message = "Username or password is wrong";
                }
            }
        }
        LocalChatStore.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    for (EMConnectionListener listener : connectionListeners) {
                        listener.onConnected();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        synchronized (LocalChatStore.LOCK) {
            currentUser = null;
        }
        if (callback != null) {
            LocalChatStore.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** The logged-in user name, or "" when nobody is logged in. */
    public String getCurrentUser() {
        synchronized (LocalChatStore.LOCK) {
            return currentUser == null ? "" : currentUser;
        }
    }

    public boolean isLoggedInBefore() {
        synchronized (LocalChatStore.LOCK) {
            return currentUser != null;
        }
    }

    public boolean isConnected() {
        return isLoggedInBefore();
    }

    public boolean updateCurrentUserNick(String nickname) {
        synchronized (LocalChatStore.LOCK) {
            if (currentUser == null) {
                return false;
            }
            LocalChatStore.account(currentUser).nick = nickname;
            return true;
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * The chat server ends this device's session of the account, e.g. because another device
     * logged in as it (see OtherDevice): the account is logged out here and the connection
     * listeners hear onDisconnected(errorCode). Nothing happens when another account is logged in.
     */
    void endSession(String userName, final int errorCode) {
        synchronized (LocalChatStore.LOCK) {
            if (currentUser == null || !currentUser.equals(userName)) {
                return;
            }
            currentUser = null;
        }
        LocalChatStore.post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(errorCode);
                }
            }
        });
    }

    /** Logged-in user name or null; callers hold LocalChatStore.LOCK. */
    String loggedInUser() {
        return currentUser;
    }
}
