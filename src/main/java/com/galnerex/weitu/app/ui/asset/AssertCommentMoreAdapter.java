/*
 * Supplies the rows of an image's comment list, each showing an avatar, the commenter's name, the
 * comment text and how long ago it was posted. A caller fills the adapter through notifyList,
 * either replacing or appending. getView then binds each row through a cached CommentHolder.
 * Tapping the avatar opens that user's page. Tapping the row area sends a broadcast carrying the
 * row position so that a listening screen can start a reply, unless the commenter is the signed-in
 * user.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.TextParser;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class AssertCommentMoreAdapter extends BaseAdapter{
	/**
	 * Owned by the adapter: notifyList copies the given elements into this list and never keeps
	 * the caller's list object.
	 */
	private ArrayList<ImageDetailCommentData> comments = new ArrayList<ImageDetailCommentData>();
	private Context mContext;
	public AssertCommentMoreAdapter(Context context){
		mContext = context;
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
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		CommentHolder holder;
		// The child views are looked up only when a row is inflated; a recycled row gets them back
		// from its tag.
		if(view == null){
			view = View.inflate(mContext, R.layout.more_comment_item, null);
			holder = new CommentHolder();
			holder.item_userImage = (ImageView)view.findViewById(R.id.item_userImage);
			holder.item_comment = (TextView)view.findViewById(R.id.item_comment);
			holder.item_username = (TextView)view.findViewById(R.id.item_username);
			holder.item_time = (TextView)view.findViewById(R.id.item_time);
			holder.iv_userv = (ImageView) view.findViewById(R.id.iv_userv);
			holder.rl_t = (RelativeLayout) view.findViewById(R.id.rl_t);
			view.setTag(holder);
		}else{
			holder = (CommentHolder)view.getTag();
		}
		final ImageDetailCommentData commentData = comments.get(position);
		ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(commentData.avatar, holder.item_userImage, -1, -1, ImageLoaderManager.AVATAR);
		// A plain comment shows the name alone, in size 16 and a dark colour. A reply builds the
		// name line from three styled TextParser segments: the commenter, the word for "reply",
		// and the replied-to name in a blue tone.
		if(TextUtils.isEmpty(commentData.replyNickname)){
			holder.item_username.setTextSize(16);
			holder.item_username.setTextColor(Color.parseColor("#1e1e1e"));
			holder.item_username.setText(commentData.nickname);
			holder.item_comment.setText(commentData.comment);
		}else{
			// "昵称 回复 被回复昵称"
			TextParser fanstextParser = new TextParser();
			fanstextParser.append(commentData.nickname, 16, Color.parseColor("#1e1e1e"));
			fanstextParser.append("回复", 16, Color.BLACK);
			fanstextParser.append(commentData.replyNickname, 16, Color.parseColor("#003569"));
			fanstextParser.parse(holder.item_username);
			holder.item_comment.setText(commentData.comment);
		}
		// The time field must hold epoch milliseconds as a decimal string; parseLong throws on an
		// empty or non-numeric value.
		holder.item_time.setText(convert2String(Long.parseLong(commentData.time)));
		holder.item_userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,NewOtherUserActivity.class);
				 // The user id must be numeric. An empty id returns before parsing, and a
				 // non-numeric one makes parseInt throw.
				 if(TextUtils.isEmpty(commentData.userId)) return;
				 int  userId = Integer.parseInt(commentData.userId);
		     	 // An id of -1 opens nothing.
		     	 if(userId != -1){
		     		 intent.putExtra("userID", String.valueOf(userId));
			         mContext.startActivity(intent);
		     	 }	
			}
		});
		holder.rl_t.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty(commentData.userId)){
				// Tapping one's own comment only shows a two-second message and sends no
				// broadcast.
				if(MWTUserManager.getInstance().getmCurrentUserId() == Integer.parseInt(commentData.userId)){
					SVProgressHUD.showInViewWithoutIndicator(mContext, "不能回复自己哦", 2000);
				}else{
					// 通知页面回复该条评论
					Intent intent = new Intent();
					intent.setAction("com.galnerex.weitu.app.ui.asset.ReplyCommentCastMORE");
					// Although the key reads like a user id, the value is the row position. The
					// receiver has to index its own list in the same order as this adapter's list.
					intent.putExtra("REPLYUSERID", position);
					mContext.sendBroadcast(intent);
				}
			}
		}
	});
		return view;
	}
	/**
	 * With isClear true the old rows are dropped first; with false the new page is appended to
	 * them. Both paths notify the list view.
	 */
	public void notifyList(ArrayList<ImageDetailCommentData> comments, boolean isClear){
		if(isClear){
			this.comments.clear();
			this.comments.addAll(comments);
		}
		else{
			this.comments.addAll(comments);
		}
		notifyDataSetChanged();
	}
	class CommentHolder{
	TextView item_comment,item_username,item_time;
	ImageView item_userImage,iv_userv;
	RelativeLayout rl_t;
	}
	/**
	 * Buckets the elapsed seconds, using integer division. Under 60 s gives "刚刚", under 3600 s
	 * gives minutes, under 86400 s gives hours, and anything longer gives days. For example,
	 * 5,400,000 ms ago is 5400 s, which shows "1小时前". A future time gives a negative difference
	 * and falls into the first bucket.
	 */
	private String convert2String(long timelong){
		long time = timelong;
		long currentTime = System.currentTimeMillis();
		String showTime = "刚刚";
		if ((currentTime - time) / 1000 < 60) {
			showTime = "刚刚";
		} else if((currentTime - time) / 1000 >= 60
				&& (currentTime - time) / 1000 < 60 * 60){
			showTime = (currentTime - time) / 1000 / 60 + "分钟前";
		}else if((currentTime - time) / 1000 >= 60 * 60
				&& (currentTime - time) / 1000 < 24 * 60 * 60){
			showTime = (currentTime - time) / 1000 / 60 / 60 + "小时前";
		}else if((currentTime - time) / 1000 >=  24 * 60 * 60){
			showTime = (currentTime - time) / 1000 / 60 / 60 / 24 + "天前";
		}
		return showTime;
	}
}
