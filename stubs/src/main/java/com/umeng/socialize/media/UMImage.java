/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.media.UMImage.
 * Not the real SDK: only records the image (a URL or a local file) of a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final String url;
    private final File file;

    public UMImage(Context context, String url) {
        this.url = url;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.url = null;
        this.file = file;
    }
}
