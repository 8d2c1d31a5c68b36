package com.galnerex.weitu.app.ui.photo;

import java.io.Serializable;

/**
 * The part of an ImageItem that is kept with a story draft: its id and file.
 */
public class ImageSaveItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageId;
    public String imagePath;
}
