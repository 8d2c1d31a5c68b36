package com.galnerex.weitu.app.ui.photo;

/**
 * Settings of the picture picker.
 */
public class PublicWay {

    /** How many pictures can be chosen for one post. */
    public static int num = 9;
}
