/*
 * Stand-in for the ViSenze ViSearch SDK class com.visenze.visearch.android.model.ImageResult.
 * Not the real SDK: one hit of the replacement server's picture search.
 */
package com.visenze.visearch.android.model;

import java.util.Map;

public class ImageResult {

    private final String imageName;
    private final String imageUrl;
    private final Map<String, String> metaData;

    public ImageResult(String imageName, String imageUrl, Map<String, String> metaData) {
        this.imageName = imageName;
        this.imageUrl = imageUrl;
        this.metaData = metaData;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }
}
