/*
 * Lists every picture found by AlbumHelper in a three-column grid, and each tap toggles a copy of
 * that picture in or out of the shared Bimp.tempSelectBitmap, up to a limit fixed from the source
 * code at start. The grid's check marks are recomputed from that shared list on every bind and on
 * resume, so edits made by other screens show up here. Pictures load only while read permission is
 * held, either at start or after the permission answer. The right text first fills in each chosen
 * picture's bitmap, size and location and then routes by sourceInfo. The statics let other screens
 * close the album and carry a title back to the upload screen.
 */
package com.galnerex.weitu.app.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.Article.EditArticleActivity;
import com.galnerex.weitu.app.ui.Article.EditArticleAdapter;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.event.ActivityEventCircle;
import com.galnerex.weitu.app.ui.photo.AlbumHelper;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageBucket;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.photo.PublicWay;
import com.galnerex.weitu.app.utils.ImageLoaderManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's album into Bimp.tempSelectBitmap (pictures already there stay
 * chosen) and hands them on as the "com.galnerex.sourceInfo" extra asks:
 * 0 a new picture story (EditArticleActivity); 3, 4, 5 pictures, one replaced picture or the
 * cover of the story being edited (EditArticleActivity.RECONTENTCAST); 11 one picture returned to
 * the caller as the "path" extra (search by picture); anything else a picture post, with
 * UpLoadPictureActivity (1 for an activity, "com.galnerex.eventtitle"/"com.galnerex.eventpart";
 * 7 for a topic, "TOPICID"; 2 or none for the circle), or MWTUploadPicActivity for a game event
 * ("eventtitle"). The album stays open under the upload screen, which closes it through instance
 * once the post is sent.
 */
public class LocalAlbumActivity extends MWTBase2Activity {

    /** The open album, or null. */
    public static LocalAlbumActivity instance;
    /** Set by the upload screen when it sends the user back here to add pictures. */
    public static boolean isAddPicture = false;
    /** The title typed on the upload screen, given back to it after adding pictures. */
    public static String tittle;

    /**
     * Request code that onRequestPermissionsResult checks before acting.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Most pictures a new story takes; also the fallback for case 3 when the editor's count is not
     * positive.
     */
    private static final int STORY_MAX = 30;

    private Context mContext;
    /**
     * Where the album was opened from, or -1 when the extra is missing; it chooses both the limit
     * and the destination.
     */
    private int sourceInfo;
    /**
     * Cap on the size of Bimp.tempSelectBitmap, set once in onCreate.
     */
    private int maxCount;
    private GridView mGridView;
    private TextView mEmptyView;
    private AlbumAdapter mAdapter;
    /**
     * Every album picture in grid order, kept apart from the chosen list, which holds copies.
     */
    private final List<ImageItem> mImages = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One album at a time: one opened again from the upload screen replaces the earlier one.
        if (instance != null && instance != this) {
            instance.finish();
        }
        instance = this;
        mContext = this;
        setContentView(R.layout.activity_local_album);
        String title = getIntent().getStringExtra("title");
        // Without a "title" extra, the default album title is shown.
        setTitleText(TextUtils.isEmpty(title) ? "相册" : title);
        sourceInfo = getIntent().getIntExtra("com.galnerex.sourceInfo", -1);
        // Must run after sourceInfo is read, since its switch depends on it.
        maxCount = maxCount();

        mGridView = (GridView) findViewById(R.id.local_album_grid);
        mEmptyView = (TextView) findViewById(R.id.local_album_empty);
        mAdapter = new AlbumAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mImages.get(position));
            }
        });
        setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        // Pictures chosen before this screen opened count at once: two kept pictures with a limit
        // of 30 read 2/30.
        updateCount();

        // From Android 13 (TIRAMISU) on, the media-images permission replaces the external-storage
        // read permission.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below Android 6, permissions are granted at install, so the images load at once;
        // otherwise loading waits for the permission answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        // An empty result array, as on an interrupted request, counts as a refusal; the empty view
        // then shows the no-permission text.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            mEmptyView.setText("没有读取相册的权限");
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upload screen may have removed chosen pictures meanwhile.
        mAdapter.notifyDataSetChanged();
        updateCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer album that replaced this one
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    private int maxCount() {
        // Case 3 uses EditArticleAdapter.COUNT when it is positive, otherwise 30. Sources 1, 4, 5
        // and 11 take one picture. Any other value, including a missing extra (-1), takes
        // PublicWay.num unless an event id is present.
        switch (sourceInfo) {
            case 0:
                return STORY_MAX;
            case 3:
                return EditArticleAdapter.COUNT > 0 ? EditArticleAdapter.COUNT : STORY_MAX;
            case 1:
            case 4:
            case 5:
            case 11:
                return 1;
            default:
                // A game event takes one picture.
                return getIntent().hasExtra(ActivityEventCircle.EVENTID) ? 1 : PublicWay.num;
        }
    }

    /** All pictures of the phone, folder by folder, newest folder first. */
    private void loadImages() {
        AlbumHelper helper = new AlbumHelper().getHelper();
        helper.init(getApplicationContext());
        // Clearing first means a repeated load replaces the grid instead of doubling it.
        mImages.clear();
        List<ImageBucket> buckets = helper.getImagesBucketList(true);
        for (ImageBucket bucket : buckets) {
            // Buckets with a null list are skipped.
            if (bucket.imageList != null) {
                mImages.addAll(bucket.imageList);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty view appears only when no picture was found; the refusal branch sets its own
        // text on the same view.
        mEmptyView.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Matches by path, not by object, because the chosen list holds copies and may hold items
     * added by other screens. Returns -1 when the path is absent. It is a linear scan, run once
     * for each bound cell.
     */
    private int indexInSelection(String path) {
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (TextUtils.equals(Bimp.tempSelectBitmap.get(i).imagePath, path)) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(ImageItem image) {
        int index = indexInSelection(image.imagePath);
        // Tapping a chosen picture unchooses it whatever the limit.
        if (index >= 0) {
            Bimp.tempSelectBitmap.remove(index);
        } else if (Bimp.tempSelectBitmap.size() >= maxCount) {
            if (maxCount == 1) {
                // With room for one picture, a tap on another one takes its place.
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.add(copyOf(image));
            } else {
                Toast.makeText(mContext, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Bimp.tempSelectBitmap.add(copyOf(image));
        }
        mAdapter.notifyDataSetChanged();
        updateCount();
    }

    /**
     * Builds a new item carrying only the id, paths and selected flag, so it starts without a
     * bitmap, size or location; complete() fills those in later.
     */
    private ImageItem copyOf(ImageItem image) {
        ImageItem item = new ImageItem();
        item.imageId = image.imageId;
        item.imagePath = image.imagePath;
        item.thumbnailPath = image.thumbnailPath;
        item.isSelected = true;
        return item;
    }

    private void updateCount() {
        setRightText("完成(" + Bimp.tempSelectBitmap.size() + "/" + maxCount + ")");
    }

    /**
     * Readies the chosen pictures (a small bitmap for the thumbnails, the size and, when the
     * picture has it, where it was taken) and hands them on.
     */
    private void complete() {
        // An empty choice stops here, so every branch below can rely on element 0 existing.
        if (Bimp.tempSelectBitmap.isEmpty()) {
            Toast.makeText(mContext, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        for (ImageItem item : Bimp.tempSelectBitmap) {
            // Only missing data is computed, so items that already carry a bitmap, size or
            // location from an earlier pass keep it.
            if (item.getBitmap() == null) {
                item.setBitmap(PictureUtil.getSmallBitmap(item.imagePath));
            }
            // Either side being zero causes the file to be measured; the returned array holds
            // width then height.
            if (item.width == 0 || item.height == 0) {
                int[] wh = item.getBitmapwh(item.imagePath);
                item.width = wh[0];
                item.height = wh[1];
            }
            // Location is read only when both values are null; a picture without GPS tags stays
            // null and is read again on the next completion.
            if (item.latitude == null && item.longtitude == null) {
                readLocation(item);
            }
        }

        Intent intent;
        switch (sourceInfo) {
            case 0:
                // A new story opens the editor and closes the album.
                startActivity(new Intent(mContext, EditArticleActivity.class));
                finish();
                return;
            case 3:
            case 4:
            case 5:
                // The story editor is only told by broadcast; the pictures travel in the shared
                // list, not in the intent.
                sendBroadcast(new Intent(EditArticleActivity.RECONTENTCAST));
                finish();
                return;
            case 11:
                intent = new Intent();
                // The limit for source 11 is one, so element 0 is the only chosen picture.
                intent.putExtra("path", Bimp.tempSelectBitmap.get(0).imagePath);
                setResult(RESULT_OK, intent);
                finish();
                return;
            default:
                break;
        }

        // An event id in the starting intent sends the pictures to the event upload screen instead
        // of the regular one.
        if (getIntent().hasExtra(ActivityEventCircle.EVENTID)) {
            intent = new Intent(mContext, MWTUploadPicActivity.class);
            intent.putExtra(ActivityEventCircle.EVENTID, getIntent().getStringExtra(ActivityEventCircle.EVENTID));
        } else {
            intent = new Intent(mContext, UpLoadPictureActivity.class);
            // Each of these is copied only when present in the starting intent.
            copyExtra(intent, "com.galnerex.eventtitle");
            copyExtra(intent, "com.galnerex.eventpart");
            copyExtra(intent, "TOPICID");
            String picTittle = getIntent().getStringExtra("pictittle");
            // The title comes from the intent first; when coming back to add pictures, it comes
            // from the static tittle instead.
            if (picTittle == null && isAddPicture) {
                picTittle = tittle;
            }
            if (picTittle != null) {
                intent.putExtra("pictittle", picTittle);
            }
        }
        // Resets the static hand-back state so a later album session does not reuse an old title.
        isAddPicture = false;
        tittle = null;
        startActivity(intent);
    }

    private void copyExtra(Intent intent, String key) {
        String value = getIntent().getStringExtra(key);
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    private void readLocation(ImageItem item) {
        try {
            float[] latLong = new float[2];
            // getLatLong fills latitude then longitude and returns false when the file has no GPS
            // tags, leaving the item unchanged; an unreadable file only logs the exception.
            if (new ExifInterface(item.imagePath).getLatLong(latLong)) {
                item.latitude = String.valueOf(latLong[0]);
                item.longtitude = String.valueOf(latLong[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.local_album_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.local_album_image);
                holder.check = (CheckBox) convertView.findViewById(R.id.local_album_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Square cells, three to a row.
            int size = mGridView.getWidth() > 0 ? mGridView.getWidth() / 3
                    : getResources().getDisplayMetrics().widthPixels / 3;
            // Before the grid is laid out its width is 0, so the screen width is used instead:
            // 1080 px gives cells of 360 px.
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageItem image = mImages.get(position);
            // The thumbnail path is preferred, with the full image as the fallback when there is
            // none.
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(
                    "file://" + (TextUtils.isEmpty(image.thumbnailPath) ? image.imagePath : image.thumbnailPath),
                    holder.image, -1, -1, ImageLoaderManager.PICTURE);
            // The check state is recomputed on every bind because recycled views carry the
            // previous cell's state.
            holder.check.setChecked(indexInSelection(image.imagePath) >= 0);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
