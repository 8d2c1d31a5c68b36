/*
 * Binds a list of wallpaper categories to grid cells, each showing a logo loaded by Picasso with
 * the category name beneath it. Tapping a logo opens WallpaperClassifyActivity with that
 * category's id and name. The list starts empty, so getCount is 0 until setCassifyData swaps in a
 * new list and notifies the grid. Cells are recycled through a DiscoveryHolder kept as the view
 * tag.
 */
package com.galnerex.weitu.app.ui.wallpaper.Discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.WallPagerCassifyData;
import com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify.WallpaperClassifyActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentDiscoveryAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Starts as an empty list so the grid can ask for its size before any data arrives.
     */
    private List<WallPagerCassifyData.DataBean> mdata =new ArrayList<>();

    public FragmentDiscoveryAdapter(Context mContext) {
        this.mContext = mContext;
    }
    public void setCassifyData(List<WallPagerCassifyData.DataBean> data){
        // The given list is kept as is, not copied, and getCount calls size on it, so it must not
        // be null.
        this.mdata = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads mdata directly, so nothing in this class relies on getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoveryHolder discoveryHolder;
        // A null convertView means a new cell: it is inflated and its three child views are stored
        // in a holder set as the tag. A recycled cell reuses that holder and skips the
        // findViewById lookups.
        if (convertView==null){
            discoveryHolder = new DiscoveryHolder();
            convertView = View.inflate(mContext, R.layout.discoveryitem,null);
            discoveryHolder.iv_discovery =( ImageView) convertView.findViewById(R.id.iv_discovery);
            discoveryHolder.rl_dis = (RelativeLayout) convertView.findViewById(R.id.rl_dis);
            discoveryHolder.tv_classifyname = (TextView) convertView.findViewById(R.id.tv_classifyname);
            convertView.setTag(discoveryHolder);
        }else {
            discoveryHolder = (DiscoveryHolder) convertView.getTag();
        }
        final WallPagerCassifyData.DataBean dataBean = mdata.get(position);
        // Width is half the screen minus 24dp; height is half the screen width minus a seventh of
        // it. On a 1080 px wide screen where dip2px gives 72, that is 540 - 72 = 468 by 540 - 154
        // = 386.
        discoveryHolder.rl_dis.setLayoutParams(new RelativeLayout.LayoutParams(SystemUtils.getScreenWidth(mContext)/2- SystemUtils.dip2px(mContext,24.0f),SystemUtils.getScreenWidth(mContext)/2-SystemUtils.getScreenWidth(mContext)/7));
        // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory but dropping alpha.
        Picasso.get().load(dataBean.logo).config(Bitmap.Config.RGB_565).into(discoveryHolder.iv_discovery);
        discoveryHolder.tv_classifyname.setText(dataBean.name);
        // The listener is set on every bind, so a recycled cell opens the category at its current
        // position, not the one it first showed.
        discoveryHolder.iv_discovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WallpaperClassifyActivity.class);
                intent.putExtra("WALLPAPERCLASSIFYID",dataBean.id);
                intent.putExtra("WALLPAPERCLASSIFYNAME",dataBean.name);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class  DiscoveryHolder{
        ImageView iv_discovery;
        RelativeLayout rl_dis;
        TextView tv_classifyname;
    }

}
