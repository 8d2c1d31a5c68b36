/*
 * Binds a list of HomeStaggeredData to RecyclerView rows that use the same foot_view_item layout
 * as the list adapter. notifyFoot fills or replaces the list and redraws. Each image is set to
 * display width, with its height taken from the image's aspect ratio. The image, like and share
 * taps each show only a short toast naming the control.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FootViewRecyleAdapter extends RecyclerView.Adapter<FootViewRecyleAdapter.MasonryView> {

    public static final String TAG = FootViewRecyleAdapter.class.getSimpleName();

    /**
     * Created empty and never reassigned, so getItemCount needs no null check.
     */
    private List<HomeStaggeredData> footList = new ArrayList<HomeStaggeredData>();
    private Context mContext;

    public FootViewRecyleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root view gets no layout params from the RecyclerView
        // at this point.
        View view = View.inflate(mContext, R.layout.foot_view_item, null);
        return new MasonryView(view);
    }

    @Override
    public void onBindViewHolder(MasonryView masonryView, int position) {
        HomeStaggeredData homeStaggeredData = footList.get(position);
        // Passing -1, -1 means no target size is given to the loader, unlike the list adapter,
        // which requests half the item's size.
        ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeStaggeredData.url,
                masonryView.foot_imageview, -1, -1, ImageLoaderManager.PICTURE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth(homeStaggeredData.width),
                mHeight(homeStaggeredData.width, homeStaggeredData.height));
        // Params are applied only when both dimensions are positive. Otherwise a recycled view
        // keeps the params from the item it showed before.
        if (homeStaggeredData.width > 0 && homeStaggeredData.height > 0) {
            masonryView.foot_imageview.setLayoutParams(layoutParams);
        }
        masonryView.foot_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "click", Toast.LENGTH_SHORT).show();
            }
        });

        masonryView.like_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "like", Toast.LENGTH_SHORT).show();
            }
        });

        masonryView.share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "share", Toast.LENGTH_SHORT).show();
            }
        });
        // Read during bind, before the new params are laid out, so this logs the view's last
        // measured height: zero for a newly inflated view.
        int height = masonryView.foot_imageview.getMeasuredHeight();
        Log.i(TAG, "Foot的高度" + height);
    }



    @Override
    public int getItemCount() {
        return footList.size();
    }

    /**
     * Looks up the three image views once per created row, so binds skip findViewById.
     */
    public static class MasonryView extends RecyclerView.ViewHolder {
        ImageView foot_imageview;
        ImageView like_image;
        ImageView share_image;

        public MasonryView(View itemView) {
            super(itemView);
            foot_imageview = (ImageView) itemView.findViewById(R.id.foot_imageview);
            like_image = (ImageView) itemView.findViewById(R.id.like_image);
            share_image = (ImageView) itemView.findViewById(R.id.share_image);
        }

    }

    /**
     * The argument is not used; the result is always the display width.
     */
    private int mWidth(int Width) {
        return SystemUtils.getDisplayWidth(mContext)[0];
    }

    /**
     * The result is the display width divided by the image width, halved, then times the image
     * height. For a 1080-pixel display and a 540x720 image: 1080/540/2*720 = 720. A height of zero
     * or less gives 0.
     */
    private int mHeight(int Width, int Height) {
        if (Height > 0) {
            return (int) (((float) mWidth(Width)) / (Width) / 2 * (Height));
        }
        return 0;
    }

    /**
     * Replaces the contents when isClear is true, otherwise appends. Either way every row is
     * rebound, because notifyDataSetChanged is used instead of range notifications.
     */
    public void notifyFoot(List<HomeStaggeredData> footList, boolean isClear) {
        if (isClear) {
            this.footList.clear();
            this.footList.addAll(footList);
        } else {
            this.footList.addAll(footList);
        }
        notifyDataSetChanged();
    }
}
