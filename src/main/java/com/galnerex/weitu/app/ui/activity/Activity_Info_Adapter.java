/*
 * Binds a feed of ActivityImageInfo entries to list rows in one of two layouts, picked by column:
 * when column is 1, a card with avatar, follow button, comment preview, like button and either a
 * video player or a one-page image pager; otherwise a compact card with one image and like and
 * comment counts. Data arrives through setActivityImageData or notify, and getView wires each
 * row's clicks to CircleManager, MyFriendManager or ResetTicketService requests. Most of those
 * handlers change the entry's fields in imageInfolist first and then call notifyDataSetChanged, so
 * the next bind shows the new state. Shared fields link the handlers: myOnTouchListener stores
 * motionX/motionY that myOnLongClick reads to place the report popup, and initPop sets replytype,
 * replryid and replyname before its send button calls addComment or addreplyComment.
 */
package com.galnerex.weitu.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.ReportView;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.asset.AssertLikeActivity;
import com.galnerex.weitu.app.ui.circle.CirclePargeAdapter;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.enjoyplaying.OnPresentListener;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class Activity_Info_Adapter extends BaseAdapter {

	/**
	 * Used for inflating, image loading, toasts and starting activities. The Activity passed
	 * alongside is used only for sharing.
	 */
	private Context mContext;

	private String TAG = "Activity_Info_Adapter";

	private ArrayList<ActivityImageInfo> imageInfolist;

	/**
	 * Array from SystemUtils.getDisplayWidth; only index 0 is read here, as the screen width in
	 * pixels, to size images, the video player and the measure spec.
	 */
	private int[] display;

	/**
	 * Report popup created by each long press in myOnLongClick; the next long press or any touch
	 * on a row dismisses it, and getPw exposes it to callers.
	 */
	private PopupWindow pw;

	/**
	 * Comment input popup; initPop builds a new one on every call, and its send and outside-tap
	 * handlers dismiss it.
	 */
	private PopupWindow pop = null;
	private RelativeLayout ll_popup;

	/**
	 * Exposed by getReportView; myViewItemOnTouchListener dismisses it on any row touch when it is
	 * non-null.
	 */
	private ReportView reportView;
	private Activity activity;
	/**
	 * When true, both like buttons only show a toast saying the activity has ended, and no vote
	 * request is sent.
	 */
	private boolean isOld = false;

	/**
	 * 是否双列显示
	 */
	private int column;

	/**
	 * Screen width and the current user id are read once here, so myUserId keeps this value for
	 * the adapter's lifetime. videoParams is a single LayoutParams object shared by every video
	 * row, with height equal to screen width minus 16dp; for example, a 1080 px screen at density
	 * 3 gives 1080 - 48 = 1032 px. The media interface is set through a static call on
	 * JZVideoPlayer, so it applies at class level rather than to one player.
	 */
	public Activity_Info_Adapter(Activity activity, Context context) {
		mContext = context;
		this.activity = activity;
		display = SystemUtils.getDisplayWidth(context);
		myUserId=MWTUserManager.getInstance().getmCurrentUserId();
		videoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, display[0] - SystemUtils.dip2px(context, 16));
		JZVideoPlayer.setMediaInterface(new JZMediaSystem());
	}

	@Override
	public int getCount() {
		// Returns 0 until a list is set, so getView is only called once the list has entries.
		return (imageInfolist != null) ? imageInfolist.size() : 0;
	}

	public void setisOld(boolean isOld) {
		this.isOld = isOld;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 使图片与屏幕等宽，且高度正常显示
	private int mWidth(int width) {
		return SystemUtils.getDisplayWidth(mContext)[0];
	}

	/**
	 * Scales the image height to half the screen width: height * (screenWidth / width / 2). For
	 * example, a 1080 px screen and a 540x720 image give 1080/540/2 = 1.0, so the result is 720. A
	 * height of 0 or less returns 0.
	 */
	private int mHeight(int width, int height) {

		if (height > 0) {
			return (int) (((float) mWidth(width) / (float) width / 2) * height);
		}
		return 0;
	}

	/**
	 * Same scaling as mHeight, but the product is truncated to int before it is doubled, so the
	 * result is always even. For example, 1080 px and a 1000x999 image give 0.54 * 999 = 539.46,
	 * then 539, then 1078.
	 */
	private int mHeightone(int width, int height) {

		if (height > 0) {
			return ((int) (((float) mWidth(width) / (float) width / 2) * height)) * 2;
		}
		return 0;
	}

	/**
	 * Compared with an entry's userId to hide the follow button on the user's own posts, and with
	 * a comment's userId to block replies to oneself.
	 */
	private int myUserId = 0;

	private LinearLayout.LayoutParams videoParams;

	/**
	 * Binds one row; the holder pattern inflates activity_info_item only when convertView is null
	 * and reuses the cached views otherwise. The column field picks which of the two sub-layouts
	 * is shown and bound. Every listener is reattached on each bind and captures the entry for
	 * this position as a final local, so a recycled row never acts on the entry it showed before.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		InfoViewHolder holder;
		if (convertView==null) {
			holder=new InfoViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_info_item, null);
			holder.item_ImageView =(ImageView) convertView.findViewById(R.id.item_ImageView);
			holder.item_likeBtn = (RelativeLayout) convertView.findViewById(R.id.item_likeBtn);
			holder.item_like = (ImageView) convertView.findViewById(R.id.item_like);
			holder.item_like_text = (TextView) convertView.findViewById(R.id.item_like_text);
			holder.item_user_ImageView = (ImageView) convertView.findViewById(R.id.item_user_ImageView);
			holder.item_user_TextView = (TextView) convertView.findViewById(R.id.item_user_TextView);

			holder.iv_userv = (ImageView) convertView.findViewById(R.id.iv_userv);

			holder.tv_1content = (TextView) convertView.findViewById(R.id.tv_1content);
			holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			holder.tv_coms = (TextView) convertView.findViewById(R.id.tv_coms);
			holder.ll_acUI = (LinearLayout) convertView.findViewById(R.id.ll_acUI);

			holder.ll_cicleUI = (LinearLayout) convertView.findViewById(R.id.ll_cicleUI);
			holder.iv_userv2 = (ImageView) convertView.findViewById(R.id.iv_userv2);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.imagePicture = (ImageView) convertView.findViewById(R.id.image_picture);

			holder.idGallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);
			holder.myHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.id_horizontalScrollView);
			holder.tvPictureTitle = (TextView) convertView.findViewById(R.id.tv_picture_title);
			holder.like = (LinearLayout) convertView.findViewById(R.id.likeButton);
			holder.collect = (LinearLayout) convertView.findViewById(R.id.CollectButton);
			holder.share = (LinearLayout) convertView.findViewById(R.id.ShareButton);
			holder.likeimageView = (ImageView) convertView.findViewById(R.id.btn_favorate);
			holder.common = (LinearLayout) convertView.findViewById(R.id.commonButton);
			holder.likeRL = (RelativeLayout) convertView.findViewById(R.id.click_likeRL);
			holder.LikeImage = (ImageView) convertView.findViewById(R.id.click_likerImage);
			holder.commentList = (ListView) convertView.findViewById(R.id.click_commentList);
			holder.commentLikeBackgrod = (LinearLayout) convertView.findViewById(R.id.comment_like_backgrod);

			holder.linearLayoutCircleFollow = (LinearLayout) convertView.findViewById(R.id.LinearLayoutCircleFollow);
			holder.textCircleFollow = (TextView) convertView.findViewById(R.id.textCircleFollow);
			holder.circleViewPager = (ViewPager) convertView.findViewById(R.id.circle_heroPager);
			holder.twFlag = (TextView) convertView.findViewById(R.id.twFlag);
			holder.LinearLayouttg = (LinearLayout) convertView.findViewById(R.id.LinearLayouttg);
			holder.ll_bar = (RelativeLayout) convertView.findViewById(R.id.ll_bar);
			holder.rl_ad = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			holder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);

			holder.tv_likesize = (TextView) convertView.findViewById(R.id.tv_likesize);

			holder.PresentButton = (LinearLayout) convertView.findViewById(R.id.PresentButton);
			holder.tv_liketext = (TextView) convertView.findViewById(R.id.tv_liketext);
			holder.tv_commentsize = (TextView) convertView.findViewById(R.id.tv_commentsize);
			holder.videoplayer = (JZVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);
			// Storing the holder as the tag is what lets the else branch skip every findViewById
			// call when a row is recycled.
			convertView.setTag(holder);

		} else {
			holder=(InfoViewHolder) convertView.getTag();
		}

		// Circle-style layout: ll_cicleUI is shown and ll_acUI hidden, and the present button is
		// hidden in this mode.
		if (column == 1) {
			if (imageInfolist != null && imageInfolist.size() > 0) {
				holder.ll_cicleUI.setVisibility(View.VISIBLE);
				holder.ll_acUI.setVisibility(View.GONE);
				holder.PresentButton.setVisibility(View.GONE);
				final ActivityImageInfo imageInfo = imageInfolist.get(position);

				if (TextUtils.isEmpty(imageInfo.title)) {
					holder.tvPictureTitle.setVisibility(View.GONE);
				} else {
					holder.tvPictureTitle.setText(imageInfo.title);
					holder.tvPictureTitle.setVisibility(View.VISIBLE);
				}

				if (null != imageInfo.user) {
					

					if (!TextUtils.isEmpty(imageInfo.user.avatar)) {

						ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageInfo.user.avatar, holder.ivAvatar,
								SystemUtils.dip2px(mContext, 40), SystemUtils.dip2px(mContext, 40), ImageLoaderManager.AVATAR);
					} else {
						holder.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
					}

					holder.item_user_TextView.setText(imageInfo.user.nickName);

					if (imageInfo.user.type == 101) {
						holder.iv_userv2.setVisibility(View.VISIBLE);

					} else {
						holder.iv_userv2.setVisibility(View.GONE);
					}

					holder.tvTitle.setText(imageInfo.user.nickName);
					holder.tvTime.setText(SystemUtils.convert2String(imageInfo.creatTime));

					// 用户名的跳转界面
					holder.ivAvatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 跳转到用户界面

							Intent intent = new Intent(mContext, NewOtherUserActivity.class);
							// -1 in userId means no profile to open, so the tap does nothing.
							// Otherwise the id is passed as a string extra named "userID".
							if (imageInfo.userId != -1) {

								intent.putExtra("userID", String.valueOf(imageInfo.userId));

								mContext.startActivity(intent);

							}

						}
					});
				}

				if (imageInfo.user != null) {

					// Own posts hide the follow button. Other users' posts show it in followed or
					// unfollowed style, taken from user.hasFollowed.
					if (imageInfo.userId == myUserId) {
						holder.linearLayoutCircleFollow.setVisibility(View.GONE);
					} else {

						holder.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
						boolean hasFollow = imageInfo.user.hasFollowed;

						updateFollow(holder.textCircleFollow, hasFollow);
					}

					// The shared followOnclikc listener has no access to the holder, so the follow
					// TextView goes in the layout's tag and the row position goes in its view id,
					// replacing the id from the XML after the view has already been found.
					holder.linearLayoutCircleFollow.setTag(holder.textCircleFollow);
					holder.linearLayoutCircleFollow.setId(position);
					holder.linearLayoutCircleFollow.setOnClickListener(followOnclikc);
				}

				holder.share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						performShare(imageInfo);
					}
				});

				// commonOnclick reads this id back as the list position of the entry to comment
				// on.
				holder.common.setId(position);

				holder.common.setOnClickListener(commonOnclick);

				// Traced case by case, these three checks leave the like/comment block visible
				// only when comment is non-null and its list is non-empty. The last check
				// overrides the others whenever like and comment are both present, and like data
				// never keeps the block visible on its own.
				if (null == imageInfo.like && null == imageInfo.comment) {

					holder.commentLikeBackgrod.setVisibility(View.GONE);
				} else {
					holder.commentLikeBackgrod.setVisibility(View.VISIBLE);
				}
				if ((null == imageInfo.like || null == imageInfo.like.list || null == imageInfo.comment) || !(imageInfo.like.list.size() > 0) || !(imageInfo.comment.list.size() > 0)) {

					if ((null == imageInfo.like || null == imageInfo.like.list) || (!(imageInfo.like.list.size() > 0))) {

						if (null != imageInfo.comment && imageInfo.comment.list.size() > 0) {
							holder.commentLikeBackgrod.setVisibility(View.VISIBLE);
						} else {
							holder.commentLikeBackgrod.setVisibility(View.GONE);
						}
					} else {
						holder.commentLikeBackgrod.setVisibility(View.GONE);
					}
				}

				if ((null != imageInfo.like && null != imageInfo.comment)) {
					if (imageInfo.comment.list.size() > 0) {
						holder.commentLikeBackgrod.setVisibility(View.VISIBLE);
					} else {
						holder.commentLikeBackgrod.setVisibility(View.GONE);

					}
				}


				// A new preview adapter is built on every bind. It shows up to five or six of this
				// entry's comments, and tapping one lets the user reply to it.
				CommentAdapter adapter = new CommentAdapter(mContext, imageInfo, position);

				holder.commentList.setDivider(null);

				holder.commentList.setAdapter(adapter);

				// Must run after setAdapter, because the height helper measures the adapter's rows
				// to size the nested list.
				setListViewHeightBasedOnChildren(holder.commentList);



				// Binding uses the non-animated setter so recycled rows do not replay the like
				// animation; only a successful vote in the click handler animates.
				if(imageInfo.voted){
					holder.item_like.setBackgroundResource(R.drawable.ic_cicle_liket);
					holder.item_like_text.setTextColor(Color.parseColor("#dd4916"));
					setlikeBackNo(imageInfo.voted,holder.likeimageView,holder.tv_liketext);
				}else{
					holder.item_like.setBackgroundResource(R.drawable.ic_cicle_likef);
					holder.item_like_text.setTextColor(Color.parseColor("#999999"));
					setlikeBackNo(imageInfo.voted,holder.likeimageView,holder.tv_liketext);
				}

				// Per-row copy of the vote state that the click handler checks before sending a
				// request; it is reset from the entry on every bind.
				holder.mHavelikes=imageInfo.voted;

				// A count of 0 hides the like-count row. Tapping the count opens
				// AssertLikeActivity with the image id and IMAGETYPE 2, the same type value sent
				// with image likes.
				if (imageInfo.voteAmount!= 0) {
					holder.likeRL.setVisibility(View.VISIBLE);
					holder.tv_likesize.setText(imageInfo.voteAmount + "次喜欢");
					holder.tv_likesize.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent2 = new Intent(mContext, AssertLikeActivity.class);
							intent2.putExtra("IMAGEID", imageInfo.imageId);
							intent2.putExtra("IMAGETYPE", 2);
							mContext.startActivity(intent2);
						}
					});
				} else {
					holder.likeRL.setVisibility(View.GONE);
				}

				// 点赞
				if (isOld == true) {
					holder.like.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mContext, "活动已结束，您无法投票", Toast.LENGTH_SHORT).show();
						}
					});

				} else {

					// Final copy so the anonymous click listener and its network callbacks can
					// update this holder.
					final InfoViewHolder finalInfoViewHolder=holder;
					holder.like.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// A vote needs both a logged-in user and a set user name; either check
							// failing shows a dialog and sends nothing.
							if (MWTUserManager.getInstance().isLoaded()== false) {

								TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));

								return;
							}
							if(!MWTUserManager.getInstance().isUserName()){

								TiplandingDialogUtil.CheckUserName(mContext);

								return;
							}


							if (imageInfo != null) {


								// A nonzero vedioId marks a video entry, which uses the video-like
								// endpoint keyed by vedioId. Other entries are liked by imageId
								// with type 2.
								if (imageInfo.vedioId != 0) {

									// Votes can only be added, never removed: once mHavelikes is
									// true, a tap only shows the already-voted toast.
									if (finalInfoViewHolder.mHavelikes == false) {
										CircleManager.getInstall(mContext).getActivityVideoLike(imageInfo.vedioId, new OnAsyncHttpResultListener() {

											@Override
											public void onSuccess(String data) {

												// The reply is parsed as SmsCodeData, and its code
												// is passed to ResetTicketService before success is
												// checked, with empty callbacks. Any exception while
												// parsing or handling shows the failure toast.
												Gson gson = new Gson();
												try {

													SmsCodeData codeData = gson.fromJson(data,
															SmsCodeData.class);
													ResetTicketService.getInstall(mContext).getResetTicket(codeData.code, new MWTCallback() {

														@Override
														public void success() {

														}

														@Override
														public void failure(MWTError error) {

														}
													});

													if (codeData.success == true) {


														// This branch runs only when mHavelikes was false,
														// so the flips set both the holder flag and voted to
														// true. The count then goes up by one, the icon
														// animates, and the list is rebound.
														finalInfoViewHolder.mHavelikes=!finalInfoViewHolder.mHavelikes;

														imageInfo.voted=imageInfo.voted==true?false:true;

														imageInfo.voteAmount=imageInfo.voteAmount+1;



														setlikeBac(finalInfoViewHolder.mHavelikes,finalInfoViewHolder.likeimageView,finalInfoViewHolder.tv_liketext);

														notifyDataSetChanged();


													}

												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
												}


											}

											@Override
											public void onFailure(int errorNo, String message) {

												Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onCache(int resultcode, String data) {

											}
										});
									} else {
										if(finalInfoViewHolder.mHavelikes==true){
											Toast.makeText(mContext, "您已经投过票了",Toast.LENGTH_SHORT).show();

										}

									}


								} else {

									// imageId is turned into a string and back into a long. The
									// string is built by concatenation, so the emptiness check
									// always passes.
									long assertLongId = 0;
									String assetid = "" + imageInfo.imageId;
									if (!TextUtils.isEmpty(assetid)) {
										assertLongId = Long.parseLong(assetid);
										if (finalInfoViewHolder.mHavelikes == false) {
											CircleManager.getInstall(mContext).getImageLike(assertLongId, 2, new OnAsyncHttpResultListener() {

												@Override
												public void onSuccess(String data) {

													Gson gson = new Gson();
													try {

														SmsCodeData codeData = gson.fromJson(data, SmsCodeData.class);
														ResetTicketService.getInstall(mContext).getResetTicket(codeData.code, new MWTCallback() {

															@Override
															public void success() {

															}

															@Override
															public void failure(MWTError error) {

															}
														});

														if (codeData.success == true) {

															finalInfoViewHolder.mHavelikes=!finalInfoViewHolder.mHavelikes;
															imageInfo.voted=imageInfo.voted==true?false:true;
															imageInfo.voteAmount=imageInfo.voteAmount+1;
															setlikeBac(finalInfoViewHolder.mHavelikes,finalInfoViewHolder.likeimageView,finalInfoViewHolder.tv_liketext);

															notifyDataSetChanged();

														}

													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
													}
												}

												@Override
												public void onFailure(int errorNo, String message) {

													Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onCache(int resultcode, String data) {

												}
											});
										}else{
											if(finalInfoViewHolder.mHavelikes==true){

												Toast.makeText(mContext, "您已经投过票了",Toast.LENGTH_SHORT).show();
											}
										}
									}
								}
							}

						}
					});
				}

				// Video entries show the player and hide the pager; image entries do the opposite.
				// Both views are toggled on every bind because the holder may come from a row of
				// the other kind.
				if (imageInfo.vedioId != 0) {
					holder.videoplayer.setVisibility(View.VISIBLE);
					holder.circleViewPager.setVisibility(View.GONE);

					holder.videoplayer.setLayoutParams(videoParams);
					holder.videoplayer.setUp(imageInfo.vedioUrl, 1, "");

					holder.videoplayer.positionInList = position;

					// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves
					// bitmap memory for thumbnails in a long list.
					Picasso.get()
							.load(imageInfo.thumbnail)
							.config(Bitmap.Config.RGB_565)
							.into(holder.videoplayer.thumbImageView);

					holder.videoplayer.widthRatio=1;
					holder.videoplayer.heightRatio=1;

					// The fullscreen control is hidden, so playback stays inside the row.
					holder.videoplayer.fullscreenButton.setVisibility(View.GONE);



				} else {
					holder.videoplayer.setVisibility(View.GONE);
					holder.circleViewPager.setVisibility(View.VISIBLE);
					// Landscape or square images are scaled to the screen width. For example, a
					// 2000x1000 image on a 1080 px screen gives 0.54 * 1000 = 540 px high.
					// Portrait images are scaled the same way and then capped at floor(1.2 *
					// width). For example, 1000x2000 scales to 2160, which is capped to 1296.
					int width = display[0];
					int imageWidth = imageInfo.width;
					int imageHeight = imageInfo.height;
					android.widget.RelativeLayout.LayoutParams imgvwMargin;
					LinearLayout.LayoutParams imglineParams;
					if(imageWidth>=imageHeight){
						//横图
						float w = (float) width / imageWidth;
						imageHeight = (int) (w * imageHeight);
						imgvwMargin = new android.widget.RelativeLayout.LayoutParams(width, imageHeight);
						imglineParams = new LinearLayout.LayoutParams(width,imageHeight);



					}else{
						float w = (float) width / imageWidth;
						imageHeight = (int) (w * imageHeight);

						if(imageHeight >(int)Math.floor(width * 1.2)){

							imageHeight=(int)Math.floor(width * 1.2);

						}

						imgvwMargin = new android.widget.RelativeLayout.LayoutParams(width, imageHeight);
						imglineParams = new LinearLayout.LayoutParams(width,imageHeight);
					}

					// Any touch on the row dismisses an open report popup. The listener returns
					// false, so the touch still reaches the row.
					convertView.setOnTouchListener(myViewItemOnTouchListener);

					ArrayList<View> arrayListImagePicture = new ArrayList<View>();
					// The loop runs once, for i = 0, so the pager always has exactly one page.
					// childView is null at the check, so each bind inflates a fresh page view and
					// the else branch never runs.
					for (int i = 0; i < 1; i++) {
						View childView = null;
						HoldeImage holdeImage;
						if (childView == null) {
							holdeImage = new HoldeImage();
							childView = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
							holdeImage.imageView = (ImageView) childView.findViewById(R.id.index_gallery_item_image);
							holdeImage.actvityFlag = (TextView) childView.findViewById(R.id.id_activity_flag);
							holdeImage.actvityTwFlag = (TextView) childView.findViewById(R.id.id_tw_activity_flag);
							holdeImage.actvityAcFlag = (TextView) childView.findViewById(R.id.id_ac_activity_flag);
							childView.setTag(holdeImage);

						} else {
							holdeImage = (HoldeImage) childView.getTag();

						}

						holdeImage.actvityAcFlag.setVisibility(View.GONE);
						holdeImage.actvityFlag.setVisibility(View.GONE);
						holdeImage.actvityTwFlag.setVisibility(View.GONE);

						holdeImage.imageView.setLayoutParams(imgvwMargin);

						// Local file URLs are loaded as they are, while remote URLs go through
						// ImageLoaderManager.smallImageSrc first.
						if (imageInfo.imageUrl.contains("file://")) {

							Picasso.get()
									.load(imageInfo.imageUrl)
									.config(Bitmap.Config.RGB_565)
									.into(holdeImage.imageView);


						}else{
							String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(imageInfo.imageUrl, 640, 0);
							Picasso.get()
									.load(url)
									.config(Bitmap.Config.RGB_565)
									.into(holdeImage.imageView);


						}

						arrayListImagePicture.add(childView);

						// The page image gets id i, which is 0 here. myOnLongClick reads a view's
						// id as its position in imageInfolist.
						holdeImage.imageView.setId(i);
						holdeImage.imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {



								Intent intent = new Intent();
								// The tapped entry and the whole list are passed as Intent extras,
								// so both must be serializable or parcelable for these putExtra
								// calls to compile.
								intent.putExtra(Activity_Image_Info.IMAGEINFO, imageInfo);
								intent.putExtra(Activity_Image_Info.ActivityImageInfo, imageInfolist);
								intent.setClass(mContext, Activity_Image_Info.class);
								mContext.startActivity(intent);
							}
						});
						// Records the touch point and attaches the long-press report handler,
						// which reads that point.
						holdeImage.imageView.setOnTouchListener(myOnTouchListener);


					}
					holder.circleViewPager.setLayoutParams(imglineParams);

					// Keeps up to 999 pages on each side alive; with the single page built above,
					// this has no visible effect.
					holder.circleViewPager.setOffscreenPageLimit(999);

					holder.circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));


				}
			}

		} else {
			// Compact layout: ll_acUI is shown with one image, the like count and the comment
			// count.
			if (imageInfolist != null && imageInfolist.size() > 0) {
				holder.ll_cicleUI.setVisibility(View.GONE);
				holder.ll_acUI.setVisibility(View.VISIBLE);
				final ActivityImageInfo imageInfo = imageInfolist.get(position);

				if (TextUtils.isEmpty(imageInfo.title)) {
					holder.tv_1content.setVisibility(View.GONE);
				} else {
					holder.tv_1content.setText(imageInfo.title);
					holder.tv_1content.setVisibility(View.VISIBLE);

				}

				String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(imageInfo.imageUrl, 640, 640);
				Picasso.get()
						.load(url)
						.config(Bitmap.Config.RGB_565)
						.into(holder.item_ImageView);

				// Like count captured at bind time; a successful vote in this layout shows likenum
				// + 1 directly, without waiting for the rebind.
				final int likenum = imageInfo.voteAmount;
				holder.item_like_text.setText(""+likenum);
				holder.tv_likes.setText(""+likenum);
				// The comment count comes from comment.total, or 0 when the entry has no comment
				// data.
				holder.tv_coms.setText((imageInfo.comment != null ? imageInfo.comment.total : 0) + "次评论");

				// This check sits inside the branch where column is not 1, so the mHeight branch
				// is the one that runs here.
				if (column == 1) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth(imageInfo.width), mHeightone(imageInfo.width, imageInfo.height));
					holder.item_ImageView.setLayoutParams(params);

				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth(imageInfo.width), mHeight(imageInfo.width, imageInfo.height));
					holder.item_ImageView.setLayoutParams(params);
				}

				if (null != imageInfo.user) {
					

					if (!TextUtils.isEmpty(imageInfo.user.avatar)) {

						ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageInfo.user.avatar, holder.item_user_ImageView,
								SystemUtils.dip2px(mContext, 40), SystemUtils.dip2px(mContext, 40), ImageLoaderManager.AVATAR);
					} else {
						holder.item_user_ImageView.setImageResource(R.drawable.icon_default_avatar);
					}

					holder.item_user_TextView.setText(imageInfo.user.nickName);

					if (imageInfo.user.type == 101) {
						holder.iv_userv.setVisibility(View.VISIBLE);

					} else {
						holder.iv_userv.setVisibility(View.GONE);
					}

				}


				if(imageInfo.voted){

					setlikeBackNo(imageInfo.voted,holder.likeimageView,holder.tv_liketext);
					holder.item_like.setBackgroundResource(R.drawable.ic_cicle_liket);
					holder.item_like_text.setTextColor(Color.parseColor("#dd4916"));

				}else{

					setlikeBackNo(imageInfo.voted,holder.likeimageView,holder.tv_liketext);
					holder.item_like.setBackgroundResource(R.drawable.ic_cicle_likef);
					holder.item_like_text.setTextColor(Color.parseColor("#999999"));

				}


				holder.mHavelikes=imageInfo.voted;

				holder.item_user_ImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到用户界面

						Intent intent = new Intent(mContext, NewOtherUserActivity.class);
						if (imageInfo.userId != -1) {

							intent.putExtra("userID", String.valueOf(imageInfo.userId));

							mContext.startActivity(intent);

						}

					}
				});

				// The image's view id is set to its list position, which myOnLongClick uses to
				// find the entry to report.
				holder.item_ImageView.setId(position);
				holder.item_ImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (imageInfo.imageUrl.contains("file://")) {

						} else {
							Intent intent = new Intent();
							intent.putExtra(Activity_Image_Info.IMAGEINFO, imageInfo);
							intent.putExtra(Activity_Image_Info.ActivityImageInfo, imageInfolist);
							intent.setClass(mContext, Activity_Image_Info.class);
							mContext.startActivity(intent);

						}
					}
				});
				holder.item_ImageView.setOnTouchListener(myOnTouchListener);

				convertView.setOnTouchListener(myViewItemOnTouchListener);

				if (isOld == true) {
					holder.item_likeBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mContext, "活动已结束，您无法投票", Toast.LENGTH_SHORT).show();
						}
					});

				} else {
					// Same voting flow as the circle layout, but on success it also sets the
					// item_like icon, colour and likenum + 1 text directly, and it animates
					// item_like rather than likeimageView.
					final InfoViewHolder finalInfoViewHolder = holder;
					holder.item_likeBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MWTUserManager.getInstance().isLoaded()== false) {

								TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));

								return;


							}
							if(!MWTUserManager.getInstance().isUserName()){

								TiplandingDialogUtil.CheckUserName(mContext);

								return;
							}


							if (imageInfo != null) {

								if (imageInfo.vedioId != 0) {



									if (finalInfoViewHolder.mHavelikes == false) {
										CircleManager.getInstall(mContext).getActivityVideoLike(imageInfo.vedioId, new OnAsyncHttpResultListener() {

											@Override
											public void onSuccess(String data) {

												Gson gson = new Gson();
												try {

													SmsCodeData codeData = gson.fromJson(data,
															SmsCodeData.class);
													ResetTicketService.getInstall(mContext).getResetTicket(codeData.code, new MWTCallback() {

														@Override
														public void success() {

														}

														@Override
														public void failure(MWTError error) {

														}
													});

													if (codeData.success == true) {


														finalInfoViewHolder.mHavelikes=!finalInfoViewHolder.mHavelikes;
														finalInfoViewHolder.item_like.setBackgroundResource(R.drawable.ic_cicle_liket);
														finalInfoViewHolder.item_like_text.setText(""+(likenum+1));
														finalInfoViewHolder.item_like_text.setTextColor(Color.parseColor("#dd4916"));

														imageInfo.voted=imageInfo.voted==true?false:true;

														imageInfo.voteAmount=imageInfo.voteAmount+1;



														setlikeBac(finalInfoViewHolder.mHavelikes,finalInfoViewHolder.item_like,finalInfoViewHolder.tv_liketext);

														notifyDataSetChanged();

													}

												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();

												}


											}

											@Override
											public void onFailure(int errorNo, String message) {

												Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onCache(int resultcode, String data) {

											}
										});


									} else {
										if(finalInfoViewHolder.mHavelikes==true){
											Toast.makeText(mContext, "您已经投过票了",Toast.LENGTH_SHORT).show();

										}

									}


								} else {

									long assertLongId = 0;
									String assetid = "" + imageInfo.imageId;
									if (!TextUtils.isEmpty(assetid)) {
										assertLongId = Long.parseLong(assetid);
										if (finalInfoViewHolder.mHavelikes == false) {
											CircleManager.getInstall(mContext).getImageLike(assertLongId, 2, new OnAsyncHttpResultListener() {

												@Override
												public void onSuccess(String data) {

													Gson gson = new Gson();
													try {

														SmsCodeData codeData = gson.fromJson(data, SmsCodeData.class);
														ResetTicketService.getInstall(mContext).getResetTicket(codeData.code, new MWTCallback() {

															@Override
															public void success() {

															}

															@Override
															public void failure(MWTError error) {

															}
														});

														if (codeData.success == true) {

															finalInfoViewHolder.mHavelikes=!finalInfoViewHolder.mHavelikes;

															finalInfoViewHolder.item_like.setBackgroundResource(R.drawable.ic_cicle_liket);
															finalInfoViewHolder.item_like_text.setText("" + (likenum+1));
															finalInfoViewHolder.item_like_text.setTextColor(Color.parseColor("#dd4916"));


															imageInfo.voted = (imageInfo.voted == true) ? false : true;
															imageInfo.voteAmount = imageInfo.voteAmount + 1;

															setlikeBac(finalInfoViewHolder.mHavelikes,finalInfoViewHolder.item_like,finalInfoViewHolder.tv_liketext);
															notifyDataSetChanged();


														}

													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
													}

												}

												@Override
												public void onFailure(int errorNo, String message) {

													Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onCache(int resultcode, String data) {

												}
											});
										}else{

											if(finalInfoViewHolder.mHavelikes==true){
												Toast.makeText(mContext, "您已经投过票了",Toast.LENGTH_SHORT).show();
											}

										}
									}
								}
							}

						}
					});

				}

			}
		}
		return convertView;
	}

	/**
	 * 设置数据
	 */
	public void setActivityImageData(ArrayList<ActivityImageInfo> imageInfolist) {
		// Stores the caller's list object itself, so later changes to it by either side affect
		// this adapter. No refresh is triggered here.
		this.imageInfolist = imageInfolist;

	}

	/**
	 * Empties the shared list without calling notifyDataSetChanged.
	 */
	public void clearData() {
		imageInfolist.clear();
	}

	/*** 刷新列表 */
	public void notify(ArrayList<ActivityImageInfo> imageInfolist, boolean isClear) {
		// Needs a list set earlier through setActivityImageData, since it clears or appends to
		// that list. isClear replaces the contents; otherwise the new entries are added at the
		// end. The list is refreshed either way.
		if (isClear) {
			this.imageInfolist.clear();
			this.imageInfolist.addAll(imageInfolist);
		} else {
			this.imageInfolist.addAll(imageInfolist);
		}

		this.notifyDataSetChanged();
	}

	public PopupWindow getPw() {
		return pw;
	}

	public ReportView getReportView() {
		return reportView;
	}

	/**
	 * Must be set before rows are bound: 1 selects the circle layout, and any other value selects
	 * the compact layout.
	 */
	public void setColumnone(int column) {
		this.column = column;
	}

	/*** 点赞的动画效果 */
	public void setlikeBac(boolean is, final ImageView iv, final TextView tv) {
		if (is == true) {
			Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.anim_ciclelike);
			scale.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
					iv.setImageResource(R.drawable.ic_cicle_liket);
				}

				public void onAnimationEnd(Animation animation) {
					iv.setImageResource(R.drawable.ic_cicle_liket);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			iv.startAnimation(scale);
			iv.setImageResource(R.drawable.ic_cicle_liket);
			tv.setTextColor(Color.parseColor("#ed4956"));
		} else {
			Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.anim_ciclelike);
			scale.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
					iv.setImageResource(R.drawable.ic_cicle_likef);
				}

				public void onAnimationEnd(Animation animation) {
					iv.setImageResource(R.drawable.ic_cicle_likef);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			iv.startAnimation(scale);
			iv.setImageResource(R.drawable.ic_cicle_likef);
			tv.setTextColor(Color.parseColor("#666666"));
		}
	}

	/*** 点赞按钮的状态（无动画） */
	public void setlikeBackNo(boolean is, final ImageView iv, final TextView tv) {
		// Same icon and colour result as setlikeBac, without the animation; binding uses it.
		if (is == true) {
			iv.setImageResource(R.drawable.ic_cicle_liket);
			tv.setTextColor(Color.parseColor("#ed4956"));
		} else {
			iv.setImageResource(R.drawable.ic_cicle_likef);
			tv.setTextColor(Color.parseColor("#666666"));
		}
	}

	/**
	 * Built by initcanclefllowpop and shown by showcanclePop, which must be called after it
	 * because it reads both fields.
	 */
	private View canclepopView;
	private PopupWindow canclemorePop;

	/**
	 * 取消关注的pop
	 * 
	 * @param textView
	 */
	private void initcanclefllowpop(final TextView textView, final ActivityImageInfo imageInfo) {

		// A new unfollow popup is built for each tap and overwrites both fields.
		canclepopView = View.inflate(mContext, R.layout.ciclecanclefloow, null);
		canclemorePop = new PopupWindow(canclepopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The non-null background, together with focusable and outside-touchable, lets outside
		// taps and the back key dismiss the popup.
		canclemorePop.setBackgroundDrawable(new BitmapDrawable());
		canclemorePop.setFocusable(true);
		canclemorePop.setOutsideTouchable(true);

		RelativeLayout parent = (RelativeLayout) canclepopView.findViewById(R.id.parent);
		Button item_popupwindows_cancle = (Button) canclepopView.findViewById(R.id.item_popupwindows_cancle);
		Button item_popupwindows_present = (Button) canclepopView.findViewById(R.id.item_popupwindows_present);
		Button item_popupwindows_cancel = (Button) canclepopView.findViewById(R.id.item_popupwindows_cancel);
		// Taps on the dimmed parent area and on the cancel button both just close the popup.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				canclemorePop.dismiss();

			}
		});

		item_popupwindows_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				canclemorePop.dismiss();

			}
		});

		// Unfollows first and then dismisses the popup; cancleFlow updates the button before its
		// request finishes.
		item_popupwindows_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 取消关注
				cancleFlow(imageInfo, textView);
				canclemorePop.dismiss();



			}
		});

		item_popupwindows_present.setTag(imageInfo);
		// Needs setPresentListener to have been called; it passes the post author's user id to the
		// listener.
		item_popupwindows_present.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				canclemorePop.dismiss();
				onPresentListener.onPresentListener(imageInfo.user.id);

			}
		});

	}

	/***
	 * 点击关注后文字
	 * textView
	 */

	private void updateFollow(TextView textView, boolean flag) {

		// The followed state shows the icon_canclemore background, and the unfollowed state shows
		// icon_fllow_activity.
		if (flag) {
			textView.setBackgroundResource(R.drawable.icon_canclemore);

		} else {
			textView.setBackgroundResource(R.drawable.icon_fllow_activity);

		}

	}

	/**
	 * 点击取消关注
	 */

	private void cancleFlow(final ActivityImageInfo imageInfo, final TextView mTextView) {

		// Unfollows without waiting for the server: a new thread marks every entry by this author
		// as not followed, the button changes at once, and then the request is sent. Its callbacks
		// are empty, so a failure does not restore the followed state. There is no
		// notifyDataSetChanged here; other rows by the same author show the change when they are
		// next bound.
		final long mUserId = imageInfo.userId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < imageInfolist.size(); i++) {
					if (imageInfolist.get(i).userId == mUserId) {

						ActivityImageInfo circleListData = imageInfolist.get(i);
						circleListData.user.hasFollowed = false;
						imageInfolist.set(i, circleListData);
					}

				}
			}
		}).start();

		updateFollow(mTextView, false);
		MyFriendManager.getInstall().getCacelFollow(mContext, imageInfo.user, new OnAsyncResultListener<ImageDetailLikeData>() {

			@Override
			public void onSuccess(ImageDetailLikeData reustlt) {

			}

			@Override
			public void onFailure(int errorNo, String message) {

			}

			@Override
			public void onCache(int resultcode, ImageDetailLikeData reustlt) {

			}
		});

	}

	/**
	 * Inflates a fresh fragment_new_circle view only to serve as the anchor, slides canclepopView
	 * in and shows the popup at the bottom.
	 */
	private void showcanclePop() {
		View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in);
		canclepopView.startAnimation(anim);
		canclemorePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * A missing user or empty nickname falls back to a default title. content starts empty, so it
	 * is always replaced by the placeholder text. Video entries share the thumbnail and a target
	 * URL built from vedioId; image entries share imageUrl and a target URL built from activityId
	 * and imageId.
	 */
	private void performShare(ActivityImageInfo imageInfo) {

		UmengShareUtils umengShareUtils = UmengShareUtils.getInstall(activity);

		if (imageInfo != null) {

			String url = imageInfo.imageUrl;// 获取分享的图片链接地址
			String title = imageInfo.user != null ? imageInfo.user.nickName : "";// 获取用户名字
			String content = "";
			
			if (TextUtils.isEmpty(title)) {
				title = "全景用户";
			}
			
			if (TextUtils.isEmpty(content)) {
				content = "暂无";
			}

			if (imageInfo.vedioId != 0) {
				String imageid = "" + imageInfo.vedioId;

				String strurl = UmengShareUtils.getvideoTargetUrl(imageid);

				if (mContext != null) {
					umengShareUtils.shareContentImageUri(2, title, content, imageInfo.thumbnail, strurl);
				}

			} else {
				String imageid = String.valueOf(imageInfo.imageId);

				String activityid = String.valueOf(imageInfo.activityId);

				String strurl = UmengShareUtils.getTargetUrl(2, "", activityid, imageid);

				if (mContext != null) {
					umengShareUtils.shareContentImageUri(2, title, content, url, strurl);
				}

			}

		}
	}

	

	/**
	 * 添加回复评论，先将自己的评论加入到列表顶部
	 */
	private void addreplyComment(final ActivityImageInfo imageInfo, String commentContent) {
		// The local comment is added to the list before the request is sent, so it shows up at
		// once; a failed request only shows a toast and leaves the local comment in place.
		// replryid, set by initPop, is sent as the reply target.
		refreshCommentContent(imageInfo,commentContent);
		CircleManager circleManager = CircleManager.getInstall(mContext);

		if (imageInfo.vedioId != 0) {

			circleManager.getVideoreplyComment(imageInfo.vedioId, commentContent,replryid, new OnAsyncHttpResultListener() {

				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					try {
						// A reply with success false shows the server's msg for 2000 ms, if it has
						// one; a successful reply needs no further change because the comment is
						// already listed.
						SmsCodeData smsCodeData = gson.fromJson(result, SmsCodeData.class);

							if (smsCodeData.success == false) {

								if (!TextUtils.isEmpty(smsCodeData.msg))
									SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
								
							} 
						
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorNo, String message) {

					Toast.makeText(mContext, "评论失败！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCache(int resultcode, String data) {
					
				}
			});
			
		} else {

			circleManager.getImagereplyComment(imageInfo.imageId,2, commentContent,replryid, new OnAsyncHttpResultListener() {

				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					try {
						SmsCodeData smsCodeData = gson.fromJson(result, SmsCodeData.class);

						if (smsCodeData.success == false) {

							if (!TextUtils.isEmpty(smsCodeData.msg))
								SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
							
						} 
					} catch (NullPointerException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorNo, String message) {

					Toast.makeText(mContext, "评论失败！",Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onCache(int resultcode, String data) {


				}
			});
		}
	}
	
	
	
	private void addComment(final ActivityImageInfo imageInfo, String commentContent) {
		// Same flow as addreplyComment without a reply target: refresh the list locally first,
		// then post to the video or image comment endpoint chosen by vedioId.
		refreshCommentContent(imageInfo,commentContent);
		CircleManager circleManager = CircleManager.getInstall(mContext);

		if (imageInfo.vedioId != 0) {

			circleManager.getActivityVideoComment(imageInfo.vedioId, commentContent, new OnAsyncHttpResultListener() {

				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					try {
						SmsCodeData smsCodeData = gson.fromJson(result, SmsCodeData.class);

						if (smsCodeData.success == false) {

							if (!TextUtils.isEmpty(smsCodeData.msg))
								SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
							
						} 
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorNo, String message) {

					Toast.makeText(mContext, "评论失败！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCache(int resultcode, String data) {


				}
			});
		} else {

			circleManager.getImageComment(imageInfo.imageId, 2, commentContent, new OnAsyncHttpResultListener() {

				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					try {
						SmsCodeData smsCodeData = gson.fromJson(result, SmsCodeData.class);

						if (smsCodeData.success == false) {

							if (!TextUtils.isEmpty(smsCodeData.msg))
								SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
							
						}
						
					} catch (NullPointerException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorNo, String message) {

					Toast.makeText(mContext, "评论失败！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCache(int resultcode, String data) {
					
				}
			});
		}
	}

	/**
	 * View references for the single page inflated into the circle pager; the three flag views are
	 * hidden on each bind.
	 */
	class HoldeImage {

		ImageView imageView;
		TextView actvityFlag;
		TextView actvityTwFlag;
		TextView actvityAcFlag;

	}

	/**
	 * One holder type serves both layouts; getView fills only the fields of the layout that column
	 * selects.
	 */
	class InfoViewHolder {

		ImageView item_ImageView;
		ImageView iv_userv;
		ImageView iv_userv2;
		ImageView item_like;
		TextView item_like_text;
		ImageView item_user_ImageView;
		TextView item_user_TextView;
		RelativeLayout item_likeBtn;



		/**
		 * 活动
		 */
		TextView tv_1content;
		TextView tv_likes;
		TextView tv_coms;
		LinearLayout ll_acUI;

		/**
		 * cicle
		 */
		LinearLayout ll_cicleUI;

		RelativeLayout ll_bar;
		RelativeLayout rl_ad;
		TextView tv_loc;
		/**
		 * 头像
		 */
		ImageView ivAvatar;
		/**
		 * 标题
		 */
		TextView tvTitle;
		/**
		 * 时间
		 */
		TextView tvTime;
		/**
		 * 图片
		 */
		ImageView imagePicture;

		LinearLayout idGallery;

		HorizontalScrollView myHorizontalScrollView;

		TextView tvPictureTitle;
		/**
		 * 喜欢
		 */
		LinearLayout like;
		LinearLayout PresentButton;

		TextView tv_liketext;
		/**
		 * 收藏
		 */
		LinearLayout collect;

		LinearLayout share;

		ImageView likeimageView;
		/**
		 * 评论
		 */
		TextView tv_commentsize;

		LinearLayout common;
		/**
		 * 点赞
		 */
		RelativeLayout likeRL;
		ImageView LikeImage;
		TextView tv_likesize;

		/**
		 * 评论内容
		 */
		ListView commentList;
		LinearLayout commentLikeBackgrod;
		LinearLayout listviewLayout;

		// 关注
		LinearLayout linearLayoutCircleFollow;
		TextView textCircleFollow;

		// 多图 切换
		ViewPager circleViewPager;

		TextView twFlag;
		LinearLayout LinearLayouttg;

		/**
		 * Like state of the entry this row last showed; the vote handlers read and flip it.
		 */
		private boolean mHavelikes;

		public JZVideoPlayerStandard videoplayer;

	}


	/**
	 * Preview adapter over one entry's comment list. It keeps a reference to comment.list, so
	 * comments that refreshCommentContent inserts at index 0 appear the next time the row is
	 * bound.
	 */
	private class CommentAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<CircleCommentData> commentDataList;

		private ActivityImageInfo imageInfo;
		private long imageId;
		private int imageType;
		private int mtempPosition;

		public CommentAdapter(Context context, ActivityImageInfo imageInfo, int position) {
			this.context = context;
			this.imageInfo = imageInfo;
			this.imageId = imageInfo.imageId;
			this.commentDataList = imageInfo.comment != null ? imageInfo.comment.list : null;
			this.mtempPosition = position;
		}

		@Override
		public int getCount() {
			// Lists with fewer than 6 comments show all of them. Longer lists show 5 rows for
			// videos and 6 for images, where row 5 becomes the "all comments" link. For example,
			// an image with 10 comments shows comments 0 to 4 plus a link with total 10. An image
			// with exactly 6 comments also shows the link in place of its sixth comment.
			int count = 0;
			if (commentDataList != null) {
				if (commentDataList.size() < 6) {
					count = commentDataList.size();

				} else {
					if (imageInfo.vedioId != 0) {
						count = 5;
					} else {

						count = 6;
					}
				}
			}
			return count;
		}

		@Override
		public Object getItem(int i) {
			return commentDataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return (long) i;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// Every call inflates a new row and a new holder with no recycling; the height helper
			// asks for each row with a null convertView anyway.
			final ViewHolder holder = new ViewHolder();
			View view = View.inflate(context, R.layout.item_circle_comment, null);
			holder.senderTV = (TextView) view.findViewById(R.id.tv_sender);
			holder.getterTV = (TextView) view.findViewById(R.id.tv_getter);
			holder.contentTextView = (TextView) view.findViewById(R.id.tv_content);
			holder.iv_userv = (ImageView) view.findViewById(R.id.iv_userv);

			final CircleCommentData commentData = commentDataList.get(position);
			holder.senderTV.setVisibility(View.GONE);
			TextParser fanstextParser = new TextParser();
			// Index 5 is reached only for image entries, and it renders the total-comments link
			// rather than a comment.
			if (position == 5) {
				fanstextParser.append("所有" + imageInfo.comment.total + "条评论", 14, Color.parseColor("#888888"));
				fanstextParser.parse(holder.getterTV);
			}

			else {
				// 普通评论
				if (TextUtils.isEmpty(commentData.replyNickname)) {

					fanstextParser.append(commentData.nickname + "：", 14, Color.parseColor("#1e1e1e"),1);
					fanstextParser.append(commentData.comment, 14, Color.parseColor("#1e1e1e"));
					fanstextParser.parse(holder.getterTV);
				} else {
					// 回复

					fanstextParser.append(commentData.nickname, 14, Color.parseColor("#1e1e1e"),1);
					fanstextParser.append("回复", 14, Color.BLACK);
					fanstextParser.append(commentData.replyNickname + "：", 14, Color.parseColor("#003569"),1);
					fanstextParser.append(commentData.comment, 14, Color.parseColor("#1e1e1e"));
					fanstextParser.parse(holder.getterTV);


				}
			}
			holder.getterTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The link row opens the detail screen. Any other row opens a reply popup,
					// unless the comment is the user's own, in which case a short notice is shown.
					if (position == 5) {
						Intent intent = new Intent();
						intent.putExtra(Activity_Image_Info.IMAGEINFO, imageInfo);
						intent.putExtra(Activity_Image_Info.ActivityImageInfo, imageInfolist);
						intent.setClass(mContext, Activity_Image_Info.class);
						mContext.startActivity(intent);

					} else {

						if(myUserId==commentData.userId){
							// 不能回复自己的评论
							SVProgressHUD.showInViewWithoutIndicator(mContext, "不能回复自己哦", 2000);

						}else{

							// Passes the entry at this adapter's row position and the comment's
							// index, so initPop can read the replied-to comment's userId and
							// nickname.
							initPop(imageInfolist.get(mtempPosition), position);



						}
					}

				}
			});
			return view;
		}

		class ViewHolder {
			TextView senderTV;
			TextView getterTV;
			TextView contentTextView;
			ImageView iv_userv;
		}
	}

	/**
	 * EditText of the comment popup most recently built by initPop; its listeners and the delayed
	 * keyboard task read it.
	 */
	private PreImeEditText commentText;

	/**
	 * 计算高度，使listview全部显示 解决一个listview 嵌套在scrollview中的问题
	 * 
	 * @param listView
	 *            listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the height is left as it is.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		// The width spec is AT_MOST the list's current width, or the screen width before the list
		// has been laid out.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : display[0], View.MeasureSpec.AT_MOST);
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);

			if (listItem != null) {

				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				listItem.setLayoutParams(lparams);

				// A height spec of 0 is UNSPECIFIED mode, so each row measures to its full wrapped
				// height within the AT_MOST width.
				listItem.measure(width, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Total is the padding plus every row's height plus the dividers between rows.
		// setDivider(null) makes the divider height 0, so for example three 60 px rows with no
		// padding give 180 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Last touch position inside an image, written by myOnTouchListener and read by myOnLongClick
	 * to place the report popup.
	 */
	private int motionX;
	private int motionY;

	/**
	 * User id of the comment author being replied to. It is set only when initPop opens a reply,
	 * and addreplyComment and refreshCommentContent read it.
	 */
	private int replryid;
	/**
	 * -1 after initPop opens a new comment; otherwise the index of the comment being replied to.
	 * The send button reads it to choose between addComment and addreplyComment.
	 */
	private int replytype;

	private String replyname;


	/**
	 * Receives the author's user id from the present button in the unfollow popup; it must be set
	 * before that popup is used.
	 */
	private OnPresentListener onPresentListener;

	public void setPresentListener(OnPresentListener onPresentListener) {

		this.onPresentListener = onPresentListener;

	}

	// 记录触摸位置，并设置长按举报
	View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {

		// Saves the touch point and attaches the long-press handler. It returns false, so taps and
		// long presses are still delivered to the view.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int width = v.getWidth();
			int height = v.getHeight();
			// 获取当前触摸事件发生的位置
			motionX = (int) event.getX();
			motionY = (int) event.getY();
			v.setOnLongClickListener(myOnLongClick);
			float eventY = event.getY();
			return false;

		}
	};

	private int tempPosition;

	/**
	 * Shows a report icon above the long-pressed image. The view id is used as the position in
	 * imageInfolist, and the popup is placed relative to the view's bottom-left corner by
	 * showAsDropDown. For example, a 1000 px high view touched at y 600, with an 80 px icon, gives
	 * a y offset of 600 - 1000 - 160 = -560, so the icon ends 80 px above the touch point. Any
	 * exception is only logged. Returning true consumes the long press, so the click handler does
	 * not also fire.
	 */
	View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onLongClick(View v) {

			if (pw != null) {
				pw.dismiss();
			}
			try {
				int position = v.getId();
				ActivityImageInfo imageInfo = imageInfolist.get(position);
				final long imageId = imageInfo.imageId;
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				imageView.setImageResource(R.drawable.ic_report);
				// 初始化窗口
				pw = new PopupWindow(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
				// Final copy so the report callbacks dismiss this popup even after a later long
				// press has replaced pw.
				final PopupWindow reportPopup = pw;

				int xInView = (int) v.getX();
				int viewMeasuredWidth = v.getWidth();
				int viewMeasuredHeight = v.getHeight();

				pw.setBackgroundDrawable(null);
				pw.setOutsideTouchable(true);
				pw.setAnimationStyle(R.style.PopupAnimation);

				imageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				int windowWidth = imageView.getMeasuredWidth();
				int windowHeight = imageView.getMeasuredHeight();

				// 在选择图片上弹窗口
				int xInWindow = motionX - windowWidth / 2 + SystemUtils.px2dp(mContext, 1);
				int yInWindow = motionY - viewMeasuredHeight - windowHeight * 2;

				pw.showAsDropDown(v, xInWindow, yInWindow);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						CircleManager.getInstall(mContext).setReport(imageId, new OnAsyncHttpResultListener() {

							@Override
							public void onSuccess(String data) {
								Toast.makeText(mContext, "投诉成功！",Toast.LENGTH_SHORT).show();
								reportPopup.dismiss();
							}

							@Override
							public void onFailure(int errorNo, String message) {
								Toast.makeText(mContext, "投诉失败！",Toast.LENGTH_SHORT).show();
								reportPopup.dismiss();
							}

							@Override
							public void onCache(int resultcode, String data) {

							}
						});
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		}
	};

	/**
	 * Shared by every row to close the report popup and reportView on any touch. It returns false,
	 * so the row's own handling continues.
	 */
	View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (pw != null) {
				// 关闭举报窗口
				pw.dismiss();
			}

			if (reportView != null) {
				reportView.dismiss();
			}
			return false;
		}
	};

	/**
	 * Follow toggle shared by every circle row; it gets the TextView from the view's tag and the
	 * list position from its id. Fast double taps are ignored, and login and a user name are
	 * required. An already-followed author opens the unfollow popup. Otherwise the follow is
	 * applied at once to every entry by that author on a new thread, the button is updated and the
	 * request is sent. On failure, those entries are set back to not followed and the list is
	 * rebound.
	 */
	View.OnClickListener followOnclikc = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (SystemUtils.isFastDoubleClick()) {
				return;
			}

			if (!MWTUserManager.getInstance().isLoaded()) {
				TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
				return;
			}

			if (MWTUserManager.getInstance().isUserName()== false) {
				TiplandingDialogUtil.CheckUserName(mContext);
				return;
			}

			TextView mTextView = (TextView) view.getTag();
			int mposition = view.getId();
			final ActivityImageInfo imageInfo = imageInfolist.get(mposition);
			final long mUserId = imageInfo.userId;
			if (imageInfo != null) {
				if (imageInfo.user.hasFollowed) {

					initcanclefllowpop(mTextView, imageInfo);
					showcanclePop();
				} else {

					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < imageInfolist.size(); i++) {
								if (imageInfolist.get(i).userId == mUserId) {

									ActivityImageInfo circleListData = imageInfolist.get(i);
									circleListData.user.hasFollowed = true;
									imageInfolist.set(i, circleListData);
								}

							}
						}
					}).start();

					updateFollow(mTextView, true);
					MyFriendManager.getInstall().getFollow(mContext, imageInfo.user, new OnAsyncResultListener<ImageDetailLikeData>() {

						@Override
						public void onSuccess(ImageDetailLikeData reustlt) {

						}

						@Override
						public void onFailure(int errorNo, String message) {
							for (int i = 0; i < imageInfolist.size(); i++) {
								if (imageInfolist.get(i).userId == mUserId) {
									imageInfolist.get(i).user.hasFollowed = false;
								}
							}
							notifyDataSetChanged();
						}

						@Override
						public void onCache(int resultcode, ImageDetailLikeData reustlt) {

						}
					});

				}
			}

		}
	};

	View.OnClickListener commonOnclick = new View.OnClickListener() {

		// Needs a logged-in user with a user name. The row position comes from the button's view
		// id, and -1 opens the popup as a new comment rather than a reply.
		@Override
		public void onClick(View arg0) {
			// 弹出评论输入框
			if (MWTUserManager.getInstance().isLoaded()== false) {
				TiplandingDialogUtil.loadMessage(mContext, "请登录后使用评论功能！");
				return;
			}

			if (!MWTUserManager.getInstance().isUserName()) {
				TiplandingDialogUtil.CheckUserName(mContext);
				return;
			}
			
			Log.i(TAG, MWTUserManager.getInstance().getmCurrentUserId() +"");
			tempPosition = arg0.getId();
			initPop(imageInfolist.get(tempPosition), -1);

		}
	};

	/**
	 * 更新数据
	 *
	 *
	 */
	private void refreshCommentContent(ActivityImageInfo imageInfo,String commentContent) {

		// Builds a local comment from the current user and puts it at the top of the entry's list
		// with total + 1, so the preview shows it right away. replyNickname is filled only when
		// replryid is nonzero. Any exception, such as an entry with no comment data, is swallowed,
		// and nothing is added.
		try {

			// 添加自己的评论
			CircleCommentData circleComment = new CircleCommentData();
			circleComment.comment = commentContent;

			UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();

			circleComment.avatar = userInfoData.avatar;
			circleComment.nickname = userInfoData.nickName;
			circleComment.userId = userInfoData.id;
			circleComment.time = System.currentTimeMillis();
			circleComment.type = userInfoData.type;
			if(replryid!=0){
				circleComment.replyNickname=replyname; //被回复人的名字
			}
			// 添加到集合的顶部
			imageInfo.comment.list.add(0, circleComment);
			imageInfo.comment.total += 1;
			notifyDataSetChanged();
			
			// Cleared after each insert, so a later plain comment does not carry this reply name.
			replyname="";
		} catch (Exception e) {
		}

	}

	/**
	 * type -1 opens a new-comment popup; any other value is an index into comment.list for a
	 * reply, and replryid, replyname and the hint are taken from that comment. Either way,
	 * replytype is set, the popup is shown at the bottom against a freshly inflated activity_info
	 * view, and any exception from showing it is swallowed. On send, the text must be non-empty,
	 * not only whitespace, and shorter than 200 characters.
	 */
	public void initPop(final ActivityImageInfo imageInfo, final int type) {
		// Each call replaces this adapter's comment popup.
		pop = new PopupWindow(mContext);
		View view = View.inflate(mContext, R.layout.view_popup_comment, null);
		ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		commentText = (PreImeEditText) view.findViewById(R.id.commentText);
		Button bt_cancel = (Button) view.findViewById(R.id.send);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		parent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				// 获取输入法管理对象
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				commentText.clearFocus(); // 清除当前EditText的焦点
				return false;
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only text passes this check; the trim check in each branch below
				// rejects it.
				if (TextUtils.isEmpty(commentText.getText().toString())) {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "请输入评论内容", 2000);
				} else {

					// 获取输入法管理对象
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
					commentText.clearFocus(); // 清除当前EditText的焦点

					// Chooses the endpoint from the replytype set when this popup was opened: -1
					// posts a new comment, and any other value posts a reply to replryid.
					if (replytype == -1) {

						if (!commentText.getText().toString().trim().isEmpty()) {

							// The limit is exclusive: 199 characters are accepted, and 200 or more
							// only show a toast and keep the popup open.
							if (commentText.getText().toString().length() >= 200) {

								Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {

								addComment(imageInfo, commentText.getText().toString());
								pop.dismiss();
								ll_popup.clearAnimation();

							}

						} else {

							Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();

						}

						
					} else {
						
						
						if (!commentText.getText().toString().trim().isEmpty()) {

							if (commentText.getText().toString().length() >= 200) {

								Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addreplyComment(imageInfo, commentText.getText().toString());
								pop.dismiss();
								ll_popup.clearAnimation();

							}

						} else {

							Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();

						}


					}
				}

			}
		});

		// Focus is requested now so the delayed showSoftInput finds the field already focused.
		commentText.setFocusable(true);
		commentText.setFocusableInTouchMode(true);
		commentText.requestFocus();
		// The keyboard is requested after 500 ms, once the popup has been shown. The task runs on
		// the UI thread.
		commentText.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) commentText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentText, 0);
			}
		}, 500);

		if (type == -1) {

			replytype=type;

			commentText.setHint("输入评论内容");
			View parentView = View.inflate(mContext, R.layout.activity_info, null);
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in);
			ll_popup.startAnimation(anim);
			if (parentView != null) {
				try {
					if (pop != null) {
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}

				} catch (Exception e) {

				}
			}
			commentText.setText("");

		} else {

			replytype=type;
			// The index is the position in the full comment list, which matches the preview rows
			// because the preview adapter shows the list from index 0 in order.
			replryid=imageInfo.comment.list.get(type).userId;


			replyname=imageInfo.comment.list.get(type).nickname;
			commentText.setHint("回复"+imageInfo.comment.list.get(type).nickname+":");
			View parentView = View.inflate(mContext, R.layout.activity_info, null);
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in);
			ll_popup.startAnimation(anim);
			if (parentView != null) {
				try {
					if (pop != null) {
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}

				} catch (Exception e) {

				}
			}
			commentText.setText("");

		}
	}

}
