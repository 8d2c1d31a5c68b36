package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.ui.photo.ImageItem;

import java.io.Serializable;

/**
 * One block of the article being edited: type 0 is text (content), type 1 a picture
 * (imageItem).
 */
public class ArticleTempModel implements Serializable {
    public int type;
    public String content;
    public ImageItem imageItem;
}
