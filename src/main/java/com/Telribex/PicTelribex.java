/*
 * Shrinks a picture file for upload and reports the outcome to a listener. The builder only stores
 * settings. launch() calls onStart on the calling thread, runs compress() on a new thread and
 * posts onSuccess or onError back through a main-looper Handler. compress() hands back small files
 * untouched. Larger ones are decoded with a power-of-two sample size, scaled so the longer side is
 * at most MAX_SIDE, rotated by the EXIF orientation and written as a JPEG into the target folder
 * or the app cache.
 */
package com.Telribex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a picture before it is uploaded. Usage:
 * PicTelribex.with(context).load(path).ignoreBy(kb).setTargetDir(dir).setCompressListener(l).launch();
 * A file of at most ignoreBy KB is passed on as it is; a bigger one is scaled so its longer side
 * is at most 1280 px, turned upright and written as JPEG into the target folder. The work runs
 * off the main thread and the listener is called on the main thread.
 */
public class PicTelribex {

    /**
     * Upper bound in pixels for the longer side of a written picture; it also drives the choice of
     * sample size in compress().
     */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int QUALITY = 80;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String path;
        /**
         * Size in KB at or below which compress() returns the source file itself; 100 unless
         * ignoreBy sets another value.
         */
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            // The listener is captured once here, so a later setCompressListener call does not
            // change where this run reports; with no listener the work still runs and its outcome
            // is dropped.
            final OnCompressListener l = listener;
            if (l != null) {
                l.onStart();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Throwable is caught, so an OutOfMemoryError while decoding is also delivered
                    // to onError instead of ending the worker thread.
                    try {
                        final File file = compress();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) {
                                    l.onSuccess(file);
                                }
                            }
                        });
                    } catch (final Throwable e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) {
                                    l.onError(e);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress() throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("No such picture: " + path);
            }
            // For a small file the caller receives the original file itself, neither rotated nor
            // copied into the target folder. Example: an 80 KB file with the default 100 KB limit
            // is returned as it is.
            if (source.length() <= ignoreByKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Doubles the sample while the halved picture would still reach MAX_SIDE. Example:
            // with a 4000 px longer side, 4000/2 = 2000 ≥ 1280 gives sample 2; then 4000/4 = 1000
            // < 1280 stops, so decoding yields about 2000 px.
            while (longer / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + path);
            }
            // Finishes the reduction exactly: 1280 / 2000 = 0.64 brings a 2000 px side to 1280,
            // while a picture already at or under 1280 px keeps scale 1 and is never enlarged.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Rotating about the origin works because createBitmap sizes its result to the
            // transformed bounds.
            matrix.postRotate(degree(path));
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // The name is the current time in milliseconds, an underscore and a random number from
            // 0 to 999, as in <millis>_417.jpg.
            File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
            FileOutputStream out = new FileOutputStream(target);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                // Closing in finally releases the file handle even when compress throws.
                out.close();
            }
            return target;
        }

        /**
         * Maps the EXIF orientation to degrees for postRotate; mirrored orientations, a missing
         * tag and a file that cannot be read all give 0.
         */
        private static int degree(String path) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
