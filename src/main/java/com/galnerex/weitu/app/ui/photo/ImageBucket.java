package com.galnerex.weitu.app.ui.photo;

import java.util.List;

/**
 * One folder (album) of pictures on the phone.
 */
public class ImageBucket {

    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
