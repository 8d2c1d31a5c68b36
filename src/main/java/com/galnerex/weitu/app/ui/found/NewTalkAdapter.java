/*
 * Adapter that shows each talk item as a square thumbnail with its name, and opens
 * TopicDetailActivity for the item when its thumbnail is tapped. The constructor computes the
 * thumbnail size once from the display width. getView inflates a row only when no recycled view is
 * given, and caches the row's child views in a ViewHolder stored as the view tag.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.TalkListItem;
import com.galnerex.weitu.app.ui.topic.TopicDetailActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class NewTalkAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored by reference, so later changes to the caller's list show up here once the adapter is
	 * notified.
	 */
	private ArrayList<TalkListItem> talkList;
	private int mWidth;
	private int mHight;

	public NewTalkAdapter(Context context, ArrayList<TalkListItem> talkList) {
		this.mContext = context;
		this.talkList = talkList;
		WidthHight();
	}

	@Override
	public int getCount() {
		return talkList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Square thumbnails, a quarter of the display width each
	private void WidthHight() {
		// Division happens before multiplication, so the result is truncated: a width of 1080
		// gives 90 * 3 = 270, while 1000 gives 83 * 3 = 249 rather than 250.
		mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 12 * 3;
		mHight = mWidth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_one_horizontallistview, null);
			viewHolder.imageViewOne = (ImageView) convertView
					.findViewById(R.id.imageViewOne);
			viewHolder.tv_talk_name = (TextView) convertView.findViewById(R.id.tv_talk_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RelativeLayout.LayoutParams Picture = new RelativeLayout.LayoutParams(mWidth, mHight);
		viewHolder.imageViewOne.setLayoutParams(Picture);
		TalkListItem listItem = talkList.get(position);
		String urlOne = listItem.logo;
		if (!TextUtils.isEmpty(urlOne)) {
			ImageLoaderManager.getImageLoaderManager(mContext)
					.setDisplayImageSmall(urlOne, viewHolder.imageViewOne, -1,
							-1, ImageLoaderManager.PICTURE);
		} else {
			// Cleared so that a recycled row does not keep the previous item's image while the
			// loader has nothing to show.
			viewHolder.imageViewOne.setImageDrawable(null);
		}
		if (!TextUtils.isEmpty(listItem.name)) {
			viewHolder.tv_talk_name.setText(listItem.name);
		} else {
			viewHolder.tv_talk_name.setText("");
		}

		viewHolder.imageViewOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection, only a toast is shown and no screen opens.
				if (!SystemUtils.checkNet(mContext)) {
					SystemUtils.showToastShort(mContext, "网络断开连接");
				} else {
					Intent intent = new Intent(mContext,
							TopicDetailActivity.class);
					intent.putExtra("TOPICNAME",talkList.get(position).name);
					// The id is concatenated with an empty string so that it is passed as a String
					// extra.
					intent.putExtra("TOPICID",talkList.get(position).id+"");
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageViewOne;
		TextView tv_talk_name; 
	}

}
