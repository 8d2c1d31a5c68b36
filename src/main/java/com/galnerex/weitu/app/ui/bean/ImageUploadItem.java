package com.galnerex.weitu.app.ui.bean;

import java.io.Serializable;

/**
 * A picture waiting to be uploaded: its file, thumbnail, position, summary text and the local
 * time stamp (sdtime) of the post it belongs to.
 */
public class ImageUploadItem implements Serializable {
    public String imagePath;
    public String thumbnailPath;
    public String latitude;
    public String longitude;
    public String picsummary;
    public long sdtime;
}
