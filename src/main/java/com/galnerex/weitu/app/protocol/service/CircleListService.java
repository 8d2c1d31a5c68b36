/*
 * Fetches circle feeds, friend dynamics, photographer lists, topic content, single items and
 * advert data through manager singletons. Each JSON reply is turned into result objects with Gson,
 * and each item's embedded content string is expanded into a list of CircleCommentContentData with
 * org.json. Most network methods follow the same path: call the manager, parse in onSuccess, pass
 * the response code to ResetTicketService and reissue the same call if that service reports
 * success, then walk the items by type and report to the caller. Several results are also kept in
 * instance fields that the getters expose, and prompt replies are merged into conversations saved
 * through MessageFileUtils. A separate routine looks up the device location and repeats the lookup
 * every five minutes.
 */
package com.galnerex.weitu.app.protocol.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hyphenate.easeui.domain.DbMessageConversation;
import com.hyphenate.easeui.domain.DbMessageData;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.easeui.utils.MessageFileUtils;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.AdvText1Data;
import com.galnerex.weitu.app.protocol.CircleActionResult;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleDetailResult;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.CommentSourceData;
import com.galnerex.weitu.app.protocol.FriednDynamicTargetData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.FriendDynamicResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.PhotographerResult;
import com.galnerex.weitu.app.protocol.StartAdvertisingResult;
import com.galnerex.weitu.app.protocol.TopicContentResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.utils.ChatDataUtils;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance, created by getInstall, holds the context and the latest parsed results; the
 * private parse helpers and the fixed width and height fields below are shared by all the feed
 * methods.
 */
public class CircleListService {
    /**
     * Tag under which LogUtils.i writes the raw reply strings.
     */
    private static final String TAG = "CircleListService";
    /**
     * Last successful getDynamic result after filtering and content building; read through
     * getmFriendDynamicResult.
     */
    private FriendDynamicResult mFriendDynamicResult;
    /**
     * Last successful photographer page, set only by getPhotographerList.
     */
    private PhotographerResult mPhotographerResult;
    /**
     * p配置文件
     */
    private static final String AUTH_CONFIG_FILENAME = "MyPrompt.dat";
    /**
     * Public and static, so a change made anywhere is seen by the whole process; inside
     * getCircleActionList the parameter of the same name shadows it.
     */
    public static int distance = 100;
    private int maxPrompt = 60;
    /**
     * A cap of 30 that saveDbMyPrompt applies twice: to the messages kept in one conversation and
     * to the conversations written back to the file.
     */
    private int maxConverstion = 30;

    /**
     * Context from the first getInstall call; every CircleManager and ResetTicketService lookup
     * below uses it.
     */
    private Context mContext;
    /**
     * Shared by getCircleList and gettopCircleList, so getmCircleList returns whichever reply was
     * processed last.
     */
    private CircleListResult mCircleList;
    /**
     * Written by both getMineListAll and getMineList; the reply processed last is what
     * getmotherCircleList returns.
     */
    private CircleListResult mOtherCircleList;
    /**
     * Set by getCircleActionList after a successful parse.
     */
    private CircleActionResult circleActionResult;
    /**
     * Created lazily and null until the first getInstall.
     */
    private static CircleListService circlelistservice = null;

    /**
     * Private, so an instance comes only from getInstall.
     */
    private CircleListService(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is stored; later calls return the existing instance and
     * ignore their argument.
     */
    public static CircleListService getInstall(Context context) {
        if (circlelistservice == null) {
            circlelistservice = new CircleListService(context);
        }
        return circlelistservice;
    }

    /**
     * mContext上下文
     *
     * 位置信息
     */
    public void getLocation(final Context mContext) {

        // The first lookup runs at once on the caller's thread, before the polling thread starts,
        // so a location request is made without waiting five minutes.
        getonLoc(mContext);

        // The loop has no exit, so the thread repeats the lookup for the life of the process, and
        // each call to getLocation starts one more such thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // requestLocationUpdates with a listener and no Looper argument throws when the
                // calling thread has no Looper, so the thread prepares one before its first
                // getonLoc.
                Looper.prepare();// 1、初始化Looper

                while (true) {
                    // 获取地理位置
                    getonLoc(mContext);
                    // 每5分钟更新一次定位
                    try {
                        // 5 * 60 * 1000 = 300000 ms, so lookups are five minutes apart.
                        Thread.sleep(5 * 60 * 1000);
                    } catch (InterruptedException e1) {
                        // An interrupt is only printed; the loop goes on to the next lookup.
                        e1.printStackTrace();
                    }
                }
            }
        });

        thread.start();

    }

    /**
     * Listener registered by the latest network branch of getonLoc, kept so the next network
     * branch can unregister it before registering its own.
     */
    private LocationListener mLocationListener;

    /**
     * Picks a provider by whether GPS is enabled: with GPS it reads the last known GPS fix,
     * otherwise it registers a network listener that logs each new position and reads the last
     * known network fix. The fixes read here are held only in locals.
     */
    private void getonLoc(Context context) {

        LocationManager alm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // The GPS branch registers nothing, so a listener left by an earlier network branch stays
        // registered until a later network branch removes it.
        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// 判断GPS模块是否开启
            Location locationGPS = alm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        // Latitude and longitude are logged under the tag "Map" and are not
                        // stored.
                        Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                    }
                }
            };
            // Minimum interval 1000 ms and minimum distance 0 m, so updates are limited by time
            // only. The listener from the previous call is removed before a new one is registered.
            if (mLocationListener != null) {
                alm.removeUpdates(mLocationListener);
            }
            mLocationListener = locationListener;
            // Callbacks for this listener are delivered through the Looper of the thread running
            // this call.
            alm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                    locationListener);
            Location locationnNet = alm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

    }

    /**
     * Time of the last getCircleList call that reached its gate, in epoch milliseconds; starts at
     * 0, so the first call always passes.
     */
    private long time;
    /**
     * Size given to every item built by getJsonTwContentData: width 610, height 394.
     */
    int twWidth = 610;
    int tWheight = 394;
    /**
     * Size given to every item built by getJsonVideoData and getJsonActivityData: width 640,
     * height 340.
     */
    int acWidth = 640;
    int acHeight = 340;

    /**
     * Delegates to the HomeManager instance for this context.
     */
    public void removeCircleAd(Context context) {
        HomeManager.getInstall(context).removeCircleAd();
    }

    /**
     * Requests the adverts for position "top" and passes each reply string through getAdvert
     * before handing the object on; a cached reply reaches onCache with its error number.
     */
    public void getCircleAdvert(Context context,
                                final OnAsyncResultListener<StartAdvertisingResult> onCallbace) {
        HomeManager.getInstall(context).getCircleAdvert("top", new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String resultStr) {
                // getAdvert can return null for an unparsable reply, and that null is passed to
                // the listener as is.
                onCallbace.onSuccess(getAdvert(resultStr));
            }

            // Failures are not forwarded, so on a network failure the caller's listener receives
            // no call.
            @Override
            public void onFailure(int errorNo, String msg) {
            }

            @Override
            public void onCache(int errorNo, String msg) {
                // A cached string is parsed exactly like a fresh one.
                onCallbace.onCache(errorNo, getAdvert(msg));
            }
        });

    }

    /**
     * Same flow as getCircleAdvert, against HomeManager.gethomeadAdvert, which takes no position
     * argument; failures are again not forwarded.
     */
    public void gethomeadAdvert(Context context,
                                final OnAsyncResultListener<StartAdvertisingResult> onCallbace) {
        HomeManager.getInstall(context).gethomeadAdvert(new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String resultStr) {
                onCallbace.onSuccess(getAdvert(resultStr));
            }

            @Override
            public void onFailure(int errorNo, String msg) {
            }

            @Override
            public void onCache(int errorNo, String msg) {
                onCallbace.onCache(errorNo, getAdvert(msg));
            }
        });

    }

    /**
     * Parses the advert reply and fills derived fields on each entry: linkDataType from linkData,
     * advText2Data from text2 and advText1Data from text1. A null parse throws at the data check
     * and null is returned; an exception later in the loop is printed and the partly filled object
     * is returned.
     */
    private StartAdvertisingResult getAdvert(String str) {
        StartAdvertisingResult startAdvertisingResult = null;
        Gson gson = new Gson();
        try {
            startAdvertisingResult = gson.fromJson(str, StartAdvertisingResult.class);
            if (startAdvertisingResult.data != null) {
                // An empty data list skips the loop and returns the parsed object unchanged.
                if (startAdvertisingResult.data.size() > 0) {
                    for (int i = 0; i < startAdvertisingResult.data.size(); i++) {
                        String linkData = startAdvertisingResult.data.get(i).linkData;
                        // Example: "activity:12" and "activityList" both give type 2, while any
                        // other value, such as "activityListX", gives 1; a null linkData throws
                        // here and ends the loop for this and later entries.
                        if (linkData.startsWith("activity:")) {
                            startAdvertisingResult.data.get(i).linkDataType = 2;
                        } else if (linkData.equals("activityList")) {
                            startAdvertisingResult.data.get(i).linkDataType = 2;
                        } else {
                            startAdvertisingResult.data.get(i).linkDataType = 1;
                        }
                        String text2 = startAdvertisingResult.data.get(i).text2;
                        String text1 = startAdvertisingResult.data.get(i).text1;
                        // text2 holds its own JSON string; when it is empty or null, advText2Data
                        // stays unset.
                        if (!TextUtils.isEmpty(text2)) {
                            AdvText2Data advText2 = getActivityJson(text2);
                            startAdvertisingResult.data.get(i).advText2Data = advText2;
                        }
                        if (!TextUtils.isEmpty(text1)) {
                            // Likewise, an empty text1 leaves advText1Data unset.
                            startAdvertisingResult.data.get(i).advText1Data = getAdvTextJson(text1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startAdvertisingResult;
    }

    /**
     * Reads title, subtitle, button and url from a JSON object string, each only when its key
     * exists. A string that is not a JSON object still yields an empty AdvText1Data rather than
     * null.
     */
    private AdvText1Data getAdvTextJson(String js) {
        AdvText1Data atd = new AdvText1Data();
        try {
            JSONObject json = new JSONObject(js);
            if (json.has("title")) {
                atd.title = json.getString("title");
            }
            if (json.has("subtitle")) {
                atd.subtitle = json.getString("subtitle");
            }
            if (json.has("button")) {
                atd.button = json.getString("button");
            }
            if (json.has("url")) {
                atd.url = json.getString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return atd;

    }

    /**
     * Reads activity fields the same way. id, type and showTime use getInt, so a non-numeric value
     * throws, stops reading the keys after it and leaves those at their defaults; the object is
     * still returned.
     */
    private AdvText2Data getActivityJson(String js) {
        AdvText2Data atd = new AdvText2Data();
        try {
            JSONObject json = new JSONObject(js);
            if (json.has("id")) {
                atd.id = json.getInt("id");
            }
            if (json.has("type")) {
                atd.type = json.getInt("type");
            }
            if (json.has("page")) {
                atd.page = json.getString("page");
            }
            if (json.has("name")) {
                atd.name = json.getString("name");
            }
            if (json.has("summary")) {
                atd.summary = json.getString("summary");
            }
            if (json.has("showTime")) {
                atd.showTime = json.getInt("showTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return atd;

    }

    /**
     * Loads a page of the circle feed, parses each item's content by type and stores the result in
     * mCircleList. On success the listener receives the raw reply string, so callers read the
     * parsed content lists through getmCircleList. Every failure path reports code 1 with an empty
     * message.
     */
    public void getCircleList(final long cursorIndex, final int pageSize, final long userId,
                              final OnAsyncHttpResultListener onCallbace) {
        // 2秒内的重复请求只刷新时间戳
        if (System.currentTimeMillis() - time <= 2000) {
            time = System.currentTimeMillis();
            return;
        }
        time = System.currentTimeMillis();
        CircleManager.getInstall(mContext).getCircleList(cursorIndex, pageSize, userId,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // The manager's error number and message are replaced by code 1 and an
                        // empty string.
                        onCallbace.onFailure(1, "");
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {
                    }

                    @Override
                    public void onSuccess(String resultStr) {

                        Gson gson = new Gson();
                        try {

                            // A reply that is not valid JSON makes fromJson throw; the catch below
                            // reports failure.
                            final CircleListResult circleListResult =gson.fromJson(resultStr, CircleListResult.class);

                            if (circleListResult != null) {
                                // The response code goes to ResetTicketService before success is
                                // checked. If that service calls success, the same page is
                                // requested again with the same arguments, and that call passes
                                // the two-second gate above only if it comes more than 2000 ms
                                // after this one.
                                ResetTicketService.getInstall(mContext).getResetTicket(circleListResult.code,
                                        new MWTCallback() {

                                            @Override
                                            public void success() {
                                                getCircleList(cursorIndex, pageSize, userId,onCallbace);
                                            }

                                            @Override
                                            public void failure(MWTError error) {

                                            }
                                        });
                                if (circleListResult.success) {

                                    // data is read without a null check, so a successful reply
                                    // with no data list throws and the catch reports failure.
                                    for (int i = 0; i < circleListResult.data.size(); i++) {
                                        String content = circleListResult.data.get(i).content;
                                        // Items without content keep their content list unset.
                                        if (TextUtils.isEmpty(content)) {
                                            continue;
                                        }
                                        // type picks the parser: 1 getJsonContentData, 2
                                        // getJsonTwContentData, 3 getJsonActivityData, 4
                                        // getJsonVideoData, 5 getJsonAdvData; any other type
                                        // leaves the list unset.
                                        if (circleListResult.data.get(i).type == 1) {
                                            circleListResult.data.get(i).setCircleCommentContentDatas(
                                                    getJsonContentData(content));
                                        } else if (circleListResult.data.get(i).type == 2) {
                                            circleListResult.data.get(i).setCircleCommentContentDatas(
                                                    getJsonTwContentData(content));
                                        } else if (circleListResult.data.get(i).type == 3) {
                                            circleListResult.data.get(i).setCircleCommentContentDatas(
                                                    getJsonActivityData(content));
                                        } else if (circleListResult.data.get(i).type == 4) {
                                            circleListResult.data.get(i).setCircleCommentContentDatas(
                                                    getJsonVideoData(content));
                                        } else if (circleListResult.data.get(i).type == 5) {
                                            circleListResult.data.get(i).setCircleCommentContentDatas(
                                                    getJsonAdvData(content));
                                        }

                                    }

                                    // Stored before the listener runs, so a listener that reads
                                    // getmCircleList sees this page.
                                    setmCircleList(circleListResult);
                                    onCallbace.onSuccess(resultStr);
                                    return;

                                }else{
                                    onCallbace.onFailure(1, "");
                                    return;
                                }
                            }
                            // Reached only when Gson returned null, as it does for an empty reply
                            // string.
                            onCallbace.onFailure(1, "");
                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(1, "");
                            return;
                        }

                    }
                });

    }

    /**
     * Same parsing, type dispatch and storage into mCircleList as getCircleList, against the
     * top-list endpoint and without the two-second gate.
     */
    public void gettopCircleList(final long cursorIndex,final int pageSize,final long userId,final OnAsyncHttpResultListener onCallbace) {
        CircleManager.getInstall(mContext).gettopCircleList(cursorIndex,pageSize,userId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            onCallbace.onFailure(1, "");
                        }

                        @Override
                        public void onCache(int errorNo, String strMsg) {
                        }

                        @Override
                        public void onSuccess(String resultStr) {

                            // serializeNulls only changes how Gson writes JSON, so parsing here
                            // behaves as with a plain Gson.
                            Gson gson = new GsonBuilder()
                                    .serializeNulls()
                                    .create();
                            try {
                                final CircleListResult circleListResult = gson
                                        .fromJson(resultStr, CircleListResult.class);
                                if (circleListResult != null) {
                                    // If ResetTicketService calls success, this same top-list
                                    // request is reissued with the same arguments.
                                    ResetTicketService.getInstall(mContext).getResetTicket(
                                            circleListResult.code, new MWTCallback() {

                                                @Override
                                                public void success() {
                                                    gettopCircleList(cursorIndex, pageSize, userId,onCallbace);
                                                }

                                                @Override
                                                public void failure(MWTError error) {

                                                }
                                            });
                                    if (circleListResult.success) {

                                        // As in getCircleList, a missing data list throws and is
                                        // reported as code 1.
                                        for (int i = 0; i < circleListResult.data
                                                .size(); i++) {
                                            String content = circleListResult.data
                                                    .get(i).content;
                                            if (TextUtils.isEmpty(content)) {
                                                continue;
                                            }
                                            if (circleListResult.data.get(i).type == 1) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonContentData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 2) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonTwContentData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 3) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonActivityData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 4) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonVideoData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 5) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonAdvData(content));
                                            }

                                        }

                                        // Overwrites whatever getCircleList stored last.
                                        setmCircleList(circleListResult);
                                        onCallbace.onSuccess(resultStr);
                                        return;

                                    }else{
                                        onCallbace.onFailure(1, "");
                                        return;
                                    }
                                }
                                onCallbace.onFailure(1, "");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                onCallbace.onFailure(1, "");
                                return;
                            }

                        }

                    });

        }

    /**
     * Loads an activity list, forwarding page, key, distance, coordinates, gps flag, gender, mp4
     * flag and type unchanged to CircleManager. The items sit under data.list rather than data.
     */
    public void getCircleActionList(long page, int pageSize, String key,
                                    int distance, double lat, double lon, boolean isgps, int gender, boolean mp4,
                                    int type, final OnAsyncHttpResultListener onCallbace) {
        CircleManager.getInstall(mContext).getCircleActionList(page, pageSize, key,
                distance, lat, lon, isgps, gender, mp4, type, new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(1, "");
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {

                        Gson gson = new Gson();
                        try {

                            final CircleActionResult circleListResult = gson.fromJson(resultStr,
                                    CircleActionResult.class);

                            if (circleListResult != null) {
                                // If ResetTicketService calls success, the call is repeated with
                                // the same arguments and listener.
                                ResetTicketService.getInstall(mContext).getResetTicket(circleListResult.code,
                                        new MWTCallback() {

                                            @Override
                                            public void success() {
                                                getCircleActionList(page, pageSize, key,
                                                        distance, lat, lon, isgps, gender, mp4, type,
                                                        onCallbace);
                                            }

                                            @Override
                                            public void failure(MWTError error) {

                                            }
                                        });
                                if (circleListResult.success) {

                                    // data and data.list are read without null checks; a missing
                                    // one throws and is reported as code 1.
                                    for (int i = 0; i < circleListResult.data.list.size(); i++) {
                                        String content = circleListResult.data.list.get(i).content;
                                        if (TextUtils.isEmpty(content)) {
                                            continue;
                                        }

                                        // Only types 1 to 4 are parsed here, so a type 5 item
                                        // keeps its content list unset.
                                        if (circleListResult.data.list.get(i).type == 1) {
                                            circleListResult.data.list.get(i)
                                                    .setCircleCommentContentDatas(getJsonContentData(content));
                                        } else if (circleListResult.data.list.get(i).type == 2) {
                                            circleListResult.data.list.get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonTwContentData(content));
                                        } else if (circleListResult.data.list.get(i).type == 3) {
                                            circleListResult.data.list.get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonActivityData(content));
                                        } else if (circleListResult.data.list.get(i).type == 4) {
                                            circleListResult.data.list.get(i)
                                                    .setCircleCommentContentDatas(getJsonVideoData(content));
                                        }
                                    }

                                    // Stored for getmCircleActionList before the raw string goes
                                    // to the listener.
                                    setmCircleActionList(circleListResult);
                                    onCallbace.onSuccess(resultStr);
                                    return;

                                }else{
                                    // An unsuccessful reply reports code 1 without passing on the
                                    // server's message.
                                    onCallbace.onFailure(1, "");
                                    return;
                                }
                            }
                            onCallbace.onFailure(1, "");
                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(1, "");
                            return;
                        }

                    }

                });
    }

    /**
     * Loads one user's full list and stores it in mOtherCircleList. It makes no ResetTicketService
     * call, so the response code never triggers a repeat.
     */
    public void getMineListAll(final long cursorIndex, final int pageSize, final int pageNum, final int userid,
                               final OnAsyncHttpResultListener onCallbace) {

        CircleManager.getInstall(mContext).getMineListAll(cursorIndex, pageSize, pageNum, userid,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(1, "");
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {

                        Gson gson = new Gson();
                        try {

                            final CircleListResult circleListResult = gson.fromJson(resultStr,
                                    CircleListResult.class);
                            if (circleListResult != null) {
                                // An unsuccessful or null parse reports code 1; on success only
                                // types 1 to 4 are parsed.
                                if (circleListResult.success) {

                                    for (int i = 0; i < circleListResult.data
                                            .size(); i++) {
                                        String content = circleListResult.data
                                                .get(i).content;
                                        if (TextUtils.isEmpty(content)) {
                                            continue;
                                        }
                                        if (circleListResult.data.get(i).type == 1) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonContentData(content));
                                        } else if (circleListResult.data
                                                .get(i).type == 2) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonTwContentData(content));
                                        } else if (circleListResult.data
                                                .get(i).type == 3) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonActivityData(content));
                                        } else if (circleListResult.data
                                                .get(i).type == 4) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonVideoData(content));
                                        }

                                    }

                                    // Shares mOtherCircleList with getMineList; the reply
                                    // processed later wins.
                                    setmOtherCircleList(circleListResult);
                                    onCallbace.onSuccess(resultStr);
                                    return;

                                }else{
                                    onCallbace.onFailure(1, "");
                                    return;
                                }
                            }
                            onCallbace.onFailure(1, "");
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(1, "");
                            return;
                        }


                    }

                });

    }

    /**
     * Same flow as getMineListAll, with dynType forwarded to CircleManager.getMineList; there is
     * no ResetTicketService step here either.
     */
    public void getMineList(final long cursorIndex, final int pageSize, final int pageNum, final int userid,
                            final int dynType, final OnAsyncHttpResultListener onCallbace) {
        CircleManager.getInstall(mContext).getMineList(cursorIndex, pageSize, pageNum, userid,
                dynType, new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(1, "");
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {

                        Gson gson = new Gson();
                        try {

                            final CircleListResult circleListResult = gson.fromJson(resultStr,
                                    CircleListResult.class);
                            if (circleListResult != null) {
                                if (circleListResult.success) {

                                    for (int i = 0; i < circleListResult.data
                                            .size(); i++) {
                                        String content = circleListResult.data
                                                .get(i).content;
                                        if (TextUtils.isEmpty(content)) {
                                            continue;
                                        }
                                        if (circleListResult.data.get(i).type == 1) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonContentData(content));
                                        } else if (circleListResult.data
                                                .get(i).type == 2) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonTwContentData(content));
                                        } else if (circleListResult.data
                                                .get(i).type == 3) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonActivityData(content));
                                        } else if (circleListResult.data
                                                .get(i).type == 4) {
                                            circleListResult.data
                                                    .get(i)
                                                    .setCircleCommentContentDatas(
                                                            getJsonVideoData(content));
                                        }

                                    }
                                    // Overwrites any list getMineListAll stored.
                                    setmOtherCircleList(circleListResult);
                                    onCallbace.onSuccess(resultStr);
                                    return;
                                }else{
                                    onCallbace.onFailure(1, "");
                                    return;
                                }
                            }
                            onCallbace.onFailure(1, "");
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(1, "");
                            return;
                        }

                    }

                });
    }

    /**
     * Loads friend dynamics, drops entries whose target type is 4, builds a content list for each
     * remaining target, stores the result and hands the parsed object, not the raw string, to the
     * listener. Transport failures and exceptions report -1; a null or unsuccessful reply reports
     * 1.
     */
    public void getDynamic(final int pageNum, final int pageSize,
                           final OnAsyncResultListener onCallbace) {
        CircleManager.getInstall(mContext).getFriendDynamic(pageNum, pageSize,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // The manager's message is passed through, but its error number becomes
                        // -1.
                        onCallbace.onFailure(-1, strMsg);
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        LogUtils.i(TAG, resultStr);

                        Gson gson = new Gson();

                        try {
                            FriendDynamicResult result = gson.fromJson(resultStr,
                                    FriendDynamicResult.class);
                            // Created before the null check and assigned to result.data on every
                            // successful reply, so the listener gets a non-null, possibly empty
                            // list even when the reply had no data.
                            ArrayList<FriendDynamicData> twodata = new ArrayList<FriendDynamicData>();
                            if (result == null) {
                                onCallbace.onFailure(1, "请求数据异常");
                                return;
                            }
                            // If ResetTicketService calls success, the same page is fetched again
                            // with the same listener, so that listener also receives the outcome
                            // of the reissued request.
                            ResetTicketService.getInstall(mContext)
                                    .getResetTicket(result.code, new MWTCallback() {

                                        @Override
                                        public void success() {
                                            getDynamic(pageNum, pageSize, onCallbace);
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            if (result.success) {
                                if (result.data != null) {
                                    // 过滤掉视频类型的动态
                                    ArrayList<FriendDynamicData> onedata = new ArrayList<FriendDynamicData>();
                                    for (int i = 0; (i < result.data.size()); i++) {
                                        // target is read without a null check; an entry with a
                                        // null target throws and the whole reply is reported as
                                        // -1. Example: targets typed 1, 4 and 2 leave two entries
                                        // in onedata, in their original order.
                                        if (result.data.get(i).target.type != 4) {
                                            onedata.add(result.data.get(i));
                                        }
                                    }
                                    for (int j = 0; j < onedata.size(); j++) {
                                        String content = onedata.get(j).target.content;
                                        // Every entry is added to twodata, which replaces
                                        // result.data below. An act 5 entry's content is parsed
                                        // with getJsonContentData when target.type is 1 and with
                                        // getJsonTwContentData otherwise, and the target's userId
                                        // is copied onto every parsed element; with empty content
                                        // it is kept with no list set. Other entries get their
                                        // target as their one content element.
                                        if (onedata.get(j).act == 5) {
                                            if (!TextUtils.isEmpty(content)) {
                                                long userId = onedata.get(j).target.userId;
                                                ArrayList<CircleCommentContentData> listContent;
                                                if (onedata.get(j).target.type == 1) {
                                                    listContent = getJsonContentData(content);
                                                } else {
                                                    listContent = getJsonTwContentData(content);
                                                }
                                                for (int k = 0; k < listContent.size(); k++) {
                                                    listContent.get(k).userId = userId;
                                                }
                                                onedata.get(j).target.setListContent(listContent);
                                            }
                                        } else {
                                            onedata.get(j).target
                                                    .setListContent(getContentData(onedata.get(j).target));
                                        }
                                        twodata.add(onedata.get(j));
                                    }

                                }
                                // Also runs when data was null, which replaces it with the empty
                                // list.
                                result.data = twodata;
                                setmFriendDynamicResult(result);
                                onCallbace.onSuccess(result);
                            } else {
                                // The server's msg field goes to the listener with code 1.
                                onCallbace.onFailure(1, result.msg);
                            }
                        } catch (Exception e) {
                            // The exception's toString text becomes the failure message.
                            onCallbace.onFailure(-1, e.toString());
                        }
                    }
                });
    }

    /**
     * Loads a photographer page; each item with content is parsed with getJsonContentData whatever
     * its type. The result is stored in mPhotographerResult and then passed on as an object.
     */
    public void getPhotographerList(final int pageNum, final int pageSize,
                                    final OnAsyncResultListener onCallbace) {
        CircleManager.getInstall(mContext).getPhotographerList(pageNum, pageSize,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(-1, strMsg);
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        LogUtils.i(TAG, resultStr);

                        Gson gson = new Gson();

                        try {
                            PhotographerResult result = gson.fromJson(resultStr,
                                    PhotographerResult.class);

                            if (result == null) {
                                // A null parse reports code 1 with a fixed message.
                                onCallbace.onFailure(1, "请求数据异常");
                                return;
                            }
                            ResetTicketService.getInstall(mContext)
                                    .getResetTicket(result.code, new MWTCallback() {

                                        @Override
                                        public void success() {
                                            getPhotographerList(pageNum, pageSize, onCallbace);
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            if (result.success) {
                                if (result.data != null) {

                                    // data.list is read without a null check once data is
                                    // non-null; a missing list throws and reports -1.
                                    for (int i = 0; i < result.data.list.size(); i++) {
                                        String content = result.data.list.get(i).content;
                                        if (TextUtils.isEmpty(content)) {
                                            continue;
                                        }
                                        result.data.list.get(i)
                                                .setCircleCommentContentDatas(
                                                        getJsonContentData(content));
                                    }
                                }
                                // Stored whenever success is set, including when data is null.
                                setmPhotographerResult(result);
                                onCallbace.onSuccess(result);
                            } else {
                                onCallbace.onFailure(1, result.msg);
                            }
                        } catch (Exception e) {
                            onCallbace.onFailure(-1, e.toString());
                        }
                    }
                });
    }

    /**
     * Loads prompt entries for cursorIndex, parses each target's content, merges them into the
     * locally saved prompt conversations and passes the parsed result on without keeping it in a
     * field.
     */
    public void getPrompt(final long cursorIndex, final int pageSize,
                          final OnAsyncResultListener onCallbace) {

        // The pattern uses hh, a 12-hour clock with no AM/PM marker, and the formatted date is
        // only printed to standard output; cursorIndex is read as epoch milliseconds for this
        // print alone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        //设置要获取到什么样的时间
        String date = sdf.format(new Date(cursorIndex));
        System.out.println(date);

        CircleManager.getInstall(mContext).getmyPrompt(cursorIndex, pageSize,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(-1, strMsg);
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {

                        LogUtils.i(TAG, resultStr);

                        Gson gson = new Gson();
                        try {
                            FriendDynamicResult result = gson.fromJson(resultStr,
                                    FriendDynamicResult.class);

                            if (result == null) {
                                onCallbace.onFailure(1, "请求数据异常");
                                return;
                            }
                            ResetTicketService.getInstall(mContext)
                                    .getResetTicket(result.code, new MWTCallback() {

                                        @Override
                                        public void success() {
                                            getPrompt(cursorIndex, pageSize, onCallbace);
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            if (result.success) {
                                if (result.data != null) {
                                    // Entries with a null target or empty content are skipped; all
                                    // content is parsed with getJsonContentData, whatever the
                                    // target type.
                                    for (int i = 0; i < result.data.size(); i++) {
                                        if ((result.data != null)
                                                && (result.data.get(i).target != null)) {
                                            String content = result.data.get(i).target.content;
                                            if (TextUtils.isEmpty(content)) {
                                                continue;
                                            }
                                            result.data.get(i).target
                                                    .setListContent(getJsonContentData(content));
                                        }
                                    }
                                    ArrayList<FriendDynamicData> dat = result.data;
                                    // Runs on the reply callback thread and, being synchronized,
                                    // waits for any loadMyDbPrompt or updateReaded in progress. An
                                    // exception thrown while saving also reaches the catch below,
                                    // so the listener gets -1 even though the reply itself parsed.
                                    saveDbMyPrompt(dat);

                                }
                                // Reached when data is null as well; nothing is saved in that
                                // case.
                                onCallbace.onSuccess(result);
                            } else {
                                onCallbace.onFailure(1, result.msg);
                            }
                        } catch (Exception e) {
                            onCallbace.onFailure(-1, e.toString());
                        }
                    }
                });

    }

    /**
     * Loads one circle item by id, parses its content by type and passes the parsed result on
     * without storing it; the second argument, 2, is forwarded as is.
     */
    public void getCircleDetail(final long id, final OnAsyncResultListener onCallbace) {
        CircleManager.getInstall(mContext).getCircleDetail(id, 2,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(-1, strMsg);
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {

                        LogUtils.i(TAG, resultStr);

                        Gson gson = new Gson();
                        try {
                            CircleDetailResult result = gson.fromJson(resultStr,
                                    CircleDetailResult.class);
                            if (result == null) {
                                onCallbace.onFailure(1, "请求数据异常");
                                return;
                            }
                            ResetTicketService.getInstall(mContext)
                                    .getResetTicket(result.code, new MWTCallback() {

                                        @Override
                                        public void success() {
                                            getCircleDetail(id, onCallbace);
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            // result.data is read without a null check, so a successful reply
                            // lacking data throws and reports -1.
                            if (result.success) {

                                String content = result.data.content;
                                // Empty content leaves the content list unset but still reports
                                // success.
                                if (TextUtils.isEmpty(content)) {
                                } else {
                                    // Same 1 to 5 dispatch as getCircleList.
                                    if (result.data.type == 1) {
                                        result.data.setCircleCommentContentDatas(
                                                getJsonContentData(content));
                                    } else if (result.data.type == 2) {
                                        result.data.setCircleCommentContentDatas(
                                                getJsonTwContentData(content));
                                    } else if (result.data.type == 3) {
                                        result.data.setCircleCommentContentDatas(
                                                getJsonActivityData(content));
                                    } else if (result.data.type == 4) {
                                        result.data.setCircleCommentContentDatas(
                                                getJsonVideoData(content));
                                    } else if (result.data.type == 5) {
                                        result.data.setCircleCommentContentDatas(
                                                getJsonAdvData(content));
                                    }
                                }
                                onCallbace.onSuccess(result);
                            } else {
                                onCallbace.onFailure(1, result.msg);
                            }
                        } catch (Exception e) {
                            onCallbace.onFailure(-1, e.toString());
                        }

                    }
                });
    }

    /**
     * Loads topic content as TopicContentResult; only types 1 and 5 are parsed, and other items
     * keep their lists unset. The result is passed on, not stored.
     */
    public void getTopicContentList(final long pId, final long pageNum, final int pageSize,
                                    final OnAsyncResultListener onCallbace) {
        CircleManager.getInstall(mContext).getTopicContentList(pId,pageNum,pageSize,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(-1, strMsg);
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        LogUtils.i(TAG, resultStr);
                        Gson gson = new Gson();

                        try {
                            final TopicContentResult result = gson.fromJson(resultStr,
                                    TopicContentResult.class);
                            // A null parse reports code 1 with a fixed message before
                            // ResetTicketService is consulted.
                            if (result == null) {
                                onCallbace.onFailure(1, "请求数据异常");
                                return;
                            }
                            ResetTicketService.getInstall(mContext).getResetTicket(result.code,
                                    new MWTCallback() {

                                        @Override
                                        public void success() {
                                            getTopicContentList(pId,pageNum,pageSize, onCallbace);
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            if (result.success) {
                                if (result.data != null) {
                                    if (result.data != null) {

                                        for (int i = 0; i < result.data
                                                .size(); i++) {
                                            String content = result.data
                                                    .get(i).content;
                                            if (TextUtils.isEmpty(content)) {
                                                continue;
                                            }
                                            // Type 1 uses getJsonContentData and type 5 uses
                                            // getJsonAdvData.
                                            if (result.data.get(i).type == 1) {
                                                result.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonContentData(content));
                                            } else if (result.data
                                                    .get(i).type == 5) {
                                                result.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonAdvData(content));
                                            }

                                        }

                                    }
                                }

                                onCallbace.onSuccess(result);
                            } else {
                                onCallbace.onFailure(1, result.msg);
                            }
                        } catch (Exception e) {
                            onCallbace.onFailure(-1, e.toString());
                        }

                    }

                });
    }

    /**
     * Calls the same CircleManager.getTopicContentList endpoint as getTopicContentList, but parses
     * the reply as CircleListResult with the full 1 to 5 type dispatch. A success from
     * ResetTicketService reissues this method, not getTopicContentList.
     */
    public void getCircleTopicContetList(final long pId,final long pageNum,final int pageSize,final OnAsyncResultListener onCallbace) {
        CircleManager.getInstall(mContext).getTopicContentList(pId,pageNum,pageSize,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        onCallbace.onFailure(-1, strMsg);
                    }

                    @Override
                    public void onCache(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        LogUtils.i(TAG, resultStr);
                        Gson gson = new Gson();

                        try {
                            final CircleListResult circleListResult =gson.fromJson(resultStr, CircleListResult.class);

                            if (circleListResult == null) {
                                onCallbace.onFailure(1, "请求数据异常");
                                return;
                            }
                            ResetTicketService.getInstall(mContext).getResetTicket(circleListResult.code,
                                    new MWTCallback() {

                                        @Override
                                        public void success() {
                                            getCircleTopicContetList(pId,pageNum,pageSize, onCallbace);
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            if (circleListResult.success) {
                                if (circleListResult.data != null) {
                                    if (circleListResult.data != null) {

                                        for (int i = 0; i < circleListResult.data
                                                .size(); i++) {
                                            String content = circleListResult.data
                                                    .get(i).content;
                                            if (TextUtils.isEmpty(content)) {
                                                continue;
                                            }
                                            if (circleListResult.data.get(i).type == 1) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonContentData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 2) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonTwContentData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 3) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonActivityData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 4) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonVideoData(content));
                                            } else if (circleListResult.data
                                                    .get(i).type == 5) {
                                                circleListResult.data
                                                        .get(i)
                                                        .setCircleCommentContentDatas(
                                                                getJsonAdvData(content));
                                            }

                                        }

                                    }
                                }

                                // The listener receives the parsed CircleListResult object here,
                                // not the raw string as getCircleList does, and nothing is stored
                                // in a field.
                                onCallbace.onSuccess(circleListResult);
                            } else {
                                onCallbace.onFailure(1, circleListResult.msg);
                            }
                        } catch (Exception e) {
                            onCallbace.onFailure(-1, e.toString());
                        }

                    }

                });
    }


    /**
     * Wraps a dynamic target as a one-element list, copying height, width, id and userId and
     * taking cdnUrl as url; no JSON is read. getDynamic uses it for entries whose act is not 5.
     */
    private ArrayList<CircleCommentContentData> getContentData(FriednDynamicTargetData target) {
        ArrayList<CircleCommentContentData> cc = new ArrayList<CircleCommentContentData>();
        CircleCommentContentData c = new CircleCommentContentData();
        c.height = target.height;
        c.width = target.width;
        c.url = target.cdnUrl;
        c.id = target.id;
        c.userId = target.userId;
        cc.add(c);
        return cc;
    }

    /**
     * Parses a JSON array of video entries. id, url and thumbnail are required, both URLs go
     * through SystemUtils.replaceUrl, and every item gets the fixed 640 by 340 size. Empty content
     * returns an empty list.
     */
    private ArrayList<CircleCommentContentData> getJsonVideoData(String content) {

        ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
        if (TextUtils.isEmpty(content)) {
            return circleCommentContentDatas;
        }

        try {

            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject oj = jsonArray.getJSONObject(j);

                    CircleCommentContentData ccdata = new CircleCommentContentData();

                    // getLong and getString throw on a missing key, which leaves the loop: items
                    // before the failing one are kept, and it and all later ones are lost.
                    Long id = oj.getLong("id");

                    String url = oj.getString("url");

                    url = SystemUtils.replaceUrl(url);

                    String thumbnail = oj.getString("thumbnail");
                    thumbnail = SystemUtils.replaceUrl(thumbnail);

                    // Added before its fields are set; the fields are then filled on the same
                    // object, so the list entry carries them.
                    circleCommentContentDatas.add(ccdata);

                    ccdata.height = acHeight;
                    ccdata.width = acWidth;

                    ccdata.id = id;

                    // An empty url or thumbnail leaves that field at its default.
                    if (!TextUtils.isEmpty(url)) {
                        ccdata.url = url;
                    }
                    if (!TextUtils.isEmpty(thumbnail)) {
                        ccdata.thumbnail = thumbnail;
                    }

                }

            } catch (Exception e) {
                // 异常
                e.printStackTrace();

            }

        } catch (Throwable e) {

        }

        // Returns whatever was built before any failure and is never null.
        return circleCommentContentDatas;

    }

    /**
     * Parses advert items with the opt getters, so missing keys give 0 or an empty string instead
     * of throwing. imageUrl becomes url, url becomes thumbnail, and the size comes from each
     * item's own width and height.
     */
    private ArrayList<CircleCommentContentData> getJsonAdvData(String content) {

        ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
        if (TextUtils.isEmpty(content)) {
            return circleCommentContentDatas;
        }

        try {

            try {
                // Only content that is not an array, or an element that is not an object, stops
                // this loop.
                JSONArray jsonArray = new JSONArray(content);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject oj = jsonArray.getJSONObject(j);

                    CircleCommentContentData ccdata = new CircleCommentContentData();

                    Long id = oj.optLong("id");

                    String url = oj.optString("imageUrl");

                    String thumbnail = oj.optString("url");

                    circleCommentContentDatas.add(ccdata);

                    // A missing width or height gives 0.
                    ccdata.height = oj.optInt("height");
                    ccdata.width = oj.optInt("width");

                    ccdata.id = id;

                    if (!TextUtils.isEmpty(url)) {
                        ccdata.url = url;
                    }
                    if (!TextUtils.isEmpty(thumbnail)) {
                        ccdata.thumbnail = thumbnail;
                    }

                }

            } catch (Exception e) {
                // 异常
                e.printStackTrace();

            }

        } catch (Throwable e) {

        }

        return circleCommentContentDatas;

    }

    /**
     * Parses activity entries: id and logoUrl are required, name becomes subtitle, and summary is
     * stored as summary and also copied into sourcePage; the size is fixed at 640 by 340.
     */
    private ArrayList<CircleCommentContentData> getJsonActivityData(String content) {

        ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
        if (TextUtils.isEmpty(content)) {
            return circleCommentContentDatas;
        }

        try {

            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject oj = jsonArray.getJSONObject(j);

                    CircleCommentContentData ccdata = new CircleCommentContentData();

                    Long id = oj.getLong("id");

                    String url = oj.getString("logoUrl");

                    String subtitle = "";
                    if (oj.has("name")) {
                        subtitle = oj.getString("name");
                    }
                    if (oj.has("summary")) {
                        ccdata.sourcePage = oj.getString("summary");
                    }

                    // Unlike the has check above, getString throws when summary is absent, so
                    // parsing ends at an element without summary and keeps only the elements
                    // before it.
                    String summary = oj.getString("summary");

                    circleCommentContentDatas.add(ccdata);

                    ccdata.height = acHeight;
                    ccdata.width = acWidth;

                    ccdata.id = id;

                    if (!TextUtils.isEmpty(url)) {
                        ccdata.url = url;
                    }
                    if (!TextUtils.isEmpty(subtitle)) {
                        ccdata.subtitle = subtitle;
                    }
                    if (!TextUtils.isEmpty(summary)) {
                        ccdata.summary = summary;
                    }

                }

            } catch (Exception e) {
                // 异常
                e.printStackTrace();

            }

        } catch (Throwable e) {

        }

        return circleCommentContentDatas;

    }

    /**
     * Parses article-style entries with the opt getters; the first comma-separated part of
     * coverUrl becomes url, and every item gets the fixed 610 by 394 size.
     */
    private ArrayList<CircleCommentContentData> getJsonTwContentData(String content) {

        ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
        if (TextUtils.isEmpty(content)) {
            return circleCommentContentDatas;
        }

        try {

            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject oj = jsonArray.getJSONObject(j);

                    CircleCommentContentData ccdata = new CircleCommentContentData();

                    Long id = oj.optLong("id");

                    // Example: "a.jpg,b.jpg" gives "a.jpg". A missing coverUrl gives "", split
                    // yields one empty part, and url stays unset instead of throwing.
                    String url = oj.optString("coverUrl").split(",")[0];

                    String subtitle = "";
                    if (oj.has("subtitle")) {
                        subtitle = oj.optString("subtitle");
                    }
                    if (oj.has("sourcePage")) {
                        ccdata.sourcePage = oj.optString("sourcePage");
                    }

                    // A missing summary gives an empty string, so summary stays unset below.
                    String summary = oj.optString("summary");

                    circleCommentContentDatas.add(ccdata);

                    ccdata.height = tWheight;
                    ccdata.width = twWidth;

                    ccdata.id = id;

                    if (!TextUtils.isEmpty(url)) {
                        ccdata.url = url;
                    }

                    if (!TextUtils.isEmpty(subtitle)) {
                        ccdata.subtitle = subtitle;
                    }

                    if (!TextUtils.isEmpty(summary)) {
                        ccdata.summary = summary;
                    }

                }

            } catch (Exception e) {
                // 异常
                e.printStackTrace();

            }

        } catch (Throwable e) {

        }

        return circleCommentContentDatas;

    }

    /**
     * Parses image entries: height, width, id and url are required, title is optional, url goes
     * through SystemUtils.replaceUrl, and an optional nested source JSON string becomes a
     * CommentSourceData.
     */
    private ArrayList<CircleCommentContentData> getJsonContentData(String content) {

        ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
        if (TextUtils.isEmpty(content)) {
            return circleCommentContentDatas;
        }

        try {

            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject oj = jsonArray.getJSONObject(j);

                    CircleCommentContentData ccdata = new CircleCommentContentData();
                    // If any of these four keys is missing, the exception reaches the outer catch
                    // and ends the loop; items already added stay in the list.
                    int height = oj.getInt("height");
                    int width = oj.getInt("width");
                    Long id = oj.getLong("id");
                    String url = oj.getString("url");
                    // A missing title gives an empty string.
                    String title = oj.optString("title");
                    String sourcePage = "";
                    url = SystemUtils.replaceUrl(url);
                    String source = null;
                    // A separate try, so a bad or incomplete source drops only the source; the
                    // image item is still built and added.
                    try {

                        source = oj.getString("source");
                        if (!TextUtils.isEmpty(source)) {
                            // source is a JSON string nested inside the entry; tag, type and
                            // sourceId are required, and sourcePage defaults to "".
                            JSONObject sjson = new JSONObject(source);
                            String tag = sjson.getString("tag");
                            String type = sjson.getString("type");
                            if (sjson.has("sourcePage")) {
                                sourcePage = sjson.getString("sourcePage");
                            }
                            // Read as an int; a non-numeric sourceId throws here and ccdata.source
                            // stays unset.
                            Integer sourceId = sjson.getInt("sourceId");
                            CommentSourceData commentSourceData = new CommentSourceData(tag, type,
                                    sourceId);
                            commentSourceData.sourcePage = sourcePage;
                            ccdata.source = commentSourceData;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    ccdata.height = height;
                    ccdata.width = width;

                    ccdata.id = id;

                    ccdata.title = title;

                    if (!TextUtils.isEmpty(url)) {
                        ccdata.url = url;
                    }

                    // Added only after all of its fields are set, unlike the other parsers, which
                    // add first.
                    circleCommentContentDatas.add(ccdata);

                }

            } catch (Exception e) {
                // 异常
                e.printStackTrace();

            }

        } catch (Throwable e) {

        }

        return circleCommentContentDatas;

    }

    /**
     * Last list stored by getCircleList or gettopCircleList, or null before either succeeds.
     */
    public CircleListResult getmCircleList() {
        return mCircleList;
    }

    public void setmCircleList(CircleListResult circleResultList) {
        mCircleList = circleResultList;
    }

    public void setmOtherCircleList(CircleListResult mCircleLists) {
        mOtherCircleList = mCircleLists;
    }

    /**
     * Null until getMineListAll or getMineList succeeds.
     */
    public CircleListResult getmotherCircleList() {
        return mOtherCircleList;
    }

    /**
     * Null until getCircleActionList succeeds.
     */
    public CircleActionResult getmCircleActionList() {
        return circleActionResult;
    }

    public void setmCircleActionList(CircleActionResult circleResultList) {
        circleActionResult = circleResultList;
    }

    public void setmFriendDynamicResult(FriendDynamicResult mFriendDynamicResult) {
        this.mFriendDynamicResult = mFriendDynamicResult;
    }

    /**
     * Null until getDynamic succeeds.
     */
    public FriendDynamicResult getmFriendDynamicResult() {
        return mFriendDynamicResult;
    }

    /**
     * Null until getPhotographerList succeeds.
     */
    public PhotographerResult getmPhotographerResult() {
        return mPhotographerResult;
    }

    public void setmPhotographerResult(PhotographerResult mPhotographerResult) {
        this.mPhotographerResult = mPhotographerResult;
    }

    /**
     * 添加
     *
     * @param circularDatas
     */
    private synchronized void saveDbMyPrompt(ArrayList<FriendDynamicData> circularDatas) {
        // Converts each prompt to a message, then merges the messages into the stored
        // conversations keyed by "qj" plus the message's userId. A message whose createTime
        // already appears in its conversation is skipped, a new one is appended, and an unknown
        // key starts a new conversation at the end of the list. The first 30 conversations are
        // then written back.
        ArrayList<DbMessageDemo> DbMessages = new ArrayList<DbMessageDemo>();
        // loadMyDbPrompt is synchronized on this same instance and the lock is reentrant, so the
        // read happens under the lock already held; it returns null when nothing is stored.
        List<DbMessageConversation> DbConversations = loadMyDbPrompt();
        for (FriendDynamicData cdata : circularDatas) {
            DbMessages.add(switchDbPromptMessage(cdata));
        }
        for (int i = 0; i < DbMessages.size(); i++) {
            // The key depends only on the message's userId, so all prompts from one user fall into
            // one conversation.
            String suserId = "qj" + DbMessages.get(i).userId;
            long actTime = DbMessages.get(i).createTime;
            if (TextUtils.isEmpty(suserId)) {
                continue;
            }
            boolean haveUserId = false;
            if (DbConversations != null) {
                for (int j = 0; j < DbConversations.size(); j++) {
                    DbMessageConversation Conversation = DbConversations.get(j);
                    // Compared with equals on the stored userId, so a stored conversation whose
                    // userId is null throws here.
                    if (Conversation.getUserId().equals(suserId)) {
                        haveUserId = true;
                        if (Conversation.getMap() != null) {
                            boolean haveMessageUserId = false;
                            for (int g = 0; g < Conversation.getMap().size(); g++) {
                                DbMessageDemo DbMessage = Conversation.getMap().get(g);
                                // Duplicates are judged by createTime alone. Example: with stored
                                // times 100 and 200, an incoming 200 is skipped and an incoming
                                // 300 is added.
                                if (DbMessage.createTime == actTime) {
                                    haveMessageUserId = true;
                                    break;
                                }
                            }
                            if (!haveMessageUserId) {
                                DbMessageDemo DbMessage2 = DbMessages.get(i);
                                Conversation.getMap().add(DbMessage2);
                                // Replies list the newest first, so the stored order is not by
                                // time: the entry removed here is the one with the oldest
                                // createTime. The conversation gets status 0 and its count raised
                                // by one.
                                if (Conversation.getMap().size() > maxConverstion) {
                                    int oldest = 0;
                                    for (int g = 1; g < Conversation.getMap().size(); g++) {
                                        if (Conversation.getMap().get(g).createTime < Conversation.getMap().get(oldest).createTime) {
                                            oldest = g;
                                        }
                                    }
                                    Conversation.getMap().remove(oldest);
                                }
                                Conversation.setStatus(0);
                                Conversation.setCount(Conversation.getCount() + 1);
                            }
                        }

                    }
                }
            } else {
                // Nothing was stored yet, so this empty list receives the new conversation built
                // below.
                DbConversations = new ArrayList<DbMessageConversation>();
            }
            // A conversation that is found but has a null message map sets haveUserId, so no new
            // conversation is made and that message is not stored.
            if (!haveUserId) {
                DbMessageConversation Conversation = new DbMessageConversation();

                ArrayList<DbMessageDemo> alDatas = new ArrayList<DbMessageDemo>();
                alDatas.add(DbMessages.get(i));
                Conversation.setMap(alDatas);
                Conversation.setUserId(suserId);
                Conversation.setStatus(0);
                Conversation.setCount(1);
                DbConversations.add(Conversation);
            }

        }
        // Keeps indexes 0 to 29 in list order. Stored conversations come first and new ones are
        // appended, so with 28 stored and 4 new ones the last two new ones are not written.
        List<DbMessageConversation> alDatas = new ArrayList<DbMessageConversation>();
        if (DbConversations != null) {
            if (DbConversations.size() > maxConverstion) {
                for (int i = 0; i < maxConverstion; i++) {
                    alDatas.add(DbConversations.get(i));
                }
            } else {
                alDatas.addAll(DbConversations);
            }
            // Written through the context from MWTConfig, not through mContext.
            DbMessageData DbData = new DbMessageData();
            DbData.setConversation(alDatas);
             MessageFileUtils.saveDbMyPrompt(MWTConfig.getInstance().getContext(),DbData);
        }
    }

    /**
     * Shares the instance lock with saveDbMyPrompt and loadMyDbPrompt, so a read mark is not
     * written while one of them is running.
     */
    public synchronized void updateReaded(DbMessageConversation Conversation) {
        MessageFileUtils.updateReaded(MWTConfig.getInstance().getContext(),Conversation);
    }

    /**
     * 从本地文件加载提醒会话
     *
     * @return
     */
    public synchronized List<DbMessageConversation> loadMyDbPrompt() {
        // Returns null when MessageFileUtils has nothing to load, so callers must check for null.
        List<DbMessageConversation> DbConversations = null;
        DbMessageData DbData = MessageFileUtils.loadDbMyPrompt(MWTConfig.getInstance().getContext());
        if (DbData != null) {
            DbConversations = DbData.getConversation();
        }
        return DbConversations;
    }

    /**
     * 删除conversation
     *
     * @param userId
     */
    public void deleteDbConversation(String userId) {
        // Not synchronized, so it can run while saveDbMyPrompt is merging.
        MessageFileUtils.deleteDbConversation(MWTConfig.getInstance().getContext(),userId);
    }

    /**
     * 删除现有消息
     *
     * @param DbMessage
     */
    public void deleteMessage(DbMessageDemo DbMessage) {
        // Also runs without the instance lock.
        MessageFileUtils.deleteDbMessage(MWTConfig.getInstance().getContext(),DbMessage);
    }

    /**
     * 清空所有
     */
    public void cleanMessage() {
        // Delegates to MessageFileUtils.cleanDbMessage without taking the instance lock.
        MessageFileUtils.cleanDbMessage(MWTConfig.getInstance().getContext());
    }

    /**
     * 将动态数据转换为提醒消息
     */
    private DbMessageDemo switchDbPromptMessage(FriendDynamicData promptdata) {
        // The conversion is done by ChatDataUtils.getDbPromptMessage; the userId and createTime of
        // its result drive the merge in saveDbMyPrompt.
        return ChatDataUtils.getDbPromptMessage(promptdata);
    }

}
