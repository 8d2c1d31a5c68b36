package com.zalmevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.LoadQJUserInfo;
import com.zalmevik.db.DemoDBManager;
import com.zalmevik.db.UserChatDao;

/**
 * Sets up the chat client and answers the chat screens' questions about users: a chat user name
 * is looked up in the local chat user table (UserChatDao), which LoadQJUserInfo fills from the
 * server. When the chat server ends the session because the account logged in on another device
 * or was removed, it brings MQJMainActivity to the front with the extra "conflict" or
 * "account_removed", whose dialog logs out and leads to the login screen.
 */
public class DemoHelper {
    private static final String PREFERENCE_NAME = "chat_helper";
    private static final String KEY_CURRENT_USERNAME = "current_username";

    private static DemoHelper instance = null;

    private Context appContext;
    private UserProfileManager userProManager;

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int error) {
            if (error == EMError.USER_REMOVED) {
                onUserException("account_removed");
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                onUserException("conflict");
            }
        }
    };

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Call once when the application starts, before any chat screen or EaseUserUtils is used.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        EMClient.getInstance().init(appContext, new EMOptions());
        EMClient.getInstance().addConnectionListener(connectionListener);

        final UserChatDao userChatDao = new UserChatDao(appContext);
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
        EaseUI.getInstance().setChatUserProfileProvider(new EaseUI.EaseChatUserProfileProvider() {
            @Override
            public EaseUser getChatUser(String username) {
                return userChatDao.getContact(username);
            }

            @Override
            public void saveUpdate(EaseUser user) {
                userChatDao.saveUpdateContact(user);
            }
        });
    }

    /**
     * Shows the main screen with the given extra set, which tells the user why chat was logged out.
     */
    private void onUserException(String exception) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, MQJMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(exception, true);
        appContext.startActivity(intent);
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * The logged-in user's own profile, else the stored chat user; null when not known yet.
     */
    private EaseUser getUserInfo(String username) {
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            EaseUser me = getUserProfileManager().getCurrentUserInfo();
            if (me != null) {
                return me;
            }
        }
        return appContext != null ? new UserChatDao(appContext).getContact(username) : null;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Logs the chat account out and forgets its profile.
     *
     * @param unbindDeviceToken whether the device stops receiving pushes for the account
     * @param callback          may be null
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    private synchronized void reset() {
        getUserProfileManager().reset();
        DemoDBManager.getInstance().closeDB();
    }

    /**
     * Remembers the name of the chat account that logs in on this device.
     */
    public void setCurrentUserName(String username) {
        if (appContext != null) {
            preferences().edit().putString(KEY_CURRENT_USERNAME, username).apply();
        }
    }

    private SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProManager == null) {
            userProManager = new UserProfileManager();
        }
        return userProManager;
    }

    /**
     * Keeps the logged-in chat user's own nickname and avatar.
     */
    public class UserProfileManager {
        private EaseUser currentUser;

        /**
         * Fetches the logged-in user's nickname and avatar from the server.
         */
        public void asyncGetCurrentUserInfo() {
            final String username = EMClient.getInstance().getCurrentUser();
            if (appContext == null || TextUtils.isEmpty(username)) {
                return;
            }
            LoadQJUserInfo.fetchUserChatByID(appContext, username, new LoadQJUserInfo.UserCallBack() {
                @Override
                public void success(EaseUser user) {
                    if (user != null && username.equals(EMClient.getInstance().getCurrentUser())) {
                        setCurrentUserInfo(user);
                    }
                }
            });
        }

        synchronized EaseUser getCurrentUserInfo() {
            return currentUser;
        }

        synchronized void setCurrentUserInfo(EaseUser user) {
            currentUser = user;
        }

        synchronized void reset() {
            currentUser = null;
        }
    }
}
