package com.galnerex.weitu.app.ui.photo;

import java.util.ArrayList;

/**
 * The pictures currently chosen for a post, shared by the picker and the publishing screens.
 */
public class Bimp {

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
