/*
 * Groups five picture lists that start empty, so a fresh instance never returns null from its
 * getters. The getters hand out the live lists, and any change a caller makes to them shows up in
 * this object.
 */
package com.galnerex.weitu.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture lists of a user: uploaded, collected, liked, downloaded and shared.
 */
public class MWTUserAssetsInfo {
    /**
     * The fields are package-private and not final, so code in this package can replace a list.
     */
    List<MWTAsset> uploadedAssets = new ArrayList<MWTAsset>();
    List<MWTAsset> collectedAssets = new ArrayList<MWTAsset>();
    List<MWTAsset> likedAssets = new ArrayList<MWTAsset>();
    List<MWTAsset> downloadedAssets = new ArrayList<MWTAsset>();
    List<MWTAsset> sharedAssets = new ArrayList<MWTAsset>();

    public List<MWTAsset> getUploadedAssets() {
        return uploadedAssets;
    }

    public List<MWTAsset> getCollectedAssets() {
        return collectedAssets;
    }

    public List<MWTAsset> getLikedAssets() {
        return likedAssets;
    }

    public List<MWTAsset> getDownloadedAssets() {
        return downloadedAssets;
    }

    public List<MWTAsset> getSharedAssets() {
        return sharedAssets;
    }
}
