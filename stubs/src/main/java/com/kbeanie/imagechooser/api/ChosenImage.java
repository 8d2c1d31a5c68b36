/*
 * Stand-in for com.kbeanie.imagechooser.api.ChosenImage (image-chooser-library 1.4.x): the copy of
 * a chosen image and its thumbnail.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    String filePathOriginal;
    String fileThumbnail;

    /** The thumbnail's path; the copy itself when no thumbnail was made. */
    public String getFileThumbnail() {
        return fileThumbnail;
    }
}
