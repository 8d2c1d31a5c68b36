/*
 * Each displayBmp call first checks a path-keyed map of soft references. On a miss it clears the
 * view, decodes on a new thread, stores the bitmap and posts the callback to the main looper. The
 * map is locked on itself because loader threads write it while the main thread reads it. The
 * callback, not this class, puts the bitmap into the view, so it can compare the view's tag with
 * the source path and ignore late results.
 */
package com.galnerex.weitu.app.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads list pictures off the main thread and keeps them in a memory cache (soft references).
 * The picture comes from the thumbnail path when given, otherwise from the source path (a file
 * path or an http address).
 */
public class BitmapListCache {

    /**
     * Files are halved while both sides stay at least this size: a 3000x2000 file gets sample 4
     * (750x500), because sample 8 would give 375x250 and 250 is under 256.
     */
    private static final int MAX_SIZE = 256;

    private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the picture in imageView through callback.imageLoad(imageView, bitmap, sourcePath).
     * imageView is tagged with sourcePath, so the callback can tell whether the view still wants
     * this picture.
     */
    public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        // With no path at all the view keeps its tag and its picture.
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        final String path = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
        // Tagged before the cache check and the thread, so the tag names this view's latest
        // request.
        imageView.setTag(sourcePath);
        Bitmap cached = getCached(path);
        if (cached != null) {
            if (callback != null) {
                callback.imageLoad(imageView, cached, sourcePath);
            }
            return;
        }
        // Cleared so a reused view doesn't show another row's picture while this one loads.
        imageView.setImageBitmap(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path);
                // A failed load is neither cached nor reported, so the view stays blank and a
                // later call tries again.
                if (bitmap == null) {
                    return;
                }
                synchronized (imageCache) {
                    imageCache.put(path, new SoftReference<Bitmap>(bitmap));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(imageView, bitmap, sourcePath);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap getCached(String path) {
        synchronized (imageCache) {
            SoftReference<Bitmap> ref = imageCache.get(path);
            return ref == null ? null : ref.get();
        }
    }

    private Bitmap load(String path) {
        // Network pictures are decoded at full size; only files get the sample size below.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                InputStream in = connection.getInputStream();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass reads the size without pixels; for an unreadable file the sizes are
        // negative, the loop doesn't run and the final decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Receives a loaded picture; params[0] is the source path it was asked for. */
    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
