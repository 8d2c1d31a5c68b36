/*
 * Forwards a runnable to View.postOnAnimation, an API 16 call, so that it runs on the next
 * animation frame.
 */
package com.galnerex.weitu.app.ui.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16  {


    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
