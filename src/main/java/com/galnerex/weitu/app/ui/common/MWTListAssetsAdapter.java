/*
 * Builds one Recf_DeinfoImageView per cell and sets its height ratio from the asset's image size.
 * It hands the small picture URL to ImageLoaderManager at half the screen width. setAssets
 * replaces the list and setnull hides it; both call notifyDataSetChanged so the grid redraws.
 */
package com.galnerex.weitu.app.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.widget.Recf_DeinfoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a two-column waterfall grid of pictures (MWTAsset). Each cell keeps its picture's
 * proportions. setnull(true) empties the grid without dropping the assets.
 */
public class MWTListAssetsAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<MWTAsset> mAssets = new ArrayList<MWTAsset>();
    /**
     * Only getCount reads this, so while it is true the grid asks for no views or items.
     */
    private boolean isNull = false;

    public MWTListAssetsAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setAssets(List<MWTAsset> assets) {
        // A null list becomes an empty one, so getCount and getView have a list to read. The
        // caller's list is kept as is, so changes made to it later show after
        // notifyDataSetChanged.
        mAssets = assets == null ? new ArrayList<MWTAsset>() : assets;
        notifyDataSetChanged();
    }

    /** true shows no cells, false shows the assets. */
    public void setnull(boolean isNull) {
        this.isNull = isNull;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isNull ? 0 : mAssets.size();
    }

    @Override
    public Object getItem(int position) {
        return mAssets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Recf_DeinfoImageView imageView = (Recf_DeinfoImageView) convertView;
        if (imageView == null) {
            imageView = new Recf_DeinfoImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        // Clears the image of a reused view, so the previous cell's picture doesn't show while the
        // new one loads, or at all when info is null.
        imageView.setImageBitmap(null);
        MWTAsset asset = mAssets.get(position);
        MWTImageInfo info = asset == null ? null : asset.getImageInfo();
        if (info != null) {
            // Half the screen wide, as tall as the picture's proportions give.
            int width = mActivity.getResources().getDisplayMetrics().widthPixels / 2;
            // Height over width: a 600x900 picture gives 1.5, so on a 1080px screen the cell is
            // 540 wide and requested at 810 tall. A missing or non-positive size falls back to a
            // square, which also avoids dividing by zero.
            float ratio = (info.width <= 0 || info.height <= 0) ? 1f : info.height / (float) info.width;
            imageView.setHeightRatio(ratio);
            ImageLoaderManager.getImageLoaderManager(mActivity).setloadImageSmall(info.smallURL, imageView,
                    width, (int) (width * ratio), ImageLoaderManager.PICTURE);
        }
        return imageView;
    }
}
