/*
 * Downloads a picture from a URL on a background thread into a folder on external storage, then
 * asks the media scanner to index it and reports the result with a toast. performDownload checks
 * the static isDownloading flag, starts the thread, and clears the flag on the main thread once
 * the result is known. download does the network and file work and returns the saved file, or null
 * on any failure.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a picture from the network into the phone's gallery (the app's folder on the external
 * storage), one download at a time, and tells the user how it went.
 */
public class ImageDownload {

    /** true while a download is running. */
    public static boolean isDownloading = false;

    public static void performDownload(Context context, final String imageUrl) {
        // The thread and its toasts use the application context, so they do not depend on the
        // caller's lifetime.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        // A second call while a download runs only shows a toast.
        if (isDownloading) {
            Toast.makeText(appContext, "正在保存图片，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        isDownloading = true;
        Toast.makeText(appContext, "开始保存图片", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(imageUrl);
                if (file != null) {
                    // Lets the gallery pick the new file up.
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
                final String message = file != null ? "图片已保存到相册" : "图片保存失败";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread together with the result toast.
                        isDownloading = false;
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private static File download(String imageUrl) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "Galnerex/download");
            // If the folder cannot be created, null is returned before any network request.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // 10 s to connect, 20 s per read; a timeout throws and ends in the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200, such as 404, returns null before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String type = connection.getContentType();
            // "image/png" gives .png; any other type, or none, gives .jpg.
            String ext = type != null && type.contains("png") ? ".png" : ".jpg";
            // Named by the current milliseconds, e.g. IMG_<ms>.jpg.
            file = new File(dir, "IMG_" + System.currentTimeMillis() + ext);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closed in finally so a read or write error still releases both streams before
                // the catch deletes the partial file.
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // file is set only after the name is chosen, so earlier failures have nothing to
            // delete.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            // Runs on every exit, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
