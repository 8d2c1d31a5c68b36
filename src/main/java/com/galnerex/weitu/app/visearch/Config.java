package com.galnerex.weitu.app.visearch;

import com.visenze.visearch.android.model.Image;

public class Config {
    /**
     * photo taken is saved at this folder.
     */
    public static final String ALBUM_NAME = "Visenze/";
    public static final String IMAGE_NAME = "visenze_demo";



    /**
     * We have several options set for resize the taken photo or user chosen photo to adapt
     * limitation of image size for upload.
     */
    public static final int PHOTO_TAKEN_SIZE = 1024;
    public static final int IMAGE_DISPLAY_SIZE = 200;
    /**
     * Taken photos and user-chosen images use different resize presets: CAMERA_HIGH for the camera
     * and HIGH for picked images.
     */
    public static final Image.ResizeSettings CAMERA_IMAGE_QUALITY = Image.ResizeSettings.CAMERA_HIGH;
    public static final Image.ResizeSettings IMAGE_QUALITY = Image.ResizeSettings.HIGH;

}
