/*
 * Stand-in for org.afinal.simplecache.ACache (the single-file ASimpleCache): strings kept as files
 * in the "ACache" folder of the app's cache directory, one file per key.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library, which caps the folder's total size and file count and deletes the least
 * recently used files, this stub never evicts anything.
 */
public class ACache {
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (INSTANCES) {
            String key = dir.getAbsolutePath();
            ACache cache = INSTANCES.get(key);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(key, cache);
            }
            return cache;
        }
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = fileFor(key);
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes("UTF-8"));
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The stored string, or null when there is none. */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }

    /** Keys become file names through their MD5, so any key gives a safe, distinct name. */
    private File fileFor(String key) {
        try {
            // The library names each file after key.hashCode() instead, so files written by the
            // library and by this stub do not find each other.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            return new File(cacheDir, String.valueOf(key.hashCode()));
        }
    }
}
