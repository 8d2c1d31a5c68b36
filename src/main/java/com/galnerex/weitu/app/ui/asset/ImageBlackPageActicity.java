/*
 * Displays a full-screen pager of one circle post's images, with its author avatar, like state,
 * comment count and a comment popup. onCreate reads the post id and starting index from the intent
 * and builds the views. It then fetches the post detail, and setData fills every widget from the
 * result held in circleListData. Likes, comments and sharing all read that shared object, and
 * liking also edits it in place so the icon and totals change before the server answers. The
 * comment input lives in a PopupWindow built by initPop, which must run before setCommon can show
 * it.
 */
package com.galnerex.weitu.app.ui.asset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleDetailResult;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.DynamicLikeData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.circle.AllCommentActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

public class ImageBlackPageActicity extends MWTBase2Activity implements
		OnClickListener {

	/**
	 * Lives inside the popup layout, not the activity layout, so it is only assigned once initPop
	 * has run.
	 */
	private PreImeEditText commentText;
	private Context mContext;
	private TextView tv_commen, tv_vppos;
	private ViewPager vp_imageblack;
	private ImageView iv_close, iv_gift, iv_share, iv_like;
	private CircularImageView iv_avatar;
	/**
	 * One inflated page per image, built once in initViewData; the adapter hands out and removes
	 * these same instances rather than inflating new ones.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	public static boolean isPresent = false;
	/**
	 * Post id from the CICLEID extra, or -1 when the extra is absent; it is sent as-is to the
	 * detail, comment-list and like requests.
	 */
	private long id_2;
	/**
	 * Starting image index from the CICLEPOSITION extra (default 0); setData and performShare
	 * index the image list with it, so it must be below the list size.
	 */
	private int position;
	/**
	 * Null until the detail request succeeds; every handler that needs it either checks for null
	 * or can only be reached after setData has run.
	 */
	private CircleListData circleListData;
	private RelativeLayout commentRL, likeRL, giftRL;
	private TextView tv_comment_count;
	/**
	 * Intent extra keys that callers must use to pass the post id (a long) and the image index (an
	 * int).
	 */
	public static String CICLEID = "com.galnerex.weitu.app.ui.asset.ImageBlackPageActicity.CICLEID";
	public static String CICLEPOSITION = "com.galnerex.weitu.app.ui.asset.ImageBlackPageActicity.CICLEPOSITION";
	private UmengShareUtils umengShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before the extras are read and the request is started. That way the
		// success callback always finds its widgets assigned. initPop comes last, but it still
		// runs before any click can call setCommon.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageblackpage_layout);
		setisSlide(true);
		mContext = this;
		umengShareUtils = UmengShareUtils.getInstall(this);
		GoneBar();
		initView();
		this.id_2 = this.getIntent().getLongExtra(CICLEID, -1);
		this.position = this.getIntent().getIntExtra(CICLEPOSITION, 0);
		initData();
		initOnClick();
		initPop();
	}

	private void initView() {
		tv_commen = (TextView) findViewById(R.id.tv_commen);
		vp_imageblack = (ViewPager) findViewById(R.id.vp_imageblack);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_avatar = (CircularImageView) findViewById(R.id.iv_avatar);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_gift = (ImageView) findViewById(R.id.iv_gift);
		commentRL = (RelativeLayout) findViewById(R.id.commentRL);
		likeRL = (RelativeLayout) findViewById(R.id.likeRL);
		giftRL = (RelativeLayout) findViewById(R.id.giftRL);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		tv_vppos = (TextView) findViewById(R.id.tv_vppos);
		// The comment bar opens the input popup instead of a new screen.
		tv_commen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCommon();
			}
		});

	}

	private void initData() {
		CircleListService.getInstall(mContext).getCircleDetail(id_2,
				new OnAsyncResultListener<CircleDetailResult>() {

					@Override
					public void onSuccess(CircleDetailResult reustlt) {
						// A null result or null data is ignored, leaving the page blank; failures
						// and cached results are only logged.
						if (reustlt != null && reustlt.data != null) {
							circleListData = reustlt.data;
							setData();
						}
					}

					@Override
					public void onFailure(int code, String message) {
						Log.e("", "" + message);
					}

					@Override
					public void onCache(int code, CircleDetailResult reustlt) {
						Log.e("", "" + code);

					}

				});
	}

	private void setData() {
		if (circleListData.user != null) {
			final ImageDetailLikeData imageDetailLikeData = circleListData.user;

			// The gift slot is reused as a second share button: it gets the share icon, and its
			// container runs the same share action as iv_share.
			iv_gift.setImageResource(R.drawable.share_to_white);
			giftRL.setOnClickListener(ShareOnClick);

			if (!TextUtils.isEmpty(imageDetailLikeData.avatar)) {
				// The avatar is loaded at 50x50; an empty avatar URL falls back to the bundled
				// default image.
				Picasso.get().load(imageDetailLikeData.avatar)
						.resize(50, 50).into(iv_avatar);
			} else {
				iv_avatar
						.setImageResource(R.drawable.icon_default_avatar);
			}
			iv_avatar.setBorderWidth(1);
			iv_avatar.setBorderColor(Color.WHITE);
		}

		// A missing like block is treated the same as not liked.
		if (circleListData.like != null) {
			if (isHasLiked(circleListData.like)) {
				iv_like.setImageResource(R.drawable.img_like_detial);
			} else {
				iv_like.setImageResource(R.drawable.img_unlike);
			}
		} else {
			iv_like.setImageResource(R.drawable.img_unlike);
		}

		StringBuffer introduce = new StringBuffer();
		if (circleListData.getCircleCommentContentDatas() != null) {
			initViewData(circleListData.getCircleCommentContentDatas());
			// Integer addition runs before string concatenation here. For position 2 and five
			// images, 2 + 1 gives 3 and the label starts "3/5  ".
			vp_imageblack.setCurrentItem(position);
			introduce.append(position + 1 + "/"
					+ circleListData.getCircleCommentContentDatas().size()
					+ "  ");
		}

		// The image's own title wins; when it is empty, the post text is shown instead, and with
		// neither the label holds only the counter.
		if (circleListData.getCircleCommentContentDatas() != null
				&& !TextUtils.isEmpty(circleListData.getCircleCommentContentDatas()
				.get(position).title)) {
			introduce.append(circleListData.getCircleCommentContentDatas()
					.get(position).title);
		} else {
			if (!TextUtils.isEmpty(circleListData.text)) {
				introduce.append(circleListData.text);
			}
		}
		// The badge shows the size of the comment list that came with the detail. Without a list
		// it is hidden and holds "0", which addComment later parses and increments.
		if (circleListData.comment != null
				&& circleListData.comment.list != null) {
			tv_comment_count.setVisibility(View.VISIBLE);
			tv_comment_count.setText(circleListData.comment.list.size() + "");
		} else {
			tv_comment_count.setVisibility(View.GONE);
			tv_comment_count.setText("0");
		}
		tv_vppos.setText(introduce.toString());
	}

	/**
	 * Builds one page per image and installs the adapter. The page-change listener then rebuilds
	 * the counter and title label each time the user swipes.
	 */
	private void initViewData(final ArrayList<CircleCommentContentData> datas) {
		for (int i = 0; i < datas.size(); i++) {
			View view = View.inflate(mContext, R.layout.black_image, null);
			final ImageView iv = (ImageView) view.findViewById(R.id.iv_image);
			String url = datas.get(i).url;
			// Each URL is rewritten to a variant bounded at 1280x1280, then decoded as RGB_565.
			// That format uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for
			// large images.
			String newurl = ImageLoaderManager.getImageLoaderManager(mContext)
					.smallImageSrc(url, 1280, 1280);
			Picasso.get().load(newurl).config(Bitmap.Config.RGB_565).into(iv);
			mViews.add(view);
		}
		MyAdapter adapter = new MyAdapter();
		vp_imageblack.setAdapter(adapter);
		// The pager starts at page 0 here; setData then moves it to the requested index right
		// after this returns.
		vp_imageblack.setCurrentItem(0);

		vp_imageblack.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				StringBuffer introduce = new StringBuffer();
				// Uses the listener's own position parameter, so page 0 of 4 gives "1/4  "
				// followed by that image's title or the post text.
				introduce.append((position + 1) + "/" + datas.size() + "  ");
				if (!TextUtils.isEmpty(circleListData
						.getCircleCommentContentDatas().get(position).title)) {
					introduce.append(circleListData
							.getCircleCommentContentDatas().get(position).title);
				} else {
					if (!TextUtils.isEmpty(circleListData.text)) {
						introduce.append(circleListData.text);
					}
				}
				tv_vppos.setText(introduce.toString());
			}
		});
	}

	/**
	 * Pages are the pre-built views in mViews, and each view is its own key object, so
	 * isViewFromObject is a plain identity check.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the page from the pager but keeps it in mViews, so the same view is added again
		 * when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		/**
		 * Attaches the stored page view and returns that view as the key the pager later passes to
		 * isViewFromObject and destroyItem.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position), 0);
			return mViews.get(position);
		}
	}

	/**
	 * The gift container is not wired here; setData gives it the share listener once the author is
	 * known.
	 */
	private void initOnClick() {
		iv_close.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		commentRL.setOnClickListener(this);
		likeRL.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id for the close, avatar, share, comment and like controls registered in
	 * initOnClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.iv_avatar:
			enterUserActivity();
			break;
		case R.id.iv_share:
			performShare();
			break;
		case R.id.commentRL:
			enterMWTCommentActivity();
			break;
		case R.id.likeRL:
			changeLike();
			break;
		}

	}

	OnClickListener ShareOnClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			performShare();
		}
	};

	/**
	 * Does nothing until the detail has loaded. The title falls back to a fixed label when the
	 * nickname is empty, and the content to fixed text when the post text is empty.
	 */
	public void performShare() {
		if (circleListData == null) {
			return;
		}
		String url = circleListData.getCircleCommentContentDatas().get(0).url;
		String title = circleListData.user.nickName;
		if (TextUtils.isEmpty(title)) {
			title = "乐图用户";
		}
		String content = circleListData.text;
		if (TextUtils.isEmpty(content)) {
			content = "暂无";
		}

		if (circleListData.getCircleCommentContentDatas() != null) {
			String imageUri = circleListData.getCircleCommentContentDatas()
					.get(position).url;
			// The share link is built from the post id and the id of the image at the position
			// field; the image URI comes from that same item.
			String targetUri = UmengShareUtils.getTargetUrl(0,
					"" + circleListData.id, "",
					"" + circleListData.getCircleCommentContentDatas().get(position).id);
			umengShareUtils.shareContentImageUri(title, content, imageUri,
					targetUri);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the present screen returns RESULT_OK for the present request code, and
		// plays the returned animation for the returned number of seconds in a popup.
		if (resultCode == RESULT_OK
				&& requestCode == SendPresentActivity.SendPresentResult) {
			String animation = data.getStringExtra("animation");
			double animationSeconds = data.getDoubleExtra("animationSeconds",
					0.0);
			String animationname = data.getStringExtra("animationname");

			PresentAnimWindow mpPresentAnimWindow = new PresentAnimWindow(this,
					R.layout.activity_newother_user, animation,
					animationSeconds);
			mpPresentAnimWindow.showmPopWindow();
		}
	}

	private void sendPresent(int useID) {
		Intent intent = new Intent();
		intent.setClass(this, SendPresentActivity.class);
		// The user id is passed as a string extra, and the result comes back through
		// onActivityResult under SendPresentResult.
		intent.putExtra(SendPresentActivity.USERID, "" + useID);
		startActivityForResult(intent, SendPresentActivity.SendPresentResult);
		overridePendingTransition(R.anim.slide_in_from_bottom,
				R.anim.slide_out_to_bottom);
	}

	OnClickListener GiftOnClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			sendPresent(circleListData.user.id);
		}
	};

	/**
	 * 进入评论界面
	 */
	private void enterMWTCommentActivity() {
		// The comment screen gets the post id under IMAGEID and the fixed type 2 under IMAGETYPE.
		Intent intent = new Intent(mContext, AllCommentActivity.class);
		intent.putExtra("IMAGEID", id_2);
		intent.putExtra("IMAGETYPE", 2);
		mContext.startActivity(intent);
	}

	/**
	 * 判断是否已经点过赞
	 */
	private boolean isHasLiked(DynamicLikeData circleListData) {
		boolean isLiked = false;
		// A null like list or a current user id of 0 or below, meaning nobody is signed in, counts
		// as not liked.
		if (circleListData.list == null
				|| MWTUserManager.getInstance().getmCurrentUserId() <= 0) {
			return isLiked;
		}
		ArrayList<ImageDetailLikeData> circleLikes = circleListData.list;
		if (circleLikes != null) {
			// Stops at the first liker whose id equals the current user's id.
			for (int i = 0; i < circleLikes.size(); i++) {
				if (circleLikes.get(i).id == MWTUserManager.getInstance()
						.getmCurrentUserId()) {
					isLiked = true;
					break;
				} else {
					isLiked = false;
				}
			}
		}
		return isLiked;
	}

	private void enterUserActivity() {
		// Skipped until the post and its author have loaded; the author id is passed as a string
		// under the userID extra.
		if (circleListData == null || circleListData.user == null) {
			return;
		}
		Intent intent = new Intent(mContext, NewOtherUserActivity.class);
		String userID = String.valueOf(circleListData.user.id);
		intent.putExtra("userID", userID);
		mContext.startActivity(intent);
	}

	private void changeLike() {
		// Rapid repeat taps are dropped first. A signed-out user gets a login prompt, and a user
		// without a user name is sent to set one, before any like state is read.
		if (SystemUtils.isFastDoubleClick()) {
			return;
		}

		if (!MWTUserManager.getInstance().isLoaded()) {
			TiplandingDialogUtil.loadMessage(mContext,
					mContext.getResources().getString(R.string.loaded_is_like));
			return;
		} else if (!MWTUserManager.getInstance().isUserName()) {
			TiplandingDialogUtil.CheckUserName(mContext);
			return;
		}
		if (circleListData == null) {
			return;
		}

		// Creates an empty like block so the liked check and the list edits below always have an
		// object to work on.
		if (circleListData.like == null) {
			circleListData.like = new DynamicLikeData();
		}
		ArrayList<ImageDetailLikeData> list = circleListData.like.list;
		boolean flag = isHasLiked(circleListData.like);
		final long activitId = circleListData.id;
		// Liking is applied locally first. The icon switches and the current user is placed at the
		// head of the like list with total raised by one, and only then is the request sent.
		if (!flag) {
			iv_like.setImageResource(R.drawable.img_like_detial);
			ImageDetailLikeData detailLikeData = new ImageDetailLikeData();
			detailLikeData.id = MWTUserManager.getInstance().getmCurrentUser().id;
			if (!TextUtils.isEmpty(MWTUserManager.getInstance()
					.getmCurrentUser().avatar)) {
				detailLikeData.avatar = MWTUserManager.getInstance()
						.getmCurrentUser().avatar;
			}

			if (!TextUtils.isEmpty(MWTUserManager.getInstance()
					.getmCurrentUser().nickName)) {
				detailLikeData.nickName = MWTUserManager.getInstance()
						.getmCurrentUser().nickName;
			}
			detailLikeData.type = MWTUserManager.getInstance().getmCurrentUser().type;
			if (circleListData.like.list == null) {
				circleListData.like.list = new ArrayList<ImageDetailLikeData>();
			}
			circleListData.like.total += 1;
			circleListData.like.list.add(0,detailLikeData);

			SVProgressHUD.dismiss(mContext);
			CircleManager circleManager = CircleManager.getInstall(mContext);
			// On success the response is parsed, and its code is handed to the ticket-reset
			// service whatever its value. The HUD is dismissed on a failed flag, a parse error or
			// a request failure; the local like state is left as set.
			circleManager.getLike(activitId, new OnAsyncHttpResultListener() {
				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					try {
						SmsCodeData smsCodeData = gson.fromJson(result,
								SmsCodeData.class);
						ResetTicketService.getInstall(mContext)
								.getResetTicket(smsCodeData.code,
										new MWTCallback() {
											@Override
											public void success() {
											}

											@Override
											public void failure(MWTError error) {
											}
										});
						if (!smsCodeData.success) {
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

		} else if (flag) {
			// Unliking mirrors liking: the icon switches back and the list entries with the
			// current user's id are removed. Total drops by one before the cancel request goes
			// out.
			SVProgressHUD.dismiss(mContext);
			iv_like.setImageResource(R.drawable.img_unlike);
			for (int i = 0; i < circleListData.like.list.size(); i++) {
				if (circleListData.like.list.get(i).id == MWTUserManager
						.getInstance().getmCurrentUser().id) {
					circleListData.like.list.remove(i);
				}
			}
			circleListData.like.total -= 1;
			CircleManager circleManager = CircleManager.getInstall(mContext);
			// Handled the same way as the like request: parse, pass the code to the ticket-reset
			// service, and dismiss the HUD on any failure.
			circleManager.getCacelLike(activitId,
					new OnAsyncHttpResultListener() {
						@Override
						public void onSuccess(String result) {
							Gson gson = new Gson();
							try {
								SmsCodeData smsCodeData = gson.fromJson(
										result, SmsCodeData.class);
								ResetTicketService.getInstall(mContext)
										.getResetTicket(smsCodeData.code,
												new MWTCallback() {
													@Override
													public void success() {
													}

													@Override
													public void failure(
															MWTError error) {
													}
												});
								if (!smsCodeData.success) {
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
		}

	}

	/**
	 * Focuses the input, clears it, and shows the comment popup at the bottom with a slide-in
	 * animation.
	 */
	private void setCommon() {
		commentText.setFocusable(true);
		commentText.setFocusableInTouchMode(true);
		commentText.requestFocus();
		// The keyboard request runs once, 500 ms later on the timer's thread, and the timer
		// cancels itself so its thread ends after that single task.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) commentText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentText, 0);
				timer.cancel();
			}
		}, 500);
		commentText.setHint("输入评论内容");
		// A freshly inflated layout is passed as the anchor for showAtLocation, and any exception
		// thrown while showing the popup is swallowed.
		View parentView = getLayoutInflater().inflate(
				R.layout.fragment_new_circle, null);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		if (null != parentView) {
			try {
				if (null != pop) {
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			} catch (Exception e) {
			}
		}
		commentText.setText("");
	}

	private RelativeLayout ll_popup;

	/**
	 * Built once in initPop and reused for every comment; setCommon only shows it when it is not
	 * null.
	 */
	private PopupWindow pop = null;

	/**
	 * Focusable and outside-touchable, with a background drawable set, so taps outside or on the
	 * parent area close it.
	 */
	public void initPop() {
		pop = new PopupWindow(mContext);

		View view = getLayoutInflater().inflate(R.layout.view_popup_comment,
				null);
		ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		commentText = (PreImeEditText) view.findViewById(R.id.commentText);
		TextView send = (TextView) view.findViewById(R.id.send);

		parent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Any touch on the parent hides the keyboard and drops focus. Returning false lets the
		// click listener above still dismiss the popup.
		parent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				commentText.clearFocus();
				return false;
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Checks run in order. Empty text shows a 2-second HUD, whitespace-only text shows
				// a toast, and 200 or more characters is rejected, so 199 is the longest accepted.
				// Anything else is sent, and the popup is closed.
				if (TextUtils.isEmpty(commentText.getText().toString())) {
					SVProgressHUD.showInViewWithoutIndicator(mContext,
							"请输入评论内容", 2000);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
					commentText.clearFocus();
					if (!commentText.getText().toString().trim().isEmpty()) {
						if (commentText.getText().toString().length() >= 200) {
							Toast.makeText(mContext, "您的评论内容过长",
									Toast.LENGTH_SHORT).show();
						} else {
							addComment(commentText.getText().toString());
							pop.dismiss();
							ll_popup.clearAnimation();
						}
					} else {
						Toast.makeText(mContext, "评论不能为空，请输入内容",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * Posts the comment for the loaded post id; nothing is sent before the detail has loaded.
	 */
	private void addComment(final String content) {
		if (circleListData == null) {
			return;
		}
		CircleManager circleManager = CircleManager.getInstall(mContext);
		circleManager.getCircleComment(circleListData.id, content,
				new OnAsyncHttpResultListener() {
					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						try {
							SmsCodeData smsCodeData = gson.fromJson(result,
									SmsCodeData.class);
							// On success the badge's current text is parsed and incremented, so a
							// hidden "0" becomes a visible "1". On a failed flag the server
							// message is shown for 2 seconds if there is one.
							if (smsCodeData.success) {
								tv_comment_count.setVisibility(View.VISIBLE);
								tv_comment_count
										.setText((Integer.parseInt(tv_comment_count
												.getText().toString()) + 1)
												+ "");
							} else {
								if (!TextUtils.isEmpty(smsCodeData.msg)) {
									SVProgressHUD
											.showInViewWithoutIndicator(
													ImageBlackPageActicity.this,
													smsCodeData.msg, 2000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String message) {
						// A failed request asks whether to retry. Yes calls addComment again with
						// the same text, so the user can retry any number of times; No does
						// nothing.
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("发布失败，再试一次？")
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												addComment(content);
											}
										})
								.setNegativeButton(android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}

					@Override
					public void onCache(int code, String json) {

					}
				});
	}
}
