/*
 * Shows a list of PicCategoryData as tappable text items: white on a selected background when
 * ischoose is set, gray on an unselected one otherwise. A tap flips ischoose on the item object
 * itself, broadcasts the item's name and redraws the list. The selection therefore lives in the
 * list passed to the constructor, not in the adapter.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.PicCategoryData;

import java.util.List;

public class PicCategoryAdapter extends BaseAdapter{
	private Context mContext;
	private List<PicCategoryData> mPicCategoryDatas;
	public PicCategoryAdapter(Context context,List<PicCategoryData> picCategoryDatas) {
		mContext=context;
		mPicCategoryDatas=picCategoryDatas;
	}

	@Override
	public int getCount() {
		return mPicCategoryDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicCategoryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their ViewHolder, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_category, null);
			holder=new ViewHolder();
			holder.itemtext=(TextView) convertView.findViewById(R.id.itemtext);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		PicCategoryData data=mPicCategoryDatas.get(position);
		String catagory_name = data.name;
		holder.itemtext.setText(catagory_name);
		// Both branches set color and background because a recycled row may still show the
		// previous item's state.
		if (data.ischoose) {
			holder.itemtext.setTextColor(Color.WHITE);
			holder.itemtext.setBackgroundResource(R.drawable.bg_pic_category_select);
		}else {
			holder.itemtext.setTextColor(Color.parseColor("#707070"));
			holder.itemtext.setBackgroundResource(R.drawable.bg_pic_category_unselect);
		}
		// The data object is attached to the text view so the shared click listener can tell which
		// item was tapped.
		holder.itemtext.setTag(data);
		holder.itemtext.setOnClickListener(SelectChangeClick);
		return convertView;
	}
	
	private class ViewHolder {
		TextView itemtext;
	}
	
	View.OnClickListener SelectChangeClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The name is broadcast on both select and deselect, so a receiver cannot tell the
			// direction from the intent alone.
			PicCategoryData data=(PicCategoryData) v.getTag();
			if (data.ischoose) {
				data.ischoose=false;
			}else {
				data.ischoose=true;
			}
			sendBroadcast(data.name);
			notifyDataSetChanged();
		}
	};
	
	
	/**
	 * 发送通知
	 * 
	 * @param name
	 */
	private void sendBroadcast(String name) {
		// Receivers must register for this exact action string and read the name from the
		// CATEGORYNAME extra.
		Intent intent = new Intent();
		intent.putExtra("CATEGORYNAME", name);
		intent.setAction(".ui.user.UpLoadPictureActivity.selectCategoty");
		mContext.sendBroadcast(intent);
	}
}
