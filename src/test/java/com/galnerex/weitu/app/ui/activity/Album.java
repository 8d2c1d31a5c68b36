/*
 * Builds a fake phone picture album for the tests. `photos` writes small JPEGs into a `DCIM`
 * folder in the app's cache and records their paths in `FILES`. It then registers this provider
 * under the `media` authority and grants the image-reading permission, so the app's image queries
 * reach `query`. `query` ignores its arguments and returns one row per recorded path. Call
 * `photos` before a screen lists the album.
 */
package com.galnerex.weitu.app.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's picture album in the tests: the JPEG files written by {@link #photos}. */
public class Album extends ContentProvider {
    /**
     * Absolute paths in the order they were written. The list is shared by all tests and replaced
     * on each `photos` call; earlier files stay on disk.
     */
    static final List<String> FILES = new ArrayList<String>();

    /** Puts n small JPEG pictures on the phone and into its album. */
    public static void photos(int n) throws Exception {
        // Starting at 0, the n pictures are 80 to 80 + n - 1 pixels wide.
        photos(n, 0);
    }

    /** Puts n small JPEG pictures on the phone and into its album, numbered from first: picture i is 80 + i wide. */
    public static void photos(int n, int first) throws Exception {
        // Clearing first means the album lists only this call's pictures.
        FILES.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        // For example, `photos(2, 3)` writes `CONTEST_3.jpg` (83 wide) and `CONTEST_4.jpg` (84
        // wide).
        for (int i = first; i < first + n; i++) {
            BufferedImage bi = new BufferedImage(80 + i, 60, BufferedImage.TYPE_INT_RGB);
            // The pixel value changes with i and with x * y, so the pictures differ in content as
            // well as in width.
            for (int x = 0; x < bi.getWidth(); x++) for (int y = 0; y < 60; y++) bi.setRGB(x, y, 0x225588 + 999 * i + x * y);
            File f = new File(dir, "CONTEST_" + i + ".jpg");
            ImageIO.write(bi, "jpg", f);
            FILES.add(f.getAbsolutePath());
        }
        // Registers this class as the provider for the `media` authority, which `MediaStore`
        // content URIs use, so the app's album queries are answered here.
        Robolectric.setupContentProvider(Album.class, "media");
        // Without this grant the app's permission check would fail before it queries the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Every query gets the same four columns. With two files the rows are (1, "1", "Camera",
        // path 0) and (2, "1", "Camera", path 1), so all pictures share one bucket.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
        for (int i = 0; i < FILES.size(); i++) c.addRow(new Object[]{i + 1, "1", "Camera", FILES.get(i)});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
