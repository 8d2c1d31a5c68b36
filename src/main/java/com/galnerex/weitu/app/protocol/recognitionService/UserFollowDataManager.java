/*
 * Loads the users a given user follows and the users who follow them, turns the server's JSON into
 * FollowModel lists and hands them to an OnAsyncResultListener. The two private-style HTTP
 * helpers, getHttpFollower and getHttpFollowing, send the request through HttpUserManager, parse
 * the reply with Gson and pass the response code to ResetTicketService before reporting. The
 * public methods wrap those helpers. getFollowing, getFollowing2, getFollower and getFollower2
 * also store each entry through UserRcInfoManager. getOtherFollowing and getOtherFollower store
 * nothing; they give each entry an index letter and sort by it. getFollowing and getFollower do
 * their mapping on a new thread, so their callbacks arrive from that thread.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.util.HanziToPinyin;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.db.manager.UserRcInfoManager;
import com.galnerex.weitu.app.model.FansInfo;
import com.galnerex.weitu.app.model.MyFollow;
import com.galnerex.weitu.app.model.UserFans;
import com.galnerex.weitu.app.model.UserFollow;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserFollowDataManager {
    private static UserFollowDataManager userFollowDataManager = null;
    protected Context mContext;
    private static final String TAG = "UserFollowDataManager";

    private UserFollowDataManager() {

    }

    /**
     * Returns the one shared instance, creating it on the first call; the instance holds no
     * per-request state, so every request passes its own Context and listener.
     */
    public static UserFollowDataManager getInstall() {
        if (userFollowDataManager == null) {
            userFollowDataManager = new UserFollowDataManager();
        }
        return userFollowDataManager;

    }


    /**
     * Reports exactly once per finished request, unless the ticket is renewed. In that case the
     * reissued call reports instead, and it may renew again in turn. A non-empty userID must parse
     * as an int, or Integer.parseInt throws on the caller's thread before anything is sent.
     */
    public void getHttpFollower(final Context context, final String userID, final OnAsyncResultListener<UserFans> onCallBack) {
        final HttpUserManager hm = HttpUserManager.getInstall(context);
        if (TextUtils.isEmpty(userID)) {
            onCallBack.onFailure(-1, "");
            return;
        }
        hm.getFollowerInfo(Integer.parseInt(userID), 1, 360, new NetRequestParams.OnResultListener() {

            @Override
            public void onGetResult(Object result, int iError) {
                // Only NETSUCCESS is parsed. Any other value is reported as onFailure with code -1.
                if (iError == NetRequestParams.NETSUCCESS) {
                    if (result == null) {
                        onCallBack.onFailure(-1, "");
                        return;
                    }

                    String json = (String) result;
                    // The try also wraps the calls into onCallBack, so an exception thrown by the
                    // listener's onSuccess is caught here and followed by onFailure(-1, "").
                    try {
                        Gson gson = new Gson();
                        final UserFans userFans = gson.fromJson(json, UserFans.class);

                        if (userFans == null) {
                            onCallBack.onFailure(-1, "");
                            return;
                        }

                        // A code below 0 (the ticket has run out) is handed to the ticket service
                        // alone: on success the same request is issued again and reports to
                        // onCallBack in place of this response; a failed renewal reports onFailure.
                        ResetTicketService.getInstall(context).getResetTicket(userFans.code, new MWTCallback() {

                            @Override
                            public void success() {
                                getHttpFollower(context, userID, onCallBack);
                            }

                            @Override
                            public void failure(MWTError error) {
                                onCallBack.onFailure(error.code, error.getMessage());
                            }
                        });
                        // Without this return, an expired-ticket reply would also fall through to
                        // the onSuccess or onFailure below, and onCallBack would hear twice: once
                        // from this reply and once from the reissued request.
                        if (userFans.code < 0) {
                            return;
                        }

                        // A reply with no data object throws NullPointerException here, which the
                        // catch turns into onFailure(-1, ""). A present but empty list counts as
                        // success.
                        if (userFans.data.list != null) {
                            onCallBack.onSuccess(userFans);
                        } else {
                            onCallBack.onFailure(-1, "");
                        }


                    } catch (Exception e) {
                        onCallBack.onFailure(-1, "");
                        e.printStackTrace();
                    }
                } else {
                    onCallBack.onFailure(-1, "");
                }
            }
        });
    }

    /**
     * Mirrors getHttpFollower for the following list. The success test differs: here only data
     * itself must be non-null, because UserFollow keeps the list directly in data rather than in
     * data.list.
     */
    private void getHttpFollowing(final Context context, final String userID, final OnAsyncResultListener<UserFollow> onCallBack) {
        final HttpUserManager hm = HttpUserManager.getInstall(context);
        // As in getHttpFollower, an empty userID fails at once. A non-numeric userID still
        // throws NumberFormatException on the caller's thread before any request is sent.
        if (TextUtils.isEmpty(userID)) {
            onCallBack.onFailure(-1, "");
            return;
        }
        hm.getFollowInfo(Integer.parseInt(userID), 1, 360, new NetRequestParams.OnResultListener() {
            @Override
            public void onGetResult(Object result, int iError) {
                if (iError == NetRequestParams.NETSUCCESS) {
                    if (result == null) {
                        onCallBack.onFailure(-1, "");
                        return;
                    }

                    String json = (String) result;
                    try {
                        Gson gson = new Gson();
                        final UserFollow userFollow = gson.fromJson(json, UserFollow.class);

                        if (userFollow == null) {
                            onCallBack.onFailure(-1, "");
                            return;
                        }
                        // As in getHttpFollower, a code below 0 is reported by the reissued request
                        // or by a failed renewal, not by this response.
                        ResetTicketService.getInstall(context).getResetTicket(userFollow.code, new MWTCallback() {

                            @Override
                            public void success() {
                                getHttpFollowing(context, userID, onCallBack);
                            }

                            @Override
                            public void failure(MWTError error) {
                                onCallBack.onFailure(error.code, error.getMessage());
                            }
                        });
                        if (userFollow.code < 0) {
                            return;
                        }

                        // An empty data list still goes to onSuccess, so callers get an empty
                        // result rather than a failure when the user follows nobody.
                        if (userFollow.data != null) {
                            onCallBack.onSuccess(userFollow);
                        } else {
                            onCallBack.onFailure(-1, "");
                        }


                    } catch (Exception e) {
                        onCallBack.onFailure(-1, "");
                        e.printStackTrace();
                    }
                } else {
                    onCallBack.onFailure(-1, "");
                }
            }
        });
    }

    /**
     * 获取我关注的人的接口
     */
    public void getFollowing(final Context context, final String userID, final OnAsyncResultListener<List<FollowModel>> onCallBack) {
        // Maps each followed user to a FollowModel for the caller, and to an ImageDetailLikeData
        // that is saved with saveUserFollowing. Failures from the HTTP layer, including
        // ticket-renewal errors with their own code and message, are passed through unchanged.
        final UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
        getHttpFollowing(context, userID, new OnAsyncResultListener<UserFollow>() {
            @Override
            public void onSuccess(final UserFollow reustlt) {
                try {
                    // The mapping and the database writes run on a new thread, so
                    // onCallBack.onSuccess is called from that thread and not from the one that
                    // delivered the HTTP result. The surrounding try only covers creating and
                    // starting the thread; an exception inside run is not routed to onFailure.
                    new Thread() {
                        @Override
                        public void run() {
                            ArrayList<MyFollow> datas = reustlt.data;
                            List<FollowModel> followModels = new ArrayList<FollowModel>();
                            for (int i = 0; i < datas.size(); i++) {
                                MyFollow data = datas.get(i);
                                FollowModel model = new FollowModel();
                                ImageDetailLikeData userData = new ImageDetailLikeData();
                                model.meFollowed = data.hasFollowed;
                                model.userId = data.id;
                                model.nickName = data.nickName;
                                model.userUrl = data.avatar;
                                model.type = data.type;

                                userData.hasFollowed = data.hasFollowed;
                                userData.id = data.id;
                                userData.nickName = data.nickName;
                                userData.avatar = data.avatar;
                                // headName copies model.headerName, which nothing in this method
                                // assigns, so the stored value is whatever FollowModel holds by
                                // default.
                                userData.headName = model.headerName;
                                userData.type = data.type;

                                followModels.add(model);
                                // Every entry is saved, in server order, before the full list is
                                // handed to onSuccess; entries with an empty nickname are neither
                                // skipped nor filtered here.
                                dbManager.saveUserFollowing(userData);
                            }
                            onCallBack.onSuccess(followModels);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallBack.onFailure(-1, "数据错误");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                onCallBack.onFailure(code, message);
            }

            @Override
            public void onCache(int code, UserFollow reustlt) {

            }

        });
    }

    /**
     * Delivers a finished FollowModel list on the thread of the Looper it was built with. The
     * sender puts the list in Message.obj.
     */
    class MyHandler extends Handler {
        OnAsyncResultListener<List<FollowModel>> onCallBack;

        public MyHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }

        /**
         * Only this constructor sets onCallBack, which handleMessage calls without a null check.
         */
        public MyHandler(Looper looper, OnAsyncResultListener<List<FollowModel>> onCallBack) {
            super(looper);
            this.onCallBack = onCallBack;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj must be a List<FollowModel>; the unchecked cast fails only when an element
            // is read with the wrong type.
            List<FollowModel> followModels = (List<FollowModel>) msg.obj;
            onCallBack.onSuccess(followModels);
        }
    }


    /**
     * 获取我的关注的人的接口
     */
    public void getFollowing2(final Context context, final String userID, final OnAsyncResultListener<List<FollowModel>> onCallBack) {
        // Does the same mapping and saving as getFollowing, but synchronously on the thread that
        // delivers the HTTP result. An exception from the loop, from saveUserFollowing or from
        // onCallBack.onSuccess itself ends in onFailure(-1, "数据错误"). If onSuccess is what threw,
        // the listener therefore hears both outcomes.
        final UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
        getHttpFollowing(context, userID, new OnAsyncResultListener<UserFollow>() {
            @Override
            public void onSuccess(UserFollow reustlt) {
                try {

                    ArrayList<MyFollow> datas = reustlt.data;
                    List<FollowModel> followModels = new ArrayList<FollowModel>();
                    for (int i = 0; i < datas.size(); i++) {
                        MyFollow data = datas.get(i);
                        FollowModel model = new FollowModel();
                        ImageDetailLikeData userData = new ImageDetailLikeData();
                        model.meFollowed = data.hasFollowed;
                        model.userId = data.id;
                        model.nickName = data.nickName;
                        model.userUrl = data.avatar;
                        model.type = data.type;

                        userData.hasFollowed = data.hasFollowed;
                        userData.id = data.id;
                        userData.nickName = data.nickName;
                        userData.avatar = data.avatar;
                        // Unlike getFollowing, no headName is copied into the saved record.
                        userData.type = data.type;

                        followModels.add(model);
                        dbManager.saveUserFollowing(userData);
                    }
                    onCallBack.onSuccess(followModels);
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallBack.onFailure(-1, "数据错误");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                onCallBack.onFailure(code, message);
            }

            @Override
            public void onCache(int code, UserFollow reustlt) {

            }

        });
    }


    /**
     * Loads the followers list and saves each named follower with saveUserFollower. The mapping
     * runs on a new thread, and both onSuccess and the catch's onFailure come from that thread.
     * The failure message is the exception's message, which can be null.
     */
    public void getFollower(final Context context, final String userID, final OnAsyncResultListener<List<FollowModel>> onCallBak) {
        final UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
        getHttpFollower(context, userID, new OnAsyncResultListener<UserFans>() {

            @Override
            public void onSuccess(final UserFans reustlt) {
                new Thread() {
                    public void run() {
                        try {
                            ArrayList<FansInfo> list = reustlt.data.list;
                            List<FollowModel> followModels = new ArrayList<FollowModel>();
                            for (int i = 0; i < list.size(); i++) {
                                FansInfo fansInfo = list.get(i);
                                FollowModel model = new FollowModel();
                                ImageDetailLikeData userData = new ImageDetailLikeData();
                                model.userUrl = fansInfo.avatar;
                                model.nickName = fansInfo.nickName;
                                model.meFollowed = fansInfo.hasFollowed;
                                model.userId = fansInfo.id;
                                model.type = (fansInfo.type);

                                LogUtils.i(TAG, fansInfo.hasFollowed + "");
                                // The stored record is always marked as followed, while the
                                // returned model keeps the server's hasFollowed value. For
                                // example, a follower the user does not follow back has meFollowed
                                // false in the list but hasFollowed true in the database.
                                userData.hasFollowed = true;
                                userData.id = fansInfo.id;
                                userData.nickName = fansInfo.nickName;
                                userData.avatar = fansInfo.avatar;
                                userData.type = (fansInfo.type);
                                // Followers with an empty or null nickname are dropped from both
                                // the database and the returned list, so the result can be shorter
                                // than reultlt.data.list.
                                if (!TextUtils.isEmpty(model.nickName)) {
                                    // headName takes model.headerName, which this method never
                                    // sets, so it stores FollowModel's default.
                                    userData.headName = model.headerName;
                                    dbManager.saveUserFollower(userData);
                                    followModels.add(model);
                                }


                            }
                            onCallBak.onSuccess(followModels);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallBak.onFailure(-1, e.getMessage());
                        }
                    }
                }.start();

            }

            @Override
            public void onFailure(int code, String message) {
                onCallBak.onFailure(code, message);
            }

            @Override
            public void onCache(int code, UserFans reustlt) {

            }
        });
    }

    /**
     * Synchronous twin of getFollower: same filtering and saving, run on the HTTP listener's
     * thread. It does not copy type into the model or into the stored record.
     */
    public void getFollower2(final Context context, final String userID, final OnAsyncResultListener<List<FollowModel>> onCallBak) {
        final UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
        getHttpFollower(context, userID, new OnAsyncResultListener<UserFans>() {

            @Override
            public void onSuccess(UserFans reustlt) {
                try {
                    ArrayList<FansInfo> list = reustlt.data.list;
                    List<FollowModel> followModels = new ArrayList<FollowModel>();
                    for (int i = 0; i < list.size(); i++) {
                        FansInfo fansInfo = list.get(i);
                        FollowModel model = new FollowModel();
                        ImageDetailLikeData userData = new ImageDetailLikeData();
                        model.userUrl = fansInfo.avatar;
                        model.nickName = fansInfo.nickName;
                        model.meFollowed = fansInfo.hasFollowed;
                        model.userId = fansInfo.id;
                        LogUtils.i(TAG, fansInfo.hasFollowed + "");
                        userData.hasFollowed = true;
                        userData.id = fansInfo.id;
                        userData.nickName = fansInfo.nickName;
                        userData.avatar = fansInfo.avatar;
                        if (!TextUtils.isEmpty(model.nickName)) {
                            userData.headName = model.headerName;
                            dbManager.saveUserFollower(userData);
                            followModels.add(model);
                        }


                    }
                    onCallBak.onSuccess(followModels);
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallBak.onFailure(-1, e.getMessage());
                }

            }

            @Override
            public void onFailure(int code, String message) {
                onCallBak.onFailure(code, message);
            }

            @Override
            public void onCache(int code, UserFans reustlt) {

            }
        });
    }

    /**
     * Builds an alphabetically indexed following list without touching the database. Each kept
     * entry gets a one-character headerName, and the list is sorted by it before being returned.
     */
    public void getOtherFollowing(final Context context, final String userID, final OnAsyncResultListener<List<FollowModel>> onCallBack) {
        getHttpFollowing(context, userID, new OnAsyncResultListener<UserFollow>() {
            @Override
            public void onSuccess(UserFollow reustlt) {
                try {
                    ArrayList<MyFollow> datas = reustlt.data;
                    List<FollowModel> followModels = new ArrayList<FollowModel>();
                    for (int i = 0; i < datas.size(); i++) {
                        MyFollow data = datas.get(i);
                        FollowModel model = new FollowModel();
                        model.meFollowed = data.hasFollowed;
                        model.userId = data.id;
                        model.nickName = data.nickName;
                        model.userUrl = data.avatar;
                        model.type = data.type;

                        // Entries with an empty nickname are skipped. Every model that reaches
                        // followModels therefore has a non-null headerName set below, which the
                        // comparator relies on.
                        if (!TextUtils.isEmpty(model.nickName)) {
                            if (!TextUtils.isEmpty(model.nickName)) {
                                try {
                                    String nickName = model.nickName;
                                    // Character.isDigit also accepts non-ASCII digits, so a
                                    // nickname starting with any Unicode digit, such as "7days",
                                    // is filed under "#".
                                    if (Character.isDigit(nickName.charAt(0))) {
                                        model.headerName = "#";
                                    } else {
                                        // Otherwise the first character is transliterated with
                                        // HanziToPinyin. The first letter of the first token's
                                        // target is upper-cased: a name whose first character
                                        // yields the target "zhang" gets "Z".
                                        model.headerName = HanziToPinyin
                                                .getInstance()
                                                .get(nickName.substring(0, 1))
                                                .get(0).target.substring(0, 1)
                                                .toUpperCase();
                                        char header = model.headerName
                                                .toLowerCase().charAt(0);
                                        // The check runs on the lower-cased letter, so anything
                                        // outside a to z after transliteration, such as
                                        // punctuation or a symbol, falls back to "#".
                                        if (header < 'a' || header > 'z') {
                                            model.headerName = "#";
                                        }
                                    }
                                } catch (Exception e) {
                                    // An empty token list from HanziToPinyin makes get(0) throw,
                                    // and this catch files such a name under "#" too.
                                    model.headerName = "#";
                                    e.printStackTrace();
                                }
                            } else {
                                model.headerName = "#";
                            }
                            followModels.add(model);
                        }
                    }

                    // "#" (0x23) sorts before every upper-case letter (0x41 to 0x5A), so digit and
                    // symbol names come first. Collections.sort is stable, so names under the same
                    // letter keep the server's order.
                    Collections.sort(followModels, new Comparator<FollowModel>() {
                        @Override
                        public int compare(FollowModel lhs, FollowModel rhs) {
                            return lhs.headerName.compareTo(rhs.headerName);
                        }
                    });
                    // An exception while sorting or in the listener's onSuccess is caught below
                    // and reported as onFailure(-1, "数据错误").
                    onCallBack.onSuccess(followModels);
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallBack.onFailure(-1, "数据错误");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                onCallBack.onFailure(code, message);
            }

            @Override
            public void onCache(int code, UserFollow reustlt) {

            }
        });
    }

    /**
     * Followers counterpart of getOtherFollowing. It skips unnamed entries, assigns the same "#"
     * or A to Z headerName, sorts by it and stores nothing. Failures carry the exception's message
     * rather than a fixed text.
     */
    public void getOtherFollower(final Context context, final String userID, final OnAsyncResultListener<List<FollowModel>> onCallBack) {
        getHttpFollower(context, userID, new OnAsyncResultListener<UserFans>() {
            @Override
            public void onSuccess(UserFans reustlt) {
                try {
                    ArrayList<FansInfo> list = reustlt.data.list;
                    List<FollowModel> followModels = new ArrayList<FollowModel>();
                    for (int i = 0; i < list.size(); i++) {
                        FansInfo fansInfo = list.get(i);
                        FollowModel model = new FollowModel();
                        model.userUrl = fansInfo.avatar;
                        model.nickName = fansInfo.nickName;
                        model.meFollowed = fansInfo.hasFollowed;
                        model.userId = fansInfo.id;
                        model.type = (fansInfo.type);

                        if (!TextUtils.isEmpty(model.nickName)) {
                            if (!TextUtils.isEmpty(model.nickName)) {
                                try {
                                    String nickName = model.nickName;
                                    // The same rule as getOtherFollowing applies: a leading digit
                                    // means "#". Otherwise the first transliterated letter,
                                    // upper-cased, is used, and any non-letter falls back to "#".
                                    if (Character.isDigit(nickName.charAt(0))) {
                                        model.headerName = "#";
                                    } else {
                                        model.headerName = HanziToPinyin
                                                .getInstance()
                                                .get(nickName.substring(0, 1))
                                                .get(0).target.substring(0, 1)
                                                .toUpperCase();
                                        char header = model.headerName
                                                .toLowerCase().charAt(0);
                                        if (header < 'a' || header > 'z') {
                                            model.headerName = "#";
                                        }
                                    }
                                } catch (Exception e) {
                                    // Unlike getOtherFollowing, this catch does not print the
                                    // stack trace. The name is filed under "#" silently.
                                    model.headerName = "#";
                                }
                            } else {
                                model.headerName = "#";
                            }
                            followModels.add(model);

                        }


                    }

                    // The same stable sort puts "#" ahead of "A" to "Z". This is safe because
                    // every added model has a non-null headerName.
                    Collections.sort(followModels, new Comparator<FollowModel>() {
                        @Override
                        public int compare(FollowModel lhs, FollowModel rhs) {
                            return lhs.headerName.compareTo(rhs.headerName);
                        }
                    });
                    onCallBack.onSuccess(followModels);
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getMessage() may be null. For example, a reply with a null list makes
                    // list.size() throw NullPointerException, whose message can be empty.
                    onCallBack.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                onCallBack.onFailure(code, message);
            }

            @Override
            public void onCache(int code, UserFans reustlt) {

            }
        });
    }
}
