/*
 * Gets a chat user's nickname and avatar for a UserCallBack from three sources in turn: a static
 * in-memory map, the local chat-user store behind EaseUserChatUtils, and an HTTP request. A hit in
 * memory answers at once and skips the network. Otherwise the request always runs, and a good
 * response updates both the map and the local store. The callback may run synchronously, later
 * from the response handler, or with null after a failure.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.UserOtherInfoResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class LoadQJUserInfo {


    String TAG = LoadQJUserInfo.class.getSimpleName();

    /**
     * Created on first use and never cleared. It is keyed by the id exactly as passed, including
     * any "qj" prefix.
     */
    private static Map<String, EaseUser> users;

    public static void fetchUserChatByID(final Context context, final String userID, final UserCallBack callBack) {
        if (users == null) {
            users = new HashMap<>();
        }

        // A key mapped to null falls through to the local store and the network.
        if (users.containsKey(userID)) {
            EaseUser cuser = users.get(userID);

            if (cuser != null) {
                callBack.success(cuser);
                return;
            }
        }

        //获取本地缓存会话人信息
        EaseUser cuser = EaseUserChatUtils.getChatUserInfo(userID);
        // A local-store hit answers now, but the network request still runs to refresh the caches.
        // hadLocalUser then stops a second success call.
        final boolean hadLocalUser = cuser != null;
        if (cuser != null){
            users.put(userID, cuser);
            callBack.success(cuser);

        }



        String url = NetRequestParams.NetUr.httpUserInfo;

        // The id is sent with every "qj" removed, so "qj77" asks for 77 appended to the base URL.
        String userIDString = userID.replace("qj","");
        url +=userIDString;
        final AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds: 6000 ms is six seconds.
        client.setTimeout(6000);
        client.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public synchronized void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes);
                Gson gson = new Gson();
                try {
                    UserOtherInfoResult result = gson.fromJson(json, UserOtherInfoResult.class);

                    if (result != null) {

                        // If data or data.user is missing, the NullPointerException goes to the
                        // catch, which reports null.
                        String nick = result.data.user.nickName;
                        String avatar = result.data.user.avatar;
                        EaseUser user = new EaseUser(userID);
                        user.setNick(nick);
                        user.setAvatar(avatar);
                        users.put(userID, user);

                        //保存要更新的信息到本地或者数据库
                        EaseUserChatUtils.saveUpdateChatUserInfo(user);

                        if (!hadLocalUser)
                            callBack.success(user);
                    }

                } catch (Exception e) {
                    // The failure paths report null even when the local store already answered, so
                    // a caller can get a user and then null.
                    callBack.success(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callBack.success(null);
            }
        });

    }


    public interface UserCallBack {
        public void success(EaseUser user);
    }

}
