package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.ui.photo.ImageSaveItem;

import java.io.Serializable;

/**
 * One block of an article draft as saved to a file: type 0 is text (content), type 1 a picture
 * (imageItem).
 */
public class ArticleSaveModel implements Serializable {
    public int type;
    public String content;
    public ImageSaveItem imageItem;
}
