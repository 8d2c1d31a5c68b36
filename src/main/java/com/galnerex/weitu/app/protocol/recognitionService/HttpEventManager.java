/*
 * Fetches the event list as JSON and falls back to a cached copy when offline, keeping the parsed
 * list in a static field. getGame does the fetch and rewrites the ACache entry after each
 * successful reply. refreshGame calls it only while no list has been parsed, parses the JSON into
 * EventResult and stores its Game list, which the static getGame() then returns.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnerex.weitu.app.protocol.service.EventData;
import com.galnerex.weitu.app.protocol.service.EventResult;
import com.galnerex.weitu.app.utils.LogUtils;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 比赛
 */
public class HttpEventManager extends BaseHttpManager {
    private static String TAG = HttpEventManager.class.getSimpleName();
    /**
     * Built with the first context passed to getInstall; later contexts are ignored.
     */
    private static HttpEventManager mHttpEventManager;
    /**
     * Null until refreshGame parses a reply; once it is non-null, refreshGame stops fetching.
     */
    private static ArrayList<EventData> Game;
    private static final String CACHEEVENT = "cacheevent";

    private HttpEventManager(Context mContext) {
        super(mContext);

    }

    public static HttpEventManager getInstall(Context mContext) {
        if (mHttpEventManager == null) {
            mHttpEventManager = new HttpEventManager(mContext);
        }
        return mHttpEventManager;
    }


    /**
     * Offline, whatever ACache holds under CACHEEVENT goes to onCache with code 0 and no request
     * is made. Online, a GET without parameters is sent, and a failure reports code 0 with an
     * empty message.
     */
    public void getGame(final OnAsyncHttpResultListener onCallbace) {
        String url = NetRequestParams.NetUr.event;
        if (!NetUtil.isNetworkAvailable(mContext)) {
            String json = mAcache.getAsString(CACHEEVENT);
            onCallbace.onCache(0, json);
        } else {
            asyncClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Decoded with the platform default charset, unlike BaseHttpManager.body,
                    // which uses UTF-8.
                    String json = new String(bytes);
                    onCallbace.onSuccess(json);
                    mAcache.remove(CACHEEVENT);
                    mAcache.put(CACHEEVENT, json);
                    LogUtils.i(TAG, json);
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    LogUtils.i(TAG, throwable.toString());
                    onCallbace.onFailure(0, "");
                }
            });
        }

    }

    /**
     * Once Game is set, this reports onSuccess with an empty string, so callers must read the list
     * from getGame() rather than from the JSON.
     */
    public void refreshGame(final OnAsyncHttpResultListener onCallbace) {
        if (Game == null) {
            getGame(new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String json) {
                    Gson gson = new Gson();
                    try {
                        EventResult result = gson.fromJson(json, EventResult.class);
                        if (result != null) {
                            // If the reply has no Game list, Game stays null and the next call
                            // fetches again.
                            Game = result.Game;
                            onCallbace.onSuccess(json);
                        } else {
                            onCallbace.onFailure(0, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onCallbace.onFailure(0, "");
                    }
                }

                @Override
                public void onFailure(int i, String result) {
                    onCallbace.onFailure(0, "");
                }

                @Override
                public void onCache(int i, String json) {
                    // An empty cache reports onFailure.
                    if (!TextUtils.isEmpty(json)) {
                        // The caller first receives the cached JSON through onCache; then
                        // onSuccess above parses the same JSON, so the caller also gets onSuccess
                        // or onFailure.
                        onCallbace.onCache(i, json);
                        onSuccess(json);
                    } else {
                        onCallbace.onFailure(0, "");
                    }
                }
            });
        } else {
            onCallbace.onSuccess("");
        }
    }

    public static ArrayList<EventData> getGame() {
        return Game;
    }

}
