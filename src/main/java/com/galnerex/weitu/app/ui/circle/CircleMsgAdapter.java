package com.galnerex.weitu.app.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the following ("关注") feed in FriendCircleFragment. The rows, likes and comments are
 * MessageCircleAdapter's; this adds what the fragment needs besides: the rows themselves and
 * taking over a post changed on its detail screen.
 */
public class CircleMsgAdapter extends MessageCircleAdapter {

	/**
	 * listView is the list showing these rows; the rows need nothing from it.
	 */
	public CircleMsgAdapter(Activity activity, Context context, ListView listView) {
		super(activity, context);
	}

	/**
	 * The rows in list order.
	 */
	public List<FriendDynamicData> getmCircleListData() {
		List<FriendDynamicData> rows = new ArrayList<FriendDynamicData>();
		for (int i = 0; i < getCount(); i++) {
			rows.add((FriendDynamicData) getItem(i));
		}
		return rows;
	}

	/**
	 * Takes the comments, likes and follow state of a post that CircleInfoActivity changed into
	 * every row showing that post.
	 */
	public void changeCircleData(CircleListData circleData) {
		if (circleData == null) {
			return;
		}
		boolean changed = false;
		for (int i = 0; i < getCount(); i++) {
			FriendDynamicData row = (FriendDynamicData) getItem(i);
			if (row != null && row.target != null && row.target.id == circleData.id) {
				if (circleData.comment != null) {
					row.target.comment = circleData.comment;
				}
				if (circleData.like != null) {
					row.target.like = circleData.like;
				}
				row.target.hasFollowUser = circleData.hasFollowUser;
				changed = true;
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}
}
