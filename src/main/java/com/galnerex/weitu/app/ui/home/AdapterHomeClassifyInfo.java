/*
 * Shows a list of HomeClassify entries as full-width cover images in a fixed 640:356 ratio.
 * Tapping one opens MWTNewPicActivity with that entry's feedID. setHomeClassifies supplies the
 * list and refreshes the view; until then the adapter reports no rows. Each row's position is
 * stored as its ImageView id, so one listener class can look the tapped entry back up.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.ui.index.MWTNewPicActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class AdapterHomeClassifyInfo extends BaseAdapter {

    private ArrayList<HomeClassify> homeClassifies;
    private Context mContext;
    int width;
    int height;

    public AdapterHomeClassifyInfo(Context mContext) {

        this.mContext = mContext;
        // The row size is worked out once, here, from the display width. Height keeps the 356/640
        // ratio: a 1080-pixel display gives scale 1.6875 and height 600 after the int cast drops
        // the .75.
        width = SystemUtils.getDisplayWidth(mContext)[0];
        float scale = (float) width / 640;
        height = (int) (356 * scale);
    }

    @Override
    public int getCount() {
        // The list is null until setHomeClassifies is called, so the count is zero and no rows are
        // shown.
        return homeClassifies == null ? 0 : homeClassifies.size();
    }

    @Override
    public Object getItem(int position) {
        return homeClassifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        Holder mHolder = null;
        // Rows are bare ImageViews built in code. The holder is stored as the tag, so a recycled
        // view skips this setup.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = new ImageView(mContext);
            mHolder.imageView = (ImageView) convertView;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            mHolder.imageView.setLayoutParams(params);
            mHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        HomeClassify mHomeClassify = homeClassifies.get(postion);
        // Each bind overwrites the id with the current position, so a recycled view resolves the
        // row it now shows.
        mHolder.imageView.setId(postion);
        mHolder.imageView.setOnClickListener(new onItmeClick());
        ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(mHomeClassify.coverImageInfo.url,
                mHolder.imageView, width, height, ImageLoaderManager.PICTURE);
        return convertView;
    }

    class onItmeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The view id holds the adapter position set in getView.
            int id = v.getId();
            HomeClassify mClassify = homeClassifies.get(id);
            String feedId = mClassify.feedID;
            Intent intent = new Intent(mContext, MWTNewPicActivity.class);
            intent.putExtra("feedId", feedId);
            mContext.startActivity(intent);
        }
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then redraws.
     */
    public void setHomeClassifies(ArrayList<HomeClassify> mHomeClassifies) {
        this.homeClassifies = mHomeClassifies;
        notifyDataSetChanged();
    }

    class Holder {
        ImageView imageView;
    }
}
