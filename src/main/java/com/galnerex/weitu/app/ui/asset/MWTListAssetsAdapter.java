/*
 * Supplies the cells of a waterfall grid from a list of assets. setAssets and appendAssets change
 * the adapter's own list and then ask the owning fragment to refresh, rather than notifying
 * directly. getView binds each new or recycled cell through bindImage. bindImage gives the image
 * view the picture's height-to-width ratio first, then loads the small URL at half the display
 * width.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.ui.common.MWTWaterFlowFragment;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of a search result in the waterfall of an MWTWaterFlowFragment. Each item is the
 * MWTAsset, which the fragment's item click handler receives.
 */
public class MWTListAssetsAdapter extends BaseAdapter {

	private Context mContext;
	private MWTWaterFlowFragment mFlowFragment;
	/**
	 * The adapter's own list: callers' lists are copied in with addAll, so later edits to a
	 * caller's list do not show until the next setAssets or appendAssets.
	 */
	private List<MWTAsset> assets = new ArrayList<MWTAsset>();

	public MWTListAssetsAdapter(Context context, MWTWaterFlowFragment flowFragment) {
		mContext = context;
		mFlowFragment = flowFragment;
	}

	/**
	 * Replaces the pictures; null empties the grid.
	 */
	public void setAssets(List<MWTAsset> list) {
		assets.clear();
		if (list != null) {
			assets.addAll(list);
		}
		// The refresh goes through the fragment, so the fragment decides how the grid is redrawn.
		mFlowFragment.notifyAdapterDataChanged();
	}

	public void appendAssets(List<MWTAsset> list) {
		if (list != null) {
			assets.addAll(list);
		}
		mFlowFragment.notifyAdapterDataChanged();
	}

	@Override
	public int getCount() {
		return assets.size();
	}

	@Override
	public Object getItem(int position) {
		return assets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an asset once setAssets reorders or
		// replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled cell. bindImage runs on every call, so a
			// reused cell's old picture and ratio are always replaced.
			convertView = View.inflate(mContext, R.layout.mwt_list_assets_adapter, null);
		}
		DynamicHeightImageView imageView = (DynamicHeightImageView) convertView.findViewById(R.id.list_assets_image);
		bindImage(mContext, imageView, assets.get(position).getImageInfo());
		return convertView;
	}

	/**
	 * Half the screen wide (two columns), as tall as the picture's ratio makes it.
	 */
	static void bindImage(Context context, DynamicHeightImageView imageView, MWTImageInfo info) {
		// A missing size, or a width or height of zero or less, would give a zero, negative or
		// infinite ratio, so the cell falls back to a square placeholder.
		if (info == null || info.width <= 0 || info.height <= 0) {
			imageView.setHeightRatio(1.0);
			imageView.setImageResource(R.drawable.ph_image);
			return;
		}
		// The cast comes before the division; integer division would give 0 for landscape
		// pictures. For example, 800 high by 1200 wide gives 0.667.
		double ratio = (double) info.height / info.width;
		imageView.setHeightRatio(ratio);
		// If the first value from getDisplayWidth is 1080, the request is 540 wide and (int)(540 *
		// 0.667) = 360 high.
		int width = SystemUtils.getDisplayWidth(context)[0] / 2;
		ImageLoaderManager.getImageLoaderManager(context).setDisplayImageSmall(info.smallURL, imageView, width, (int) (width * ratio), ImageLoaderManager.PICTURE);
	}
}
