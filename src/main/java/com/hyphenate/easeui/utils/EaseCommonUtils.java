package com.hyphenate.easeui.utils;

import android.text.TextUtils;

import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;

public class EaseCommonUtils {

    /** Message attribute that carries a present (gift) as JSON. */
    public static final String MESSAGE_ATTR_PRESENT = "qjPresent";

    /**
     * Sends the user with this numeric id (chat name "qj" + id) a chat message telling of the
     * present given to them. The present itself travels as JSON in the qjPresent attribute.
     */
    public static void sendPresentMessage(String userId, JSONObject present) {
        if (TextUtils.isEmpty(userId) || present == null) {
            return;
        }
        String content = "[礼物]" + present.optString("name");
        EMMessage message = EMMessage.createTxtSendMessage(content, "qj" + userId);
        message.setAttribute(MESSAGE_ATTR_PRESENT, present);
        setUserAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Puts the sender's app id, nickname and avatar into the message (qjUserID, qjNickName,
     * qjAvatar), so the receiver can show them without looking the sender up.
     */
    public static void setUserAttributes(EMMessage message) {
        UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
        if (user != null) {
            message.setAttribute("qjUserID", String.valueOf(user.id));
            message.setAttribute("qjNickName", user.nickName != null ? user.nickName : "");
            message.setAttribute("qjAvatar", user.avatar != null ? user.avatar : "");
        }
    }

    /**
     * The text shown for a message in lists and chat rows.
     */
    public static String getMessageDigest(EMMessage message) {
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }
}
