/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable, whose decoder is native and
 * cannot load here): shows the first frame of the GIF file, decoded with BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    /** Throws IOException when the file is missing or cannot be decoded. */
    public GifDrawable(String filePath) throws IOException {
        super(firstFrame(filePath));
    }

    private static Bitmap firstFrame(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        return bitmap;
    }
}
