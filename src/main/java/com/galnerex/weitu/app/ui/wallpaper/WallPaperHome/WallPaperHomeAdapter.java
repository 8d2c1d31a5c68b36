/*
 * Shows a list of wallpaper categories in which rows alternate between two layouts: even positions
 * get a title plus six image slots and odd positions a title plus five. setMlist fills or extends
 * the shared mlist and triggers a redraw. getView reuses recycled rows through a holder kept in
 * the view tag, clears their old images and listeners, then binds the category name and one
 * Picasso-loaded thumbnail per slot. Tapping the title opens WallpaperClassifyActivity for that
 * category, and tapping a thumbnail opens PicwallpaperActivity with that image's URL.
 */
package com.galnerex.weitu.app.ui.wallpaper.WallPaperHome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.WallPaperHomeResult;
import com.galnerex.weitu.app.ui.wallpaper.WallPaperDetail.PicwallpaperActivity;
import com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify.WallpaperClassifyActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WallPaperHomeAdapter extends BaseAdapter {

    /**
     * Used both to inflate row layouts and to start activities from click listeners.
     */
    private Context mContext;
    /**
     * View type ids must lie in the range 0 to getViewTypeCount() - 1, so the two values 0 and 1
     * fit the count of 2.
     */
    private int VITETYPE6 = 0;
    private int VITETYPE5 = 1;
    /**
     * Backing data for every row. Code that changes this list directly must call
     * notifyDataSetChanged before the ListView shows the change.
     */
    public List<WallPaperHomeResult.DataBean.ListBeanX> mlist = new ArrayList<>();

    public WallPaperHomeAdapter(Context mcontext) {
        mContext = mcontext;
    }

    /**
     * When iaClear is true the list is replaced, for example on a refresh. Otherwise the new items
     * are appended after the existing ones, for example on a next page. A null list makes addAll
     * throw.
     */
    public void setMlist(List<WallPaperHomeResult.DataBean.ListBeanX> list, boolean iaClear) {
        if (iaClear) {
            mlist.clear();
            mlist.addAll(list);
        } else {
            mlist.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Alternates by parity: position 0 gives VITETYPE6 (six slots), position 1 gives VITETYPE5
        // (five slots), position 2 gives VITETYPE6 again.
        if (position % 2 != 0) {
            type = VITETYPE5;
        } else {
            type = VITETYPE6;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so ids follow the order of rows and do not follow
        // a given item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int item_type = getItemViewType(position);
        final WallPaperHomeResult.DataBean.ListBeanX data = mlist.get(position);
        if (item_type == VITETYPE5) {
            Holder5 holder5;
            // A null convertView means no recycled row of this type exists. The layout is inflated
            // once and its views are cached in the holder so later binds skip findViewById.
            if (convertView == null) {
                holder5 = new Holder5();
                convertView = View.inflate(mContext, R.layout.wallhomeitem5, null);
                holder5.tv_hometv5 = convertView.findViewById(R.id.tv_hometv5);
                holder5.iv_501 = convertView.findViewById(R.id.iv_501);
                holder5.iv_502 = convertView.findViewById(R.id.iv_502);
                holder5.iv_503 = convertView.findViewById(R.id.iv_503);
                holder5.iv_504 = convertView.findViewById(R.id.iv_504);
                holder5.iv_505 = convertView.findViewById(R.id.iv_505);
                // Must run only after all five ImageView fields are assigned, because it copies
                // their current references into the list.
                holder5.setImageViews();
                convertView.setTag(holder5);
            } else {
                holder5 = (Holder5) convertView.getTag();
            }
            // When data is null the row is returned without rebinding its title, thumbnails or
            // listeners.
            if (data != null){
                holder5.tv_hometv5.setText(data.name);
                // The anonymous listener captures this row's final data, so each click opens the
                // category bound at the time of binding.
                holder5.tv_hometv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, WallpaperClassifyActivity.class);
                        intent.putExtra("WALLPAPERCLASSIFYID", data.parentId);
                        intent.putExtra("NOSMALLCLASSIFY", true);
                        intent.putExtra("WALLPAPERSMALLID",data.id);
                        intent.putExtra("WALLPAPERCLASSIFYNAME",data.name);
                        mContext.startActivity(intent);
                    }
                });
                // A recycled row still holds the previous item's pending loads, images and click
                // targets. Each slot is reset first so stale thumbnails or URLs cannot appear when
                // the new item has fewer images.
                for (ImageView iv : holder5.imageViews) {
                    Picasso.get().cancelRequest(iv);
                    iv.setImageDrawable(null);
                    iv.setOnClickListener(null);
                }
                if (data.list != null){
                    // Images beyond the slot count are skipped, and slots beyond the image count
                    // stay blank with no listener. For example, 7 images in a five-slot row fill
                    // slots 0 to 4, and 3 images fill slots 0 to 2 and leave 3 and 4 empty.
                    for (int i = 0; i < data.list.size(); i++){
                        final WallPaperHomeResult.DataBean.ListBeanX.ListBean img =  data.list.get(i);
                        if (i < holder5.imageViews.size()){
                            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and has
                            // no alpha channel, which halves the memory each thumbnail bitmap
                            // uses.
                            Picasso.get().load(img.url).config(Bitmap.Config.RGB_565).into(holder5.imageViews.get(i));
                            holder5.imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, PicwallpaperActivity.class);
                                    // The image itself supplies the URL and subId, while parentId
                                    // comes from the enclosing category row.
                                    intent.putExtra(PicwallpaperActivity.WALLPAGERURL,img.url);
                                    intent.putExtra("topid",data.parentId);
                                    intent.putExtra("categoryId",img.subId);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        } else if (item_type == VITETYPE6) {
            Holder6 holder6;
            if (convertView == null) {
                holder6 = new Holder6();
                convertView = View.inflate(mContext, R.layout.wallhomeitem6, null);
                holder6.tv_hometv6 = convertView.findViewById(R.id.tv_hometv6);
                holder6.iv_601 = convertView.findViewById(R.id.iv_601);
                holder6.iv_602 = convertView.findViewById(R.id.iv_602);
                holder6.iv_603 = convertView.findViewById(R.id.iv_603);
                holder6.iv_604 = convertView.findViewById(R.id.iv_604);
                holder6.iv_605 = convertView.findViewById(R.id.iv_605);
                holder6.iv_606 = convertView.findViewById(R.id.iv_606);
                holder6.setImageViews();
                convertView.setTag(holder6);
            } else {
                holder6 = (Holder6) convertView.getTag();
            }
            // Same binding steps as the five-slot branch, here applied to six slots.
            if (data != null){
                holder6.tv_hometv6.setText(data.name);
                holder6.tv_hometv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, WallpaperClassifyActivity.class);
                        intent.putExtra("WALLPAPERCLASSIFYID", data.parentId);
                        intent.putExtra("NOSMALLCLASSIFY", true);
                        intent.putExtra("WALLPAPERSMALLID",data.id);
                        intent.putExtra("WALLPAPERCLASSIFYNAME",data.name);
                        mContext.startActivity(intent);
                    }
                });
                // Clears every one of the six slots so that a recycled row keeps nothing from the
                // item it showed before.
                for (ImageView iv : holder6.imageViews) {
                    Picasso.get().cancelRequest(iv);
                    iv.setImageDrawable(null);
                    iv.setOnClickListener(null);
                }
                if (data.list != null){
                    // A six-slot row loads at most six images. For example, 4 images fill slots 0
                    // to 3, and slots 4 and 5 stay cleared.
                    for (int i = 0; i < data.list.size(); i++){
                        final WallPaperHomeResult.DataBean.ListBeanX.ListBean img =  data.list.get(i);
                        if (i < holder6.imageViews.size()){
                            Picasso.get().load(img.url).config(Bitmap.Config.RGB_565).into(holder6.imageViews.get(i));
                            holder6.imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, PicwallpaperActivity.class);
                                    intent.putExtra(PicwallpaperActivity.WALLPAGERURL,img.url);
                                    intent.putExtra("topid",data.parentId);
                                    intent.putExtra("categoryId",img.subId);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }


        return convertView;
    }

    /**
     * View cache for the five-slot layout, stored as the row's tag and fetched back when that row
     * is recycled.
     */
    class Holder5 {
        TextView tv_hometv5;
        ImageView iv_501;
        ImageView iv_502;
        ImageView iv_503;
        ImageView iv_504;
        ImageView iv_505;
        /**
         * Holds the slots in display order, so index i in the image list maps to slot i in the
         * row.
         */
        List<ImageView> imageViews = new ArrayList<>();

        /**
         * Appends the fields in order 501 to 505. Calling it a second time adds the same five
         * views again.
         */
        public List<ImageView> setImageViews() {
            imageViews.add(iv_501);
            imageViews.add(iv_502);
            imageViews.add(iv_503);
            imageViews.add(iv_504);
            imageViews.add(iv_505);
            return imageViews;
        }
    }

    /**
     * View cache for the six-slot layout, built once per inflated row and looked up again from the
     * tag.
     */
    class Holder6 {
        TextView tv_hometv6;
        ImageView iv_601;
        ImageView iv_602;
        ImageView iv_603;
        ImageView iv_604;
        ImageView iv_605;
        ImageView iv_606;
        List<ImageView> imageViews = new ArrayList<>();

        /**
         * Appends the fields in order 601 to 606, so the list index matches the slot number minus
         * 601. It must run once, after the views are found.
         */
        public List<ImageView> setImageViews() {
            imageViews.add(iv_601);
            imageViews.add(iv_602);
            imageViews.add(iv_603);
            imageViews.add(iv_604);
            imageViews.add(iv_605);
            imageViews.add(iv_606);
            return imageViews;
        }

    }
}
