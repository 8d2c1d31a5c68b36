/*
 * Lists the comments of one post and wires their taps. setCommentList replaces or appends rows,
 * then notifies. getView keeps one Holder per inflated row. It shows the avatar (or a
 * placeholder), a badge for type 101, either the name alone or a styled reply line, the text and
 * the time. Tapping the avatar opens NewOtherUserActivity for the writer. Tapping the row refuses
 * a reply to the current user, or else passes the writer's nickname, id and position to the
 * OnSendCommentMsg listener.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.OnSendCommentMsg;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;

import org.lcsky.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a circle post. A tap on a comment hands its writer to the OnSendCommentMsg listener
 * so the screen can answer it; the position passed is the comment's index in the list given.
 */
public class AllCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleCommentData> comments = new ArrayList<CircleCommentData>();
	/**
	 * May stay null; row taps on other users' comments then do nothing.
	 */
	private OnSendCommentMsg onSendCommentMsg;

	public AllCommentAdapter(Context context) {
		mContext = context;
	}

	public void setonSendCommentMsg(OnSendCommentMsg onSendCommentMsg) {
		this.onSendCommentMsg = onSendCommentMsg;
	}

	/**
	 * isClear true replaces the comments, false appends them.
	 */
	public void setCommentList(boolean isClear, List<CircleCommentData> list) {
		if (isClear) {
			comments.clear();
		}
		if (list != null) {
			comments.addAll(list);
		}
		// Notifies on every call, even when list is null and nothing is cleared.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when comments are replaced.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		// The Holder is built once per inflated view and kept in its tag, so recycled rows skip
		// the findViewById lookups.
		if (view == null) {
			view = View.inflate(mContext, R.layout.more_comment_item, null);
			holder = new Holder();
			holder.item_userImage = (ImageView) view.findViewById(R.id.item_userImage);
			holder.item_username = (TextView) view.findViewById(R.id.item_username);
			holder.item_comment = (TextView) view.findViewById(R.id.item_comment);
			holder.item_time = (TextView) view.findViewById(R.id.item_time);
			holder.iv_userv = (ImageView) view.findViewById(R.id.iv_userv);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Both click listeners are rebuilt on every bind and capture this data and position, so a
		// recycled row never reports the comment it showed before.
		final CircleCommentData data = comments.get(position);
		if (TextUtils.isEmpty(data.avatar)) {
			holder.item_userImage.setImageResource(R.drawable.icon_default_avatar);
		} else {
			// -1 is passed for both sizes, unchanged, to ImageLoaderManager.
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(data.avatar, holder.item_userImage, -1, -1, ImageLoaderManager.AVATAR);
		}
		// Visibility is set in both cases, so a recycled row does not keep the badge of its
		// previous comment.
		holder.iv_userv.setVisibility(data.type == 101 ? View.VISIBLE : View.GONE);
		// A null nickname becomes an empty string, so both the plain and the styled name get text.
		String nickname = data.nickname != null ? data.nickname : "";
		if (TextUtils.isEmpty(data.replyNickname)) {
			holder.item_username.setText(nickname);
		} else {
			// "昵称 回复 被回复昵称"
			TextParser parser = new TextParser();
			parser.append(nickname, 16, Color.parseColor("#1e1e1e"));
			parser.append("回复", 16, Color.BLACK);
			parser.append(data.replyNickname, 16, Color.parseColor("#003569"));
			parser.parse(holder.item_username);
		}
		holder.item_comment.setText(data.comment);
		// A time of 0 or less gives an empty string, which also clears the time a recycled row
		// showed.
		holder.item_time.setText(data.time > 0 ? SystemUtils.convert2String(data.time) : "");
		holder.item_userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewOtherUserActivity.class);
				// The writer's id goes to the profile screen as a String under "userID".
				intent.putExtra("userID", String.valueOf(data.userId));
				mContext.startActivity(intent);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing the writer's id with the current user's id blocks answering one's own
				// comment.
				if (data.userId == MWTUserManager.getInstance().getmCurrentUserId()) {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "不能回复自己哦", 2000);
				} else if (onSendCommentMsg != null) {
					onSendCommentMsg.onPresentListener(data.nickname, data.userId, position);
				}
			}
		});
		return view;
	}

	class Holder {
		ImageView item_userImage, iv_userv;
		TextView item_username, item_comment, item_time;
	}
}
