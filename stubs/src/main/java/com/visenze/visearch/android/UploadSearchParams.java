/*
 * Stand-in for the ViSenze ViSearch SDK class com.visenze.visearch.android.UploadSearchParams.
 * Not the real SDK: a search by a picture (Image) or by the id of a picture searched before.
 */
package com.visenze.visearch.android;

import com.visenze.visearch.android.model.Image;

public class UploadSearchParams {

    private Image image;
    private String imId;
    private BaseSearchParams baseSearchParams = new BaseSearchParams();

    public UploadSearchParams() {
    }

    public UploadSearchParams(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImId() {
        return imId;
    }

    public BaseSearchParams getBaseSearchParams() {
        return baseSearchParams;
    }
}
