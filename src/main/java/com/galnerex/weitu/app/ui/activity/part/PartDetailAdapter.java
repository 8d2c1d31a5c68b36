/*
 * Backs a grid of activity images: the caller hands over a list of ActivityImageInfo with
 * setActivityImageData, getView turns each entry into a square image cell, and tapping a cell
 * opens Activity_Image_Info with the tapped entry plus the whole list. notify later clears or
 * extends that same stored list and redraws. The click listener finds its entry through the tag
 * that getView puts on each ImageView, so the two must stay in step.
 */
package com.galnerex.weitu.app.ui.activity.part;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.ui.activity.Activity_Image_Info;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PartDetailAdapter extends BaseAdapter {

	private String TAG = "Activity_Info_Adapter";
	private Context mContext;

	public PartDetailAdapter(Activity activity, Context mContext) {
		super();
		this.mContext = mContext;
		this.activity = activity;
	}

	private Activity activity;
	private ArrayList<ActivityImageInfo> imageInfolist;

	@Override
	public int getCount() {
		return imageInfolist != null ? imageInfolist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_part_detail, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Three square cells share the display width minus 32 px; for a 1080 px screen (1080 - 32)
		// / 3 = 349 after integer division.
		int img_width = (SystemUtils.getDisplayWidth(mContext)[0] - 32) / 3;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(img_width, img_width);
		holder.iv_pic.setLayoutParams(layoutParams);

		final ActivityImageInfo info = imageInfolist.get(position);

		if (!TextUtils.isEmpty(info.imageUrl)) {
			String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(info.imageUrl, 480, 480);
			Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(holder.iv_pic);
		} else {
			// A recycled cell may still have a load pending for its old entry; cancelling it keeps
			// a late image from appearing on an entry that has no URL.
			Picasso.get().cancelRequest(holder.iv_pic);
			holder.iv_pic.setImageDrawable(null);
		}

		holder.iv_pic.setTag(info);
		holder.iv_pic.setOnClickListener(MyOnClick);
		return convertView;
	}

	class Holder {
		ImageView iv_pic;
	}

	public void setActivityImageData(ArrayList<ActivityImageInfo> imageInfolist) {
		this.imageInfolist = imageInfolist;
	}

	/**
	 * Changes the list given to setActivityImageData in place, so the caller's list changes too;
	 * with isClear true the old entries are dropped before the new ones are appended, otherwise
	 * the new ones go after them.
	 */
	public void notify(ArrayList<ActivityImageInfo> imageInfolist, boolean isClear) {
		if (isClear) {
			this.imageInfolist.clear();
			this.imageInfolist.addAll(imageInfolist);
		} else {
			this.imageInfolist.addAll(imageInfolist);
		}
		this.notifyDataSetChanged();
	}

	View.OnClickListener MyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityImageInfo activityImageInfo = (ActivityImageInfo) v.getTag();
			enterImageInfo(activityImageInfo);
		}
	};

	public void enterImageInfo(ActivityImageInfo activityImageInfo) {
		Intent intent = new Intent();
		intent.putExtra(Activity_Image_Info.IMAGEINFO, activityImageInfo);
		intent.putExtra(Activity_Image_Info.ActivityImageInfo, imageInfolist);
		intent.setClass(mContext, Activity_Image_Info.class);
		mContext.startActivity(intent);
	}

}
