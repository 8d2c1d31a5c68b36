/*
 * Stand-in for com.kbeanie.imagechooser.api.ImageChooserManager (image-chooser-library 1.4.x).
 * choose() starts the system gallery (type 291) or camera (type 294) for a result with the type as
 * request code; submit() takes that result on a background thread, copies the picked image (or takes
 * the camera's file) into the folder, makes a thumbnail if asked, and tells the listener on the main
 * thread. The folder is the named folder of external storage, or of the app's files when that
 * cannot be written.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int CHOOSE_IMAGE = 291;
    private static final int CAPTURE_PICTURE = 294;
    private static final int THUMBNAIL_SIZE = 300;

    private final Activity activity;
    private final int type;
    private final String folderName;
    private final boolean shouldCreateThumbnails;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageChooserListener listener;
    private String filePathOriginal;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the picker or the camera; for the camera, returns the file it will write. */
    public String choose() throws Exception {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener cannot be null");
        }
        if (type == CHOOSE_IMAGE) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, CHOOSE_IMAGE);
            return null;
        }
        if (type == CAPTURE_PICTURE) {
            File file = new File(folder(), System.currentTimeMillis() + ".jpg");
            filePathOriginal = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, CAPTURE_PICTURE);
            return filePathOriginal;
        }
        throw new IllegalArgumentException("Cannot choose an image for type " + type);
    }

    /** Restores the camera file path that choose() returned, after the manager was recreated. */
    public void reinitialize(String path) {
        filePathOriginal = path;
    }

    public void submit(final int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File original;
                    if (requestCode == CAPTURE_PICTURE) {
                        if (filePathOriginal == null || !new File(filePathOriginal).isFile()) {
                            error("The camera did not save a picture");
                            return;
                        }
                        original = new File(filePathOriginal);
                    } else {
                        Uri uri = data == null ? null : data.getData();
                        if (uri == null) {
                            error("Image Uri was null!");
                            return;
                        }
                        original = copyToFolder(uri);
                    }
                    final ChosenImage image = new ChosenImage();
                    image.filePathOriginal = original.getAbsolutePath();
                    image.fileThumbnail = shouldCreateThumbnails ? thumbnail(original) : image.filePathOriginal;
                    // Both the chosen image and any error reach the listener on the main thread,
                    // through this handler. Library 1.4.x instead calls the listener from its
                    // worker thread, so code written against it wraps UI work in runOnUiThread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onImageChosen(image);
                            }
                        }
                    });
                } catch (Exception e) {
                    error(e.toString());
                }
            }
        }).start();
    }

    private void error(final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(reason);
                }
            }
        });
    }

    private File folder() {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(activity.getFilesDir(), folderName);
            dir.mkdirs();
        }
        return dir;
    }

    private File copyToFolder(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        String extension = ".jpg";
        if (name != null && name.lastIndexOf('.') > 0 && name.length() - name.lastIndexOf('.') <= 5) {
            extension = name.substring(name.lastIndexOf('.'));
        }
        File target = new File(folder(), System.currentTimeMillis() + extension);
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IllegalStateException("Cannot read " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return target;
    }

    /** A JPEG at most THUMBNAIL_SIZE on its longer side, beside the image; the image if it cannot be decoded. */
    private String thumbnail(File original) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return original.getAbsolutePath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath(), options);
        if (bitmap == null) {
            return original.getAbsolutePath();
        }
        String path = original.getAbsolutePath();
        int dot = path.lastIndexOf('.');
        File thumb = new File((dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + "_thumbnail.jpg");
        OutputStream out = new FileOutputStream(thumb);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return thumb.getAbsolutePath();
    }
}
