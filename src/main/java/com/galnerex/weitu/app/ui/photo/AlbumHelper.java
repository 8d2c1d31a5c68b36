/*
 * Keeps one instance for the whole process that, once init has given it a ContentResolver, queries
 * the MediaStore images table and groups the rows into ImageBucket objects keyed by bucket id. The
 * grouped map is reused until getImagesBucketList is called with refresh true. Calling it before
 * init gives an empty list and leaves the map unbuilt, so a later call reads again.
 */
package com.galnerex.weitu.app.ui.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's pictures from the MediaStore, grouped by folder (bucket), newest first.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;
    /**
     * Insertion order keeps the buckets in the order of their newest picture, because the rows
     * arrive newest first.
     */
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    private boolean hasBuiltImagesBucketList = false;

    public static AlbumHelper getHelper() {
        synchronized (AlbumHelper.class) {
            if (instance == null) {
                instance = new AlbumHelper();
            }
            return instance;
        }
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later calls change nothing.
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * The folders with their pictures. The MediaStore is read again when refresh is true or it
     * has not been read yet.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuiltImagesBucketList) {
            buildImagesBucketList();
        }
        // A new list of the map's values, so callers can't add or remove buckets, though the
        // bucket objects are shared.
        return new ArrayList<ImageBucket>(bucketList.values());
    }

    private void buildImagesBucketList() {
        bucketList.clear();
        if (cr == null) {
            return;
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Example: rows from buckets A, B, A give bucket A with two items and count 2, then
            // bucket B with one item; A comes first because its row was read first.
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(bucketIdColumn);
                ImageBucket bucket = bucketList.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(bucketNameColumn);
                    bucket.imageList = new ArrayList<ImageItem>();
                    bucketList.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(idColumn);
                item.imagePath = cursor.getString(dataColumn);
                // No thumbnail column is read; the picture file itself is used as the thumbnail
                // path.
                item.thumbnailPath = item.imagePath;
                bucket.imageList.add(item);
                bucket.count++;
            }
        } finally {
            cursor.close();
        }
        // Set only after a full read, so if the query throws, the flag stays false and the next
        // call reads again.
        hasBuiltImagesBucketList = true;
    }
}
