package com.galnerex.weitu.app.ui.common;

import android.content.Context;
import android.content.Intent;

import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.FragmentWetuMe;

/**
 * Helpers shared by the circle lists.
 */
public class CircleFramgetUtils {

    /**
     * Opens the web page an image's tag label points to (its source.sourcePage) in the content
     * screen, which can also share it.
     */
    public static void startAdActivity(Context context, CircleCommentContentData contentData) {
        if (contentData == null || contentData.source == null) {
            return;
        }
        String page = contentData.source.sourcePage;
        // Opened from inside the app, so leaving the page returns here.
        FragmentWetuMe.isAPPOpen = true;
        Intent intent = new Intent();
        intent.setClass(context, MWTContentActivity.class);
        intent.putExtra("content", contentData.summary);
        intent.putExtra("contentUrl", page);
        intent.putExtra("shareUrl", page);
        intent.putExtra("SOURCE", 4);
        intent.putExtra("imageUrl", contentData.url);
        intent.putExtra("caption", contentData.title);
        context.startActivity(intent);
    }
}
