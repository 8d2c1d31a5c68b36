/*
 * Renders each ActivityPartsData in the part grid as a square logo with a shadow overlay, a name
 * and a remaining-ticket count, and opens PartDetailActivity for the part whose shadow image is
 * tapped. PartListActivity passes its list through setDatas, which stores the reference and
 * redraws; the click listener gets the part back from the tag that getView sets on the shadow
 * view.
 */
package com.galnerex.weitu.app.ui.activity.part;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivityPartsData;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PartListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> objects;

	public PartListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public List<ActivityPartsData> activityParts = new ArrayList<>();

	@Override
	public int getCount() {
		// A null list, which setDatas can store, counts as empty.
		return activityParts == null ? 0 : activityParts.size();
	}

	@Override
	public Object getItem(int position) {
		return activityParts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_advert, null);
			holder.iv_logoUrl = (ImageView) convertView.findViewById(R.id.iv_logoUrl);
			holder.iv_shadow = (ImageView) convertView.findViewById(R.id.iv_shadow);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Three square cells per row from the display width minus 40 px, so 1080 px gives 1040 / 3
		// = 346; logo and shadow share one LayoutParams so both have the same size.
		int img_width = (SystemUtils.getDisplayWidth(mContext)[0] - 40) / 3;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(img_width, img_width);
		holder.iv_logoUrl.setLayoutParams(layoutParams);
		holder.iv_shadow.setLayoutParams(layoutParams);

		ActivityPartsData activityPartsData = activityParts.get(position);
		if (!TextUtils.isEmpty(activityPartsData.logoUrl)) {
			Picasso.get().load(activityPartsData.logoUrl).config(Bitmap.Config.RGB_565).into(holder.iv_logoUrl);
		} else {
			// Cancelling drops a load still pending from the recycled cell's earlier part before
			// the image is blanked.
			Picasso.get().cancelRequest(holder.iv_logoUrl);
			holder.iv_logoUrl.setImageDrawable(null);
		}

		if (!TextUtils.isEmpty(activityPartsData.name)) {
			holder.tv_name.setText(activityPartsData.name);
		} else {
			// Text is reset explicitly because a recycled cell would otherwise keep the previous
			// part's name.
			holder.tv_name.setText("");
		}

		holder.tv_count.setText("余票：" + activityPartsData.promoteCount);

		// Only the shadow view is made clickable here, and its tag carries the part for MyOnClick.
		holder.iv_shadow.setTag(activityPartsData);
		holder.iv_shadow.setOnClickListener(MyOnClick);

		return convertView;
	}

	public void setDatas(List<ActivityPartsData> activityParts) {
		if (this.activityParts == null) {
			this.activityParts = new ArrayList<>();
		}
		this.activityParts = activityParts;
		notifyDataSetChanged();
	}

	View.OnClickListener MyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityPartsData partDetailData = (ActivityPartsData) v.getTag();
			enterPartDetailActivity(partDetailData);
		}
	};

	private void enterPartDetailActivity(ActivityPartsData partDetailData) {
		// Both ids come from the tapped part itself and go out as long extras under
		// PartDetailActivity's keys.
		long partId = partDetailData.id;
		long activityId = partDetailData.activityId;
		Intent intent = new Intent(mContext, PartDetailActivity.class);
		intent.putExtra(PartDetailActivity.ACTIVITY_ID, activityId);
		intent.putExtra(PartDetailActivity.PART_ID, partId);
		mContext.startActivity(intent);
	}

	class ViewHolder {
		ImageView iv_logoUrl;
		ImageView iv_shadow;
		TextView tv_name;
		TextView tv_count;
	}
}
