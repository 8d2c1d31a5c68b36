package com.galnerex.weitu.app.common;

import android.graphics.Color;

/**
 * Colours of the app's bars.
 */
public class MWTThemer {

    private static MWTThemer instance;

    public static synchronized MWTThemer getInstance() {
        if (instance == null) {
            instance = new MWTThemer();
        }
        return instance;
    }

    /** Colour of icons and text on the (white) action bar. */
    public int getActionBarForegroundColor() {
        return Color.parseColor("#1e1e1e");
    }
}
