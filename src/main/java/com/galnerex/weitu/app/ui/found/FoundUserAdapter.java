/*
 * Turns a list of recommended users into at most six avatar cells. Each cell is square and one
 * sixth of the screen width minus a fixed margin. Tapping an avatar that has an image opens the
 * users screen.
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

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.ui.user.NewFoundUsersActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class FoundUserAdapter extends BaseAdapter {
	private ArrayList<RcUserDataList> lists;
	private Context mContext;
	public FoundUserAdapter(Context context, ArrayList<RcUserDataList> mlist){
		mContext = context;
		lists = mlist;
	}
	@Override
	public int getCount() {
		// Caps the number of cells at six. Ten users give 6, four users give 4, and an empty list
		// gives 0.
		int count = 0;
		if (lists.size()>0) {
			if (lists.size()>6){
				count = 6;
			} else {
				count = lists.size();
			}
		}
		return count;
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
		// A new row is inflated on every call, so convertView is never reused.
		View view  = View.inflate(mContext, R.layout.founduseradapter_item,null);
		ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_fuseravatar);
		RelativeLayout rl_imageview = (RelativeLayout) view.findViewById(R.id.rl_imageview);
		int left_padding = SystemUtils.dip2px(mContext,50.0F);
		// Six equal cells share the screen width left after a 50dp margin. For example, if that
		// margin came to 150px on a 1080px screen, each cell would be 155px square.
		int width = (SystemUtils.getScreenWidth(mContext) - left_padding)/6;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
		rl_imageview.setLayoutParams(params);
		final RcUserDataList rcUserDataList = lists.get(position);
		// Both the avatar image and its click listener are set only when the user has a non-empty
		// avatar. Otherwise the cell stays blank and does not respond to taps.
		if (rcUserDataList!=null && rcUserDataList.userShow!=null&&!TextUtils.isEmpty(rcUserDataList.userShow.avatar)){
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(rcUserDataList.userShow.avatar,iv_avatar,-1,-1,ImageLoaderManager.AVATAR);
			iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The intent carries only the FROMCICLE flag, with nothing that identifies
					// which user was tapped.
					Intent intent = new Intent();
					intent.setClass(mContext, NewFoundUsersActivity.class);
					intent.putExtra("FROMCICLE", true);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}
}
