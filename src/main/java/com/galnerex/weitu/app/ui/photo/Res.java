package com.galnerex.weitu.app.ui.photo;

import android.content.Context;

/**
 * Holds the application context through which the picture picker reaches its resources.
 */
public class Res {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
