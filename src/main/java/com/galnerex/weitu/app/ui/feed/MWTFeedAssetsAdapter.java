/*
 * Inflates one cell per asset of the feed and sizes its DynamicHeightImageView by the picture's
 * height-to-width ratio. It loads the small picture at half the display width through
 * ImageLoaderManager. Assets without a usable size get a square placeholder instead.
 */
package com.galnerex.weitu.app.ui.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTFeed;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.List;

/**
 * The pictures of one feed in a waterfall. It reads the feed's list each time, so after the feed
 * refreshes or loads more, notifyDataSetChanged shows the new pictures.
 */
public class MWTFeedAssetsAdapter extends BaseAdapter {

	private Activity mActivity;
	private MWTFeed _feed;

	public MWTFeedAssetsAdapter(Activity activity, MWTFeed feed) {
		mActivity = activity;
		_feed = feed;
	}

	/**
	 * Read on every call rather than stored, so the count and items follow the feed's current
	 * list. A null feed or list counts as empty.
	 */
	private List<MWTAsset> assets() {
		return _feed != null ? _feed.getAssets() : null;
	}

	@Override
	public int getCount() {
		List<MWTAsset> assets = assets();
		return assets != null ? assets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return assets().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused cell keeps its inflated layout; only the ratio and the image are set again
			// below.
			convertView = View.inflate(mActivity, R.layout.mwt_list_assets_adapter, null);
		}
		DynamicHeightImageView imageView = (DynamicHeightImageView) convertView.findViewById(R.id.list_assets_image);
		MWTImageInfo info = assets().get(position).getImageInfo();
		// A zero or negative size would give a ratio of zero, infinity or NaN, so such a cell is
		// square and shows the placeholder image without a load.
		if (info == null || info.width <= 0 || info.height <= 0) {
			imageView.setHeightRatio(1.0);
			imageView.setImageResource(R.drawable.ph_image);
		} else {
			// An 800x1200 picture gives 1.5, so with a display width of 1080 the cell is 540 wide
			// and the image is asked for at 810 tall.
			double ratio = (double) info.height / info.width;
			imageView.setHeightRatio(ratio);
			// Two columns, so a cell is half the screen wide.
			int width = SystemUtils.getDisplayWidth(mActivity)[0] / 2;
			ImageLoaderManager.getImageLoaderManager(mActivity).setDisplayImageSmall(info.smallURL, imageView, width, (int) (width * ratio), ImageLoaderManager.PICTURE);
		}
		return convertView;
	}
}
