/*
 * Binds recommended users to list rows that show an avatar, a nickname, a badge for type 101, a
 * fan count and a follow button, plus a delete button that drops the row. The fragment feeds rows
 * through setData. Follow and unfollow requests go through MyFriendManager and update the user's
 * hasFollowed flag. Each row bind and each avatar or follow click is reported to StatisticsManger
 * with the row's position counted from 1.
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
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class NewWeituFoundNoPocAdapter extends BaseAdapter {
	private Context mContext;
	public static StatisticsManger mStatisticsManger;
	/**
	 * Rows in display order; changed only by setData and by the delete and follow handlers.
	 */
	private ArrayList<RcUserDataList> datas = new ArrayList<RcUserDataList>();

	public NewWeituFoundNoPocAdapter(Context context) {
		this.mContext = context;
		mStatisticsManger = StatisticsManger.getInstall(mContext);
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
		// Runs on every bind, including when a recycled row is rebound during scrolling, so the
		// same row can be counted more than once.
		mStatisticsManger.addStatist("show", "y|2|" + (position + 1), null);// [统计（+曝光）]
		ViewHolder holder = null;
		// A new row inflates the layout once and caches its views in a ViewHolder tag; recycled
		// rows reuse those views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.weitufoundnopicitem, null);
			holder.found_fans = (TextView) convertView.findViewById(R.id.found_fans);
			holder.found_iv_avatar = (ImageView) convertView.findViewById(R.id.found_iv_avatar);
			holder.found_username = (TextView) convertView.findViewById(R.id.found_username);
			holder.icon_userv = (ImageView) convertView.findViewById(R.id.iv_userv);
			holder.tv_addfans = (TextView) convertView.findViewById(R.id.tv_addfans);
			holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches below set text, image and listeners, so a recycled row keeps nothing from
		// the user it showed before.
		final RcUserDataList data = datas.get(position);
		if (data.userShow != null) {
			final ImageDetailLikeData userdata = data.userShow;
			if (userdata.type == 101)
				holder.icon_userv.setVisibility(View.VISIBLE);
			else
				holder.icon_userv.setVisibility(View.GONE);

			holder.found_username.setText(userdata.nickName);

			// Without amount data the fan line is blanked rather than left over from a recycled
			// row.
			if (userdata.amount != null) {
				holder.found_fans.setText("粉丝 " + userdata.amount.fans);
			} else {
				holder.found_fans.setText("");
			}
			if (!TextUtils.isEmpty(userdata.avatar)) {
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(userdata.avatar, holder.found_iv_avatar, -1, -1, ImageLoaderManager.AVATAR);
			} else {
				holder.found_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
			}
			holder.found_iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStatisticsManger.addStatist("click", "y|2|1|" + (position + 1) + "|1", null);// [统计（点击）]
					Intent intent = new Intent(mContext, NewOtherUserActivity.class);
					// The user id is passed as a string under the userID extra.
					intent.putExtra("userID", String.valueOf(userdata.id)); // 跳转标识
					mContext.startActivity(intent);
				}
			});
			// 是否关注
			if (userdata.hasFollowed) {

				holder.tv_addfans.setText("已关注");
			} else {
				holder.tv_addfans.setText("关注");
			}

			// Removes by the position captured when the row was bound.
			holder.tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datas.remove(position);
					notifyDataSetChanged();
				}
			});
			holder.tv_addfans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStatisticsManger.addStatist("click", "y|2|1|" + (position + 1) + "|2", null);// [统计（点击）]
					// Following needs a logged-in user with a user name; otherwise a prompt dialog
					// is shown and no request is sent.
					if (!MWTUserManager.getInstance().isLoaded()) {
						TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_add));
					} else if (!MWTUserManager.getInstance().isUserName()) {
						TiplandingDialogUtil.CheckUserName(mContext);
					} else {
						if (!userdata.hasFollowed) {
							MyFriendManager.getInstall().getFollow(mContext, userdata, new OnAsyncResultListener<ImageDetailLikeData>() {
								@Override
								public void onSuccess(ImageDetailLikeData reustlt) {
									// A successful follow removes the row by its object rather
									// than by position, so the row followed is the one dropped
									// even if the list shifted during the request.
									userdata.hasFollowed = true;
									datas.remove(data);
									notifyDataSetChanged();
									Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFailure(int code, String message) {
									// A failed request shows a message for 1000 ms and leaves the
									// flag unchanged.
									SVProgressHUD.showInViewWithoutIndicator(mContext, "关注失败！", 1000L);
								}

								@Override
								public void onCache(int code, ImageDetailLikeData reustlt) {

								}
							});
						} else {
							MyFriendManager.getInstall().getCacelFollow(mContext, userdata, new OnAsyncResultListener<ImageDetailLikeData>() {
								@Override
								public void onSuccess(ImageDetailLikeData reustlt) {
									// Unfollowing keeps the row and only clears the flag, so the
									// button reads 关注 again after the refresh.
									userdata.hasFollowed = false;
									notifyDataSetChanged();
								}

								@Override
								public void onFailure(int code, String message) {
									SVProgressHUD.showInViewWithoutIndicator(mContext, "取消关注失败！", 1000L);
								}

								@Override
								public void onCache(int code, ImageDetailLikeData reustlt) {

								}
							});
						}
					}
				}
			});
		} else {
			// Rows without userShow are blanked and lose their listeners, so taps on them do
			// nothing.
			holder.icon_userv.setVisibility(View.GONE);
			holder.found_username.setText("");
			holder.found_fans.setText("");
			holder.found_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
			holder.found_iv_avatar.setOnClickListener(null);
			holder.tv_addfans.setOnClickListener(null);
			holder.tv_del.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * True clears and replaces, false appends; reustlt.data.list must be non-null, which the
	 * fragment checks before calling.
	 */
	public void setData(boolean isClear, RcUserResult reustlt) {
		if (isClear) {
			datas.clear();
			datas.addAll(reustlt.data.list);
		} else {
			datas.addAll(reustlt.data.list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's views after the first findViewById lookups.
	 */
	class ViewHolder {

		ImageView icon_userv;

		ImageView found_iv_avatar;
		TextView found_username;
		TextView found_fans;
		TextView tv_del, tv_addfans;

	}
}
