package com.galnerex.weitu.app.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

/**
 * A picture chosen from the phone (or taken with the camera): its file, thumbnail, shown bitmap
 * and, for story editing and uploads, its size, position and caption.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    /** Kept in memory only; it is not written out with the item. */
    private transient Bitmap bitmap;
    public boolean isSelected = false;
    public int width;
    public int height;
    /** The picture belongs to a story being edited. */
    public boolean isEditArtcle = false;
    /** The picture could not be uploaded. */
    public boolean isError = false;
    public String latitude;
    public String longtitude;
    /** The picture's caption. */
    public String itemtittle;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Width and height in pixels of the picture file at path, read without loading the pixels:
     * {width, height}, {0, 0} when it cannot be read.
     */
    public int[] getBitmapwh(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
