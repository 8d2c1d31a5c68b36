/*
 * Fills avatar images and nickname text for chat users, and opens screens in another app package
 * for users, circles and assets. Each lookup first asks the profile provider captured from EaseUI
 * at class load. On a miss, LoadQJUserInfo fetches the user and a callback fills the views later,
 * with a null user after a failure. Avatars are loaded with Glide, using the bundled default
 * avatar as placeholder and fallback. The navigation methods build explicit launcher intents whose
 * extras carry the ids of the user, circle or asset to show.
 */
package com.hyphenate.easeui.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
    /**
     * Extra keys put on the intents that startPrompt builds.
     */
    public  static final String ARG_ASSETID = "ARG_ASSETID";
    public static final String ARG_USER_ID = "ARG_USER_ID";
    public static final String ARG_USER_NAME = "ARG_USER_NAME";
    public static final  String DYNAMICDATAId = "DynamicDataId";
    public static final String SOURCEINFO = "sourceInfo";
    public static final String ARG_PARAM_TYPE = "ARG_PARAM_TYPE";


    /**
     * Read once at class load; if no provider was set by then, getUserInfo and getMyUserInfo
     * return null for every name.
     */
    static EaseUI.EaseUserProfileProvider userProvider = EaseUI.getInstance().getUserProfileProvider();

    /**
     * get EaseUser according username
     * @param username
     * @return
     */
    public static EaseUser getUserInfo(String username){
        if(userProvider != null)
            return userProvider.getUser(username);
        return null;
    }

    /**
     * Looks up the user currently logged into EMClient through the same provider.
     */
    public static EaseUser getMyUserInfo(){
        String username = EMClient.getInstance().getCurrentUser();
        if(userProvider != null)
            return userProvider.getUser(username);
        return null;
    }

    /**
     * set user avatar
     * @param username
     */
    public static void setUserAvatar(final Context context, String username, final ImageView imageView){
        // A provider hit is drawn at once; a miss hands the work to LoadQJUserInfo, and the image
        // is set when its callback runs.
        EaseUser user = getUserInfo(username);
        if (user == null) {
            // The callback may run before fetchUserChatByID returns, from its caches, or later
            // from the HTTP response. Its user may be null, which shows the default avatar.
            LoadQJUserInfo.fetchUserChatByID(context, username, new LoadQJUserInfo.UserCallBack() {
                @Override
                public void success(EaseUser user) {
                    if (user != null && user.getAvatar() != null) {
                        try {
                            // parseInt succeeds only for a numeric string such as "12345", which
                            // is then loaded as a drawable resource id. Any other string throws
                            // NumberFormatException, and the catch loads it as a URL instead.
                            int avatarResId = Integer.parseInt(user.getAvatar());
                            Glide.with(context).load(avatarResId).into(imageView);
                        } catch (Exception e) {
                            // avatar is a url, not a resource id
                            Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                        }
                    } else {
                        Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);

                    }

                }
            });
        }else {
            if(user != null && user.getAvatar() != null){
                try {
                    int avatarResId = Integer.parseInt(user.getAvatar());
                    // Guards against a null context or view before calling Glide; the callback
                    // branch above has no such check.
                    if (context != null && imageView != null) {
                        Glide.with(context).load(avatarResId).into(imageView);
                    }
                } catch (Exception e) {
                    if (context != null && imageView != null) {
                        Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                    }
                }
            }else{
                if (context != null && imageView != null) {
                    Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
                }
            }
        }

    }


    /**
     * set user's nickname and avatar
     */
    public static void setUserNickAvatar(final Context context, String username, final TextView textView, final ImageView imageView, EMMessage message){
        // Message attributes take priority. When the message carries qjNickName, qjUserID and
        // qjAvatar, they fill the views and no lookup is made.
        if(message != null){
            String userName = null;
            String userId = null;
            String avatar = null;
            // If a getter throws, that attribute and every one after it stay null, so the check
            // below fails and the lookup path runs instead.
            try {
                userName = message.getStringAttribute("qjNickName");
                userId = message.getStringAttribute("qjUserID");
                avatar= message.getStringAttribute("qjAvatar");
            } catch (Exception e) {
            }
            // All three must be present, although qjUserID is only checked and not otherwise used.
            if(userId !=null && userName !=null && avatar !=null) {
                //设置头像
                if (context != null && imageView != null) {
                    // Here the avatar is always treated as a URL, with no attempt to read it as a
                    // resource id.
                    Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                }
                //设置昵称
                if (textView != null && !TextUtils.isEmpty(userName))
                    textView.setText(userName);
                return;
            }
        }

        // Without usable attributes, this path loads avatars as URLs, unlike setUserAvatar, which
        // tries a resource id first.
        EaseUser cuser = getUserInfo(username);
        if (cuser == null) {

            LoadQJUserInfo.fetchUserChatByID(context, username, new LoadQJUserInfo.UserCallBack() {
                @Override
                public void success(EaseUser user) {
                    // A null user or empty nick leaves the text as it was.
                    if (textView != null && user != null && !TextUtils.isEmpty(user.getNick()))
                        textView.setText(user.getNick());

                    // A null user or missing avatar leaves the image as it was, since this
                    // callback has no default-avatar branch.
                    if (user != null && user.getAvatar() != null) {
                        try {
                            if (context != null && imageView != null) {
                                Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                            }
                        } catch (Exception e) {
                            if (context != null && imageView != null) {
                                Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                            }
                        }
                    }

                }
            });
        }else {
            // On a provider hit, the nick is set only when non-empty, and the avatar falls back to
            // the default when missing.
            if(textView != null && cuser != null && !TextUtils.isEmpty(cuser.getNick()))
                textView.setText(cuser.getNick());
            if(cuser != null && cuser.getAvatar() != null){
                try {
                    Glide.with(context).load(cuser.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                } catch (Exception e) {
                    Glide.with(context).load(cuser.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                }
            }else{
                // No avatar on the stored user, so the bundled default is shown.
                Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
            }
        }
    }


    /**
     * set user's nickname and avatar
     */
    public static void setUserNickAvatar(final Context context, String username, final TextView textView, final ImageView imageView){
        // Follows the message overload without the attribute shortcut. Here a fetched user with no
        // avatar, or a null result after a failed fetch, also gets the default image.
        EaseUser cuser = getUserInfo(username);
        if (cuser == null) {

            LoadQJUserInfo.fetchUserChatByID(context, username, new LoadQJUserInfo.UserCallBack() {
                @Override
                public void success(EaseUser user) {
                    if (textView != null && user != null && !TextUtils.isEmpty(user.getNick()))
                        textView.setText(user.getNick());

                    if (user != null && user.getAvatar() != null) {
                        try {
                            if (context != null && imageView != null) {
                                Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                            }
                        } catch (Exception e) {
                            if (context != null && imageView != null) {
                                Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                            }
                        }
                    } else {
                        // Reached when the fetch reports null, so a failed request ends with the
                        // default avatar rather than an empty view.
                        if (context != null && imageView != null) {
                            Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
                        }
                    }

                }
            });
        }else {
            if(textView != null && cuser != null && !TextUtils.isEmpty(cuser.getNick()))
                textView.setText(cuser.getNick());
            if(cuser != null && cuser.getAvatar() != null){
                if (context != null && imageView != null) {
                    try {
                        Glide.with(context).load(cuser.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                    } catch (Exception e) {
                        if (context != null && imageView != null) {
                            Glide.with(context).load(cuser.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
                        }
                    }
                }
            }else{
                if (context != null && imageView != null) {
                    Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
                }
            }
        }

    }


    /**
     * set user's nickname
     */
    public static void setUserNick(final Context context, String username, final TextView textView){
        // Sets only the nickname; an empty or missing nick, or a null fetch result, leaves the
        // text unchanged.
        EaseUser user = getUserInfo(username);
        if (user == null) {

            LoadQJUserInfo.fetchUserChatByID(context, username, new LoadQJUserInfo.UserCallBack() {
                @Override
                public void success(EaseUser user) {
                    if (user != null && !TextUtils.isEmpty(user.getNick()))
                        textView.setText(user.getNick());
                }
            });
        }else {
            if(user != null && !TextUtils.isEmpty(user.getNick()))
                textView.setText(user.getNick());
        }
    }

    /**
     * Builds a DbMessageDemo from the message's dataType, dataId, dataUserId and dataUserName
     * attributes and passes it to the other startPrompt. Returns false only when something inside
     * the try throws, and true otherwise.
     */
    public static boolean startPrompt(Context context, EMMessage message){
               try {
                   DbMessageDemo dbMessage = new DbMessageDemo();
                   // A missing type or id reads as -1, so the navigation overload then matches no
                   // branch and opens nothing.
                   int dataType = message.getIntAttribute("dataType",-1);
                   long dataId = message.getLongAttribute("dataId", -1);
                   long userId = message.getLongAttribute("dataUserId", -1);
                   // Only assets read the name with the getter that has no fallback; any other
                   // type gets null when the name is missing.
                   String userName = dataType == 3 ? message.getStringAttribute("dataUserName") : message.getStringAttribute("dataUserName", null);
                   // All three known types copy the fields the same way: dataId goes into both
                   // userId and circleId, and dataUserId into imageUserId. Other types leave those
                   // fields at 0.
                   if(dataType == 1) {
                       dbMessage.userId = dataId;
                       dbMessage.imageUserId = userId;
                       dbMessage.circleId = dataId;
                   }else if(dataType ==2){
                       dbMessage.userId = dataId;
                       dbMessage.imageUserId = userId;
                       dbMessage.circleId = dataId;
                   }else if(dataType == 3){//点击的是资源
                       dbMessage.userId = dataId;
                       dbMessage.imageUserId = userId;
                       dbMessage.circleId = dataId;
                   }
                   dbMessage.dataType = dataType;
                   dbMessage.name = userName;
                   // An error while opening the asset screen reaches the catch below and gives
                   // false. The user and circle branches catch their own errors, so they still
                   // give true.
                   startPrompt(context,dbMessage);
                   return true;
               }catch (Exception e){
                   e.printStackTrace();
                   return false;
               }
    }


    //消息界面 点击系统消息（头像 或 名字）可以跳转至 个人信息页
    public static void startPrompt(Context context,DbMessageDemo data){
        // Null data or an unknown dataType opens nothing. Each known type picks an activity in
        // another package and sets it as an explicit component on an ACTION_MAIN,
        // launcher-category intent.
        if (data != null){
            int act = data.act;
            int dataType = data.dataType;
            long userId = data.imageUserId;
            String userName = data.name;
            long circleId = data.circleId;
            Intent mIntent = new Intent(
                    Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if(dataType == 1){//跳个人信息页
                try {
                    ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity");
                    mIntent.setComponent(cn);
                    // The user screen gets data.userId as a string, so 42 is sent as "42".
                    mIntent.putExtra("userID", "" + data.userId);

                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(dataType == 2){//点击的是圈子
                try {
                    ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.weitu.app.ui.circle.CircleSingleActivity");
                    mIntent.setComponent(cn);
                    // The circle screen gets the publisher id from imageUserId as a string and the
                    // circle id as a long, with SOURCEINFO set to 1.
                    mIntent.putExtra("userID", String.valueOf(userId));
                    mIntent.putExtra(DYNAMICDATAId, circleId);
                    mIntent.putExtra(SOURCEINFO,1);    //进入圈子详情页的界面来向标识
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(dataType == 3){//点击的是资源
                // This branch has no try, so a failure to start the asset screen is thrown to the
                // caller.
                ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.weitu.app.ui.asset.MWTAssetActivity");
                mIntent.setComponent(cn);
                // The asset id is sent as a string, the user id as a long, and the type as 2.
                mIntent.putExtra(ARG_ASSETID, String.valueOf(circleId));
                mIntent.putExtra(ARG_PARAM_TYPE, 2);
                mIntent.putExtra(ARG_USER_ID, userId);
                mIntent.putExtra(ARG_USER_NAME, userName);
                context.startActivity(mIntent);
            }
        }
    }


    /**
     * Null or empty ids do nothing.
     */
    public static void goToNewOtherUserActivity(Context context,String userId){
        if(!TextUtils.isEmpty(userId)){
            // String.replace removes every "qj", not just a leading one, so "qj1024" becomes
            // "1024".
            String  s = userId.replace("qj","");
            Intent mIntent = new Intent(
                    Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity");
            mIntent.setComponent(cn);
            mIntent.putExtra("userID", s);
            context.startActivity(mIntent);
        }
    }
}
