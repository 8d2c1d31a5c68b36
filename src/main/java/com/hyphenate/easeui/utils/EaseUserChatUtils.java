/*
 * Passes chat-user lookups and saves to the chat profile provider of EaseUI. The provider is read
 * once, when the class is first loaded, so one registered later is not seen. While it is null,
 * lookups return null and saves do nothing.
 */
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserChatUtils {

    static EaseUI.EaseChatUserProfileProvider userChatProvider = EaseUI.getInstance().getChatUserProfileProvider();


    /**
     * get EaseUser according username
     * @param username
     * @return
     */
    public static EaseUser getChatUserInfo(String username){
        if(userChatProvider != null)
            return userChatProvider.getChatUser(username);

        return null;
    }


    /**
     * save EaseUser according username
     */
    public static void saveUpdateChatUserInfo(EaseUser user){
        if(userChatProvider != null)
            userChatProvider.saveUpdate(user);

    }

}
