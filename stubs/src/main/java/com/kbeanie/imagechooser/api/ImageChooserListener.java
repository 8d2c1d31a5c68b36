/*
 * Stand-in for com.kbeanie.imagechooser.api.ImageChooserListener (image-chooser-library 1.4.x):
 * hears the outcome of ImageChooserManager.submit, on the main thread.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
