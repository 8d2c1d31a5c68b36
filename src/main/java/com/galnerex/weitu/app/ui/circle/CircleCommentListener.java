package com.galnerex.weitu.app.ui.circle;

/**
 * Told by a feed adapter that the user tapped "comment" on a post or one of its comments, so the
 * screen can open its comment box.
 */
public interface CircleCommentListener {

	/**
	 * @param replyuserid  the post's data type (as text) or the id of the user being answered
	 * @param imageType    the post's data type
	 * @param position     the post's row in the adapter
	 * @param activityId   id of the post (or of its first picture) the comment belongs to
	 * @param type         -1 to comment on the post, otherwise the index of the comment answered
	 */
	void onSuccess(String replyuserid, int imageType, int position, long activityId, int type);
}
