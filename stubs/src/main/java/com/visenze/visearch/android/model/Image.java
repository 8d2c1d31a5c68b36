/*
 * Stand-in for the ViSenze ViSearch SDK class com.visenze.visearch.android.model.Image.
 * Not the real SDK: it reads the picture file as it is (no resizing) for the upload search of
 * the stand-in ViSearch.
 */
package com.visenze.visearch.android.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Image {

    /** Upload quality presets; the stand-in sends the picture unchanged under either. */
    public enum ResizeSettings {
        HIGH, CAMERA_HIGH
    }

    private final String fileName;
    private final ResizeSettings resizeSettings;
    private byte[] byteArray;

    public Image(String path, ResizeSettings resizeSettings) {
        this.resizeSettings = resizeSettings;
        File file = new File(path);
        fileName = file.getName();
        try {
            byteArray = read(file);
        } catch (IOException e) {
            byteArray = null;
        }
    }

    /** The picture's bytes, or null when the file could not be read. */
    public byte[] getByteArray() {
        return byteArray;
    }

    public String getFileName() {
        return fileName;
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
