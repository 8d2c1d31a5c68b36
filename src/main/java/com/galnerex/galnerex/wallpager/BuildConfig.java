package com.galnerex.galnerex.wallpager;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galnerex.galnerex.wallpager";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "GalnerexAPK";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.2";
}
