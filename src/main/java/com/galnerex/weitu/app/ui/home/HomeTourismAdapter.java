/*
 * Lays out a list of HomeClassify entries two per row, each cell showing a cover image and opening
 * MWTNewPicActivity with that entry's feedID when tapped. Row i takes entries 2i and 2i+1. For the
 * "abroad" category, a continent heading appears above any row whose left entry starts a new
 * GroupName. The adapter relies on HomeTourismFragment padding each abroad group to an even size
 * with a copy of its last entry, and it hides that copy by comparing its categoryID with the left
 * entry's.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.ui.index.MWTNewPicActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class HomeTourismAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HomeClassify> homeClassifies;
    private String feedId;
    int mImageHeight;
    int mWidth;
    String category;

    public HomeTourismAdapter(Context context, String category) {
        this.mContext = context;
        this.feedId = feedId;
        this.category = category;
        Log.i("HomeTourismAdapter",category);
        int w = 316;
        int h = 357;
        // Each image is half the display width, with its height scaled from a 316x357 ratio: on a
        // 1080-pixel-wide display the width is 540, the factor 540/316 is about 1.709, and the
        // height is (int)(357*1.709) = 610.
        this.mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 2;
        float wf = (float) mWidth / (float) w;
        this.mImageHeight = (int) (h * wf);
    }

    public int getCount() {
        int infoCount = 0;
        if (homeClassifies != null) {
            Log.i("HomeTourismAdapter",""+(double)homeClassifies.size()/2.0+"");
            // Adding 0.6 before truncating rounds half-counts up to give the number of rows: 5
            // entries give 2.5+0.6 = 3.1, so 3 rows; 4 entries give 2.6, so 2 rows; no list gives
            // 0.
            infoCount = (int) ((double)homeClassifies.size()/2.0+0.6);
            Log.i("HomeTourismAdapter",""+infoCount);
        }
        return infoCount;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ClasifyHolder holder = null;
        if (convertView == null) {
            holder = new ClasifyHolder();
            convertView = View.inflate(mContext, R.layout.item_home_double_imageview, null);
            holder.bannerLeft = (ImageView) convertView.findViewById(R.id.banner_left);
            holder.bannerRight = (ImageView) convertView.findViewById(R.id.banner_right);
            holder.titleLeft = (TextView) convertView.findViewById(R.id.title_left);
            holder.titleRight = (TextView) convertView.findViewById(R.id.title_right);
            holder.imageRight = (RelativeLayout) convertView.findViewById(R.id.item_home_image_right);
            holder.imageLeft = (RelativeLayout) convertView.findViewById(R.id.item_home_image_left);
            holder.continent = (TextView) convertView.findViewById(R.id.continent);

            RelativeLayout.LayoutParams imgvwMargin1 = new RelativeLayout.LayoutParams(mWidth, mImageHeight);
            holder.bannerRight.setLayoutParams(imgvwMargin1);
            holder.bannerLeft.setLayoutParams(imgvwMargin1);
            holder.bannerLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.bannerRight.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.continent.setVisibility(View.GONE);

            convertView.setTag(holder);
        }else{
            holder = (ClasifyHolder) convertView.getTag();
        }
        // Reset on every bind because a recycled row may still show a heading from its previous
        // position.
        holder.continent.setVisibility(View.GONE);
        if (position * 2 < homeClassifies.size()) {

            HomeClassify homeClasifyLeft = homeClassifies.get(position * 2);
            ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(homeClasifyLeft.coverImageInfo.url, holder.bannerLeft, -1, -1, ImageLoaderManager.PICTURE);
            holder.imageLeft.setTag(homeClasifyLeft);
            // The listener reads the entry from the cell's tag at click time, so retagging a
            // recycled row is enough to point it at the new entry.
            holder.imageLeft.setOnClickListener(new onItmeClick());

            //显示洲或地区
            if (position*2 == 0 && category.equals("abroad")){
                holder.continent.setVisibility(View.VISIBLE);
                holder.continent.setText(homeClasifyLeft.GroupName);
            }else if (category.equals("abroad") && position * 2  - 2 >=0){
                HomeClassify homeClasifyLeft2 = homeClassifies.get(position * 2 - 2);
                if (!homeClasifyLeft2.GroupName.equals(homeClasifyLeft.GroupName)) {
                    holder.continent.setVisibility(View.VISIBLE);
                    holder.continent.setText(homeClasifyLeft.GroupName);
                    if (TextUtils.isEmpty(homeClasifyLeft.GroupName)){
                        holder.continent.setText("其他");
                    }
                }
            }
        }

        if (position * 2 + 1 < homeClassifies.size()) {
            HomeClassify homeClasifyRight = homeClassifies.get(position * 2 + 1);

            //防显2次
            HomeClassify homeClasifyRight2 = homeClassifies.get(position * 2);
            // Equal categoryIDs mark the padding copy appended to an odd-sized group, so the right
            // cell is left blank and untappable; categoryID must be non-null here.
            if (homeClasifyRight2.categoryID.equals(homeClasifyRight.categoryID)){
                holder.bannerRight.setImageBitmap(null);
                holder.imageRight.setTag(null);
                holder.imageRight.setOnClickListener(null);
            }else {
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeClasifyRight.coverImageInfo.url, holder.bannerRight, -1, -1, ImageLoaderManager.PICTURE);
                holder.imageRight.setTag(homeClasifyRight);
                holder.imageRight.setOnClickListener(new onItmeClick());
            }

        } else {
            // No right item here, so clear any image and click target left over from a recycled row.
            holder.bannerRight.setImageBitmap(null);
            holder.imageRight.setTag(null);
            holder.imageRight.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it appear on the next redraw;
     * passing null makes getCount return 0.
     */
    public synchronized void setHomeClassifies(ArrayList<HomeClassify> homeClassifies) {
        this.homeClassifies = homeClassifies;
        notifyDataSetChanged();
    }

    class ClasifyHolder {
        ImageView bannerLeft;
        ImageView bannerRight;
        TextView titleLeft;
        TextView titleRight;
        RelativeLayout imageRight;
        RelativeLayout imageLeft;
        TextView continent;
    }

    class onItmeClick implements View.OnClickListener {
        public void onClick(View v) {
            // The tag is the HomeClassify stored when the cell was bound; cells whose tag was
            // cleared also have this listener removed.
            HomeClassify clasify = (HomeClassify) v.getTag();
            String feedId = clasify.feedID;
            Intent intent = new Intent(mContext, MWTNewPicActivity.class);
            intent.putExtra("feedId", feedId);
            mContext.startActivity(intent);
        }
    }

}
