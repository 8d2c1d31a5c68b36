/*
 * Shows one circle post, received as a serialized CircleListData in the launching intent, as a
 * pull-to-refresh list whose two header views hold the media, the author and the counts, followed
 * by the post's comments. onCreate must run initView and inithead before initCircleData, because
 * setheadView and initCircleData fill views that those two methods look up. Like and follow change
 * the screen before their request returns, while comments and replies are added to circleItem only
 * after the server reports success. finish broadcasts that same changed circleItem under the
 * action passed in the intent. The image pager, the thumbnail strip and the share button stay in
 * step through the current page index, which is stored as the share button's view id and read back
 * when sharing.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CommentSourceData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoLoadUtils;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.common.CircleFramgetUtils;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.found.FoundNewFragment;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.OnSendCommentMsg;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class CircleInfoActivity extends MWTBase2Activity
{
	/**
	 * Intent extra keys: CIRCILID carries the post id as a long, read with a default of -1, shown
	 * in the "NO." label and used as the target of comment requests; CIRCILData carries the
	 * serialized CircleListData that drives the whole screen.
	 */
	public static String CIRCILID = "com.galnerex.weitu.app.ui.circle.CircleInfoActivity.CIRCILID";
	public static String CIRCILData = "com.galnerex.weitu.app.ui.circle.CircleInfoActivity.CIRCILData";
	private EditText asset_commentText;
	private Context mContext;
	private PullToRefreshListView circleinfo_ListView;
	private AllCommentAdapter commentListAdapter;
	private long circleId;
	/**
	 * display[0] is used as a pixel width for every size computed here: the square video area, the
	 * pager pages and the thumbnail strip.
	 */
	private int[] display;
	TextView tvTitle, tvTime;
	TextView textCircleFollow;
	ImageView ivAvatar, iv_userv;
	LinearLayout idGallery, LinearLayouttg;
	ViewPager circleViewPager;
	HorizontalScrollView myHorizontalScrollView;
	private RelativeLayout rl_asinfo_present, rl_asinfo_like, rl_asinfo_share;
	HorizontalListView horizontalListView;
	LinearLayout linearLayoutCircleFollow;
	ImageView imagePicture, iv_videoshot, pb_loadvideo;
	TextView tv_picture_num;
	TextView tvPictureTitle;
	private TextView tv_msgcount, tv_likecount;
	private View msgHeadView;
	TextView twFlag;
	/**
	 * Broadcast action taken from the "STRING" intent extra; finish sends the updated circleItem
	 * under it.
	 */
	private String Caststring;
	private UmengShareUtils umengShareUtils;
	/**
	 * Square layout, display width on each side, applied to the video container for type 4 posts.
	 */
	private LinearLayout.LayoutParams videoParams;
	TextView tv_loc;
	RelativeLayout rl_playbtn;
	RelativeLayout rl_videoRl;
	VideoSuperPlayer vsp_video;
	LinearLayout listviewLayout;

	private Map<Integer, ViewPager> map;
	/**
	 * Holds the follow button's TextView under key 0 once setheadView finds that the post belongs
	 * to someone else.
	 */
	private Map<Integer, TextView> followMap = new HashMap<Integer, TextView>();

	private CircleListData circleItem;
	private View headView;
	/**
	 * Opens SendPresentActivity for a result and passes the author's id as a string. When it comes
	 * back with RESULT_OK, onActivityResult plays the chosen animation. Nothing happens while
	 * circleItem is null.
	 */
	View.OnClickListener PresentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (circleItem != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, SendPresentActivity.class);
				intent.putExtra(SendPresentActivity.USERID, circleItem.userId+"");
				startActivityForResult(intent, SendPresentActivity.SendPresentResult);
				CircleInfoActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
			}
		}
	};

	/**
	 * Reads the post, its id and the broadcast action from the intent before any view work, since
	 * setheadView and initCircleData dereference circleItem directly. myUserId must also be set
	 * before initCircleData, because setheadView compares it with the author's id to hide the
	 * follow button on the user's own post.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		umengShareUtils = UmengShareUtils.getInstall(this);
		circleId = getIntent().getLongExtra(CIRCILID, -1);
		circleItem = (CircleListData) getIntent().getSerializableExtra(CIRCILData);
		Caststring = getIntent().getStringExtra("STRING");
		setTitleText("详情");
		setContentView(R.layout.cicleinfolayout);
		myUserId = MWTUserManager.getInstance().getmCurrentUserId();
		display = SystemUtils.getDisplayWidth(mContext);// 获取宽度
		map = new HashMap<Integer, ViewPager>();
		// The video area is a square as wide as the screen, e.g. 1080 by 1080 px when display[0]
		// is 1080.
		videoParams = new LinearLayout.LayoutParams(display[0], display[0]);
		/** 评论adapter */
		commentListAdapter = new AllCommentAdapter(mContext);
		// The adapter calls back when a comment is tapped for a reply. The target user id and the
		// comment's position are kept in replyUserid and replytype, and the hint is changed to
		// name that user only while the box is empty.
		commentListAdapter.setonSendCommentMsg(new OnSendCommentMsg() {

			@Override
			public void onPresentListener(String rename, long replyUserid,int replytype) {
				CircleInfoActivity.this.replyUserid=replyUserid;
				CircleInfoActivity.this.replytype=replytype;
				if (TextUtils.isEmpty(asset_commentText.getText().toString())) {
					asset_commentText.setHint("回复" + rename + "...");
				}
				// A user who is not logged in gets the login prompt, and a logged-in user without
				// a user name goes to the user-name check. Only after both pass does the keyboard
				// open on the comment box.
				if (!MWTUserManager.getInstance().isLoaded()) {
					TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
				} else if(!MWTUserManager.getInstance().isUserName()){							
							TiplandingDialogUtil.CheckUserName(mContext);
				} else {											
					SystemUtils.showKey(asset_commentText);
				}
			}

		});

		initView();
		inithead();
		initCircleData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from SendPresentActivity plays anything; the animation name and
		// its length in seconds, 0 when missing, come from the result extras.
		if (resultCode == RESULT_OK) {
			if (requestCode == SendPresentActivity.SendPresentResult) {
				String animation = data.getStringExtra("animation");
				double animationSeconds = data.getDoubleExtra("animationSeconds", 0);
				PresentAnimWindow prentAnimWindow = new PresentAnimWindow(mContext, R.layout.activity_newother_user,
						animation, animationSeconds);
				prentAnimWindow.showmPopWindow();
			}

		}
	}

	private void initView() {
		circleinfo_ListView = (PullToRefreshListView) findViewById(R.id.circleinfo_ListView);
		asset_commentText = (EditText) findViewById(R.id.asset_commentText);	
		rl_asinfo_present = (RelativeLayout) findViewById(R.id.rl_asinfo_present);
		rl_asinfo_like = (RelativeLayout) findViewById(R.id.rl_asinfo_like);
		rl_asinfo_share = (RelativeLayout) findViewById(R.id.rl_asinfo_share);
		iv_info_like = (ImageView) findViewById(R.id.iv_asinfo_like);
		rl_asinfo_like.setOnClickListener(likeOnclick);
		// The share button's id doubles as the index of the pager page being shown. It starts at
		// 0, onPageChangeListener rewrites it on every page change, and shareOnclick reads it to
		// pick which image to share.
		rl_asinfo_share.setId(0);
		rl_asinfo_share.setOnClickListener(shareOnclick);
		asset_commentText.setOnClickListener(preOnclick);
		// Enter in the comment box sends the comment through EnteyKey; a tap on the box goes
		// through preOnclick first.
		asset_commentText.setOnKeyListener(EnteyKey);
		rl_asinfo_present.setOnClickListener(PresentClick);
		
	}
	private ImageView iv_info_like;

	// 点赞
	public void setlikeButton(boolean isLike) {
		// Swaps only the icon; callers update circleItem.like.list and the count label themselves.
		if (isLike) {
			iv_info_like.setImageResource(R.drawable.ic_info_liket);
		} else {
			iv_info_like.setImageResource(R.drawable.ic_info_likef);
		}
	}

	/**
	 * Returns true only when a user is logged in (current id above 0) and that id appears in the
	 * post's like list. A null like object, a null list or no login all give false, and the loop
	 * stops at the first match.
	 */
	private boolean isHasLiked(CircleListData circleListData) {
		// 判断当前用户是否已点赞
		boolean isLiked = false;
		if (circleListData.like != null) {
			if (MWTUserManager.getInstance().getmCurrentUserId() > 0) {
				 ArrayList<ImageDetailLikeData> circleLikes = circleListData.like.list;
				if (circleLikes != null) {
					for (int i = 0; i < circleLikes.size(); i++) {
						if (circleLikes.get(i).id == MWTUserManager.getInstance().getmCurrentUserId()) {
							isLiked = true;
							break;
						} else {
							isLiked = false;
						}
					}
				}
			}
		}
		return isLiked;
	}

	private void inithead() {
		// Both header views are inflated without a parent. initCircleData adds headView and then
		// msgHeadView to the list, and that order puts the media above the comment and like
		// counts.
		headView = View.inflate(mContext, R.layout.circleinfoheadview, null);
		msgHeadView = View.inflate(mContext, R.layout.circlrinfotypehead, null);
		tv_msgcount = (TextView) msgHeadView.findViewById(R.id.tv_msgcount);
		tv_likecount = (TextView) msgHeadView.findViewById(R.id.tv_likecount);
		iv_userv = (ImageView) headView.findViewById(R.id.iv_userv);
		rl_playbtn = (RelativeLayout) headView.findViewById(R.id.rl_playbtn);
		vsp_video = (VideoSuperPlayer) headView.findViewById(R.id.vsp_video);
		pb_loadvideo = (ImageView) headView.findViewById(R.id.pb_loadvideo);
		iv_videoshot = (ImageView) headView.findViewById(R.id.iv_videoshot);
		rl_videoRl = (RelativeLayout) headView.findViewById(R.id.rl_videoRl);
		ivAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		tvTitle = (TextView) headView.findViewById(R.id.tv_title);
		tvTime = (TextView) headView.findViewById(R.id.tv_time);
		imagePicture = (ImageView) headView.findViewById(R.id.image_picture);
		idGallery = (LinearLayout) headView.findViewById(R.id.id_gallery);
		myHorizontalScrollView = (HorizontalScrollView) headView.findViewById(R.id.id_horizontalScrollView);
		tvPictureTitle = (TextView) headView.findViewById(R.id.tv_picture_title);

		linearLayoutCircleFollow = (LinearLayout) headView.findViewById(R.id.LinearLayoutCircleFollow);
		textCircleFollow = (TextView) headView.findViewById(R.id.textCircleFollow);
		circleViewPager = (ViewPager) headView.findViewById(R.id.circle_heroPager);
		horizontalListView = (HorizontalListView) headView.findViewById(R.id.listview);
		twFlag = (TextView) headView.findViewById(R.id.twFlag);
		LinearLayouttg = (LinearLayout) headView.findViewById(R.id.LinearLayouttg);
		tv_loc = (TextView) headView.findViewById(R.id.tv_loc);
		tv_picture_num = (TextView) headView.findViewById(R.id.tv_picture_num);
	}

	private void initCircleData() {
		setheadView();
		circleinfo_ListView.setAdapter(commentListAdapter);

		// On Wi-Fi, video posts start playing at once from the first content item's URL, so a type
		// 4 post must carry at least one content item. On other networks setheadView leaves the
		// play button to start it.
		if (circleItem.type == 4) {
			if (SystemUtils.isWifi(mContext)) {
				wifiVideo(circleItem.circleCommentContentDatas.get(0).url, pb_loadvideo, iv_videoshot, vsp_video);
			}
		}

		// The id label and both counts come straight from the intent data; likeOnclick rewrites
		// the like count after each toggle.
		tv_picture_num.setText("NO." + circleId);
		tv_msgcount.setText("评论" + circleItem.comment.list.size());
		tv_likecount.setText("点赞" + circleItem.like.list.size());
		circleinfo_ListView.getRefreshableView().addHeaderView(headView);
		circleinfo_ListView.getRefreshableView().addHeaderView(msgHeadView);
		// The like icon starts from whether the current user is already among the likers.
		setlikeButton(isHasLiked(circleItem));
		if (circleItem.comment.list != null)
			commentListAdapter.setCommentList(true, circleItem.comment.list);
	}

	/** 设置头部视图 */
	private void setheadView() {
		// Types 1 to 3 show the image pager, type 4 swaps it for the square video area, and type 5
		// shows LinearLayouttg instead of the follow button. Any other type changes none of these
		// views and leaves them as the layout declares them.
		if (circleItem.type == 1) {
			circleViewPager.setVisibility(View.VISIBLE);
			twFlag.setVisibility(View.INVISIBLE);
			rl_videoRl.setVisibility(View.GONE);
			LinearLayouttg.setVisibility(View.GONE);
			linearLayoutCircleFollow.setVisibility(View.VISIBLE);
		} else if (circleItem.type == 2) {
			// 文章
			circleViewPager.setVisibility(View.VISIBLE);
			twFlag.setVisibility(View.INVISIBLE);
			rl_videoRl.setVisibility(View.GONE);
			LinearLayouttg.setVisibility(View.GONE);
			linearLayoutCircleFollow.setVisibility(View.VISIBLE);
		} else if (circleItem.type == 3) {
			// 活动
			circleViewPager.setVisibility(View.VISIBLE);
			twFlag.setVisibility(View.INVISIBLE);
			rl_videoRl.setVisibility(View.GONE);
			LinearLayouttg.setVisibility(View.GONE);
			linearLayoutCircleFollow.setVisibility(View.VISIBLE);
		} else if (circleItem.type == 4) {
			// 视频
			twFlag.setVisibility(View.INVISIBLE);
			rl_videoRl.setLayoutParams(videoParams);
			circleViewPager.setVisibility(View.GONE);
			rl_videoRl.setVisibility(View.VISIBLE);
			LinearLayouttg.setVisibility(View.GONE);
			linearLayoutCircleFollow.setVisibility(View.VISIBLE);
			// The video view gets id 0 and the post as its tag, the same id-and-tag pattern that
			// the pager images use.
			vsp_video.getSuperVideoView().setId(0);
			vsp_video.getSuperVideoView().setTag(circleItem);
			final CircleCommentContentData videodata = circleItem.circleCommentContentDatas.get(0);
			// The first content item supplies both the thumbnail loaded here and the URL that is
			// played.
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(videodata.thumbnail, iv_videoshot, -1, -1, ImageLoaderManager.PICTURE);
			// Off Wi-Fi, playback waits for a tap on the play button. On Wi-Fi the button is
			// hidden, because initCircleData starts the video itself.
			if (!SystemUtils.isWifi(mContext)) {
				rl_playbtn.setOnClickListener(new VideoOnclick(videodata.url, pb_loadvideo, iv_videoshot,
						vsp_video));
			} else {
				rl_playbtn.setVisibility(View.GONE);
			}

		} else if (circleItem.type == 5) {
			linearLayoutCircleFollow.setVisibility(View.GONE);
			LinearLayouttg.setVisibility(View.VISIBLE);

		}
		if (circleItem.user != null) {
			// The badge iv_userv is shown only when the author's user type is 101; a null user
			// leaves it as laid out.
			if (circleItem.user.type == 101) {
				iv_userv.setVisibility(View.VISIBLE);
			} else {
				iv_userv.setVisibility(View.GONE);
			}

		}
		

		ImageDetailLikeData user = circleItem.user;
		if (user != null) {

			// The avatar loads at 52 dp square; an empty avatar URL shows the default icon
			// instead.
			if (!TextUtils.isEmpty(user.avatar) && user.avatar.length() > 0) {
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(user.avatar, ivAvatar,
						SystemUtils.dip2px(mContext, 52), SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
			} else {
				ivAvatar.setImageResource(R.drawable.icon_default_avatar);
			}
			tvTitle.setText(user.nickName);

			tvTime.setText(SystemUtils.convert2String(circleItem.creatTime));
		}
		// The author never gets a follow button on their own post. For other posts the button
		// starts from circleItem.hasFollowUser, and its TextView is stored as the container's tag
		// so that followOnclikc can restyle it.
		if (circleItem.userId == myUserId) {//自己
			linearLayoutCircleFollow.setVisibility(View.GONE);
		}else{
			linearLayoutCircleFollow.setVisibility(View.VISIBLE);
			followMap.put(0, textCircleFollow);
			boolean hasFollow = circleItem.hasFollowUser;
			if (hasFollow) {
				updateFollow(textCircleFollow, true);
			} else {
				updateFollow(textCircleFollow, false);
			}
		}
		linearLayoutCircleFollow.setTag(textCircleFollow);
		linearLayoutCircleFollow.setOnClickListener(followOnclikc);
		ivAvatar.setOnClickListener(HeaderOnclick);

		ArrayList<CircleCommentContentData> assets = circleItem.getCircleCommentContentDatas();
		// Repeated after the follow block because that block makes the follow container visible
		// again for any post not written by the current user, and type 5 posts must end with it
		// hidden.
		if (circleItem.type == 5) {
			linearLayoutCircleFollow.setVisibility(View.GONE);
			LinearLayouttg.setVisibility(View.VISIBLE);
		}
		// The scroll view is shown only for two or more assets. With none, the whole image section
		// below is skipped and the pager gets no adapter.
		if (assets == null || assets.size() == 0) {
			myHorizontalScrollView.setVisibility(View.GONE);
		} else {
			if (assets.size() == 1) {
				myHorizontalScrollView.setVisibility(View.GONE);
			} else {
				myHorizontalScrollView.setVisibility(View.VISIBLE);
			}
			idGallery.removeAllViews();
			// 图片宽
			int width = display[0];
			// 图片高
			int height = display[0];
			CircleCommentContentData asset = assets.get(0);
			if (!TextUtils.isEmpty(circleItem.text)) {
				tvPictureTitle.setVisibility(View.VISIBLE);
				tvPictureTitle.setText(circleItem.text);
			}else {
				tvPictureTitle.setVisibility(View.GONE);
			}

			int imageWidth = asset.width;
			int imageHeight = asset.height;
			LinearLayout.LayoutParams valueVW;
			RelativeLayout.LayoutParams valueH;
			// A single image sets the page height from its aspect ratio at full width: a 2000x1500
			// image on a 1080 px screen gives f = 0.54 and a height of 810. A portrait image keeps
			// a square page with a centred image view 90 dp narrower than the screen. Its computed
			// height is capped at 1.2 times the width, e.g. 1000x2000 gives 2160, capped to 1296,
			// and is used only for the request size below.
			if (assets.size() == 1) {
				if (imageWidth >= imageHeight) {

					float f = (float) width / imageWidth;
					height = (int) (f * imageHeight);
					valueH = new RelativeLayout.LayoutParams(width, height);
					valueVW = new LinearLayout.LayoutParams(width, height);
				} else {
					float f = (float) width / imageWidth;
					// 根据图片原始宽高计算等比高度
					height = (int) (f * imageHeight);
					if (height > (int) Math.floor(width * 1.2)) {
						height = (int) Math.floor(width * 1.2);
					}
					valueH = new RelativeLayout.LayoutParams(width- SystemUtils.dip2px(mContext, 90), width);
					valueH.addRule(RelativeLayout.CENTER_IN_PARENT);
					valueVW = new LinearLayout.LayoutParams(width, width);

				}
			}

			else {
				// With several images every page gets one size, taken from the tallest image found
				// by findbiggestAsset and capped at 1.2 times the width for portrait ones. E.g. a
				// tallest image of 1200x1600 on 1080 px gives f = 0.9 and a height of 1440, capped
				// to 1296.
				CircleCommentContentData assetlist = findbiggestAsset(assets);
				if (assetlist.width >= assetlist.height) {

					float f = (float) width / assetlist.width;
					//根据图片原始宽高计算等比高度
					height = (int) (f * assetlist.height);

				} else {
					float f = (float) width / assetlist.width;
					//根据图片原始宽高计算等比高度
					height = (int) (f * assetlist.height);
					if (height > (int) Math.floor(width * 1.2)) {
						height = (int) Math.floor(width * 1.2);
					}
				}

				valueH = new RelativeLayout.LayoutParams(width, height);
				valueVW = new LinearLayout.LayoutParams(width, height);

			}

			ArrayList<View> arrayListImagePicture = new ArrayList<View>();
			if (assets != null && assets.size() >= 1) {

				// Builds one page view per asset; the layout is inflated fresh each time, so every
				// page has its own HoldeImage.
				for (int i = 0; i < assets.size(); i++) {

					View layout = null;
					HoldeImage mageBig = null;
					if (layout == null) {
						mageBig = new HoldeImage();
						layout = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
						mageBig.imageView = (ImageView) layout.findViewById(R.id.index_gallery_item_image);
						mageBig.actvityFlag = (TextView) layout.findViewById(R.id.id_activity_flag);
						mageBig.actvityTwFlag = (TextView) layout.findViewById(R.id.id_tw_activity_flag);
						mageBig.actvityAcFlag = (TextView) layout.findViewById(R.id.id_ac_activity_flag);
						layout.setTag(mageBig);

					} else {
						mageBig = (HoldeImage) layout.getTag();
					}
					mageBig.imageView.setLayoutParams(valueH);
					CommentSourceData sourceData = assets.get(i).source;
					if (sourceData != null && !TextUtils.isEmpty(sourceData.tag)) {
						mageBig.actvityFlag.setVisibility(View.GONE);//GONE
						mageBig.actvityFlag.setText(sourceData.tag);

						mageBig.actvityFlag.setTag(assets.get(i));
						mageBig.actvityFlag.setOnClickListener(actvityFlagOnclick);
					} else {
						mageBig.actvityFlag.setVisibility(View.GONE);
					}
					// Type 3 pages show the actvityAcFlag badge and type 2 pages the actvityTwFlag
					// badge; every other type hides both.
					if (circleItem.type == 3) {
						mageBig.actvityAcFlag.setVisibility(View.VISIBLE);
						mageBig.actvityTwFlag.setVisibility(View.GONE);
					} else if (circleItem.type == 2) {
						mageBig.actvityTwFlag.setVisibility(View.VISIBLE);
						mageBig.actvityAcFlag.setVisibility(View.GONE);
					} else {
						mageBig.actvityAcFlag.setVisibility(View.GONE);
						mageBig.actvityTwFlag.setVisibility(View.GONE);
					}
					// dea is the height to request for a copy 640 px wide that keeps the page's
					// aspect. With the 1080x810 page above, 640 / (1080/810) = 480; with the
					// capped 1080x1296 page, 640 x 1296/1080 = 768.
					double dea = 640;
					if (width >= height) {
						// 宽图
						dea = 640 / ((double) width / height);
					}else{
						//长图
						dea = 640 * ((double) height / width);
					}
					if (assets.get(i).url.contains("file://")) {
						Log.e("url", assets.get(i).url);	
						Picasso.get().load(assets.get(i).url).config(Bitmap.Config.RGB_565).into(mageBig.imageView);
					} else {

						String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assets.get(i).url, 640, Integer.parseInt(new DecimalFormat("0").format(dea)));
						Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(mageBig.imageView);
					}

					arrayListImagePicture.add(layout);
					long userId = circleItem.userId;
					
					// The page index is stored as the image's id and the post as its tag;
					// bigOnclick reads both to know which image was tapped.
					mageBig.imageView.setId(i);
					mageBig.imageView.setTag(circleItem);
					mageBig.imageView.setOnClickListener(bigOnclick);
				}
			
				
				circleViewPager.setLayoutParams(valueVW);
				// A limit of 999 keeps every page in memory, so no page is torn down and rebuilt
				// while swiping.
				circleViewPager.setOffscreenPageLimit(999);
				circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));
			}

			// The thumbnail strip, and its two-way link with the pager, is set up only for two or
			// more images.
			if (assets.size() > 1) {
				horizontalListView.setVisibility(View.VISIBLE);
				MyAdapter myAdapter = new MyAdapter(assets);
				horizontalListView.setAdapter(myAdapter);
				onItemClickListener clickListener = new onItemClickListener(circleViewPager, myAdapter);
				horizontalListView.setOnItemClickListener(clickListener);
				circleViewPager.setOnPageChangeListener(new onPageChangeListener(myAdapter, horizontalListView,
						rl_asinfo_share));
			}else {
				horizontalListView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 找出高度最大的图片
	 */
	private CircleCommentContentData findbiggestAsset(List<CircleCommentContentData> mWTAssets) {
		// Scans for the largest height and returns the first asset that holds it, so on a tie the
		// earlier index wins. The list must not be empty, since index 0 seeds the maximum.
		new ArrayList<CircleCommentContentData>();
		int maxHeight = mWTAssets.get(0).height;
		int position = 0;
		for (int i = 0; i < mWTAssets.size(); i++) {
			if (maxHeight < mWTAssets.get(i).height) {
				maxHeight = mWTAssets.get(i).height;
				position = i;
			}
		}
		return mWTAssets.get(position);
	}

	
	/**
	 * 滚动条adapter
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Backs the thumbnail strip under the pager. currentId is the highlighted index;
		 * setCurrentId changes it, and both the strip's click listener and the pager's page
		 * listener call setCurrentId.
		 */
		ArrayList<CircleCommentContentData> assets;
		int currentId = 0;

		public MyAdapter(ArrayList<CircleCommentContentData> assets) {
			this.assets = assets;
		}

		@Override
		public int getCount() {
			if (assets != null) {
				return assets.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a new row is inflated on every call, so no highlight from
			// an earlier position can carry over to a reused view.
			View convertView2 = null;
			HoldeImage mageBig = null;
			if (convertView2 == null) {
				mageBig = new HoldeImage();
				convertView2 = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
				mageBig.imageView = (ImageView) convertView2.findViewById(R.id.index_gallery_item_image);
				mageBig.actvityFlag = (TextView) convertView2.findViewById(R.id.id_activity_flag);
				mageBig.actvityTwFlag = (TextView) convertView2.findViewById(R.id.id_tw_activity_flag);
				convertView2.setTag(mageBig);
			} else {
				mageBig = (HoldeImage) convertView2.getTag();
			}
			mageBig.actvityFlag.setVisibility(View.GONE);
			mageBig.actvityTwFlag.setVisibility(View.GONE);
			// Four thumbnails fit the width: the screen minus 10 dp, divided by 4, minus 10 dp for
			// margins. With display[0] = 1080 and 10 dp being 30 px, that is 1050 / 4 = 262, minus
			// 30, giving 232 px square.
			int width = (display[0] - SystemUtils.dip2px(mContext, 10)) / 4 - SystemUtils.dip2px(mContext, 10);

			int imageWidth = assets.get(position).width;
			float f = (float) width / imageWidth;
			RelativeLayout.LayoutParams value = new RelativeLayout.LayoutParams(width, width);
			// Margins are 5 dp: the first thumbnail gets one on its right only, the last on its
			// left only, and the middle ones on both sides, which leaves 10 dp between neighbours.
			// A strip with one item takes the first branch.
			if (position == 0) {
				value.setMargins(0, 0, SystemUtils.dip2px(mContext, 5), 0);
			} else if (position == assets.size() - 1) {
				value.setMargins(SystemUtils.dip2px(mContext, 5), 0, 0, 0);
			} else
				value.setMargins(SystemUtils.dip2px(mContext, 5), 0, SystemUtils.dip2px(mContext, 5), 0);
			// Only the current thumbnail gets the padded, coloured background.
			if (position == currentId) {
				setBackgroudPaddingt(mageBig.imageView);
			}
			mageBig.imageView.setLayoutParams(value);

			if (assets.get(position).url.contains("file://")) {
				Picasso.get().load(assets.get(position).url).config(Bitmap.Config.RGB_565).into(mageBig.imageView);
			} else {
				// Remote thumbnails are requested at 160x160 through ImageLoaderManager rather
				// than Picasso.
				String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assets.get(position).url, 160,
						160);
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(url, mageBig.imageView, -1,
						-1, ImageLoaderManager.PICTURE);
			}
			return convertView2;
		}

		/**
		 * Changing the index refreshes the whole strip, which rebuilds every row with the new
		 * highlight.
		 */
		public void setCurrentId(int currentId) {
			this.currentId = currentId;
			this.notifyDataSetChanged();
		}

	}

	/**
	 * 为当前选中的缩略图设置高亮边框
	 * 
	 * @param imageView
	 */
	public void setBackgroudPaddingt(ImageView imageView) {
		// The 1 dp padding lets the coloured background show as a thin frame around the image.
		imageView.setPadding(SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1),
				SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1));
		imageView.setBackgroundResource(R.color.new_light_yellow);
	}

	/** 图片对象holde */
	class HoldeImage {
		/**
		 * Holder for pager pages and thumbnail rows; actvityAcFlag is looked up only for pager
		 * pages, so it stays null in thumbnail rows.
		 */
		ImageView imageView;
		TextView actvityFlag, actvityTwFlag, actvityAcFlag;

	}

	private void setLoadanim(ImageView imageView) {
		// Pulses between 10% and full opacity over 500 ms each way, reversing. It never stops on
		// its own.
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation1.setDuration(500);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		imageView.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	/**
	 * 播放器播放
	 * 
	 * @param url
	 * @param progressBar
	 * @param mPlayBtnView
	 * @param mSuperVideoPlayer
	 */
	public void wifiVideo(String url, ImageView progressBar, ImageView mPlayBtnView,
			VideoSuperPlayer mSuperVideoPlayer) {
		// Releases whatever MediaHelp was playing and starts the pulsing loader. It then hands the
		// thumbnail view, player, loader and URL to the VideoLoadUtils instance from getInstall
		// before asking it to show the video, so setView must come before showVideo. The comment
		// adapter is refreshed afterwards.
		MediaHelp.release();
		progressBar.setVisibility(View.VISIBLE);
		setLoadanim(progressBar);
		VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
		VideoLoadUtils.getInstall(mContext).showVideo();
		commentListAdapter.notifyDataSetChanged();

	}

	/**
	 * Only the background drawable changes; the follow state itself lives in
	 * circleItem.hasFollowUser.
	 */
	private void updateFollow(TextView textView, boolean flag) {
		if (flag) {
			textView.setBackgroundResource(R.drawable.icon_followed);
		} else {
			textView.setBackgroundResource(R.drawable.icon_following);
		}
	}

	/**
	 * Play-button handler used when not on Wi-Fi. It holds the views and URL captured in
	 * setheadView, hides the tapped button and runs the same steps as wifiVideo.
	 */
	class VideoOnclick implements View.OnClickListener {
		String url;
		ImageView progressBar;
		VideoSuperPlayer mSuperVideoPlayer;
		ImageView mPlayBtnView;

		public VideoOnclick(String url, ImageView progressBar, ImageView mPlayBtnView,
				VideoSuperPlayer mSuperVideoPlayer) {
			this.url = url;
			this.progressBar = progressBar;
			this.mSuperVideoPlayer = mSuperVideoPlayer;
			this.mPlayBtnView = mPlayBtnView;
		}

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			MediaHelp.release();
			progressBar.setVisibility(View.VISIBLE);
			setLoadanim(progressBar);

			VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
			VideoLoadUtils.getInstall(mContext).showVideo();
			commentListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 专题
	 */
	View.OnClickListener actvityFlagOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is set only on flags whose asset has a non-null source, so location.source
			// is present in both branches. A non-empty sourcePage goes to CircleFramgetUtils;
			// otherwise the source id opens Activity_Info.
			CircleCommentContentData location = (CircleCommentContentData) v.getTag();
			if (location.source!=null && !TextUtils.isEmpty(location.source.sourcePage)) {
				CircleFramgetUtils.startAdActivity(mContext, location);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, Activity_Info.class);
				intent.putExtra(Activity_Info.ACTIVITY_ID, location.source.sourceId + "");
				mContext.startActivity(intent);
			}

		}
	};

	/** 点击头像响应事件 */
	View.OnClickListener HeaderOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			/**
			 * 打开其他人用户界面
			 */
			int postion = v.getId() + 1;// 当前点击用户位置
			// Opens the author's profile. The id is passed as a string and is -1 when circleItem
			// is null.
			long userId = -1;
			if (circleItem != null) {
				userId = circleItem.userId;
			}

			Intent intent = new Intent(mContext, NewOtherUserActivity.class);
			intent.putExtra("userID", String.valueOf(userId));
			mContext.startActivity(intent);

		}
	};

	/** 关注的请求 */
	View.OnClickListener followOnclikc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while isFastDoubleClick reports a rapid repeat. The login check and
			// the user-name check then run in the same order as for likes and comments.
			if (SystemUtils.isFastDoubleClick()) {
				return;
			}
			if (!MWTUserManager.getInstance().isLoaded()) {
				TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
				return;
			}
			if(!MWTUserManager.getInstance().isUserName()){															
					TiplandingDialogUtil.CheckUserName(mContext);
					return;
			}			
			// The container's tag is the follow TextView set in setheadView; it is final so that
			// the request callbacks can restyle it.
			final TextView textView = (TextView) v.getTag();
			int id = v.getId();
			if (circleItem != null) {
				
				// The button flips at once, but hasFollowUser only toggles in onSuccess. Until the
				// server confirms, the next click still picks the same request; a failure restores
				// the button.
				if (!circleItem.hasFollowUser) {
					updateFollow(textView, true);
					// 关注请求
					MyFriendManager.getInstall().getFollow(mContext, circleItem.user, new OnAsyncResultListener<ImageDetailLikeData>() {

						@Override
						public void onSuccess(ImageDetailLikeData reustlt) {
							circleItem.hasFollowUser = !circleItem.hasFollowUser;

						}

						@Override
						public void onFailure(int code, String message) {
							updateFollow(textView, false);
						}

						@Override
						public void onCache(int code, ImageDetailLikeData reustlt) {

						}
					});
				} else {
					updateFollow(textView, false);

					MyFriendManager.getInstall().getCacelFollow(mContext, circleItem.user, new OnAsyncResultListener<ImageDetailLikeData>() {

						@Override
						public void onSuccess(ImageDetailLikeData reustlt) {
							circleItem.hasFollowUser = !circleItem.hasFollowUser;
						}

						@Override
						public void onFailure(int code, String message) {
							updateFollow(textView, true);
						}

						@Override
						public void onCache(int code, ImageDetailLikeData reustlt) {

						}
					});
				}
			}

		}
	};


	/**
	 * Current user id, set in onCreate and compared with circleItem.userId in setheadView; it is 0
	 * until then.
	 */
	private int myUserId = 0;
	/** 这是点赞的请求 */
	View.OnClickListener likeOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemUtils.isFastDoubleClick()) {
				return;
			}

			if (MWTUserManager.getInstance().isLoaded()) {
				if(!MWTUserManager.getInstance().isUserName()){															
					TiplandingDialogUtil.CheckUserName(mContext);
					return;
				}
				if (circleItem == null) {
					return;
				}
				ArrayList<ImageDetailLikeData> likes = circleItem.like.list;
				boolean isHasLiked = isHasLiked(circleItem);
				// id is the post id sent with both the like request and the unlike request.
				final long id = circleItem.id;

				if (!isHasLiked) {// 没有点赞 点赞+1

					setlikeButton(true);
					// The like is added locally first. A record built from the current user's id,
					// avatar, nick name and type goes to the front of the list, and the count
					// label is refreshed before the request is sent, so 4 likes show as 5 at once.
					ImageDetailLikeData currentLike = new ImageDetailLikeData();
					currentLike.id = MWTUserManager.getInstance().getmCurrentUser().id;
					if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().avatar)) {
						currentLike.avatar = MWTUserManager.getInstance().getmCurrentUser().avatar;
					}
					if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().nickName)) {
						currentLike.nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
					}
					currentLike.type = MWTUserManager.getInstance().getmCurrentUser().type;
					if(circleItem.like ==null){
						circleItem.like.list=new ArrayList<ImageDetailLikeData>();
					}
					circleItem.like.list.add(0, currentLike);
					tv_likecount.setText("点赞" + circleItem.like.list.size());
					SVProgressHUD.dismiss(mContext);
					CircleManager.getInstall(mContext).getLike(id, new OnAsyncHttpResultListener() {

						@Override
						public void onSuccess(String json) {
							Gson gson = new Gson();
							try {
								SmsCodeData data = gson.fromJson(json, SmsCodeData.class);
								
								/// 重新获取票
								ResetTicketService.getInstall(mContext).getResetTicket(data.code, new MWTCallback() {
					                   public void success() {

					                  	}
					                   public void failure(MWTError error) {		                          
					                	   	}
					              	});
								
								if (data.success) {
									;
								} else {
									SVProgressHUD.dismiss(mContext);
								}
							} catch (Exception e) {
								e.printStackTrace();
								SVProgressHUD.dismiss(mContext);
							}

						}

						@Override
						public void onFailure(int code, String message) {
							SVProgressHUD.dismiss(mContext);
						}

						@Override
						public void onCache(int code, String json) {

						}
					});
				} else {

					// Unliking clears the icon and removes the current user's like from the list.
					// It then updates the count label and only after that sends the cancel
					// request.
					if (isHasLiked) {
						SVProgressHUD.dismiss(mContext);
						// 取消点赞
						setlikeButton(false);
						for (int i = 0; i < circleItem.like.list.size(); i++) {
							if (circleItem.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
								circleItem.like.list.remove(i);
							}
						}

						tv_likecount.setText("点赞" + circleItem.like.list.size());
						CircleManager.getInstall(mContext).getCacelLike(id, new OnAsyncHttpResultListener() {

							@Override
							public void onSuccess(String json) {

								Gson gson = new Gson();
								try {
									SmsCodeData data = gson.fromJson(json, SmsCodeData.class);
									
									/// 重新获取票
									ResetTicketService.getInstall(mContext).getResetTicket(data.code, new MWTCallback() {
						                   public void success() {

						                  	}
						                   public void failure(MWTError error) {		                          
						                	   	}
						              	});
									
									
									if (data.success) {
									
									} else
										SVProgressHUD.dismiss(mContext);
								} catch (Exception e) {
									e.printStackTrace();
									SVProgressHUD.dismiss(mContext);
								}

							}

							@Override
							public void onFailure(int code, String message) {
								SVProgressHUD.dismiss(mContext);
							}

							@Override
							public void onCache(int code, String json) {

							}
						});
					}
				}
			} else {
				TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));
				return;
			}

		}
	};

	/** 这是分享的请求 */
	View.OnClickListener shareOnclick = new View.OnClickListener() {
		@SuppressWarnings("unused")
		@Override
		public void onClick(View v) {
			// v is the share button, whose id is the current pager index. All lookups run inside
			// one try, so a null user, an empty content list or an index outside the list is
			// printed and nothing is shared.
			String shareUrl = "";
			String title = "";
			String caption = "";
			String imageUrl = "";
			String targetUrl = "";	
			
			try {
				int id = v.getId();
				if (umengShareUtils != null) {

					// Type 1 shares the image at that index, with the nick name and the post text
					// as title and body, each falling back to a fixed string when empty. E.g. on
					// the third page, id 2 selects the third content item's URL and id.
					if (circleItem.type == 1) {
						String nickName = circleItem.user.nickName;
						if (TextUtils.isEmpty(nickName)) {
							nickName = "全景用户";
						}
						String picContent = circleItem.text;
						if (TextUtils.isEmpty(picContent)) {
							picContent = "暂无";
						}
						if (circleItem.getCircleCommentContentDatas() != null) {
							imageUrl = circleItem.getCircleCommentContentDatas().get(id).url;
							targetUrl = UmengShareUtils.getTargetUrl(0, circleItem.id + "", "", circleItem
									.getCircleCommentContentDatas().get(id).id + "");
							umengShareUtils.shareContentImageUri(nickName, picContent, imageUrl, targetUrl);
						}
					} else if (circleItem.type == 2) {
						// Type 2 shares the first item's article page, built as
						// articleSys?id=<item id> with showDownload=1 appended, along with the
						// item's summary and subtitle.
						if (circleItem.circleCommentContentDatas != null && circleItem.circleCommentContentDatas.size() > 0) {
							shareUrl = NetRequestParams.NetUr.articleSys + "?id=" + circleItem.circleCommentContentDatas.get(0).id;
							caption = circleItem.circleCommentContentDatas.get(0).summary;
							title = circleItem.circleCommentContentDatas.get(0).subtitle;
							imageUrl = circleItem.circleCommentContentDatas.get(0).url;
							shareUrl=shareUrl + "&showDownload=1";
							umengShareUtils.shareContentImageUri(-1, caption, title, imageUrl,
									shareUrl);
						}
					} else if (circleItem.type == 3) {
						if (circleItem.circleCommentContentDatas != null && circleItem.circleCommentContentDatas.size() > 0) {
							CircleCommentContentData ActivityCommentContentData = circleItem.circleCommentContentDatas.get(0);
							imageUrl = ActivityCommentContentData.url;
							// Type 3 titles the share with the current user's nick name, or a
							// fixed prefix when no current user exists, followed by the item's
							// subtitle.
							if (MWTUserManager.getInstance().getmCurrentUser() != null) {
								title = MWTUserManager.getInstance().getmCurrentUser().nickName;
							} else
								title = "全景壁纸:";
							title = title + ActivityCommentContentData.subtitle;
							caption = ActivityCommentContentData.summary;
							String activityId = String.valueOf(ActivityCommentContentData.id);
							targetUrl = UmengShareUtils.getTargetUrl(1, "", activityId, "");
							if (mContext != null) {
								umengShareUtils.shareContentImageUri(title, ActivityCommentContentData.summary, imageUrl,
										targetUrl);
							}
						}
					} else if (circleItem.type == 4) {
						// Type 4 shares the video's thumbnail rather than its URL, linked through
						// the same getTargetUrl form as type 1 but always for item 0. Type 5 has
						// no branch, so nothing is shared for it.
						String twContent =circleItem.text;
						if (TextUtils.isEmpty(twContent)) {
							twContent = "暂无";
						}

						String nickName = circleItem.user.nickName;
						if (TextUtils.isEmpty(nickName)) {
							nickName = "全景用户";
						} else {
							nickName = circleItem.user.nickName;
						}
						if (circleItem.getCircleCommentContentDatas() != null) {
							String twImageUrl = circleItem.getCircleCommentContentDatas().get(0).thumbnail;
							String twShareUrl = UmengShareUtils.getTargetUrl(0, circleItem.id + "", "", circleItem
									.getCircleCommentContentDatas().get(0).id + "");
							umengShareUtils.shareContentImageUri(4, nickName, twContent, twImageUrl, twShareUrl);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * The broadcast goes out before super.finish and carries circleItem with every local change to
	 * likes, comments and follow state, so a receiver registered for Caststring can refresh its
	 * copy.
	 */
	@Override
	public void finish() {
		if (circleItem != null) {
			Intent intent = new Intent();
			intent.setAction(Caststring);
			intent.putExtra("DATA", circleItem);
			mContext.sendBroadcast(intent);
		}
		super.finish();
	};
	View.OnClickListener bigOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id is the tapped page's index and the tag is the post, both set in setheadView.
			// Nothing opens unless the post, its content list and its user are present and the
			// post id is non-zero.
			int position = v.getId();
			CircleListData data = (CircleListData) v.getTag();

			if (data == null || data.getCircleCommentContentDatas() == null || data.user == null || data.id == 0) {
				return;
			}

			if (data.type == 1) {
				// 打开详情
				int userId = data.user.id;
				if (data != null) {
					int p = data.getCircleCommentContentDatas().size();
					for (int i = 0; i < p; i++) {
						CircleCommentContentData value = data.getCircleCommentContentDatas().get(i);
						value.userId = userId;
					}
					
					ImageInfoModel datamodel=new ImageInfoModel();
					ArrayList<CircleCommentContentData> datamodelImageInfoFragments=new ArrayList<CircleCommentContentData>();
					HashMap<Long,ImageDetailLikeData> datamodelImageDetailLikeData =new HashMap<Long,ImageDetailLikeData>();
					datamodel.setDatas(datamodelImageInfoFragments);
					datamodel.setUsers(datamodelImageDetailLikeData);
					datamodel.setSourceType(0);
					for (int i = 0; i < 1; i++) {
						final ArrayList<CircleCommentContentData> imageInfoFragments=data.getCircleCommentContentDatas();// 设置资源
						if(!TextUtils.isEmpty(userId+"")&&data.user!=null)
							datamodelImageDetailLikeData.put(Long.parseLong(userId+""), data.user);
						datamodelImageInfoFragments.addAll(imageInfoFragments);
					}
					final Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
					intent.putExtra("DATAINFO", datamodel);
					intent.putExtra("postion", position);
					mContext.startActivity(intent);			
				}

			} else if (data.type == 2) {
				if (data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
					// Type 2 opens the article in MWTContentActivity, and
					// FoundNewFragment.isAPPOpen is set first. contentUrl and shareUrl are the
					// same article URL with the author's id appended.
					FoundNewFragment.isAPPOpen=true;
					// 文章
					Intent intent = new Intent(mContext, MWTContentActivity.class);
					intent.putExtra("content", data.circleCommentContentDatas.get(0).summary);
					intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "?id=" + data.circleCommentContentDatas.get(0).id + "&userid=" + data.user.id);
					intent.putExtra("imageUrl", data.circleCommentContentDatas.get(0).url);
					intent.putExtra("caption", data.circleCommentContentDatas.get(0).subtitle);
					intent.putExtra("SOURCE", 3);
					String  shareUrl = NetRequestParams.NetUr.articleSys + "?id=" + data.circleCommentContentDatas.get(0).id + "&userid=" + data.user.id;
					intent.putExtra("shareUrl", shareUrl);
					mContext.startActivity(intent);
				}

			} else if (data.type == 3) {
				if (data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
					// 活动
					Intent intent = new Intent(mContext, Activity_Info.class);
					intent.putExtra(Activity_Info.ACTIVITY_ID, data.circleCommentContentDatas.get(0).id + "");
					mContext.startActivity(intent);
				}
			} else if (data.type == 5) {
				// Type 5 passes the first item's thumbnail field as both contentUrl and shareUrl,
				// and its url as imageUrl. Type 4 has no branch because its pager is hidden.
				if (data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
					Intent intent = new Intent(mContext, MWTContentActivity.class);
					intent.putExtra("contentUrl", data.circleCommentContentDatas.get(0).thumbnail);
					intent.putExtra("imageUrl", data.circleCommentContentDatas.get(0).url);
					intent.putExtra("shareUrl", data.circleCommentContentDatas.get(0).thumbnail);
					mContext.startActivity(intent);
				}
			}
		}
	};

	/**
	 * 回复的目标用户与评论位置
	 */
	long replyUserid=0;
	/**
	 * replyUserid is sent as the reply target. replytype is the tapped comment's position in
	 * circleItem.comment.list, read by updatereplyView once the reply succeeds. Both are written
	 * by the adapter callback in onCreate.
	 */
	int replytype;
	View.OnClickListener preOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the box while it is empty drops any pending reply target and restores the
			// plain hint, so the next send is a normal comment; text already typed keeps the reply
			// target.
			if (TextUtils.isEmpty(asset_commentText.getText().toString())) {
				replyUserid=0;
				asset_commentText.setHint("写评论...");
			}
			if (!MWTUserManager.getInstance().isLoaded()) {
				TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
				return;
			}			 
			if(!MWTUserManager.getInstance().isUserName()){															
					TiplandingDialogUtil.CheckUserName(mContext);
					return;
			}														
				SystemUtils.showKey(asset_commentText);
		}
	};

	View.OnKeyListener EnteyKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter is handled; other keys return false and reach the EditText as usual.
			// Enter's non-down events are consumed, so only the down event sends.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				String comment = asset_commentText.getText().toString();
				if (TextUtils.isEmpty(comment)) {
					Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
					return true;
				}else if (comment.length()>=200) {
					Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
					return true;
				}				
				// A non-zero replyUserid sends a reply. It stays set after sending and goes back
				// to 0 only through preOnclick.
				if (replyUserid!=0) {
					addreplyComment(comment);
				}else {
					addComment(comment);
				}
				
				// The box is cleared and the keyboard hidden straight away, before the
				// asynchronous request has answered.
				asset_commentText.setText("");

				SystemUtils.hideKeyboard(mContext, asset_commentText);
				return true;
			}
			return false;
		}

	};
	/**
	 * 发表评论
	 * 
	 * @param content
	 */
	private void addComment(final String content) {
		// Posts content to circleId. A success flag adds the comment locally through updateView,
		// and a refusal shows the server's msg for 2000 ms when there is one. On a transport
		// failure a dialog offers a retry, and yes calls addComment again with the same text. A
		// response that Gson cannot parse is printed and dropped.
		CircleManager manager = CircleManager.getInstall(mContext);
		manager.getCircleComment(circleId, content, new OnAsyncHttpResultListener() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				SmsCodeData data;
				try {
					data = gson.fromJson(json, SmsCodeData.class);
					if (data.success) {
						updateView(content);
					} else {
						if (!TextUtils.isEmpty(data.msg)) {
							SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String message) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("发布失败，再试一次？")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addComment(content);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}

			@Override
			public void onCache(int code, String json) {

			}
		});
	}
	
	private void addreplyComment(final String content) {
		 
		CircleManager manager = CircleManager.getInstall(mContext);
		// Sends the reply with replyUserid as it stands now. replytype is read later, when the
		// success callback passes it to updatereplyView.
		manager.getCircleUserComment(circleId, content, replyUserid,new OnAsyncHttpResultListener() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				SmsCodeData data;
				try {
					data = gson.fromJson(json, SmsCodeData.class);
					if (data.success) {
						updatereplyView(content,replytype);
					} else {
						if (!TextUtils.isEmpty(data.msg)) {
							SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);								
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String message) {
				// Same retry dialog as addComment; each yes sends a fresh reply request with the
				// same content.
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("发布失败，再试一次？").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						addreplyComment(content);
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	/**
	 * 评论请求更新
	 * 
	 * @param content
	 */
	public void updateView(String content) {
		// Builds a local comment stamped with the current time in milliseconds and the current
		// user's avatar, nick name (or a fallback string), id and type. It puts the comment first
		// in circleItem.comment.list, sets the adapter again and hands it the list. On Wi-Fi, a
		// video post's playback is started again through wifiVideo.
		CircleCommentData data = new CircleCommentData();
		data.comment = content;
		data.time = System.currentTimeMillis();
		UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		if (userInfoData != null) {
			if (!TextUtils.isEmpty(userInfoData.avatar)) {
				data.avatar = userInfoData.avatar;
			}
			if (TextUtils.isEmpty(userInfoData.nickName)) {
				data.nickname = mContext.getString(R.string.no_nickName);
			} else
				data.nickname = userInfoData.nickName;
			data.userId = userInfoData.id;
			data.type = userInfoData.type;
		}
		ArrayList<CircleCommentData> list = circleItem.comment.list;
		list.add(0, data);// 更新数据源

		circleinfo_ListView.setAdapter(commentListAdapter);
		commentListAdapter.setCommentList(true, circleItem.comment.list);
		if (circleItem.type == 4) {
			if (SystemUtils.isWifi(mContext)) {
				wifiVideo(circleItem.circleCommentContentDatas.get(0).url, pb_loadvideo, iv_videoshot, vsp_video);
			}
		}
	}
	public void updatereplyView(String content,int reply) {
		// The whole update sits in one try. Any exception, such as reply falling outside the list,
		// ends it before the new comment is added, and nothing is shown.
		try {
			CircleListData circleItemTemp = circleItem;
			CircleCommentData data = new CircleCommentData();
			// replyNickname is read from position reply before the new comment is inserted,
			// because list.add(0, ...) shifts every index by one. E.g. reply = 2 takes the name
			// from the comment then at index 2.
			data.replyNickname=circleItemTemp.comment.list.get(reply).nickname;
			data.comment = content;
			data.time = System.currentTimeMillis();
			UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
			if (userInfoData == null) {
			} else {
				if (!TextUtils.isEmpty(userInfoData.avatar)) {
					data.avatar = userInfoData.avatar;
				}
				if (TextUtils.isEmpty(userInfoData.nickName)) {
					data.nickname = mContext.getString(R.string.no_nickName);
				} else
					data.nickname = userInfoData.nickName;
				data.userId = userInfoData.id;
				data.type = userInfoData.type;
			}
			ArrayList<CircleCommentData> list = circleItem.comment.list;
			list.add(0, data);// 更新数据源
			circleinfo_ListView.setAdapter(commentListAdapter);
			commentListAdapter.setCommentList(true, circleItem.comment.list);
			if (circleItem.type == 4) {
				if (SystemUtils.isWifi(mContext)) {
					wifiVideo(circleItem.circleCommentContentDatas.get(0).url, pb_loadvideo, iv_videoshot, vsp_video);
				}
			}
		} catch (Exception e) {
		}


	}


/**
 * Tapping a thumbnail moves the pager to that page and highlights the thumbnail. When the page
 * actually changes, the pager's own listener repeats the highlight and updates the share id.
 */
class onItemClickListener implements AdapterView.OnItemClickListener {

	ViewPager myViewPager;
	MyAdapter myAdapter;

	public onItemClickListener(ViewPager myViewPager, MyAdapter myAdapter) {
		this.myViewPager = myViewPager;
		this.myAdapter = myAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		myViewPager.setCurrentItem(position);
		myAdapter.setCurrentId(position);

	}

}

/**
 * Keeps three things on the selected page: the strip highlight, the strip's selection and the
 * share button id that shareOnclick uses as the image index. Only onPageSelected does any work.
 */
class onPageChangeListener implements ViewPager.OnPageChangeListener {

	MyAdapter myAdapter;
	HorizontalListView horizontalListView;
	RelativeLayout rl_asinfo_share;

	public onPageChangeListener(MyAdapter myAdapter, HorizontalListView horizontalListView,
			RelativeLayout rl_asinfo_share) {
		this.myAdapter = myAdapter;
		this.horizontalListView = horizontalListView;
		this.rl_asinfo_share = rl_asinfo_share;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		myAdapter.setCurrentId(position);
		horizontalListView.setSelection(position);
		rl_asinfo_share.setId(position);
	}

	}

}
