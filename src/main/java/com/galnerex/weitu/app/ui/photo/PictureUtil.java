package com.galnerex.weitu.app.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reading, turning and shrinking pictures from files.
 */
public class PictureUtil {

    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    /**
     * The picture at filePath reduced to about 480x800 (by a power-of-two sample size) for
     * previews; null when it cannot be read.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** The rotation (0, 90, 180 or 270) the camera stored in the picture's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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

    /** bitmap turned clockwise by angle degrees (bitmap itself when angle is 0). */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A reduced, upright JPEG copy of the picture at filePath, in the app's folder, to be cropped
     * into an avatar. Throws when the picture cannot be read or written.
     */
    public static File createAvataFile(String filePath) throws IOException {
        Bitmap bitmap = new File(filePath).canRead() ? getSmallBitmap(filePath) : null;
        if (bitmap == null) {
            throw new IOException("cannot read " + filePath);
        }
        bitmap = rotaingImageView(readPictureDegree(filePath), bitmap);
        File dir = new File(Environment.getExternalStorageDirectory(), "Galnerex/avatar");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
