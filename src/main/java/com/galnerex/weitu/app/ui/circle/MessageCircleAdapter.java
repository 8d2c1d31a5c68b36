/*
 * Binds a list of friend-activity records (FriendDynamicData) to ListView rows. Each row shows the
 * actor's avatar and nickname, a relative time and the post text, then either one sized image or a
 * grid of thumbnails, a clickable list of likers and an inner list of comments. Shared click
 * listeners find their row from the clicked view's id, which getView resets to the row position on
 * every bind. A like or unlike is sent to the server, and on success the row's in-memory like list
 * is edited and notifyDataSetChanged redraws it without a reload. Comment clicks go out to a
 * CircleCommentListener, and the caller later hands the new text back through updateView or
 * updatereplyView, which use tempPosition saved at click time.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTNewCircle;
import com.galnerex.weitu.app.model.MWTNewCircleManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.protocol.DynamicLikeData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.common.CircleFramgetUtils;
import com.galnerex.weitu.app.ui.found.FoundNewFragment;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.galnerex.weitu.app.widget.ScrollGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * 关注页adapter
 * 
 */
public class MessageCircleAdapter extends BaseAdapter{
	public final static String Tag = "CircleAdapter";
	private static String TAG = MessageCircleAdapter.class.getSimpleName();
	private UmengShareUtils umengShareUtils;
	private List<FriendDynamicData> mFriendDynamicData;
	private List<MWTNewCircle>  circleList;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Pixel size passed as both width and height for every grid thumbnail loaded by
	 * MyGridViewAdapter.
	 */
	private int smallpic = 160;
	/**
	 * Row position of the last comment click; commonOnclick writes it, and updateView and
	 * updatereplyView fall back to it when they are given position 0.
	 */
	private int tempPosition; 
	/**
	 * One square LayoutParams shared by every grid cell of every row; setGridLayoutitem builds it
	 * once in the constructor from the display width.
	 */
	private RelativeLayout.LayoutParams itemParams;
	/**
	 * Set through setCommentListener; while it is null, a comment click passes the login checks
	 * and then does nothing.
	 */
	private CircleCommentListener mCircleCommentListener; // 评论接口
	/** 头像点击 */
	View.OnClickListener HeaderOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's id holds the row position, written by getView on each bind, so the record
			// is fetched by that id and not by any field of the view.
			int postion = v.getId();
			FriendDynamicData friendDynamicData = mFriendDynamicData.get(postion);
			int userId =-1;
			// With a null record userId stays -1 and the profile screen is still opened with "-1".
			if (friendDynamicData != null) {
				userId =friendDynamicData.operator.id;
			}
			Intent intent = new Intent(mContext,
					NewOtherUserActivity.class);
			intent.putExtra("userID", String.valueOf(userId));
			mContext.startActivity(intent);
		}
	};
	/** 头像点击 */
	View.OnClickListener followerOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same id-as-position lookup as HeaderOnclick, but the user is taken from the target:
			// for act 1 its id field, for every other act its userId field.
			int position = v.getId();
			FriendDynamicData friendDynamicData = mFriendDynamicData.get(position);
			long userId = -1;
			if (friendDynamicData != null) {
				if (friendDynamicData.act==1) {
					userId =friendDynamicData.target.id;
				}else {
					userId =friendDynamicData.target.userId;
				}
				
			}
			Intent intent = new Intent(mContext,
					NewOtherUserActivity.class);
			intent.putExtra("userID", String.valueOf(userId));
			mContext.startActivity(intent);
		}
	};
	/** 评论点击 */
	View.OnClickListener commonOnclick = new View.OnClickListener() {

		// Checks run in order, login first and then a user name; each failed check shows its own
		// dialog and returns before any row state changes.
		@Override
		public void onClick(View v) {
			// 没有登录，弹出登录框
			if (!MWTUserManager.getInstance().isLoaded()) {
				TiplandingDialogUtil.loadMessage(
						mContext,
						mContext.getResources().getString(
								R.string.loaded_is_like));
				return;
			}
			if (!MWTUserManager.getInstance().isUserName()) {
				TiplandingDialogUtil.CheckUserName(mContext);
				return;
			}
			// Saved so that a later updateView or updatereplyView call with position 0 can find
			// the row this comment belongs to.
			tempPosition = v.getId();
			
			// 出发评论事件
			if (mCircleCommentListener != null) {
				FriendDynamicData dynamicData = mFriendDynamicData.get(tempPosition);
				long activityId;
				// For dataType 2 the id sent out is the target's own id; for any other type it is
				// the id of the first entry of ImageContentList, which must then hold at least one
				// item.
				if (dynamicData.dataType ==2) {
					activityId = mFriendDynamicData.get(tempPosition).target.id;
				}else {
					activityId = mFriendDynamicData.get(tempPosition).target.ImageContentList.get(0).id;
				}
				 
				// Passes the dataType both as text and as a number, then the row position, the
				// chosen id and -1 as the last argument.
				mCircleCommentListener.onSuccess(mFriendDynamicData.get(tempPosition).dataType+"",dynamicData.dataType,tempPosition,activityId, -1);
			}

		}
	};

	/** 喜欢 */
	View.OnClickListener likeOnclick = new View.OnClickListener() {

		// Like toggle: the direction is chosen from the row's current like list, the server call
		// is made, and only a successful reply changes the heart icon and the local list.
		@Override
		public void onClick(View v) {
			if (SystemUtils.isFastDoubleClick()) {// 防重复点击
				return;
			}
			// 没有登录，弹出登录框
			if (!MWTUserManager.getInstance().isLoaded()) {
				TiplandingDialogUtil.loadMessage(
						mContext,
						mContext.getResources().getString(
								R.string.loaded_is_like));
				return;
			}
			if (!MWTUserManager.getInstance().isUserName()) {
				TiplandingDialogUtil.CheckUserName(mContext);
				return;
			}
			// getView stores the row's heart ImageView as the tag of ll_like, so the callback can
			// switch that icon once the request returns.
			final ImageView imageView = (ImageView) v.getTag();
			int postion = v.getId();
			final int moshiPostion = postion + 1;
			final FriendDynamicData circleListData = mFriendDynamicData
					.get(postion);
			if (circleListData == null) {
				return;
			}
			ArrayList<ImageDetailLikeData> imageDetailLikeDatas = circleListData.target.like != null ? circleListData.target.like.list : null;
			// isHasLiked is true when the current user's id is already in the like list; false
			// sends getLike and true sends getCacelLike.
			final boolean flag = isHasLiked(circleListData);
			final long activitId = circleListData.target.id;
			if (!flag) {
				CircleManager.getInstall(mContext).getLike(activitId,
						new OnAsyncHttpResultListener() {
							@Override
							public void onSuccess(String json) {
								Gson gson = new Gson();
								try {
									SmsCodeData smsCodeData = gson.fromJson(
											json, SmsCodeData.class);
									// The reply's code goes to ResetTicketService whatever the
									// success flag says, and both of its callbacks are empty.
									ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
										
										@Override
										public void success() {
											
										}
										
										@Override
										public void failure(MWTError e) {
											
											
										}
									});
									// On success a like entry is built from the current user and
									// put at the front of the list, so the liker line updates on
									// redraw without a network reload.
									if (smsCodeData.success == true) {
										setLikeBackgroud(imageView, true);
										// 走点赞数据刷新(没有请求网络)
										ImageDetailLikeData imageDetailLikeData = new ImageDetailLikeData();
										imageDetailLikeData.id = MWTUserManager
												.getInstance().getmCurrentUser().id;
										if (!TextUtils
												.isEmpty(MWTUserManager
														.getInstance()
														.getmCurrentUser().avatar)) {
											imageDetailLikeData.avatar = MWTUserManager
													.getInstance()
													.getmCurrentUser().avatar;
										}
										if (!TextUtils
												.isEmpty(MWTUserManager
														.getInstance()
														.getmCurrentUser().nickName)) {
											imageDetailLikeData.nickName = MWTUserManager
													.getInstance()
													.getmCurrentUser().nickName;
										}
										// 点赞集合为空时，新建
										if (circleListData.target.like == null) {
											circleListData.target.like = new DynamicLikeData();
										}
										if (circleListData.target.like.list == null) {
											circleListData.target.like.list = new ArrayList<ImageDetailLikeData>();
										}
										// 刚刚赞过了，直接新添加点赞信息
										circleListData.target.like.list.add(0,
												imageDetailLikeData);
										SVProgressHUD.dismiss(mContext);
										// 刷新页面
										notifyDataSetChanged();
									} else {
										SVProgressHUD.dismiss(mContext);
										SVProgressHUD.showInViewWithoutIndicator(
												mContext, "点赞失败！", 1000);
									}
								} catch (Exception e) {
									e.printStackTrace();
									SVProgressHUD.dismiss(mContext);
									SVProgressHUD.showInViewWithoutIndicator(
											mContext, "点赞失败！", 1000);
								}

							}

							@Override
							public void onFailure(int errorNo, String strMsg) {
								SVProgressHUD.dismiss(mContext);
								SVProgressHUD.showInViewWithoutIndicator(
										mContext, "点赞失败！", 1000);
							}

							@Override
							public void onCache(int key, String clsName) {
							}
						});
			} else if (flag) {
				CircleManager.getInstall(mContext).getCacelLike(activitId,
						new OnAsyncHttpResultListener() {

							@Override
							public void onSuccess(String json) {
								Gson gson = new Gson();
								try {
									SmsCodeData smsCodeData = gson.fromJson(
											json, SmsCodeData.class);
									ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
										
										@Override
										public void success() {
											
										}
										
										@Override
										public void failure(MWTError e) {
											
											
										}
									});
									// On success the heart turns back to the outline icon and the
									// current user's entry is removed from the in-memory like list
									// before the redraw.
									if (smsCodeData.success == true) {
										SVProgressHUD.dismiss(mContext);
										setLikeBackgroud(imageView, false);
										// 点击的是赞的按钮，执行一遍循环
										for (int i = 0; i < circleListData.target.like.list
												.size(); i++) {
											if (circleListData.target.like.list
													.get(i).id == MWTUserManager
													.getInstance()
													.getmCurrentUser().id) {
												circleListData.target.like.list
														.remove(i);
											}
										}
										notifyDataSetChanged();
									} else {
										SVProgressHUD.dismiss(mContext);
										SVProgressHUD.showInViewWithoutIndicator(
												mContext, "取消点赞失败！", 1000);
									}
								} catch (Exception e) {
									e.printStackTrace();
									SVProgressHUD.dismiss(mContext);
									SVProgressHUD.showInViewWithoutIndicator(
											mContext, "取消点赞失败！", 1000);
								}
							}

							@Override
							public void onFailure(int errorNo, String strMsg) {
								SVProgressHUD.dismiss(mContext);
								SVProgressHUD.showInViewWithoutIndicator(
										mContext, "取消点赞失败！", 1000);
							}

							@Override
							public void onCache(int key, String clsName) {
							}
						});
			}
		}
	};

	/**
	 * 返回格式化时间字符串
	 * 
	 * @param timelong
	 *            服务器下发的毫秒数
	 * @return
	 */
	 
	private String convert2String(long timelong) {
		// 格式化时间
		 
		 long time = timelong;
		// Works in whole seconds of curTime minus the timestamp, truncated by integer division:
		// below 60 returns 刚刚, 60 to 3599 minutes, 3600 to 86399 hours, otherwise days. Example:
		// 7,500,000 ms ago is 7500 s, and 7500 / 3600 = 2 gives "2小时前". A future timestamp gives a
		// negative difference, which is below 60, so it also returns 刚刚. getView passes
		// target.creatTime, or actTime when creatTime is 0.
		long curTime = System.currentTimeMillis();
		// 如果时间小于1分钟
		if ((curTime - time) / 1000 < 60) {
			return "刚刚";
		} else if ((curTime - time) / 1000 >= 60
				&& ((curTime - time) / 1000 < 3600)) {
			return (((curTime - time) / 1000) / 60) + "分钟前";
		} else if (((curTime - time) / 1000 >= 3600)
				&& ((curTime - time) / 1000 < 86400)) {
			return (((curTime - time) / 1000) / 3600) + "小时前";
		} else {
			return (((curTime - time) / 1000) / 86400) + "天前";
		}
	}

	
	
	

	/**
	 * The context is stored only when it is non-null, and setGridLayoutitem runs here using
	 * mContext, so the grid cell size is fixed once at construction.
	 */
	public MessageCircleAdapter(Activity activity, Context context) {
		if (context != null) {
			this.mContext = context;
		}
		mActivity = activity;
		setGridLayoutitem();
	}

	@Override
	public int getCount() {
		// Reports zero rows until setmFriendDynamicdata or appendAssets supplies a list.
		return mFriendDynamicData == null ? 0 : mFriendDynamicData.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendDynamicData != null ? mFriendDynamicData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 处理列表的方法
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Uses the holder pattern: views are looked up once per inflated row and kept in a Holde
		// set as the row's tag, and every bind then rewrites visibility, text, ids and listeners,
		// because a recycled row still carries the last row's state.
		Holde mHolde;
		if (convertView == null) {
			mHolde = new Holde();
			// Inflated with no parent, so the root's layout params from the XML are not applied.
			convertView = View.inflate(mContext, R.layout.new_item_circle, null);
			mHolde.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
			mHolde.vsp_video=(VideoSuperPlayer) convertView.findViewById(R.id.vsp_fr_video);
			mHolde.pb_loadvideo=(ImageView) convertView.findViewById(R.id.pb_fr_loadvideo);
			mHolde.iv_videoshot=(ImageView) convertView.findViewById(R.id.iv_fr_videoshot);
			mHolde.ivAvatar = (CircularImageView) convertView
					.findViewById(R.id.iv_avatar);
			mHolde.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			mHolde.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			mHolde.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			mHolde.myHorizontalScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.id_horizontalScrollView);
			mHolde.horizontalListView = (HorizontalListView) convertView
					.findViewById(R.id.listview);
			mHolde.gridView = (ScrollGridView) convertView
					.findViewById(R.id.gv_pic);
			mHolde.onePic_layout=(LinearLayout) convertView
					.findViewById(R.id.onePic_layout);
			mHolde.iv_onePic=(ImageView) convertView.findViewById(R.id.iv_onePic);
			mHolde.commentLikeBackgrod = (LinearLayout) convertView
					.findViewById(R.id.comment_like_backgrod);
			mHolde.commentList = (ListView) convertView.findViewById(R.id.click_commentList);
			mHolde.likeGridView = (ScrollGridView) convertView
					.findViewById(R.id.like_gride);
			mHolde.common = (ImageView) convertView
					.findViewById(R.id.itemComment);
			mHolde.line = (TextView) convertView.findViewById(R.id.adapter_circl_line);
			mHolde.likeRL = (RelativeLayout) convertView.findViewById(R.id.click_likeRL);
			mHolde.tvLike = (TextView) convertView.findViewById(R.id.click_likeText);
			mHolde.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			mHolde.likeimageView = (ImageView) convertView
					.findViewById(R.id.itemFavorate);
			mHolde.commentSmallImage = (ImageView) convertView.findViewById(R.id.circk_commentImage);
			
			mHolde.linearLayoutCircleFollow = (LinearLayout) convertView
					.findViewById(R.id.LinearLayoutCircleFollow);
			mHolde.circleViewPager = (ViewPager) convertView
					.findViewById(R.id.circle_friend_heroPager);
			mHolde.horizontalListView = (HorizontalListView) convertView
					.findViewById(R.id.fried_listview);
			mHolde.myHorizontalScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.id_horizontalScrollView);
			mHolde.fuctionLv = (LinearLayout) convertView
					.findViewById(R.id.FuctionLv);
			mHolde.imagePicture = (ImageView) convertView
					.findViewById(R.id.image_picture);
			mHolde.idGallery = (LinearLayout) convertView
					.findViewById(R.id.id_gallery);
			mHolde.TextFavorate = (TextView) convertView
					.findViewById(R.id.TextFavorate);
			mHolde.TextComment = (TextView) convertView
					.findViewById(R.id.TextComment);
			mHolde.twFlag =  (TextView) convertView
					.findViewById(R.id.twFlag);			
			mHolde.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			convertView.setTag(mHolde);
			
		} else {
			mHolde = (Holde) convertView.getTag();
		}
		// The record is read by position straight from the list, so position must be below
		// getCount.
		FriendDynamicData friendDynamicData = mFriendDynamicData
				.get(position);
		// 获取点赞集合，然后设置样式
		if (friendDynamicData != null) {
			
			// The flag is shown only when dataType and target.type are both 2, the same pair that
			// bigPictureOnclikc treats as an ad; a target.type of 1 is checked first and always
			// hides it.
			if(friendDynamicData.target.type == 1){//写真集
				mHolde.twFlag.setVisibility(View.INVISIBLE);
			}else if(friendDynamicData.dataType == 2 && friendDynamicData.target.type == 2){//广告
					mHolde.twFlag.setVisibility(View.VISIBLE);
			}else{
				mHolde.twFlag.setVisibility(View.INVISIBLE);
			}
			// 判断评论集合
			if (friendDynamicData.target.comment != null&&friendDynamicData.target.comment.list != null) {
				ArrayList<CircleCommentData> commentDatas = friendDynamicData.target.comment.list;
				// A non-empty comment list gets a new CommentAdapter on every bind. An empty list
				// hides the comment list and the divider, but still gets the position ids and the
				// click listener below.
				if (commentDatas.size() > 0) {
					mHolde.commentList.setVisibility(View.VISIBLE);
					mHolde.commentSmallImage.setVisibility(View.GONE);
					CommentAdapter adapter = new CommentAdapter(mContext,
							commentDatas);
					mHolde.commentList.setAdapter(adapter);
				} else {
					mHolde.commentList.setVisibility(View.GONE);
					mHolde.commentSmallImage.setVisibility(View.GONE);
					mHolde.line.setVisibility(View.GONE);
				}
				// 给数字设置位置
				mHolde.TextComment.setId(position);
				// 给评论设置位置
				mHolde.ll_comment.setId(position);
				// 点击评论方法
				mHolde.ll_comment.setOnClickListener(commonOnclick);
				// 给评论图片设置位置
				mHolde.common.setId(position);

			} else {
				mHolde.commentList.setVisibility(View.GONE);
				mHolde.commentSmallImage.setVisibility(View.GONE);
				mHolde.line.setVisibility(View.GONE);
			}
			// 判断点赞集合
			if (friendDynamicData.target.like != null&&friendDynamicData.target.like.list != null) {
				ArrayList<ImageDetailLikeData> circleLikes = friendDynamicData.target.like.list;
				if (circleLikes != null && circleLikes.size() > 0) {
					mHolde.likeGridView.setVisibility(View.GONE);
					mHolde.likeRL.setVisibility(View.VISIBLE);
					mHolde.tvLike.setText(getSpannableString(circleLikes));
					mHolde.tvLike.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					mHolde.likeGridView.setVisibility(View.GONE);
					mHolde.likeRL.setVisibility(View.GONE);
					mHolde.line.setVisibility(View.GONE);
				}
			} else {
				mHolde.likeGridView.setVisibility(View.GONE);
				mHolde.likeRL.setVisibility(View.GONE);
				mHolde.line.setVisibility(View.GONE);
			}
			// 显示样式、线条设置
			if ((friendDynamicData.target.like != null&& friendDynamicData.target.like.list != null&& friendDynamicData.target.like.list.size() > 0)
					&& (friendDynamicData.target.comment != null&&friendDynamicData.target.comment.list != null && friendDynamicData.target.comment.list.size() > 0)) {
				// Reached when both the like list and the comment list are non-empty, so the
				// divider between them is shown. The else-if covers exactly one non-empty list and
				// hides the divider, and the last branch hides the whole box.
				mHolde.commentLikeBackgrod.setVisibility(View.VISIBLE);
				mHolde.line.setVisibility(View.VISIBLE);
			} else if ((friendDynamicData.target.like != null&& friendDynamicData.target.like.list != null&& friendDynamicData.target.like.list.size() > 0)
					|| (friendDynamicData.target.comment != null&&friendDynamicData.target.comment.list != null&& friendDynamicData.target.comment.list.size() > 0)) {
				mHolde.commentLikeBackgrod.setVisibility(View.VISIBLE);
				mHolde.line.setVisibility(View.GONE);
			} else {
				mHolde.commentLikeBackgrod.setVisibility(View.GONE);
			}
			// 设置图片喜欢与不喜欢效果
			mHolde.likeimageView.setVisibility(View.VISIBLE);
			// The heart's id must be the row position before setLikeBackgroud(ImageView) runs,
			// because that method reads the id back to find the record and pick the filled or
			// outline icon.
			mHolde.likeimageView.setId(position);
			setLikeBackgroud(mHolde.likeimageView);
			// 给点赞布局设置位置和对应的图片
			mHolde.ll_like.setId(position);
			mHolde.ll_like.setTag(mHolde.likeimageView);
			// 给点赞的线性布局设置Id
			mHolde.ll_like.setId(position);
			// 给点赞布局设置监听事件
			mHolde.ll_like.setOnClickListener(likeOnclick);
		}

		// 显示具体说什么
		if (!TextUtils.isEmpty(friendDynamicData.target.text)) {
			mHolde.tvDescription.setVisibility(View.VISIBLE);
			mHolde.tvDescription.setText(friendDynamicData.target.text);
		} else {
			mHolde.tvDescription.setVisibility(View.GONE);
		}

		HashMap<Integer, FriendDynamicData> hashMap = new HashMap<>();
		hashMap.put(position, friendDynamicData);
		// operator is the user who performed the action; the avatar and the tv_start name come
		// from it, and none of this is filled when it is null.
		ImageDetailLikeData imageDetailLikeData = friendDynamicData.operator;
		// 判断是否为空
		if (imageDetailLikeData != null) {
			if (!TextUtils.isEmpty(imageDetailLikeData.avatar)&&imageDetailLikeData.avatar.length()>0) {
				ImageLoaderManager.getImageLoaderManager(mContext)
						.setDisplayImage(imageDetailLikeData.avatar,
								mHolde.ivAvatar, -1, -1, ImageLoaderManager.AVATAR);
			} else {
				mHolde.ivAvatar
						.setImageResource(R.drawable.icon_default_avatar);
			}

			// For each act from 1 to 5, tv_start gets the operator's nickname as a span coloured
			// by updateDrawState. The span's onClick attaches HeaderOnclick to the TextView, and
			// HeaderOnclick reads the row position from the id set further down. Any other act
			// value leaves tv_start as it was.
			if(friendDynamicData.act==1){//关注他的人
				// 创建带颜色、点击的TextView
				SpannableStringBuilder sb_start = new SpannableStringBuilder();
				String clickableText_start = imageDetailLikeData.nickName;
				sb_start.append(clickableText_start);

				ClickableSpan clickableSpan_start = new ClickableSpan() {
					public void onClick(View view) {

						view.setOnClickListener(HeaderOnclick);

					}

					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#142c7c"));

					}

				};
				sb_start.setSpan(clickableSpan_start, 0,
						clickableText_start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolde.tv_start.setText(sb_start);
				mHolde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(friendDynamicData.act==2){
				// 创建带颜色、点击的TextView
				SpannableStringBuilder sb_start = new SpannableStringBuilder();
				String clickableText_start = imageDetailLikeData.nickName;
				String regularText_start = "";
				sb_start.append(clickableText_start);
				sb_start.append(regularText_start);

				ClickableSpan clickableSpan_start = new ClickableSpan() {
					public void onClick(View view) {

						view.setOnClickListener(HeaderOnclick);

					}

					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#142c7c"));

					}

				};
				sb_start.setSpan(clickableSpan_start, 0,
						clickableText_start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolde.tv_start.setText(sb_start);
				mHolde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(friendDynamicData.act==3){
				// 创建带颜色、点击的TextView
				SpannableStringBuilder sb_start = new SpannableStringBuilder();
				String clickableText_start = imageDetailLikeData.nickName;
				 
				String regularText_start = "";
				sb_start.append(clickableText_start);
				sb_start.append(regularText_start);

				ClickableSpan clickableSpan_start = new ClickableSpan() {
					public void onClick(View view) {

						view.setOnClickListener(HeaderOnclick);

					}

					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#142c7c"));

					}

				};
				sb_start.setSpan(clickableSpan_start, 0,
						clickableText_start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolde.tv_start.setText(sb_start);
				mHolde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(friendDynamicData.act==4){
			// 创建带颜色、点击的TextView
			SpannableStringBuilder sb_start = new SpannableStringBuilder();
			String clickableText_start = imageDetailLikeData.nickName;
			 
			String regularText_start = "";
			sb_start.append(clickableText_start);
			sb_start.append(regularText_start);

			ClickableSpan clickableSpan_start = new ClickableSpan() {
				public void onClick(View view) {

					view.setOnClickListener(HeaderOnclick);

				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#142c7c"));

				}

			};
			sb_start.setSpan(clickableSpan_start, 0,
					clickableText_start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHolde.tv_start.setText(sb_start);
			mHolde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(friendDynamicData.act==5){
				// 创建带颜色、点击的TextView
				SpannableStringBuilder sb_start = new SpannableStringBuilder();
				// Unlike the other acts, act 5 falls back to an empty string when the nickname is
				// empty, so the span then covers zero characters.
				String clickableText_start = "";
				if (!TextUtils.isEmpty(imageDetailLikeData.nickName)) {
					clickableText_start =   imageDetailLikeData.nickName;
				}
				String regularText_start = "";
				if (!TextUtils.isEmpty(clickableText_start)) {
					sb_start.append(clickableText_start);
				}
				
				sb_start.append(regularText_start);

				ClickableSpan clickableSpan_start = new ClickableSpan() {
					public void onClick(View view) {
						view.setOnClickListener(HeaderOnclick);
					}

					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#142c7c"));

					}

				};
				sb_start.setSpan(clickableSpan_start, 0,
						clickableText_start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolde.tv_start.setText(sb_start);
				mHolde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());
				
				// tv_end is cleared only in this act 5 branch; the other branches leave its text
				// as they found it.
				mHolde.tv_end.setText("");
			}
			
			// 时间
			mHolde.tvTime.setText(convert2String( friendDynamicData.target.creatTime != 0?friendDynamicData.target.creatTime:friendDynamicData.actTime));
			// 设置位置
			mHolde.ivAvatar.setId(position);
			// The name views carry the row position as id, like the avatar, because HeaderOnclick
			// reads the id of whichever view it is attached to.
			mHolde.tv_start.setId(position);
			mHolde.tv_end.setId(position);
		}
		mHolde.ivAvatar.setOnClickListener(HeaderOnclick);// 头像点击
		
		//设置多张图片需要
		ArrayList<CircleCommentContentData> assets = friendDynamicData.target.ImageContentList;
		// 判断关注的是哪类的数据
		if (assets == null || assets.size() > 1) {// 多张图片
			// Grid branch: used for a null image list or more than one image. For a null list
			// MyGridViewAdapter.getCount returns 1 when target is non-null, so one cell is still
			// drawn from target fields.
			mHolde.iv_onePic.setVisibility(View.GONE);
			mHolde.gridView.setVisibility(View.VISIBLE);
			MyGridViewAdapter gridViewAdapter=new MyGridViewAdapter(friendDynamicData,mContext);
			mHolde.gridView.setAdapter(gridViewAdapter);
		} else {// 单张图片
			// Single-image branch: used for exactly one image or an empty list. With an empty list
			// the view is shown but nothing is loaded into it.
			mHolde.iv_onePic.setVisibility(View.VISIBLE);
			mHolde.gridView.setVisibility(View.GONE);
			if (assets.size() > 0) {
				// getWidthHeight turns the image's stored size into the on-screen box, arr[0] wide
				// and arr[1] high; the box is then used both for the decode size and for the
				// view's layout params.
				int width = assets.get(0).width;
				int height = assets.get(0).height;
				int[] arr = getWidthHeight(width, height);
				// 按屏幕高度选择加载尺寸
				
				if (SystemUtils.getDisplayWidth(mContext)[1] <= 1280) {
					// A second display value of 1280 or less requests a 320-wide decode, and a
					// larger one requests 640, with the height kept in the box's ratio. Example:
					// box 600 by 400, a = 1.5, newheight = 320 / 1.5 = 213.33, formatted with
					// pattern "0" to "213", so sh = 213. The view itself is still sized to the
					// box, not to the decode size.
					double newheight = 0;
					if (arr[0] >= arr[1]) {
						int sw = 320;
						double a = (double) arr[0] / (double) arr[1];
						newheight = sw / a;
					} else {
						double b = (double) arr[1] / (double) arr[0];
						int sw = 320;
						newheight = sw * b;
					}
					int sh = Integer
							.parseInt(new DecimalFormat("0").format(newheight));
					ImageLoaderManager.getImageLoaderManager(mContext)
							.setDisplayImageSmall(assets.get(0).url,
									mHolde.iv_onePic, 320, sh, ImageLoaderManager.PICTURE);
					ViewGroup.LayoutParams params = mHolde.iv_onePic.getLayoutParams();
					params.width = arr[0];
					params.height = arr[1];
					mHolde.iv_onePic.setLayoutParams(params);
				}else {
					double newheight = 0;
					if (arr[0] >= arr[1]) {
						int sw = 640;
						double a = (double) arr[0] / (double) arr[1];
						newheight = sw / a;
					} else {
						double b = (double) arr[1] / (double) arr[0];
						int sw = 640;
						newheight = sw * b;
					}
					int sh = Integer
							.parseInt(new DecimalFormat("0").format(newheight));
					ImageLoaderManager.getImageLoaderManager(mContext)
							.setDisplayImageSmall(assets.get(0).url,
									mHolde.iv_onePic, 640, sh, ImageLoaderManager.PICTURE);
					ViewGroup.LayoutParams params = mHolde.iv_onePic.getLayoutParams();
					params.width = arr[0];
					params.height = arr[1];
					mHolde.iv_onePic.setLayoutParams(params);
				}
			}

		}
		
		// 大图
		mHolde.iv_onePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A single image always opens at index 0; the grid listener below passes the
				// tapped cell's index.
				bigPictureOnclikc(position, 0);
			}

		});
		// 设置大图点击事件
		mHolde.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gridadapter, View itemView,
					int index, long id) {
				
				bigPictureOnclikc(position, index);

			}
		});
		return convertView;
	}
	
	/**
	 * 大图点击事件
	 */
	private void bigPictureOnclikc(int position, int index) {
		// Ad rows (dataType 2 with target.type 2) open the first content item, and only when
		// ImageContentList is non-empty. Every other row opens the image pager over the target's
		// images at the given index.
		FriendDynamicData friendDynamicData = mFriendDynamicData
				.get(position);
		//判断是否是广告
		if(friendDynamicData.dataType == 2&&friendDynamicData.target.type == 2){
			// The static flag in FoundNewFragment is set before the ad screen opens, whichever
			// screen is chosen below.
			FoundNewFragment.isAPPOpen = true;
			if(friendDynamicData.target.ImageContentList != null && friendDynamicData.target.ImageContentList.size() > 0){
				CircleCommentContentData contentData= friendDynamicData.target.ImageContentList.get(0);
				if (contentData.source != null && !TextUtils.isEmpty(contentData.source.sourcePage)) {//区分adActivity & articleActivity
					CircleFramgetUtils.startAdActivity(mContext,contentData);
				}else {
					// Content without a source page opens MWTContentActivity. The article link is
					// articleSys + "?id=" + the content id, and the same link is passed as the
					// share URL.
					Intent intent = new Intent(mContext, MWTContentActivity.class);
					intent.putExtra("content", contentData.summary);
					intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "?id=" + contentData.id);
					intent.putExtra("imageUrl", contentData.url);
					intent.putExtra("caption", contentData.subtitle);
					intent.putExtra("SOURCE", 3);
					String shareUrl = NetRequestParams.NetUr.articleSys + "?id=" + contentData.id;
					intent.putExtra("shareUrl", shareUrl);
					mContext.startActivity(intent);
				}			
			}
		}else{	
			// The pager gets the target's image list and a single-entry user map keyed by the
			// target user's id, so target.user must be non-null here.
			ImageInfoModel model = new ImageInfoModel();
			ArrayList<CircleCommentContentData> imageContentList = friendDynamicData.target.ImageContentList;
			ImageDetailLikeData user = friendDynamicData.target.user;
			HashMap<Long,ImageDetailLikeData> userMap = new HashMap<>();
			// The id goes through a string before parsing, so the key is a Long of the same
			// numeric value.
			Long userId = Long.parseLong(""+user.id);
			userMap.put(userId, user);
			model.setUsers(userMap);
			model.setDatas(imageContentList);
			model.setSourceType(1);
			Intent intent = new Intent(mContext,
					ActivityViewPageImageInfo.class);
			intent.putExtra("DATAINFO", model);
			intent.putExtra("postion", index);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Keeps the caller's list object, not a copy, so later appendAssets calls add into that same
	 * list.
	 */
	public void setmFriendDynamicdata(ArrayList<FriendDynamicData> friendDynamicData) {
		mFriendDynamicData = friendDynamicData;
		notifyDataSetChanged();
	}

	/**
	 * A null argument changes nothing. On the first call the given list is adopted as is; later
	 * calls addAll into the held list, so it must be modifiable.
	 */
	public void appendAssets(List<FriendDynamicData> assets) {
		if (assets != null) {
			if (mFriendDynamicData == null) {
				mFriendDynamicData = assets;
			} else {
				mFriendDynamicData.addAll(assets);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Starts from the vertical padding and adds each child's measured height. Children are
		// measured at most the list's width, or the first display value when the list has no width
		// yet, with a height spec of 0, which is UNSPECIFIED.
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
				: SystemUtils.getDisplayWidth(mContext)[0], View.MeasureSpec.AT_MOST);
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem == null)
				continue;
			// Each child is given fresh wrap-content params before measure, so its own params do
			// not limit the measured height.
			listItem.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			listItem.measure(desiredWidth, 0);

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of children. Example: three children of 40 px, 10 px
		// of padding and a 2 px divider give 10 + 120 + 4 = 134. With no children the divider term
		// is negative.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Flag 1 starts circleList anew from the circles held by MWTNewCircleManager. Any other value
	 * appends to the current list, so a flag-1 call must come first.
	 */
	private void updatePresentingTalents(int flag) {
		if (flag == 1) {
			circleList = new ArrayList<MWTNewCircle>();
			circleList.addAll(MWTNewCircleManager.getInstance().getCircles());
		} else {
			circleList.addAll(MWTNewCircleManager.getInstance().getCircles());
		}
	}

	/**
	 * Comment clicks go to this listener. The same caller is then expected to call updateView or
	 * updatereplyView with the text, so that the comment shows up in the row.
	 */
	public void setCommentListener(CircleCommentListener commentListener) {
		mCircleCommentListener = commentListener;
	}
	/**
	 * 获取图片处理后宽高
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	private int[] getWidthHeight(int width, int height) {

		// The shown width for wide images is the first display value minus 52 dp and three times 6
		// dp. Example: if that display value is 1080 and dip2px gives 156 for 52 and 18 for 6,
		// showWidth is 1080 - 156 - 54 = 870.
		int[] arr = new int[2];
		int showWidth = SystemUtils.getDisplayWidth(mContext)[0]
				- SystemUtils.dip2px(mContext, 52)
				- SystemUtils.dip2px(mContext, 6) * 3;// 大图显示宽度
		// A zero or negative stored dimension is replaced by the first display value, so a missing
		// size is treated as that display width.
		if (width <= 0) {// 异常处理
			width = SystemUtils.getDisplayWidth(mContext)[0];
		}
		if (height <= 0) {
			height = SystemUtils.getDisplayWidth(mContext)[0];
		}

		// Wide or square images fill showWidth, and the height is scaled by the same factor.
		// Example: a 1200 by 800 image with showWidth 870 gives a height of 800 * 870 / 1200 =
		// 580.
		if (width >= height) {// 宽图或正方形
			int newheight = (int) ((float) height * showWidth / width);
			arr[0] = showWidth;
			arr[1] = newheight;
		} else {
			// 长图按照宽缩放，高度不超过屏幕可用高度
			int sw = Math.min(SystemUtils.getDisplayWidth(mContext)[0], width)
					- SystemUtils.dip2px(mContext, 6) * 3;
			// Tall images keep their own width, limited by the first display value and reduced by
			// three times 6 dp. The height is capped at the second display value minus 48 dp and
			// 52 dp.
			int maxWidth = SystemUtils.getDisplayWidth(mContext)[1]
					- SystemUtils.dip2px(mContext, 48)
					- SystemUtils.dip2px(mContext, 52);

			// Only the height is capped, and the width is not reduced to match, so a capped box
			// stops keeping the image's ratio. Example: 600 by 1800 with 1080 and 1920 as display
			// values and dip2px at 3x: sw = 546, sh = 1638, cap 1620, giving 546 by 1620.
			int sh = (int) ((float) sw / width * height);
			int h = Math.min(sh, maxWidth);
			arr[0] = sw;
			arr[1] = h;
		}

		return arr;
	}
	public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
		this.umengShareUtils = umengShareUtils;
	}

	/**
	 * View holder for one feed row, set as the row view's tag so each findViewById runs once per
	 * inflated view.
	 */
	class Holde {
		ViewPager circleViewPager;
		ListView commentList;
		CircularImageView ivAvatar;
		ImageView iv_onePic,commentSmallImage,pb_loadvideo,iv_videoshot;
		TextView  line,
				tvDescription,
				tvLike,tv_start,twFlag;
		TextView tvTime,TextFavorate,TextComment,tv_end;
		ImageView common ,imagePicture,likeimageView;
		ScrollGridView gridView, likeGridView;
		LinearLayout commentLikeBackgrod, idGallery, fuctionLv,linearLayoutCircleFollow,onePic_layout,ll_like,ll_comment;
		RelativeLayout likeRL;
		HorizontalScrollView myHorizontalScrollView;
		HorizontalListView horizontalListView;
		VideoSuperPlayer vsp_video;
	}

	/**
	 * Builds the liker line as nicknames joined by a full-width comma. Each nickname is a
	 * ClickableSpan with no underline that opens that liker's profile by id, and the span keeps
	 * its own final reference to that entry.
	 */
	public SpannableStringBuilder getSpannableString(
			ArrayList<ImageDetailLikeData> circleLikes) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		for (int i = 0; i < circleLikes.size(); i++) {
			final ImageDetailLikeData imageDetailLikeData = circleLikes.get(i);
			String nickName = imageDetailLikeData.nickName;
			// Entries with an empty nickname add nothing. The separator test below looks at the
			// index, not at whether a later name is printed, so a skipped last entry leaves a
			// trailing comma.
			if (!TextUtils.isEmpty(nickName)) {
				SpannableString spanStr = new SpannableString(nickName);
				ClickableSpan span = new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // 去掉下划线
					}

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								NewOtherUserActivity.class);
						String userID = String.valueOf(imageDetailLikeData.id);
						intent.putExtra("userID", userID);
						mContext.startActivity(intent);
					}
				};
				spanStr.setSpan(span, 0, nickName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(spanStr);
				// Example: names A, B, C give "A，B，C", with no separator after the last index.
				if (i != circleLikes.size() - 1) {
					ssb.append("，");
				}
			}

		}
		return ssb;
	}

	/**
	 * 设置点赞背景
	 * 
	 * @param imageView
	 */
	private void setLikeBackgroud(ImageView imageView) {
		// Reads the row position from the ImageView's id, so getView must set that id first; then
		// shows the filled icon when isHasLiked finds the current user in the row's like list.
		int position = imageView.getId();
		FriendDynamicData circleItem = mFriendDynamicData.get(position);
		boolean flag = isHasLiked(circleItem);
		if (flag) {
			imageView.setImageResource(R.drawable.ic_talent_faverated_blue);
		} else {
			imageView.setImageResource(R.drawable.ic_talent_faverate_blue);
		}
	}

	/**
	 * 设置点赞背景
	 * 
	 * @param imageView
	 */
	private void setLikeBackgroud(ImageView imageView, boolean flag) {
		// Overload used by the like callbacks, where the result is already known from the server
		// reply, so the list is not scanned again.
		if (flag) {
			imageView.setImageResource(R.drawable.ic_talent_faverated_blue);
		} else {
			imageView.setImageResource(R.drawable.ic_talent_faverate_blue);
		}
	}

	/**
	 * Returns false when the row has no like holder or the current user id is 0 or less. Otherwise
	 * it scans the list and stops at the first entry whose id equals the current user's id.
	 */
	private boolean isHasLiked(FriendDynamicData circleItem) {
		boolean flag = false;
		// A user id of 0 or less is never matched, so a logged-out user always sees the outline
		// icon.
		if (circleItem.target.like != null&&MWTUserManager.getInstance().getmCurrentUserId()>0) {
			ArrayList<ImageDetailLikeData> circleLikes = circleItem.target.like.list;
			if (circleLikes != null) {
				for (int i = 0; i < circleLikes.size(); i++) {
					if (circleLikes.get(i).id == MWTUserManager.getInstance()
							.getmCurrentUserId()) {
						flag = true;
						break;
					} else {
						flag = false;
					}
				}
			}

		}
		return flag;
	}

	/**
	 * 更新评论框
	 * 
	 * @param commentText
	 */
	public void updateView(String commentText, String replyuserid,
			long activityId, int position) {
		// Builds the new comment locally from the current user and puts it at the front of the
		// row's list, so it appears on redraw with no reload. The replyuserid and activityId
		// arguments are not read here.
		CircleCommentData circleCommentData = new CircleCommentData();
		circleCommentData.comment = commentText;
		UserInfoData userInfoData = MWTUserManager.getInstance()
				.getmCurrentUser();
		if (userInfoData != null) {
			if (!TextUtils.isEmpty(userInfoData.avatar)) {
				circleCommentData.avatar = userInfoData.avatar;
			}
			// A user without a nickname is shown under the no_nickName string resource instead of
			// an empty name.
			if (TextUtils.isEmpty(userInfoData.nickName)) {
				circleCommentData.nickname = mContext.getString(R.string.no_nickName);
			} else {
				circleCommentData.nickname = userInfoData.nickName;
			}
			circleCommentData.userId = userInfoData.id;
		}
		// Position 0 means "use tempPosition". Example: after a click on row 4, a call with 0
		// writes to row 4, so row 0 is reached only when the last click was on row 0.
		int pos;
		// 评论操作
		if (position == 0) {
			pos = tempPosition;
		} else {
			pos = position;
		}
		// 先计算集合在加集合
		if (mFriendDynamicData.get(pos).target.comment.list == null) {
			// Only the inner list is created when missing; target.comment itself must already
			// exist for this row.
			mFriendDynamicData.get(pos).target.comment.list = new ArrayList<CircleCommentData>();
		}
		mFriendDynamicData.get(pos).target.comment.list.add(0,
				circleCommentData);

		// 刷新页面
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list the adapter draws from, or null before any data is set.
	 */
	public List<FriendDynamicData> getmCircleListData() {
		return mFriendDynamicData != null ? mFriendDynamicData : null;
	}

	/**
	 * 更新回复评论
	 * 
	 * @param type
	 *            被回复评论在评论集合中的位置
	 */
	public void updatereplyView(String commentText, String replyuserid,
			long activityId, int position, int type) {
		// Same as updateView, but it also copies the nickname of the comment at index type into
		// replyNickname and copies the user's type. Any exception, such as a bad index or a
		// missing comment holder, is swallowed: nothing is added and no message is shown.
		try {
			CircleCommentData circleCommentData = new CircleCommentData();
			FriendDynamicData data = mFriendDynamicData.get(position == 0 ? tempPosition : position);
			// The reply target is read from the row the reply belongs to, with 0 standing for
			// tempPosition as below.
			circleCommentData.replyNickname = data.target.comment.list.get(type).nickname;
			circleCommentData.comment = commentText;
			UserInfoData userInfoData = MWTUserManager.getInstance()
					.getmCurrentUser();
			if (userInfoData != null) {
				if (!TextUtils.isEmpty(userInfoData.avatar)) {
					circleCommentData.avatar = userInfoData.avatar;
				}
				if (TextUtils.isEmpty(userInfoData.nickName)) {
					circleCommentData.nickname = mContext.getString(R.string.no_nickName);
				} else {
					circleCommentData.nickname = userInfoData.nickName;
				}
				circleCommentData.userId = userInfoData.id;
				// Copies the user's type onto the comment; updateView does not set this field.
				circleCommentData.type = userInfoData.type;
			}
			if (position == 0) {
				position = tempPosition;
			}
			if (mFriendDynamicData.get(position).target.comment.list == null) {
				mFriendDynamicData.get(position).target.comment.list = new ArrayList<CircleCommentData>();
			}
			mFriendDynamicData.get(position).target.comment.list.add(0,
					circleCommentData);
			// 刷新页面
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Holder for one grid cell: a plain image for post pictures and a circular image for a
	 * followed user's avatar.
	 */
	class GridHolder{
		ImageView imageView;
		CircularImageView circularImageView;
	}
	/**
	 * Grid adapter built for one feed record on every bind of its row; each cell is chosen by the
	 * record's act and dataType and not by a per-cell item, so getItem returns null.
	 */
	class MyGridViewAdapter extends BaseAdapter{
		private Context mContext;
		private HashMap<Integer, View> item_map;
		FriendDynamicData friendDynamicData;
		private ArrayList<HashMap<Integer,CircleCommentContentData>> mList;
		public MyGridViewAdapter(FriendDynamicData friendDynamicData,Context context){
			this.friendDynamicData=friendDynamicData;
			this.mContext=context;
		}
		@Override
		public int getCount() {
			// Returns the image count, or 1 when the image list is null and target is non-null.
			// That single cell is then drawn from target.avatar or target.url.
			return friendDynamicData.target.ImageContentList!=null?friendDynamicData.target.ImageContentList.size()
					:(friendDynamicData.target.ImageContentList==null&&friendDynamicData.target!=null)?1:0;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			GridHolder holder;
			if(convertView==null){
				holder=new GridHolder();
				convertView=View.inflate(mContext, R.layout.gridview_item, null);
				holder.imageView=(ImageView) convertView.findViewById(R.id.iv_grid);
				holder.circularImageView=(CircularImageView) convertView.findViewById(R.id.ci_avatar);
				convertView.setTag(holder);
			}else{
				holder=(GridHolder) convertView.getTag();
			}
			// Every cell shares the square itemParams computed in setGridLayoutitem.
			holder.imageView.setLayoutParams(itemParams);
			// act 1 shows the target user's avatar in the circular view, loaded at 55 dp square,
			// with the default avatar when there is no avatar or no target.
			if(friendDynamicData.act==1){
				holder.imageView.setVisibility(View.GONE);
				holder.circularImageView.setVisibility(View.VISIBLE);
				if (friendDynamicData.target!=null) {
					if (!TextUtils.isEmpty(friendDynamicData.target.avatar)) {
						ImageLoaderManager.getImageLoaderManager(mContext)
								.setDisplayImageSmall(friendDynamicData.target.avatar,
										holder.circularImageView, SystemUtils.dip2px(mContext, 55), SystemUtils.dip2px(mContext, 55), ImageLoaderManager.AVATAR);
					} else {
						holder.circularImageView.setImageResource(R.drawable.icon_default_avatar);
					}
				}else {
					holder.circularImageView.setImageResource(R.drawable.icon_default_avatar);
				}
				
			}else if(friendDynamicData.act== 2){
					// act 2 takes the image at this cell's index, or target.url when the list is
					// null, which matches the single cell getCount gives for a null list.
					if (friendDynamicData.target.ImageContentList!=null) {						
						ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(friendDynamicData.target.ImageContentList.get(index).url, holder.imageView, smallpic, smallpic, ImageLoaderManager.PICTURE);
					}else{
						ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(friendDynamicData.target.url, holder.imageView, smallpic, smallpic, ImageLoaderManager.PICTURE);
					}
			}else if(friendDynamicData.act==3||friendDynamicData.act==4||friendDynamicData.act==5){
				// For act 3, 4 and 5 a null target shows the default avatar drawable in the plain
				// image view.
				if (friendDynamicData.target!=null) {
					// dataType 3 and 4 load target.url; every other dataType loads the image at
					// this index from ImageContentList.
					if (friendDynamicData.dataType!=4&&friendDynamicData.dataType!=3) {
						ImageLoaderManager.getImageLoaderManager(mContext)
								.setDisplayImageSmall(friendDynamicData.target.ImageContentList.get(index).url,
										holder.imageView, smallpic, smallpic, ImageLoaderManager.PICTURE);
					} else {
						ImageLoaderManager.getImageLoaderManager(mContext)
								.setDisplayImageSmall(friendDynamicData.target.url,
										holder.imageView, smallpic, smallpic, ImageLoaderManager.PICTURE);
					}
				}else{
					holder.imageView.setImageResource(R.drawable.icon_default_avatar);
				}
			}

			return convertView;
		}
	}
	/**
	 * Cell side = (first display value - 110 dp) / 3, truncated. Example: 1080 with dip2px giving
	 * 330 for 110 makes each cell 250 px square.
	 */
	private void setGridLayoutitem(){
		 int w = (SystemUtils.getDisplayWidth(mContext)[0] - SystemUtils.dip2px(mContext, 110)) / 3 ;
		 itemParams=new RelativeLayout.LayoutParams(w, w);
	}
	 
	/**
	 * Inner adapter for one row's comments; it reads the list the row record holds, so comments
	 * added by updateView show up after notifyDataSetChanged.
	 */
	private class CommentAdapter extends BaseAdapter{
		private List<CircleCommentData> commentDataList;
		private Context context;
		public CommentAdapter(Context context,List<CircleCommentData> commentDataList) {
			super();
			this.context=context;
			this.commentDataList=commentDataList;
		}

		@Override
		public int getCount() {
			return commentDataList!=null?commentDataList.size():0;
		}

		@Override
		public Object getItem(int i) {
			return commentDataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if(view==null){
				holder=new ViewHolder();
				view=View.inflate(context,R.layout.item_circle_comment, null);
				holder.senderTV=(TextView) view.findViewById(R.id.tv_sender);
				holder.getterTV=(TextView) view.findViewById(R.id.tv_getter);
				holder.contentTextView=(TextView) view.findViewById(R.id.tv_content);
				holder.head=(CircularImageView) view.findViewById(R.id.tv_head);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			final CircleCommentData commentData=commentDataList.get(position);
			// The head image and senderTV are hidden on every bind; the head listener is still
			// attached but cannot be tapped while hidden.
			holder.head.setVisibility(View.GONE);
			holder.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View headView) {
					Intent intent = new Intent(context,
							NewOtherUserActivity.class);
					String nickName = commentData.nickname;
					String userID = String.valueOf(commentData.userId);
					intent.putExtra("userID", String.valueOf(commentData.userId));
					context.startActivity(intent);
				}
			});
			holder.senderTV.setVisibility(View.GONE);
			// With a nickname, getterTV shows "nickname：comment", and only the nickname is a
			// clickable span that opens that user's profile by userId. Without a nickname it shows
			// the bare comment with no link.
			if(!TextUtils.isEmpty(commentData.nickname)){
				String nickname=commentData.nickname;
				SpannableStringBuilder  ssb = new SpannableStringBuilder();
				SpannableString spannableString = new SpannableString(nickname);
				ClickableSpan clickableSpan_start = new ClickableSpan() {
				 

				public void onClick(View view) {
					Intent intent = new Intent(mContext,
							NewOtherUserActivity.class);
					intent.putExtra("userID", String.valueOf(commentData.userId));
					mContext.startActivity(intent);
				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(mContext.getResources().getColor(R.color.common_blue_rue));
					ds.setUnderlineText(false); // 去掉下划线
				}
				};
				spannableString.setSpan(clickableSpan_start, 0,nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(spannableString);
				// The separator is a full-width colon, and the comment text is appended as plain
				// text outside the span.
				ssb.append("："+commentData.comment);
				
				holder.getterTV.setText(ssb);
				holder.getterTV.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				holder.getterTV.setText(commentData.comment);
			}
			return view;
		}
		private class ViewHolder{
			TextView senderTV;
			TextView getterTV;
			TextView contentTextView;
			CircularImageView head;
		}
	}
   
}
