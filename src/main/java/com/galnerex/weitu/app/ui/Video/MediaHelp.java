/*
 * Holds one static MediaPlayer shared by all callers. getInstance creates it from the url only
 * when none exists, so later urls are ignored until release frees the player and clears the field
 * for the next getInstance.
 */
package com.galnerex.weitu.app.ui.Video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaHelp {
    private static MediaPlayer mPlayer;

    public static MediaPlayer getInstance(Context context, String url) {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(context, Uri.parse(url));
        }
        return mPlayer;


    }

    public static void resume() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public static void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }

    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }


}
