/*
 * Logs the current account into the chat service and sets the push alias, both keyed on the access
 * token value. Login derives a "qj"-prefixed user name and an MD5 password from the token. loginIM
 * then signs in and retries on error until three attempts have failed. On success it broadcasts
 * two login actions, loads local groups and conversations, updates the nickname and requests
 * profile info, then calls the callback. The instance is a lazily created singleton holding the
 * first context passed in.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalmevik.DemoApplication;
import com.zalmevik.DemoHelper;
import com.zalmevik.db.DemoDBManager;
import com.zalmevik.domain.MWTAccessToken;
import com.zalmevik.utils.ParseMd5;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MWTUserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChitChatLogin {
    private static final String TAG = "CircleManager";

    private static ChitChatLogin instance = null;
    private List<MWTUserData> userList = new ArrayList<MWTUserData>();
    private Context mContext;
    private ChitChatLogin(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the singleton. Contexts passed in
     * later calls are ignored.
     */
    public static ChitChatLogin getInstall(Context context) {
        if (instance == null) {
            instance = new ChitChatLogin(context);
        }

        return instance;
    }

    /**
     * Returns true in every case; the outcome arrives through onCallback. An empty token value
     * skips the chat login, and the callback is then never called.
     */
    public boolean Login(MWTCallback onCallback) {
        MWTAuthManager authManager = MWTAuthManager.getInstance();
        MWTAccessToken token = authManager.getAccessToken();
        setPushAlisa(token);
        // Resets the shared retry counter, so each Login call gets a fresh set of three attempts.
        count = 0;
        if (!TextUtils.isEmpty(token.tokenValue)) {
            String currentUsername = "qj" + token.tokenValue;
            // The password comes from the same token value as the user name, so a new token
            // changes both.
            String currentPassword = ParseMd5.parseStrToMd5U32(token.tokenValue);
            loginIM(currentUsername, currentPassword,onCallback);
        }
        return true;
    }

    private void setPushAlisa(MWTAccessToken token) {
        if (token != null) {
            if (!TextUtils.isEmpty(token.tokenValue)) {
                JPushInterface.setAlias(mContext, token.tokenValue, mAliasCallback);
            }
        }
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Codes 0 and 6002 are logged at info level and any other code at error level. Nothing
            // is retried here.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Number of failed attempts in the current login cycle. The recursive retries in loginIM share
     * it.
     */
    private int count = 0;

    private void loginIM(final String currentUsername, final String currentPassword,
                         final MWTCallback onCallback) {
        // Runs before every attempt, including retries: the local database is closed and the user
        // name is recorded before the login call.
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(currentUsername);
        EMClient.getInstance().getOptions().getEnableDNSConfig();
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");

                // The chat broadcast goes out before the general login broadcast, and both go out
                // before groups and conversations are loaded.
                sendChatBroadCast();
                //发送消息广播
                sendBroadCast();
                // manually load all local groups and conversations
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                // A failed nickname update is only logged. It does not stop the success callback.
                boolean updatenick = EMClient.getInstance().updateCurrentUserNick(
                        DemoApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }


                // get user's info
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                if (onCallback != null) {
                    onCallback.success();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");

            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "login: onError: " + code);
                // Example: the first error makes count 1 and retries, and the second makes it 2
                // and retries. The third makes it 3 and reports failure with code -1, so three
                // attempts are made in all.
                count++;
                if (count < 3){
                    loginIM(currentUsername, currentPassword, onCallback);
                } else if (onCallback != null){
                    //登录失败
                    onCallback.failure(new MWTError(-1,""));
                }
            }
        });

    }
    /**
     * 发布通知
     */
    private void sendBroadCast(){
        Intent intent = new Intent();
        intent.setAction("com.galnerex.weitu.LoginSuccess");
        mContext.sendBroadcast(intent);
    }
    private void  sendChatBroadCast(){
        Intent intent = new Intent();
        intent.setAction("com.galnerex.weitu.ChatLoginSuccess");
        mContext.sendBroadcast(intent);
    }
}
