/*
 * Shows a list of users, each with a follow button, in a ListView. The host fills the rows through
 * notifyList, which either replaces them or adds a page to the end. getView binds one
 * ImageDetailLikeData per row. The shared followClick listener changes that object's hasFollowed
 * in place, redraws the list, broadcasts the new state and then sends the follow or unfollow
 * request. On failure it flips the state back and broadcasts again. The users list and the row
 * objects it holds are the only state, and both are changed in place.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List of users (who liked an image or a post, a topic's participants, an activity's brands) with
 * a follow button on each row. A row opens the user's page.
 */
public class AssertLikeMoreAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Never null. notifyList only clears it or adds to it, so getCount and getView can read it
	 * without checks.
	 */
	private List<ImageDetailLikeData> users = new ArrayList<ImageDetailLikeData>();

	public AssertLikeMoreAdapter(Context context) {
		mContext = context;
	}

	/**
	 * isClear true replaces the rows, false appends a page.
	 */
	public void notifyList(List<ImageDetailLikeData> list, boolean isClear) {
		if (isClear) {
			users.clear();
		}
		// A null page still refreshes the list, so notifyList(null, true) empties it.
		if (list != null) {
			users.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids move when rows are cleared or a page is added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Recycled rows reuse the Holder stored in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.assert_like_more_adapter, null);
			holder = new Holder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.like_more_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.like_more_name);
			holder.iv_usertag = (ImageView) convertView.findViewById(R.id.like_more_usertag);
			holder.tv_follow = (TextView) convertView.findViewById(R.id.like_more_follow);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageDetailLikeData user = users.get(position);
		// An empty avatar url shows the default picture. Without this, a recycled row would keep
		// the previous user's avatar.
		if (TextUtils.isEmpty(user.avatar)) {
			holder.iv_avatar.setImageResource(R.drawable.icon_default_avatar);
		} else {
			// The avatar is requested at 44dp square in pixels, for example 132 px at density 3.
			int size = SystemUtils.dip2px(mContext, 44);
			ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(user.avatar, holder.iv_avatar, size, size, ImageLoaderManager.AVATAR);
		}
		// Two name fields can carry the nickname. nickName wins, nickname is the fallback, and if
		// both are empty the no_nickName string is shown.
		String name = !TextUtils.isEmpty(user.nickName) ? user.nickName : user.nickname;
		holder.tv_name.setText(TextUtils.isEmpty(name) ? mContext.getString(R.string.no_nickName) : name);
		// The tag icon shows only when type is 101. Otherwise it is hidden, so a recycled row
		// never keeps it.
		holder.iv_usertag.setVisibility(user.type == 101 ? View.VISIBLE : View.GONE);

		// No follow button on the current user's own row.
		if (user.id == MWTUserManager.getInstance().getmCurrentUserId()) {
			holder.tv_follow.setVisibility(View.GONE);
		} else {
			holder.tv_follow.setVisibility(View.VISIBLE);
			holder.tv_follow.setBackgroundResource(user.hasFollowed ? R.drawable.icon_followed : R.drawable.icon_following);
			// The row's data rides on the button's tag because one followClick instance serves
			// every row.
			holder.tv_follow.setTag(user);
			holder.tv_follow.setOnClickListener(followClick);
		}
		// A new listener is made on each bind so that it captures this row's user. An id of -1
		// opens nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.id != -1) {
					Intent intent = new Intent(mContext, NewOtherUserActivity.class);
					intent.putExtra("userID", String.valueOf(user.id));
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Flips the row's follow state at once, tells the other screens, then sends the request.
	 */
	private View.OnClickListener followClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A quick second tap is ignored, so two requests cannot race and undo each other's
			// flip.
			if (SystemUtils.isFastDoubleClick()) {
				return;
			}
			// Guests get a login prompt, and accounts without a user name get the name check,
			// before any state changes.
			if (!MWTUserManager.getInstance().isLoaded()) {
				TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
				return;
			}
			if (!MWTUserManager.getInstance().isUserName()) {
				TiplandingDialogUtil.CheckUserName(mContext);
				return;
			}
			final ImageDetailLikeData user = (ImageDetailLikeData) v.getTag();
			if (user == null) {
				return;
			}
			// The flip happens before the request so the button changes at once. Other screens
			// hear about it through the broadcast.
			user.hasFollowed = !user.hasFollowed;
			notifyDataSetChanged();
			sendFollowChageBroast(user.id, user.hasFollowed);
			OnAsyncResultListener<ImageDetailLikeData> listener = new OnAsyncResultListener<ImageDetailLikeData>() {
				@Override
				public void onSuccess(ImageDetailLikeData reustlt) {
				}

				@Override
				public void onFailure(int code, String message) {
					// Failure undoes the flip on the same object and broadcasts the restored
					// state. Success changes nothing because the state was already set.
					user.hasFollowed = !user.hasFollowed;
					notifyDataSetChanged();
					sendFollowChageBroast(user.id, user.hasFollowed);
				}

				@Override
				public void onCache(int code, ImageDetailLikeData reustlt) {
				}
			};
			// hasFollowed now holds the new state, so true sends a follow and false sends an
			// unfollow.
			if (user.hasFollowed) {
				MyFriendManager.getInstall().getFollow(mContext, user, listener);
			} else {
				MyFriendManager.getInstall().getCacelFollow(mContext, user, listener);
			}
		}
	};

	/**
	 * Broadcasts action FOLLOWCHANGESUCCESS with the user id and follow state under the
	 * CircleFragment keys. It is sent both on the tap and again on rollback.
	 */
	private void sendFollowChageBroast(int userId, boolean isFollow) {
		Intent intent = new Intent();
		intent.setAction("FOLLOWCHANGESUCCESS");
		intent.putExtra(CircleFragment.CIRCLEUSERID, userId);
		intent.putExtra(CircleFragment.CIRCLEFOLLOWED, isFollow);
		mContext.sendBroadcast(intent);
	}

	class Holder {
		ImageView iv_avatar, iv_usertag;
		TextView tv_name, tv_follow;
	}
}
