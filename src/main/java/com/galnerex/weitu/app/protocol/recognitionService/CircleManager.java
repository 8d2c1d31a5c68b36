/*
 * Each request method is a one-line call into BaseHttpManager: it pairs an NetUr endpoint with
 * key/value pairs from params() and mostly uses get for reads and post for actions. Methods that
 * take a result object pass a fresh instance on each call so the reply is parsed into it, while
 * the rest hand the raw body on. A single shared instance, built from the first Context given,
 * serves all callers. setFail is the one method that touches local storage, moving pending circle
 * posts from CicleWriteObject into the ErrorUpPic failed store.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;

import com.galnerex.weitu.app.common.ActivityVideoResult;
import com.galnerex.weitu.app.protocol.AccountResult;
import com.galnerex.weitu.app.protocol.ActivityEndedListResult;
import com.galnerex.weitu.app.protocol.ActivityListResult;
import com.galnerex.weitu.app.protocol.ActivitySearchListResult;
import com.galnerex.weitu.app.protocol.AliPayOrder;
import com.galnerex.weitu.app.protocol.AliPayOrderState;
import com.galnerex.weitu.app.protocol.ArticleCompletResult;
import com.galnerex.weitu.app.protocol.AssertUploadResult;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.ComboListResult;
import com.galnerex.weitu.app.protocol.HasBindWX;
import com.galnerex.weitu.app.protocol.ImageCommentListResult;
import com.galnerex.weitu.app.protocol.ImageLikedListResult;
import com.galnerex.weitu.app.protocol.PresentResult;
import com.galnerex.weitu.app.protocol.PromoteActionResult;
import com.galnerex.weitu.app.protocol.PromoteLogResult;
import com.galnerex.weitu.app.protocol.TopUsersResult;
import com.galnerex.weitu.app.protocol.TouTiaoResult;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.protocol.service.Category;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.protocol.service.PartDetailResult;
import com.galnerex.weitu.app.protocol.service.PartListResult;
import com.galnerex.weitu.app.protocol.service.PicCategoryResult;
import com.galnerex.weitu.app.protocol.service.TopicDetailResult;
import com.galnerex.weitu.app.protocol.userPresent;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.ErrorUpPic;

import java.util.ArrayList;

/**
 * Requests of the circle, image, activity, topic, article, video, gift and report screens.
 * Listeners of type OnAsyncHttpResultListener get the raw reply body and parse it themselves;
 * OnAsyncResultListener gets the reply parsed by NetHttpClientUtilProxy, which also renews the
 * ticket on a negative code, after which the request is sent again.
 */
public class CircleManager extends BaseHttpManager {
	/**
	 * Shared instance; null until the first getInstall call, then kept in this static field for
	 * the life of the process.
	 */
	private static CircleManager mCircleManager;

	/**
	 * Private so that getInstall is the only way to build one; the Context goes to
	 * BaseHttpManager, and setFail later reads it as mContext.
	 */
	private CircleManager(Context mContext) {
		super(mContext);
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their Context
	 * argument, so the first caller's Context serves every request and setFail's stores.
	 */
	public static CircleManager getInstall(Context mContext) {
		if (mCircleManager == null) {
			mCircleManager = new CircleManager(mContext);
		}
		return mCircleManager;
	}

	// ---------------------------- 用户 ----------------------------

	/** 检查资料是否完整，msg 非空表示不完整 */
	public void checkUserInfo(OnAsyncResultListener<CodeData> onCallbace) {
		get(NetUr.checkUserInfo, params(), new CodeData(), onCallbace);
	}

	/**
	 * Reports a user by id alone; the listener reads the raw reply.
	 */
	public void setUserReport(long userId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.reportUser, params("userId", userId), onCallbace);
	}

	/**
	 * Follow and unfollow (getCacelFollow) are separate endpoints taking the same userId; each
	 * posts and returns the raw reply.
	 */
	public void getFollow(long userId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.userFollow, params("userId", userId), onCallbace);
	}

	public void getCacelFollow(long userId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.userCacelFollow, params("userId", userId), onCallbace);
	}

	// ---------------------------- 图片 ----------------------------

	public void getUserUploadList(long userId, int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.userUploadList, params("userId", userId, "pageNum", pageNum, "pageSize", pageSize),
				onCallbace);
	}

	/**
	 * imageId is a String here and in deleteImage, while the like, comment and report calls take a
	 * long; each value goes into the parameters as given.
	 */
	public void updateImageInfo(String imageId, String title, String tag, String position,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.updateImageInfo, params("imageId", imageId, "title", title, "tag", tag,
				"position", position), onCallbace);
	}

	/**
	 * Deletes one picture by the same String id that updateImageInfo uses.
	 */
	public void deleteImage(String imageId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.deleteImageInfo, params("imageId", imageId), onCallbace);
	}

	/**
	 * Sends no parameters, so the reply parsed into PicCategoryResult does not depend on any
	 * argument.
	 */
	public void getUserPicCategory(OnAsyncResultListener<PicCategoryResult> onCallbace) {
		get(NetUr.userPicCategory, params(), new PicCategoryResult(), onCallbace);
	}

	/** 发布图片到圈子，json 为图片数组 */
	public void releasePicture(String json, OnAsyncHttpResultListener onCallbace) {
		// Posts the whole picture array in one json parameter; the raw reply goes to the listener,
		// which must parse it itself.
		post(NetUr.relesePic, params("json", json), onCallbace);
	}

	/**
	 * Reports a picture by its numeric id; unlike the like, collect and comment calls it sends no
	 * imageType.
	 */
	public void setReport(long imageId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.reportUrl, params("imageId", imageId), onCallbace);
	}

	/** imageType: 1 图库/用户图片，2 活动或圈子图片 */
	public void getImageLike(long imageId, int imageType, OnAsyncHttpResultListener onCallbace) {
		// Like, unlike (getCacleImageLike) and collect post to three different endpoints but send
		// the same imageId and imageType pair.
		post(NetUr.imageLike, params("imageId", imageId, "imageType", imageType), onCallbace);
	}

	public void getCacleImageLike(long imageId, int imageType,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.imageCacleLike, params("imageId", imageId, "imageType", imageType), onCallbace);
	}

	public void getImageCollect(long imageId, int imageType, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.imageCollet, params("imageId", imageId, "imageType", imageType), onCallbace);
	}

	/**
	 * Plain comment; getImagereplyComment posts to the same imageComment endpoint and differs only
	 * by adding replyUserId.
	 */
	public void getImageComment(long imageId, int imageType, String content,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.imageComment, params("imageId", imageId, "imageType", imageType,
				"content", content), onCallbace);
	}

	/** 回复评论，replyUserId 为被回复的用户 */
	public void getImagereplyComment(long imageId, int imageType, String content,
			long replyUserId, OnAsyncHttpResultListener onCallbace) {
		// Same endpoint and parameters as getImageComment; the extra replyUserId is the only thing
		// that makes this a reply.
		post(NetUr.imageComment, params("imageId", imageId, "imageType", imageType,
				"content", content, "replyUserId", replyUserId), onCallbace);
	}

	/**
	 * Both picture list queries page by pageNum and pageSize and reuse the imageId and imageType
	 * pair of the action calls, each parsing into its own result type.
	 */
	public void getImageCommentList(long imageId, int imageType, int pageNum, int pageSize,
			OnAsyncResultListener<ImageCommentListResult> onCallbace) {
		get(NetUr.imageCommentList, params("imageId", imageId, "imageType", imageType,
				"pageNum", pageNum, "pageSize", pageSize), new ImageCommentListResult(), onCallbace);
	}

	/**
	 * Liked list of a picture; getCicleLikedList parses circle likes into the same
	 * ImageLikedListResult, so both lists share one reply shape.
	 */
	public void getImageLikedList(long imageId, int imageType, int pageNum, int pageSize,
			OnAsyncResultListener<ImageLikedListResult> onCallbace) {
		get(NetUr.imageLikedList, params("imageId", imageId, "imageType", imageType,
				"pageNum", pageNum, "pageSize", pageSize), new ImageLikedListResult(), onCallbace);
	}

	// ---------------------------- 圈子 ----------------------------

	/** cursorIndex 为上一页最后一条的 creatTime，首页为 -1 */
	public void getCircleList(long cursorIndex, int pageSize, long userId,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.circleListV3, params("cursorIndex", cursorIndex, "pageSize", pageSize,
				"userId", userId), onCallbace);
	}

	/** 推荐 */
	public void gettopCircleList(long cursorIndex, int pageSize, long userId,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.tagUserList, params("cursorIndex", cursorIndex, "pageSize", pageSize,
				"userId", userId), onCallbace);
	}

	/** 圈子搜索：key 为分类名，mp4 只要视频 */
	public void getCircleActionList(long pageNum, int pageSize, String key, int distance,
			double lat, double lon, boolean isgps, int gender, boolean mp4, int type,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.circleSearchAction, params("pageNum", pageNum, "pageSize", pageSize, "key", key,
				"distance", distance, "lat", lat, "lon", lon, "isgps", isgps, "gender", gender,
				"mp4", mp4, "type", type), onCallbace);
	}

	/**
	 * Loads one circle post by actionId, with type sent alongside it; raw reply.
	 */
	public void getCircleDetail(long actionId, int type, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.cicleDetail, params("actionId", actionId, "type", type), onCallbace);
	}

	/**
	 * Same userUploadListAll endpoint as getMineList but without the dynType filter; both
	 * cursorIndex and pageNum are sent.
	 */
	public void getMineListAll(long cursorIndex, int pageSize, int pageNum, int userId,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.userUploadListAll, params("cursorIndex", cursorIndex, "pageSize", pageSize,
				"pageNum", pageNum, "userId", userId), onCallbace);
	}

	/** dynType 4：只要视频 */
	public void getMineList(long cursorIndex, int pageSize, int pageNum, int userId, int dynType,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.userUploadListAll, params("cursorIndex", cursorIndex, "pageSize", pageSize,
				"pageNum", pageNum, "userId", userId, "dynType", dynType), onCallbace);
	}

	/**
	 * Friends' activity, paged by page number rather than by the creatTime cursor the circle list
	 * uses.
	 */
	public void getFriendDynamic(int pageNum, int pageSize, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.dynamic, params("pageNum", pageNum, "pageSize", pageSize), onCallbace);
	}

	/** 我的提示，cursorIndex 为上次取到提示的时间 */
	public void getmyPrompt(long cursorIndex, int pageSize, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.myPrompt, params("cursorIndex", cursorIndex, "pageSize", pageSize), onCallbace);
	}

	/**
	 * Paged by page number; the listener parses the raw body.
	 */
	public void getPhotographerList(int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.photographerList, params("pageNum", pageNum, "pageSize", pageSize), onCallbace);
	}

	/**
	 * Deletes a circle post on the server only; pending or failed copies kept by CicleWriteObject
	 * and ErrorUpPic are not touched here.
	 */
	public void deletecicle(long actionId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.deletecicle, params("actionId", actionId), onCallbace);
	}

	/**
	 * Like and unlike of a circle post send only actionId, with no imageType, unlike the picture
	 * like calls.
	 */
	public void getLike(long actionId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.circleLike, params("actionId", actionId), onCallbace);
	}

	public void getCacelLike(long actionId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.circleCacelLike, params("actionId", actionId), onCallbace);
	}

	/**
	 * Plain circle comment; getCircleUserComment posts to the same circleComment endpoint with
	 * replyUserId added to make it a reply.
	 */
	public void getCircleComment(long actionId, String content,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.circleComment, params("actionId", actionId, "content", content), onCallbace);
	}

	public void getCircleUserComment(long actionId, String content, long replyUserId,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.circleComment, params("actionId", actionId, "content", content,
				"replyUserId", replyUserId), onCallbace);
	}

	/**
	 * Circle likes are parsed into ImageLikedListResult, the same type getImageLikedList uses.
	 */
	public void getCicleLikedList(long actionId, int pageNum, int pageSize,
			OnAsyncResultListener<ImageLikedListResult> onCallbace) {
		get(NetUr.CicleLikedList, params("actionId", actionId, "pageNum", pageNum,
				"pageSize", pageSize), new ImageLikedListResult(), onCallbace);
	}

	/**
	 * 断网时：本地正在发布、还没发到服务器（id 为 0）的圈子内容转入失败列表，联网后由 MyNetReceiver
	 * 重新上传；已经发到服务器的留在待发列表，等圈子刷新时移除。
	 */
	public void setFail() {
		// Read fresh on each call, so the split below works on the pending list as stored right
		// now.
		ArrayList<CircleListData> sending = CicleWriteObject.getCicleWriteObject(mContext)
				.getSdCiclelist();
		// Nothing pending: return before reading or writing either store, so the failed list stays
		// as it is.
		if (sending == null || sending.isEmpty()) {
			return;
		}
		// Existing failures are loaded first so that new ones are appended after them instead of
		// replacing them.
		ArrayList<CircleListData> failed = ErrorUpPic.getCicleWriteObject(mContext)
				.getSdCiclelist();
		// No failed list stored yet; start an empty one.
		if (failed == null) {
			failed = new ArrayList<CircleListData>();
		}
		// Collects the posts that keep a server id and so stay in the pending store.
		ArrayList<CircleListData> sent = new ArrayList<CircleListData>();
		// Split on id, where 0 means the server never assigned one. Example: pending [a id 0, b id
		// 57, c id 0] with failed [x] gives failed [x, a, c] and pending [b]. A second call then
		// finds only non-zero ids, so nothing is added to the failed list twice.
		for (CircleListData post : sending) {
			(post.id == 0 ? failed : sent).add(post);
		}
		// The failed list is written before the pending list is replaced, so zero-id posts are
		// already in ErrorUpPic when they leave CicleWriteObject.
		ErrorUpPic.getCicleWriteObject(mContext).setSdCiclelist(failed);
		// The pending store now holds only posts with a server id, in their original relative
		// order.
		CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sent);
	}

	// ---------------------------- 活动 ----------------------------

	public void getActivityList(OnAsyncResultListener<ActivityListResult> onCallbace) {
		get(NetUr.activityList, params(), new ActivityListResult(), onCallbace);
	}

	/**
	 * Ended activities are paged and parsed into ActivityEndedListResult, while the current list
	 * (getActivityList) takes no paging.
	 */
	public void getActivityEndList(int pageNum, int pageSize,
			OnAsyncResultListener<ActivityEndedListResult> onCallbace) {
		get(NetUr.activityEndList, params("pageNum", pageNum, "pageSize", pageSize),
				new ActivityEndedListResult(), onCallbace);
	}

	/**
	 * Activity detail, brand list and head brand each take only activityId and hand back the raw
	 * body.
	 */
	public void getActivityDetail(long activityId, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityDetail, params("activityId", activityId), onCallbace);
	}

	public void getActivityBarndList(long activityId, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activitybrandList, params("activityId", activityId), onCallbace);
	}

	public void getActivityHeadBarnd(long activityId, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityHeadbrand, params("activityId", activityId), onCallbace);
	}

	/**
	 * Looks up one activity picture by imageId alone, without an activityId.
	 */
	public void getActivityImageDetail(long imageId, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageDetail, params("imageId", imageId), onCallbace);
	}

	/**
	 * Posts with no parameters and hands the raw reply to the listener.
	 */
	public void getActivityImageLike(OnAsyncHttpResultListener onCallbace) {
		post(NetUr.activityImageLike, params(), onCallbace);
	}

	/** 最热 */
	public void getActivityImageList(long activityId, int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageList, params("activityId", activityId, "pageNum", pageNum,
				"pageSize", pageSize), onCallbace);
	}

	/** partId 为 -1 时为全部分赛区 */
	public void getActivityImageList(long activityId, long partId, int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageList, params("activityId", activityId, "partId", partId,
				"pageNum", pageNum, "pageSize", pageSize), onCallbace);
	}

	/** sortColumns："id" 最新，"rand" 随机 */
	public void getActivityImageList(long activityId, long partId, int pageNum, int pageSize,
			String sortColumns, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageList, params("activityId", activityId, "partId", partId,
				"pageNum", pageNum, "pageSize", pageSize, "sortColumns", sortColumns), onCallbace);
	}

	/**
	 * Uses its own activityImageListv0 endpoint and takes no activityId, only paging.
	 */
	public void getActivityImageListv0(int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageListv0, params("pageNum", pageNum, "pageSize", pageSize),
				onCallbace);
	}

	/**
	 * Pictures of an activity; getActivityMyImageList adds userId on the same endpoint to narrow
	 * the list to one user.
	 */
	public void getActivityImageUserList(long activityId, int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageUserList, params("activityId", activityId, "pageNum", pageNum,
				"pageSize", pageSize), onCallbace);
	}

	/** 某个用户在活动中的参赛作品 */
	public void getActivityMyImageList(long activityId, long userId, int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityImageUserList, params("activityId", activityId, "userId", userId,
				"pageNum", pageNum, "pageSize", pageSize), onCallbace);
	}

	/**
	 * Video counterpart of the shortest getActivityImageList overload: activityId and paging, with
	 * no part or sort.
	 */
	public void getActivityVideoList(long activityId, int pageNum, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityVideoList, params("activityId", activityId, "pageNum", pageNum,
				"pageSize", pageSize), onCallbace);
	}

	/**
	 * Takes the same extra partId and sortColumns as the fullest getActivityImageList overload,
	 * but on the video endpoint.
	 */
	public void getActivityVideoList(long activityId, long partId, int pageNum, int pageSize,
			String sortColumns, OnAsyncHttpResultListener onCallbace) {
		get(NetUr.activityVideoList, params("activityId", activityId, "partId", partId,
				"pageNum", pageNum, "pageSize", pageSize, "sortColumns", sortColumns), onCallbace);
	}

	/** 按编号搜索参赛作品 */
	public void getActivitySearchList(long number,
			OnAsyncResultListener<ActivitySearchListResult> onCallbace) {
		get(NetUr.multiSearch, params("key", number), new ActivitySearchListResult(), onCallbace);
	}

	/**
	 * Submits entries to an activity in one json parameter; getActivityImagePartSave posts to the
	 * same endpoint with partId added.
	 */
	public void getActivityImageSave(long activityId, String json,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.activityImageSave, params("activityId", activityId, "json", json), onCallbace);
	}

	public void getActivityImagePartSave(long activityId, long partId, String json,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.activityImageSave, params("activityId", activityId, "partId", partId,
				"json", json), onCallbace);
	}

	/**
	 * The key vedioId is the name sent to the server, so renaming it changes the request.
	 */
	public void getActivityVideoLike(long vedioId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.ActivityVedioLike, params("vedioId", vedioId), onCallbace);
	}

	/**
	 * Plain comment on an activity video; getVideoreplyComment adds replyUserId on the same
	 * ActivityComment endpoint.
	 */
	public void getActivityVideoComment(long vedioId, String content,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.ActivityComment, params("vedioId", vedioId, "content", content), onCallbace);
	}

	public void getVideoreplyComment(long vedioId, String content, long replyUserId,
			OnAsyncHttpResultListener onCallbace) {
		post(NetUr.ActivityComment, params("vedioId", vedioId, "content", content,
				"replyUserId", replyUserId), onCallbace);
	}

	/**
	 * Parts of an activity, parsed into PartListResult; partDetail then loads a single part by its
	 * partId.
	 */
	public void partList(long activityId, OnAsyncResultListener<PartListResult> onCallbace) {
		get(NetUr.partList, params("activityId", activityId), new PartListResult(), onCallbace);
	}

	public void partDetail(long partId, OnAsyncResultListener<PartDetailResult> onCallbace) {
		get(NetUr.partDetail, params("partId", partId), new PartDetailResult(), onCallbace);
	}

	/** 上传完成后的推广弹窗 */
	public void getFindByAction(String showAction,
			OnAsyncResultListener<PromoteActionResult> onCallbace) {
		get(NetUr.findAction, params("showAction", showAction), new PromoteActionResult(),
				onCallbace);
	}

	// ---------------------------- 话题 ----------------------------

	public void getTopicDetail(long topicId, OnAsyncResultListener<TopicDetailResult> onCallbace) {
		get(NetUr.topicDetail, params("topicId", topicId), new TopicDetailResult(), onCallbace);
	}

	/**
	 * Topic posts paged by cursorIndex; the listener parses the raw reply.
	 */
	public void getTopicContentList(long topicId, long cursorIndex, int pageSize,
			OnAsyncHttpResultListener onCallbace) {
		get(NetUr.topicContentList, params("topicId", topicId, "cursorIndex", cursorIndex,
				"pageSize", pageSize), onCallbace);
	}

	/**
	 * Topic participants paged by a cursor and a direction, parsed into TopUsersResult, whose
	 * data.lastIndex is the cursor for the next page.
	 */
	public void getTopicUserList(long cursorIndex, int direction, int pageSize, long topicId,
			OnAsyncResultListener<TopUsersResult> onCallbace) {
		get(NetUr.topicUserList, params("cursorIndex", cursorIndex, "direction", direction,
				"pageSize", pageSize, "topicId", topicId), new TopUsersResult(), onCallbace);
	}

	/**
	 * Submits topic pictures in one json parameter; videos for a topic go through
	 * releaseTopicVodie instead.
	 */
	public void getTopicImageSave(long topicId, String json, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.saveTopic, params("topicId", topicId, "json", json), onCallbace);
	}

	// ---------------------------- 文章 ----------------------------

	public void getTouTiaoList(int categoryId, int pageSize,
			OnAsyncResultListener<TouTiaoResult> onCallbace) {
		get(NetUr.TouTiaoListURL, params("categoryId", categoryId, "pageSize", pageSize),
				new TouTiaoResult(), onCallbace);
	}

	/**
	 * Same TouTiaoListURL endpoint and parser as getTouTiaoList, with cursorIndex and direction
	 * added for later pages.
	 */
	public void getTouTiaoListMore(int categoryId, long cursorIndex, int direction, int pageSize,
			OnAsyncResultListener<TouTiaoResult> onCallbace) {
		get(NetUr.TouTiaoListURL, params("categoryId", categoryId, "cursorIndex", cursorIndex,
				"direction", direction, "pageSize", pageSize), new TouTiaoResult(), onCallbace);
	}

	/**
	 * The user's favourite articles, paged by page number on a separate endpoint but parsed into
	 * the same TouTiaoResult.
	 */
	public void getMyFavTouTiaoList(int pageNum, int pageSize,
			OnAsyncResultListener<TouTiaoResult> onCallbace) {
		get(NetUr.TouTiaoListFVURL, params("pageNum", pageNum, "pageSize", pageSize),
				new TouTiaoResult(), onCallbace);
	}

	/**
	 * Article categories; no parameters, parsed into Category.
	 */
	public void getArticleUserCategory(OnAsyncResultListener<Category> onCallbace) {
		get(NetUr.articleUserCategory, params(), new Category(), onCallbace);
	}

	/**
	 * Article detail by id, parsed into ArticleCompletResult.
	 */
	public void getArtcleDeatil(long id, OnAsyncResultListener<ArticleCompletResult> onCallbace) {
		get(NetUr.articleUserDetail, params("id", id), new ArticleCompletResult(), onCallbace);
	}

	/**
	 * Reports an article by articleSysId; raw reply.
	 */
	public void setarticleReport(long articleSysId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.articlereportUrl, params("articleSysId", articleSysId), onCallbace);
	}

	// ---------------------------- 视频 ----------------------------

	/** 视频保存到我的作品，json 为视频数组 */
	public void releaseVodie(String json, OnAsyncResultListener<AssertUploadResult> onCallbace) {
		// Reply parsed into AssertUploadResult, as in releaseTopicVodie, while the activity
		// version parses into ActivityVideoResult.
		post(NetUr.vedioUser, params("json", json), new AssertUploadResult(), onCallbace);
	}

	/**
	 * activityId is a String here, unlike the long taken by the other activity calls, and goes
	 * into the parameters as given.
	 */
	public void releaseActVodie(String activityId, String json,
			OnAsyncResultListener<ActivityVideoResult> onCallbace) {
		post(NetUr.ActvedioSave, params("activityId", activityId, "json", json),
				new ActivityVideoResult(), onCallbace);
	}

	/**
	 * Topic version of releaseVodie: the same json payload plus topicId, posted to TopicvedioSave.
	 */
	public void releaseTopicVodie(long topicId, String json,
			OnAsyncResultListener<AssertUploadResult> onCallbace) {
		post(NetUr.TopicvedioSave, params("topicId", topicId, "json", json),
				new AssertUploadResult(), onCallbace);
	}

	/**
	 * Reports a video by vedioId; raw reply.
	 */
	public void setVideoReport(long vedioId, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.reportvedio, params("vedioId", vedioId), onCallbace);
	}

	// ---------------------------- 礼物、充值、红包 ----------------------------

	public void getAccount(OnAsyncResultListener<AccountResult> onCallbace) {
		get(NetUr.Account, params(), new AccountResult(), onCallbace);
	}

	/**
	 * Checks whether the binding exists, parsed into HasBindWX; getAccountbind posts openId and
	 * unionId to create one.
	 */
	public void getHasBindwx(OnAsyncResultListener<HasBindWX> onCallbace) {
		get(NetUr.HasBindWX, params(), new HasBindWX(), onCallbace);
	}

	/**
	 * The reply is parsed into a plain CodeData, so only the status fields are available to the
	 * listener.
	 */
	public void getAccountbind(String openId, String unionId,
			OnAsyncResultListener<CodeData> onCallbace) {
		post(NetUr.Accountbind, params("openId", openId, "unionId", unionId), new CodeData(),
				onCallbace);
	}

	/**
	 * Recharge combos, parsed into ComboListResult; getAliPayorder takes a single comboId.
	 */
	public void getComboList(OnAsyncResultListener<ComboListResult> onCallbace) {
		get(NetUr.ComboList, params(), new ComboListResult(), onCallbace);
	}

	/**
	 * The gift catalogue, parsed into PresentResult; getUserPresent then sends one gift by its
	 * presentId.
	 */
	public void getPresentList(OnAsyncResultListener<PresentResult> onCallbace) {
		get(NetUr.PropList, params(), new PresentResult(), onCallbace);
	}

	/**
	 * Posts the receiver and gift ids and parses the reply into userPresent.
	 */
	public void getUserPresent(long toUserId, int presentId,
			OnAsyncResultListener<userPresent> onCallbace) {
		post(NetUr.UserPresent, params("toUserId", toUserId, "presentId", presentId),
				new userPresent(), onCallbace);
	}

	/**
	 * Creates an Alipay order for one combo; getAliPayOrderState then checks an order by its
	 * orderId.
	 */
	public void getAliPayorder(int comboId, OnAsyncResultListener<AliPayOrder> onCallbace) {
		post(NetUr.AlipaycreateOrder, params("comboId", comboId), new AliPayOrder(), onCallbace);
	}

	/** code 2000 表示已支付 */
	public void getAliPayOrderState(String orderId,
			OnAsyncResultListener<AliPayOrderState> onCallbace) {
		get(NetUr.Alipayrecharge, params("orderId", orderId), new AliPayOrderState(), onCallbace);
	}

	/**
	 * The user's ticket log, paged by page number and parsed into PromoteLogResult.
	 */
	public void getPromoteLog(int pageNum, int pageSize,
			OnAsyncResultListener<PromoteLogResult> onCallbace) {
		get(NetUr.PromoteLog, params("pageNum", pageNum, "pageSize", pageSize),
				new PromoteLogResult(), onCallbace);
	}
}
