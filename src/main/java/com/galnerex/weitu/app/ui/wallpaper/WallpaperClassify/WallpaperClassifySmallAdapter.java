/*
 * Feeds a staggered grid of wallpaper thumbnails, with one image cell per list entry sized to a
 * third of the screen. The owning fragment pushes pages of entries through setmData, either
 * replacing or appending, and sets the category ids once through setid. Tapping a cell opens
 * PicwallpaperActivity with that image's url and those ids.
 */
package com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.SmallClassifyImgList;
import com.galnerex.weitu.app.ui.wallpaper.WallPaperDetail.PicwallpaperActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WallpaperClassifySmallAdapter extends BaseAdapter {


    class LiHolder {

        ImageView iv_imglistitem;  //仅一张图片
    }

    /**
     * Every loaded entry in display order; getCount and getView read it, and getmData returns this
     * same list object.
     */
    private List<SmallClassifyImgList.DataBean.ListBean> mData = new ArrayList<>();
    private Context mContext;
    private int topid;

    private int categoryId;

    /**
     * Stores the ids handed to the detail screen on click; until this is called both are 0.
     */
    public void setid(int topid, int categoryId){
        this.topid = topid;
        this.categoryId = categoryId;
    }

    public List<SmallClassifyImgList.DataBean.ListBean> getmData() {
        return mData;
    }

    public WallpaperClassifySmallAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * isClear true replaces the contents (first page), false appends (later pages);
     * ArrayList.addAll throws on a null list.
     */
    public void setmData(List<SmallClassifyImgList.DataBean.ListBean> mData ,boolean isClear) {
        if (isClear){
            this.mData.clear();
            this.mData.addAll(mData);
        }else {
            this.mData.addAll(mData);
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LiHolder holder;
        // A new cell is inflated only when no recycled view is offered; the holder caches the
        // ImageView in the tag so recycled cells skip findViewById.
        if (convertView == null) {
            holder = new LiHolder();
            convertView = View.inflate(mContext, R.layout.wallpaperclassitem, null);

            holder.iv_imglistitem = (ImageView) convertView.findViewById(R.id.iv_imglistitem);

            convertView.setTag(holder);

        } else {
            holder = (LiHolder) convertView.getTag();

        }
        final SmallClassifyImgList.DataBean.ListBean listBean = mData.get(position);
        // Width is one third of the screen width minus 24dp, height one third of the screen
        // height. For example, on a 1080×1920 screen where 24dp is 72px: (1080−72)/3 = 336 wide
        // and 1920/3 = 640 tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((SystemUtils.getScreenWidth(mContext) - (SystemUtils.dip2px(mContext,24)))/3 ,(SystemUtils.getScreenHeight(mContext))/3);
        holder.iv_imglistitem.setLayoutParams(params);
        // RGB_565 stores 2 bytes per pixel instead of 4, halving thumbnail bitmap memory at the
        // cost of alpha.
        Picasso.get().load(listBean.url).config(Bitmap.Config.RGB_565).into(holder.iv_imglistitem);


        // The listener is replaced on every bind and captures the current listBean, so a recycled
        // cell opens the entry it now shows.
        holder.iv_imglistitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent();
                intent.setClass(mContext, PicwallpaperActivity.class);
                intent.putExtra(PicwallpaperActivity.WALLPAGERURL,listBean.url);
                intent.putExtra("topid", topid);
                intent.putExtra("categoryId", categoryId);
                mContext.startActivity(intent);

            }
        });
        return convertView;
    }
}
