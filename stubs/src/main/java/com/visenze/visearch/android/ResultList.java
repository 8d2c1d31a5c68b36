/*
 * Stand-in for the ViSenze ViSearch SDK class com.visenze.visearch.android.ResultList.
 * Not the real SDK: one page of hits from the replacement server's picture search, with the id
 * under which the server keeps the searched picture (for asking for further pages).
 */
package com.visenze.visearch.android;

import com.visenze.visearch.android.model.ImageResult;

import java.util.ArrayList;

public class ResultList {

    private final String imId;
    private final ArrayList<ImageResult> imageList;

    ResultList(String imId, ArrayList<ImageResult> imageList) {
        this.imId = imId;
        this.imageList = imageList;
    }

    public String getImId() {
        return imId;
    }

    public ArrayList<ImageResult> getImageList() {
        return imageList;
    }
}
