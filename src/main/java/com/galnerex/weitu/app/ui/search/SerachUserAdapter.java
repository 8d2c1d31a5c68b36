/*
 * Lists user search results with avatar, id and nickname, and opens a user's profile when a row is
 * tapped. The owner fills the list through setDataList, which either replaces or appends, and can
 * empty it with clearlist.
 */
package com.galnerex.weitu.app.ui.search;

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
import com.galnerex.weitu.app.protocol.SerachReltItem;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class SerachUserAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<SerachReltItem> datalist = new ArrayList<SerachReltItem>();

	public SerachUserAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * getItem and getItemId return fixed values, so callers cannot look rows up through the
	 * adapter.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Views are recycled through a ViewHolders tag. An empty avatar URL shows the default avatar;
	 * otherwise ImageLoaderManager loads the image at 52 dp square.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolders viewHolders;
		if (convertView == null) {
			viewHolders = new ViewHolders();
			convertView = View.inflate(mContext, R.layout.searchuser, null);
			viewHolders.iv_useravatar = (ImageView) convertView.findViewById(R.id.iv_useravatar);
			viewHolders.tv_userid = (TextView) convertView.findViewById(R.id.tv_userid);
			viewHolders.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolders.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_searchitem);
			convertView.setTag(viewHolders);
		} else {
			viewHolders = (ViewHolders) convertView.getTag();
		}
		final SerachReltItem data = datalist.get(position);
		if (data != null) {
			if (TextUtils.isEmpty(data.avatar)) {
				viewHolders.iv_useravatar.setImageResource(R.drawable.icon_default_avatar);
			} else {
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(data.avatar, viewHolders.iv_useravatar,
						SystemUtils.dip2px(mContext, 52), SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
			}
			viewHolders.tv_userid.setText("ID：" + data.id);
			viewHolders.tv_username.setText(data.nickName);

			viewHolders.rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewOtherUserActivity.class);
					// An id of -1 makes the tap do nothing; any other id is passed as a string in
					// the "userID" extra.
					if (data.id != -1) {
						intent.putExtra("userID", String.valueOf(data.id));
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * With isClean the list is replaced; otherwise the new items are appended after the current
	 * ones. The list view is then told to redraw.
	 */
	public void setDataList(boolean isClean, ArrayList<SerachReltItem> datalist) {
		if (isClean) {
			this.datalist.clear();
			this.datalist.addAll(datalist);
		} else {
			this.datalist.addAll(datalist);
		}
		notifyDataSetChanged();
	}

	public void clearlist(){
		datalist.clear();
		notifyDataSetChanged();
	}

	class ViewHolders {
		ImageView iv_useravatar;
		TextView tv_username;
		TextView tv_userid;
		RelativeLayout rl_item;
	}

}
