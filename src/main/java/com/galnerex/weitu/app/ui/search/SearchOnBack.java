package com.galnerex.weitu.app.ui.search;

/**
 * One finished search handed to OnSearchListener.onSearchResult: the list position it came from,
 * the keyword and the IDs of the matching pictures.
 */
public class SearchOnBack {

    private int postion;
    private String key;
    private String[] assetIDs;

    public SearchOnBack(int postion, String key, String[] assetIDs) {
        this.postion = postion;
        this.key = key;
        this.assetIDs = assetIDs;
    }

    public int getPostion() {
        return postion;
    }

    public String getKey() {
        return key;
    }

    public String[] getAssetIDs() {
        return assetIDs;
    }
}
