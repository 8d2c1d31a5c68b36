/*
 * Pages through the shared Bimp.tempSelectBitmap list in a ViewPager whose adapter reads that list
 * directly, so the list is the only data and a removal appears once the adapter rebuilds its
 * pages. The page-change listener keeps current in step with the shown page, and the delete button
 * removes the item at current. The title counter is recomputed from current and the list size
 * after every change. Leaving, whether by the back key or by deleting the last picture, goes
 * through back(), which starts the upload screen with the carried extras and then finishes this
 * one.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.utils.ImageLoaderManager;

import java.io.Serializable;

/**
 * Shows the pictures chosen for an upload (Bimp.tempSelectBitmap) one by one, starting at the
 * "ID" extra, and lets the user remove them. The upload screen closed itself to come here, so
 * leaving this screen opens it again with what it handed over: the picture-only flag, the
 * activity and topic ids, the typed title and the chosen categories (CATEGORY).
 */
public class ChooseImageBrowerActivity extends MWTBase2Activity {

    /** Extra key of the categories chosen on the upload screen (an ArrayList of String). */
    public static final String CATEGORY = "ChooseImageBrowerCategory";

    private Context mContext;
    private ViewPager mPager;
    private PicturePagerAdapter mAdapter;
    /**
     * Index of the shown page in Bimp.tempSelectBitmap, kept within 0..size-1 while the list has
     * pictures.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image_brower);
        mContext = this;
        setRightText("删除");
        setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });

        current = getIntent().getIntExtra("ID", 0);
        // An "ID" outside the list, for example 5 with three pictures or a negative value, falls
        // back to the first page, so both setCurrentItem and the title start on a real picture.
        if (current < 0 || current >= Bimp.tempSelectBitmap.size()) {
            current = 0;
        }
        mPager = (ViewPager) findViewById(R.id.choose_image_pager);
        mAdapter = new PicturePagerAdapter();
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(current);
        // The listener is attached after the first setCurrentItem, so that jump does not pass
        // through onPageSelected; the updateTitle call below covers it instead.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        // Shows a one-based position, so page index 1 of three pictures reads 2/3; an empty list
        // reads 0/0 rather than 1/0.
        setTitleText((Bimp.tempSelectBitmap.isEmpty() ? 0 : current + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    private void deleteCurrent() {
        // The guard keeps remove from throwing when current points past the end of the list.
        if (current < Bimp.tempSelectBitmap.size()) {
            Bimp.tempSelectBitmap.remove(current);
        }
        // With nothing left to show, the screen returns to upload instead of leaving an empty
        // pager.
        if (Bimp.tempSelectBitmap.isEmpty()) {
            back();
            return;
        }
        // Deleting the last page moves current back by one: removing index 2 of three leaves two
        // pictures and current 1. Deleting any other page keeps current, which now points at the
        // following picture.
        if (current >= Bimp.tempSelectBitmap.size()) {
            current = Bimp.tempSelectBitmap.size() - 1;
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
        // shortened list; setCurrentItem without animation then lands on the kept index.
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(current, false);
        updateTitle();
    }

    @Override
    public void back() {
        // The upload screen is started fresh, so everything it needs is copied from the intent
        // that opened this screen; absent string extras are passed on as null, and the flag
        // defaults to false.
        Intent intent = new Intent(mContext, UpLoadPictureActivity.class);
        Intent from = getIntent();
        intent.putExtra(UpLoadPictureActivity.UPONLY, from.getBooleanExtra(UpLoadPictureActivity.UPONLY, false));
        intent.putExtra("com.galnerex.eventtitle", from.getStringExtra("com.galnerex.eventtitle"));
        intent.putExtra("TOPICID", from.getStringExtra("TOPICID"));
        intent.putExtra("pictittle", from.getStringExtra("pictittle"));
        // The categories are copied only when the opening intent carried them.
        Serializable category = from.getSerializableExtra(CATEGORY);
        if (category != null) {
            intent.putExtra(CATEGORY, category);
        }
        startActivity(intent);
        // Finishing after the start means the back key on the upload screen does not come back
        // here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key also goes through back(), so the upload screen is reopened instead of this
        // screen simply closing.
        back();
    }

    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageItem item = Bimp.tempSelectBitmap.get(position);
            // A picture with a file path is loaded from disk by the image loader, and one with
            // only a bitmap is set directly; with neither, the page stays blank.
            if (!TextUtils.isEmpty(item.imagePath)) {
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage("file://" + item.imagePath,
                        imageView, -1, -1, ImageLoaderManager.PICTURE);
            } else if (item.getBitmap() != null) {
                imageView.setImageBitmap(item.getBitmap());
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The ImageView itself is the page key: isViewFromObject compares against it and
            // destroyItem removes it.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // After a removal every page is built again.
            return POSITION_NONE;
        }
    }
}
