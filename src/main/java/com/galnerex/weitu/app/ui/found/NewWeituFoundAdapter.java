/*
 * Shows a list of users, one per row, with an avatar, nickname, fan count, a badge for one user
 * type, a follow toggle and a horizontal strip driven by NewFoundUsersItemAdapter. setData fills
 * the backing list, either replacing it or appending to it, and then refreshes the list. Each
 * bound row and each tap logs an event through a shared static StatisticsManger. Following needs a
 * loaded user who has a user name. A successful follow drops that user from the list, while a
 * successful unfollow only flips the flag and redraws.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.protocol.RcUserResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.user.NewFoundUsersItemAdapter;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class NewWeituFoundAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty and is only changed by setData and by a successful follow.
	 */
	private ArrayList<RcUserDataList> datas = new ArrayList<RcUserDataList>();
	/**
	 * Static, so all instances share one reference; each constructor reassigns it from the given
	 * context.
	 */
	public static StatisticsManger mStatisticsManger;

	public NewWeituFoundAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mStatisticsManger=StatisticsManger.getInstall(mContext);
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Logs a show event every time a row is bound, including re-binds while scrolling.
		// Position 0 gives the key "y|2|1".
		mStatisticsManger.addStatist("show", "y|2|"+(position+1), null);
		ViewHolder viewHolder;
		// Rows are recycled, so every branch below must set each view again, or a reused row would
		// keep the old user's values.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.weitufounditem, null);
			viewHolder.found_fans = (TextView) convertView
					.findViewById(R.id.found_fans);
			viewHolder.found_horizontalListView = (HorizontalListView) convertView
					.findViewById(R.id.found_horizontalListView);
			viewHolder.found_iv_avatar = (ImageView) convertView
					.findViewById(R.id.found_iv_avatar);
			viewHolder.found_iv_like = (ImageView) convertView
					.findViewById(R.id.found_iv_like);
			viewHolder.found_username = (TextView) convertView
					.findViewById(R.id.found_username);
			viewHolder.icon_userv = (ImageView) convertView
					.findViewById(R.id.iv_userv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final RcUserDataList data = datas.get(position);
		// Rows with no userShow are reset in the else branch, and their click listeners are
		// cleared so a recycled row cannot act for the previous user.
		if(data.userShow != null){
			final ImageDetailLikeData userdata = data.userShow;
			int type = userdata.type;
			// Only type 101 shows the icon_userv badge; every other type hides it.
			if (type == 101) {
				viewHolder.icon_userv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icon_userv.setVisibility(View.GONE);
			}
			
			viewHolder.found_username.setText(userdata.nickName);
			// A missing amount blanks the fan count instead of leaving the previous row's text.
			if(userdata.amount != null){
				viewHolder.found_fans.setText("粉丝 " + userdata.amount.fans);
			} else {
				viewHolder.found_fans.setText("");
			}
			
			if (!TextUtils.isEmpty(userdata.avatar)) {
				ImageLoaderManager.getImageLoaderManager(mContext)
						.setDisplayImage(userdata.avatar, viewHolder.found_iv_avatar, -1, -1, ImageLoaderManager.AVATAR);
			} else {
				viewHolder.found_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
			}
			
			viewHolder.found_iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last field tells the two tap targets apart: 1 for the avatar and 2 for
					// the follow button. The middle number is the 1-based row.
					mStatisticsManger.addStatist("click", "y|2|1|"+(position+1)+"|1", null);
					Intent intent = new Intent(mContext,
									NewOtherUserActivity.class);
					intent.putExtra("userID", ""+userdata.id);
					mContext.startActivity(intent);
				
				}
			});
			
			if (userdata.hasFollowed) {
				viewHolder.found_iv_like.setImageResource(R.drawable.icon_followed);
			} else {
				viewHolder.found_iv_like.setImageResource(R.drawable.icon_following);
			}

			viewHolder.found_iv_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStatisticsManger.addStatist("click", "y|2|1|"+(position+1)+"|2", null);
					// Checks run in order: a login prompt if no user is loaded, then a user-name
					// check, and only then a follow or unfollow based on the current hasFollowed
					// flag.
					if(!MWTUserManager.getInstance().isLoaded()){
						TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_add));
					}else if(!MWTUserManager.getInstance().isUserName()){
						TiplandingDialogUtil.CheckUserName(mContext);
					}else{
					if (!userdata.hasFollowed) {
						MyFriendManager.getInstall().getFollow(mContext,
								userdata,
								new OnAsyncResultListener<ImageDetailLikeData>() {

									@Override
									public void onSuccess(
											ImageDetailLikeData reustlt) {
										// The flag is set on the shared user object before the row
										// is removed.
										userdata.hasFollowed = true;
										// After a follow, the user is dropped from the list.
										// Removal uses the entry captured when this row was bound.
										datas.remove(data);
										notifyDataSetChanged();
										Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(int errorCode,
											String errorMessage) {
										SVProgressHUD.showInViewWithoutIndicator(
												mContext, "关注失败！", 1000);

									}

									@Override
									public void onCache(int errorCode,
											ImageDetailLikeData reustlt) {

									}

								});
					} else {
						MyFriendManager.getInstall().getCacelFollow(mContext,
								userdata,
								new OnAsyncResultListener<ImageDetailLikeData>() {

									@Override
									public void onSuccess(
											ImageDetailLikeData reustlt) {
										// The row stays in the list, and the redraw switches the
										// button back to icon_following.
										userdata.hasFollowed = false;
										notifyDataSetChanged();
									}

									@Override
									public void onFailure(int errorCode,
											String errorMessage) {
										SVProgressHUD.showInViewWithoutIndicator(
												mContext, "取消关注失败！", 1000);

									}

									@Override
									public void onCache(int errorCode,
											ImageDetailLikeData reustlt) {

									}

								});
					}
					}
				}
			});
			
			// A new strip adapter is created on every bind, built from this row's images and user.
			if (data.imageUser != null) {
				NewFoundUsersItemAdapter adapter = new NewFoundUsersItemAdapter(
						mContext, data.imageUser,userdata);
				viewHolder.found_horizontalListView.setAdapter(adapter);
				viewHolder.found_horizontalListView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.found_horizontalListView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.icon_userv.setVisibility(View.GONE);
			viewHolder.found_username.setText("");
			viewHolder.found_fans.setText("");
			viewHolder.found_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
			viewHolder.found_iv_avatar.setOnClickListener(null);
			viewHolder.found_iv_like.setOnClickListener(null);
			viewHolder.found_horizontalListView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		HorizontalListView found_horizontalListView;
		ImageView found_iv_avatar, found_iv_like,icon_userv;
		TextView found_username, found_fans;
	}

	/**
	 * Passing true replaces the contents and false appends them; both paths add reustlt.data.list,
	 * which must not be null. The list is refreshed either way.
	 */
	public void setData(boolean isClear, RcUserResult reustlt) {
		if(isClear){
			datas.clear();
			datas.addAll(reustlt.data.list);
		}else{
			datas.addAll(reustlt.data.list);
		}
		
		notifyDataSetChanged();
	}
}
