package com.galnerex.weitu.app.model;

import android.graphics.Bitmap;

/**
 * A picture chosen for an activity upload.
 */
public class BimpUploadPictDemo {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }
}
