package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.protocol.MWTUserData;

import java.util.List;

/**
 * Bare (no envelope) answer of a feed: {"feedFragment": {"feedinfo": {"nameZH"}, "assets": [...], "total"},
 * "relatedUsers": [...]}.
 */
public class MWTFeedRefreshResult {
    public FeedFragment feedFragment;
    public List<MWTUserData> relatedUsers;

    /**
     * The feed's title (feedinfo.nameZH) and its pictures.
     */
    public static class FeedFragment {
        public FeedInfo feedinfo;
        public List<MWTAsset> assets;
        /** How many pictures the whole feed has; they come a page at a time. */
        public int total;
    }

    public static class FeedInfo {
        public String nameZH;
    }
}
