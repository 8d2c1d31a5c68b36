/*
 * Serializable model for one circle-list entry: time, id, text, author, distance and type, plus an
 * optional list of content items. comment and like start as empty objects rather than null. The
 * first setCircleListData overload copies each given value into its field. The FriendDynamicData
 * overload reads a dynamic entry's target, operator, content and time to build a one-item comment
 * list.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图圈列表详情
 *
 *
 */
public class CircleListData implements Serializable {
	public long creatTime; // 动态产生时间
	public boolean hasFollowUser;
	public long id; // id
	public String text; // 文本
	public long userId; // 用户id
	public long sdcount;
	public double distance;

	public DynamicCommentData comment = new DynamicCommentData(); // 评论信息
	public DynamicLikeData like = new DynamicLikeData(); // 赞信息

	public ImageDetailLikeData user;  //本用户信息

	public String content;
	public ArrayList<CircleCommentContentData> circleCommentContentDatas;
	public int type ;

	public ArrayList<CircleCommentContentData> getCircleCommentContentDatas() {
		return circleCommentContentDatas;
	}

	public void setCircleCommentContentDatas(ArrayList<CircleCommentContentData> circleCommentContentDatas) {
		this.circleCommentContentDatas = circleCommentContentDatas;
	}

	/**
	 * Overwrites the nine listed fields, including comment and like. Passing null for those
	 * replaces the default empty objects with null. content, type, sdcount and distance are left
	 * untouched.
	 */
	public void setCircleListData(
			DynamicCommentData comment,
			long creatTime,
			boolean hasFollowUser,
			long id,
			DynamicLikeData like,
			String text,
			ImageDetailLikeData user,
			int userId,
			ArrayList<CircleCommentContentData> circleCommentContentDatas) {
		this.comment = comment;
		this.creatTime = creatTime;
		this.hasFollowUser = hasFollowUser;
		this.id = id;
		this.like = like;
		this.text = text;
		this.user = user;
		this.userId = userId;
		this.circleCommentContentDatas = circleCommentContentDatas;
	}

	public void setCircleListData(FriendDynamicData friendDynamicData) {

		// Null input is ignored. A non-null input must carry non-null target and operator, since
		// both are dereferenced.
		if (friendDynamicData != null) {
			boolean hasFollowUser = friendDynamicData.target.hasFollowUser;
			long creatTime = friendDynamicData.actTime;
			long id = friendDynamicData.target.id;
			ImageDetailLikeData user = friendDynamicData.operator;
			// Narrowed from long to int, so values outside the int range wrap.
			int userId = (int)friendDynamicData.userId;

			// The single comment takes the operator's id, avatar and nick name together with the
			// dynamic's content and action time.
			ArrayList<CircleCommentData> circleComments = new ArrayList<>();
			CircleCommentData circleComment = new CircleCommentData();
			circleComment.userId = friendDynamicData.operator.id;
			circleComment.avatar = friendDynamicData.operator.avatar;
			circleComment.nickname = friendDynamicData.operator.nickName;
			circleComment.comment = friendDynamicData.content;
			circleComment.time = friendDynamicData.actTime;
			circleComments.add(circleComment);

			ArrayList<CircleCommentContentData> CircleCommentContentDataList = new ArrayList<>();
			ImageDetailLikeData operatorData = new ImageDetailLikeData();
		}
	}

}
