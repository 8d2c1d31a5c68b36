package android.app.wallpaper;

/**
 * Stand-in for a platform class of Android 16 that Robolectric 4.18.1's WallpaperManager shadow
 * names even when it runs Android 15, which lacks it; without it the wallpaper service can't load.
 */
public final class WallpaperDescription {
}
