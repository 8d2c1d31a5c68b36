/*
 * Adapter for a photo-upload grid. Each row pairs one of six fixed titles with a
 * BimpUploadPictDemo slot and shows that slot's bitmap when it has one. Tapping a slot's image
 * reports the row position to the listener set through setMlistener. setUploadPictDemos swaps in a
 * new data list and redraws.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.BimpUploadPictDemo;

import java.util.ArrayList;

public class ItemAcitivityUploadPict extends BaseAdapter{
	
	/**
	 * getView indexes these titles by row position, so the data list may hold at most six items.
	 */
	private String[] titles={"个人主页头像","风采展示海报","淡妆照片","泳装照片","素颜照片","全身照片"};
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<BimpUploadPictDemo> uploadPictDemos;
	private ActivityInfoUplaodPictListener mlistener;
	public void setMlistener(ActivityInfoUplaodPictListener listener){
		this.mlistener = listener;
	}
	public ItemAcitivityUploadPict(Context context,ArrayList<BimpUploadPictDemo> uploadPictDemos){
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.uploadPictDemos = uploadPictDemos;
	}
	@Override
	public int getCount() {
		return uploadPictDemos!=null?uploadPictDemos.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			holder =new Holder();
			convertView = mLayoutInflater.inflate(R.layout.uploadpict_activity_item, null);
			holder.addActivityPict = (ImageView) convertView.findViewById(R.id.addActivityPict);
			holder.activityTitle = (TextView) convertView.findViewById(R.id.activityTitle);
			convertView.setTag(holder);
		}
		// Reads the holder back from the tag for both newly inflated and recycled views.
		holder = (Holder) convertView.getTag();
		holder.activityTitle.setText(titles[position]);
		BimpUploadPictDemo demo = this.uploadPictDemos.get(position);
		// When a slot has no bitmap, the image view is left as it was.
		if(demo.getBitmap()!=null){
			 holder.addActivityPict.setImageBitmap(demo.getBitmap());	
		}
		// 用视图 id 记录条目位置
		holder.addActivityPict.setId(position);
		// One shared listener serves every row, because it reads the position back from the view
		// id.
		holder.addActivityPict.setOnClickListener(myOnclick);
		return convertView;
	}
	
	View.OnClickListener myOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = v.getId();
			// Taps before setMlistener is called, or after it is set to null, are ignored.
			if(mlistener!=null){
				mlistener.onSuccess(position);
			}
		}
	};
	
	public void setUploadPictDemos(ArrayList<BimpUploadPictDemo> demos){
		// The new list is kept by reference and the grid redraws from it.
		this.uploadPictDemos = demos;
		notifyDataSetChanged();
	}
	
	
	class Holder{
		
		TextView activityTitle;
		ImageView addActivityPict;
		ImageView activityPict;
	}

}
