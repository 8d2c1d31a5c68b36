/*
 * Shows one avatar per ImageDetailLikeData entry, loading each with Picasso, and opens
 * NewOtherUserActivity for that entry's id when the image is tapped. The constructor works out the
 * image size once from the screen width, and all rows share it. setList swaps in new data and
 * redraws.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Activity_BrandAdapter extends BaseAdapter{
	//上下文
	private Context mContext;
	//数据源
	private ArrayList<ImageDetailLikeData> list = new ArrayList<ImageDetailLikeData>();
	private RelativeLayout.LayoutParams layoutParams;
	// 屏幕宽度
	private int width;
	public Activity_BrandAdapter(Context context){
		this.mContext = context;
		// The width is the first value from getDisplayWidth minus 104dp. Each image is a square
		// one seventh of that, using integer division, so if 700 px remain, each image is 100 px
		// per side.
		width = SystemUtils.getDisplayWidth(mContext)[0] - SystemUtils.dip2px(mContext, 104.0F);
		layoutParams = new RelativeLayout.LayoutParams(width/7, width/7);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	}
		
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.activity_branditem, null);
			holder.iv_brandview = (ImageView) convertView.findViewById(R.id.iv_brandview);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		final ImageDetailLikeData data =  list.get(position);
		if(data!=null){
			// Every row's image gets this same LayoutParams object.
			holder.iv_brandview.setLayoutParams(layoutParams);
			if(!TextUtils.isEmpty(data.avatar)){
				 Picasso.get().load(data.avatar).into(holder.iv_brandview);
			}else {
				// Cancelling any pending load and clearing the drawable stops a reused row from
				// showing, or later receiving, the previous entry's avatar.
				Picasso.get().cancelRequest(holder.iv_brandview);
				holder.iv_brandview.setImageDrawable(null);
			}
			holder.iv_brandview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,NewOtherUserActivity.class);
				// The id goes to the next screen as a String under "userID".
				intent.putExtra("userID", String.valueOf(data.id));
				mContext.startActivity(intent);
			  }
		   });
		}
		
		return convertView;
	}
	
	public void setList(ArrayList<ImageDetailLikeData> list){
		// The given list is kept by reference, so changes made to it later show on the next
		// redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	class Holder{
		ImageView iv_brandview;
	}
}
