/*
 * Shows activity entries in a two-column waterfall. Each row scales its image height to the
 * entry's aspect ratio and loads the image sized to half the screen width. The adapter owns its
 * list, which changes only through notify.
 */
package com.galnerex.weitu.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

/**
 * Waterfall of activity entries on the activity news page. A tap opens the entry in
 * Activity_Image_Info with the whole list, so the user can swipe through it.
 */
public class Activity_news_Adapter extends BaseAdapter {

	private Activity activity;
	private Context mContext;
	/**
	 * Starts empty and is never null, so getCount is 0 until the first notify.
	 */
	private ArrayList<ActivityImageInfo> imageInfolist = new ArrayList<ActivityImageInfo>();

	public Activity_news_Adapter(Activity activity, Context context) {
		this.activity = activity;
		this.mContext = context;
	}

	/**
	 * isClear true replaces the entries, false appends a page.
	 */
	public void notify(ArrayList<ActivityImageInfo> list, boolean isClear) {
		if (isClear) {
			imageInfolist.clear();
		}
		// A null page only refreshes the view; together with isClear true it empties the list.
		if (list != null) {
			imageInfolist.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageInfolist.size();
	}

	@Override
	public Object getItem(int position) {
		return imageInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_news_adapter, null);
			holder = new Holder();
			holder.iv_pic = (DynamicHeightImageView) convertView.findViewById(R.id.news_item_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.news_item_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ActivityImageInfo info = imageInfolist.get(position);
		// One column of two, so each image is loaded at half the first value from getDisplayWidth.
		int width = SystemUtils.getDisplayWidth(mContext)[0] / 2;
		// Height over width; an 800x1200 entry gives 1.5, so a 540-wide cell loads it at 540x810.
		// A missing or zero size falls back to a square.
		double ratio = info.width > 0 && info.height > 0 ? (double) info.height / info.width : 1.0;
		holder.iv_pic.setHeightRatio(ratio);
		// The thumbnail is preferred; the full image is used only when the thumbnail is empty.
		String url = !TextUtils.isEmpty(info.thumbnail) ? info.thumbnail : info.imageUrl;
		ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(url, holder.iv_pic, width, (int) (width * ratio), ImageLoaderManager.PICTURE);
		// Falls back to the activity name; when both are empty the title view is hidden.
		String title = !TextUtils.isEmpty(info.title) ? info.title : info.activityName;
		holder.tv_title.setText(title != null ? title : "");
		holder.tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		// Set on every bind so that a recycled row opens the entry it now shows, not the one it
		// was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, Activity_Image_Info.class);
				intent.putExtra(Activity_Image_Info.IMAGEINFO, info);
				intent.putExtra(Activity_Image_Info.ActivityImageInfo, imageInfolist);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		DynamicHeightImageView iv_pic;
		TextView tv_title;
	}
}
