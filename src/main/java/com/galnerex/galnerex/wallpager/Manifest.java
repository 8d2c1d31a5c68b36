/*
 * Holds the custom permission name strings for this application, each prefixed with its
 * application id, covering the three push messaging services.
 */
package com.galnerex.galnerex.wallpager;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galnerex.galnerex.wallpager.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.galnerex.galnerex.wallpager.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.galnerex.galnerex.wallpager.permission.MIPUSH_RECEIVE";
    }
}
