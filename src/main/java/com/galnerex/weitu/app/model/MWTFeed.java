package com.galnerex.weitu.app.model;

import com.google.gson.Gson;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.MWTFeedRefreshResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one feed (feeds/{feedID}). The feed answers a page of pictures at a time with
 * the feed's total; the next page starts after the pictures already held ("?start=").
 */
public class MWTFeed {
    private final String feedID;
    private final List<MWTAsset> assets = new ArrayList<MWTAsset>();
    private int total;

    public MWTFeed(String feedID) {
        this.feedID = feedID;
    }

    /**
     * The pictures in feed order. The list object stays the same; refresh and merge change its
     * content.
     */
    public List<MWTAsset> getAssets() {
        return assets;
    }

    /**
     * Adds the fragment's pictures; with replace the old ones are dropped first. A null fragment
     * changes nothing.
     */
    public void mergeWithData(MWTFeedRefreshResult.FeedFragment feedFragment, boolean replace) {
        if (feedFragment == null) {
            return;
        }
        if (replace) {
            assets.clear();
        }
        if (feedFragment.assets != null) {
            assets.addAll(feedFragment.assets);
        }
        total = feedFragment.total;
    }

    /**
     * Loads the feed again and replaces the pictures.
     */
    public void refresh(final MWTCallback callback) {
        load(feedID, true, callback);
    }

    private void load(String path, final boolean replace, final MWTCallback callback) {
        HomeManager.getInstall(MWTConfig.getInstance().getContext()).getHomeClassifyInfo(path,
                new OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        MWTFeedRefreshResult result = null;
                        try {
                            result = new Gson().fromJson(json, MWTFeedRefreshResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result == null || result.feedFragment == null) {
                            if (callback != null) {
                                callback.failure(new MWTError(-1, "解析数据错误"));
                            }
                            return;
                        }
                        mergeWithData(result.feedFragment, replace);
                        if (callback != null) {
                            callback.success();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.failure(new MWTError(code, message));
                        }
                    }

                    @Override
                    public void onCache(int code, String json) {
                    }
                });
    }

    /**
     * Adds the next page of pictures; when all of them are held it only reports success.
     */
    public void loadMore(MWTCallback callback) {
        if (assets.size() >= total) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        load(feedID + "?start=" + assets.size(), false, callback);
    }
}
