/*
 * Renders one picture and its social data inside MWTAssetFragment's list header. The host sets the
 * fragment, the share helper, the types, the content data and the tags, and then calls setAsset.
 * setAsset draws the picture and texts, shows the likes and comments the asset already has, and
 * starts loadDetail. loadDetail overwrites the asset's like and comment data from the server and
 * renders them again, but only if that asset is still current. Calling setmContentData before
 * setAsset lets urlLoaded stop a second load of the picture. Likes change the asset's like data at
 * once and roll back on failure. updateLikeCount and updateComments both end in
 * updateLikeCommentArea, which shows or hides the shared container.
 */
package com.galnerex.weitu.app.ui.asset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * Header of MWTAssetFragment's grid: the big picture with its caption and tags, the author (user
 * pictures), the like / download / share buttons, the likes and the latest comments. The grid of
 * related pictures below it belongs to the fragment.
 */
public class MWTAssetHeaderView extends FrameLayout {

	/**
	 * The constructor sets both fields to the activity. setmActivity can later replace mActivity,
	 * which getDisplayContext prefers when reading the screen width.
	 */
	private Context mContext;
	private Activity mActivity;
	private MWTAssetFragment mFragment;
	private UmengShareUtils umengShareUtils;
	/**
	 * The picture being shown. Async callbacks compare against it so that results for a previous
	 * asset are dropped.
	 */
	private MWTAsset _asset;
	private CircleCommentContentData mContentData;
	private String mUserName;
	private String imageTag;
	/** 1 stock picture, 2 picture a user uploaded. */
	private int imageType = 1;
	/** 0 shares the picture itself, other values share a link to it. */
	private int sourceType = 1;
	/**
	 * Set only by setLikebtn. performLike reads it to decide between a like and an unlike.
	 */
	private boolean hasLiked;
	/** Set once the picture came from the content data's url, so setAsset does not load it again. */
	private boolean urlLoaded;

	private DynamicHeightImageView _imageView;
	private TextView _captionTextView, _serialTextView, tittleTextView;
	private TextView tv_aslikesizeinfo, tv_liketext, likenum;
	private ImageView btn_likeimg;
	private RelativeLayout layout_imguserinfo, comment_area, like_area;
	private LinearLayout like_comment_area, rl_qjApi_pic_tag;
	private ImageView iv_imgavatar, iv_usertag;
	private TextView tv_imguserName, tv_imgtime;
	private ListView commonList;
	/** Last line under the comments; it opens all of them. */
	private TextView allCommentsView;

	/**
	 * The rows shown by CommentAdapter: the asset's comment list, plus any comments put on top by
	 * refreshCommentData.
	 */
	private ArrayList<ImageDetailCommentData> mCommentDatas = new ArrayList<ImageDetailCommentData>();
	private CommentAdapter mCommentAdapter;

	public MWTAssetHeaderView(Activity activity) {
		super(activity);
		mContext = activity;
		mActivity = activity;
		LayoutInflater.from(activity).inflate(R.layout.view_asset_header, this, true);
		setupViews();
	}

	private void setupViews() {
		_imageView = (DynamicHeightImageView) findViewById(R.id.ImageView);
		_captionTextView = (TextView) findViewById(R.id.CaptionTextView);
		_serialTextView = (TextView) findViewById(R.id.SerialTextView);
		tittleTextView = (TextView) findViewById(R.id.TittleTextView);
		tv_aslikesizeinfo = (TextView) findViewById(R.id.tv_aslikesizeinfo);
		tv_liketext = (TextView) findViewById(R.id.tv_liketext);
		likenum = (TextView) findViewById(R.id.likenum);
		btn_likeimg = (ImageView) findViewById(R.id.btn_likeimg);
		layout_imguserinfo = (RelativeLayout) findViewById(R.id.layout_imguserinfo);
		comment_area = (RelativeLayout) findViewById(R.id.comment_area);
		like_area = (RelativeLayout) findViewById(R.id.like_area);
		like_comment_area = (LinearLayout) findViewById(R.id.like_comment_background);
		rl_qjApi_pic_tag = (LinearLayout) findViewById(R.id.rl_qjApi_pic_tag);
		iv_imgavatar = (ImageView) findViewById(R.id.iv_imgavatar);
		iv_usertag = (ImageView) findViewById(R.id.iv_usertag);
		tv_imguserName = (TextView) findViewById(R.id.tv_imguserName);
		tv_imgtime = (TextView) findViewById(R.id.tv_imgtime);
		commonList = (ListView) findViewById(R.id.click_commentList);
		// The footer is added before setAdapter. Older ListView versions accept footers only
		// before an adapter is set. Passing false as the selectable flag keeps the footer out of
		// item clicks, so only its own click listener reacts.
		commonList.setDivider(null);
		mCommentAdapter = new CommentAdapter();
		allCommentsView = new TextView(mContext);
		int padding = SystemUtils.dip2px(mContext, 12);
		// 12dp on the sides and a third of that above and below. For example, 36 px at density 3
		// gives 12 px vertically.
		allCommentsView.setPadding(padding, padding / 3, padding, padding / 3);
		allCommentsView.setTextColor(Color.parseColor("#888888"));
		commonList.addFooterView(allCommentsView, null, false);
		commonList.setAdapter(mCommentAdapter);

		// Everything optional starts hidden. setAsset, setimageTag and the like and comment
		// updates reveal the parts that have data. The follow row and the present button are never
		// shown again here.
		layout_imguserinfo.setVisibility(View.GONE);
		rl_qjApi_pic_tag.setVisibility(View.GONE);
		findViewById(R.id.LinearLayoutCircleFollow).setVisibility(View.GONE);
		findViewById(R.id.PresentButton).setVisibility(View.GONE);
		like_comment_area.setVisibility(View.GONE);

		// Each action is wired to two buttons of the layout, and both run the same perform method.
		OnClickListener likeClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				performLike();
			}
		};
		OnClickListener downloadClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				performDownload();
			}
		};
		OnClickListener shareClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				performShare();
			}
		};
		findViewById(R.id.likeButton).setOnClickListener(likeClick);
		findViewById(R.id.newlikeButton).setOnClickListener(likeClick);
		findViewById(R.id.DownloadButton).setOnClickListener(downloadClick);
		findViewById(R.id.commonButton).setOnClickListener(downloadClick);
		findViewById(R.id.ShareButton).setOnClickListener(shareClick);
		findViewById(R.id.newShareButton).setOnClickListener(shareClick);

		tv_aslikesizeinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getImageId returns 0 when the id is missing or not a number, so the likes screen
				// opens only for a real id.
				long imageId = getImageId();
				if (imageId > 0) {
					Intent intent = new Intent(mContext, AssertLikeActivity.class);
					intent.putExtra(AssertLikeActivity.IMAGEID, imageId);
					intent.putExtra(AssertLikeActivity.IMAGETYPE, imageType);
					mContext.startActivity(intent);
				}
			}
		});
		OnClickListener allCommentsClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				long imageId = getImageId();
				if (imageId > 0) {
					Intent intent = new Intent(mContext, AssertCommentMoreActivity.class);
					intent.putExtra(AssertCommentMoreActivity.IMAGEID, imageId);
					intent.putExtra(AssertCommentMoreActivity.IMAGETYPE, imageType);
					intent.putExtra(AssertCommentMoreActivity.FROMWHERE, 0);
					mContext.startActivity(intent);
				}
			}
		};
		comment_area.setOnClickListener(allCommentsClick);
		allCommentsView.setOnClickListener(allCommentsClick);
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setFragment(MWTAssetFragment fragment) {
		this.mFragment = fragment;
	}

	public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
		this.umengShareUtils = umengShareUtils;
	}

	/**
	 * An empty name leaves the label as it was, but the field is still replaced. performShare uses
	 * it as the title for user pictures.
	 */
	public void setmUserName(String userName) {
		this.mUserName = userName;
		if (!TextUtils.isEmpty(userName)) {
			tv_imguserName.setText(userName);
		}
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Tags of a stock picture, separated by commas or spaces; each is shown as a label.
	 */
	public void setimageTag(String tag) {
		this.imageTag = tag;
		// The old labels are removed first, so calling this again replaces the tags instead of
		// stacking them.
		rl_qjApi_pic_tag.removeAllViews();
		if (TextUtils.isEmpty(tag)) {
			rl_qjApi_pic_tag.setVisibility(View.GONE);
			return;
		}
		// Splits on runs of ASCII commas, full-width commas and whitespace. For example, "sky,
		// sea，sun" gives "sky", "sea" and "sun". The trim stops leading spaces from making an
		// empty first token.
		for (String word : tag.trim().split("[,，\\s]+")) {
			// An empty token can still come from a leading comma. Both empty tokens and the
			// literal text "null" are skipped.
			if (TextUtils.isEmpty(word) || word.equalsIgnoreCase("null")) {
				continue;
			}
			TextView label = new TextView(mContext);
			label.setText(word);
			label.setTextColor(Color.WHITE);
			label.setBackgroundResource(R.drawable.foundtagbg);
			int padding = SystemUtils.dip2px(mContext, 6);
			label.setPadding(padding, padding / 2, padding, padding / 2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(padding, padding, 0, padding);
			rl_qjApi_pic_tag.addView(label, params);
		}
		// If every token was skipped, the row stays hidden even though the tag was not empty.
		rl_qjApi_pic_tag.setVisibility(rl_qjApi_pic_tag.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sizes the picture to the screen width keeping the content's ratio, and loads the content's
	 * url when it has one.
	 */
	public void setmContentData(CircleCommentContentData contentData) {
		this.mContentData = contentData;
		// The data is stored before this check, so performDownload can still use its url. Without
		// both sizes nothing is sized or loaded, which also avoids dividing by zero.
		if (contentData == null || contentData.width <= 0 || contentData.height <= 0) {
			return;
		}
		int dWidth = SystemUtils.getDisplayWidth(getDisplayContext())[0];
		// Scales the height to the screen width. For a 1080 px screen and 800x1200 content: 1200 *
		// 1080 / 800 = 1620.
		int dHeight = (int) ((float) contentData.height * dWidth / contentData.width);
		_imageView.setLayoutParams(new LinearLayout.LayoutParams(dWidth, dHeight));
		_imageView.setHeightRatio((double) contentData.height / contentData.width);
		if (!TextUtils.isEmpty(contentData.url)) {
			// The flag is set before the load, so a later setAsset skips its own smallURL load.
			urlLoaded = true;
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(contentData.url, _imageView, dWidth, dHeight, ImageLoaderManager.PICTURE);
		}
	}

	/**
	 * Height the header needs at the screen width, for the pager that holds several headers.
	 */
	public int getContentHeight() {
		int width = SystemUtils.getDisplayWidth(getDisplayContext())[0];
		// Measures at the exact screen width with no height limit, so the result is the header's
		// natural height. This replaces the view's measured size until the next layout.
		measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return getMeasuredHeight();
	}

	public void setAsset(MWTAsset asset) {
		_asset = asset;
		if (asset == null) {
			return;
		}
		updateImageView(asset);
		updateTextViews(asset);
		// Only shows the author row, never hides it. It appears when either the asset or the
		// header says type 2.
		if (asset.getImageType() == 2 || imageType == 2) {
			layout_imguserinfo.setVisibility(View.VISIBLE);
		}
		showLikesAndComments(asset);
		loadDetail(asset);
	}

	private void showLikesAndComments(MWTAsset asset) {
		// The user counts as having liked the picture only if their id is among the likes the
		// asset carries.
		List<ImageDetailLikeData> likes = asset.getLikeData() != null ? asset.getLikeData().list : null;
		boolean liked = false;
		if (likes != null) {
			for (ImageDetailLikeData like : likes) {
				if (like.id == MWTUserManager.getInstance().getmCurrentUserId()) {
					liked = true;
				}
			}
		}
		refreshLike(liked);
		updateLikeCount();
		// Replacing the rows drops comments added by refreshCommentData unless they are also in
		// the asset's list.
		mCommentDatas.clear();
		if (asset.getCommentData() != null && asset.getCommentData().list != null) {
			mCommentDatas.addAll(asset.getCommentData().list);
		}
		updateComments();
	}

	/**
	 * A tap on the picture opens the full-screen pager with this picture first, then the related
	 * pictures.
	 */
	public void setAssets(final List<MWTAsset> assets) {
		// The related list is captured now, but _asset is read at tap time, so the first page is
		// whichever asset is current then.
		_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imgList = new ArrayList<String>();
				ArrayList<String> webList = new ArrayList<String>();
				ArrayList<String> captionList = new ArrayList<String>();
				// The current picture goes first so that image_index 0 opens it. If it has no
				// image info it is skipped, and index 0 becomes the first related picture.
				List<MWTAsset> all = new ArrayList<MWTAsset>();
				if (_asset != null) {
					all.add(_asset);
				}
				if (assets != null) {
					all.addAll(assets);
				}
				int disWidth = SystemUtils.getDisplayWidth(getDisplayContext())[0];
				for (MWTAsset item : all) {
					MWTImageInfo info = item.getImageInfo();
					if (info == null) {
						continue;
					}
					// Missing sizes fall back to 480x720 for the scaled url. On a 1080 px screen
					// that gives 720 * 1080 / 480 = 1620.
					int width = info.width > 0 ? info.width : 480;
					int height = info.height > 0 ? info.height : 720;
					int disHeight = (int) ((float) height * disWidth / width);
					// Items without image info are skipped for all three lists, so urls, web links
					// and captions stay aligned by index.
					imgList.add(ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(info.smallURL, disWidth, disHeight));
					webList.add(item.get_webURL());
					captionList.add(item.getCaption());
				}
				if (imgList.isEmpty()) {
					return;
				}
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", imgList);
				intent.putExtra("captions", captionList);
				intent.putExtra("webs", webList);
				intent.putExtra("image_index", 0);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the like state here and on the fragment's bottom bar.
	 */
	public void setLikebtn(boolean isLike) {
		// When a fragment is set, refreshLike reaches this method only through
		// mFragment.setlikeButton, which must call back here or hasLiked goes stale.
		hasLiked = isLike;
		if (isLike) {
			btn_likeimg.setImageResource(R.drawable.ic_cicle_liket);
			tv_liketext.setTextColor(Color.parseColor("#ed4956"));
		} else {
			btn_likeimg.setImageResource(R.drawable.ic_cicle_likef);
			tv_liketext.setTextColor(Color.parseColor("#666666"));
		}
	}

	private void refreshLike(boolean isLike) {
		if (mFragment != null) {
			// The fragment updates its own button and then calls setLikebtn.
			mFragment.setlikeButton(isLike);
		} else {
			setLikebtn(isLike);
		}
	}

	public void performLike() {
		if (!MWTUserManager.getInstance().isLoaded()) {
			TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_like));
			return;
		}
		if (!MWTUserManager.getInstance().isUserName()) {
			TiplandingDialogUtil.CheckUserName(mContext);
			return;
		}
		// Login and name checks run first, and no request goes out without a positive id and a
		// current asset.
		final long imageId = getImageId();
		if (imageId <= 0 || _asset == null) {
			return;
		}
		final boolean like = !hasLiked;
		// The button and the count change before the request, so the tap shows at once.
		final List<ImageDetailLikeData> likes = _asset.getLikeData() != null ? _asset.getLikeData().list : null;
		final List<ImageDetailLikeData> likesBefore = likes != null ? new ArrayList<ImageDetailLikeData>(likes) : null;
		// Kept so that a failure rolls back the asset that was liked, even if another asset has
		// been set since.
		final MWTAsset likedAsset = _asset;
		UserInfoData me = MWTUserManager.getInstance().getmCurrentUser();
		if (_asset.getLikeData() != null) {
			// The total moves by one at once, for example 5 to 6 on a like. onFailure subtracts
			// the same amount, bringing it back to 5.
			_asset.getLikeData().total += like ? 1 : -1;
			if (likes != null && me != null) {
				if (like) {
					ImageDetailLikeData data = new ImageDetailLikeData();
					data.id = me.id;
					data.nickName = me.nickName;
					data.avatar = me.avatar;
					data.type = me.type;
					// A local entry built from the current user goes first, so
					// showLikesAndComments sees the user as liked right away.
					likes.add(0, data);
				} else {
					// Walking backwards removes every entry with the user's id without skipping
					// the element that shifts into a removed slot.
					for (int i = likes.size() - 1; i >= 0; i--) {
						if (likes.get(i).id == me.id) {
							likes.remove(i);
						}
					}
				}
			}
		}
		refreshLike(like);
		updateLikeCount();
		OnAsyncHttpResultListener listener = new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				try {
					// On success the response's code goes to ResetTicketService, and its result is
					// ignored. A response that fails to parse is only printed.
					SmsCodeData data = new Gson().fromJson(json, SmsCodeData.class);
					ResetTicketService.getInstall(mContext).getResetTicket(data.code, new MWTCallback() {
						@Override
						public void success() {
						}

						@Override
						public void failure(MWTError error) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String message) {
				if (likedAsset.getLikeData() != null) {
					likedAsset.getLikeData().total -= like ? 1 : -1;
				}
				// The list's contents are restored from the snapshot, keeping the same list object
				// the asset holds.
				if (likes != null && likesBefore != null) {
					likes.clear();
					likes.addAll(likesBefore);
				}
				// The data is restored in either case, but the button and count are redrawn only
				// if that asset is still on screen.
				if (likedAsset == _asset) {
					refreshLike(!like);
					updateLikeCount();
				}
			}

			@Override
			public void onCache(int code, String json) {
			}
		};
		// The asset's own type wins when it is positive; otherwise the header's imageType is used.
		int type = _asset.getImageType() > 0 ? _asset.getImageType() : imageType;
		if (like) {
			CircleManager.getInstall(mContext).getImageLike(imageId, type, listener);
		} else {
			CircleManager.getInstall(mContext).getCacleImageLike(imageId, type, listener);
		}
	}

	public void performDownload() {
		// The asset's smallURL wins. The content data's url is used only when the asset has none,
		// and nothing happens when neither exists.
		if (_asset != null && _asset.getImageInfo() != null && !TextUtils.isEmpty(_asset.getImageInfo().smallURL)) {
			ImageDownload.performDownload(getContext(), _asset.getImageInfo().smallURL);
		} else if (mContentData != null && !TextUtils.isEmpty(mContentData.url)) {
			ImageDownload.performDownload(getContext(), mContentData.url);
		}
	}

	/**
	 * sourceType 0 shares the downloaded picture; other values share a link to the picture page.
	 */
	public void performShare() {
		// Nothing is shared until setUmengShareUtils has been called and the asset has image info.
		if (_asset == null || _asset.getImageInfo() == null || umengShareUtils == null) {
			return;
		}
		final String url = _asset.getImageInfo().smallURL;
		if (sourceType == 0) {
			// The picture is downloaded as a bitmap and shared as a local image. A null bitmap
			// shares nothing.
			HomeManager.getInstall(mContext).downloadImage(url, new OnAsyncResultListener<Bitmap>() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					if (bitmap != null) {
						umengShareUtils.sharLocalImage(bitmap);
					}
				}

				@Override
				public void onFailure(int code, String message) {
					// Only failure code -2 shows a message. Other failures are silent.
					if (code == -2) {
						SVProgressHUD.showInViewWithoutIndicator(mContext, "内存不够，请清理内存", 2000L);
					}
				}

				@Override
				public void onCache(int code, Bitmap reustlt) {
				}
			});
		} else {
			// Stock pictures use their title and user pictures use the author's name. Either falls
			// back to the app name when empty.
			String title = imageType == 1 ? _asset.getTitle() : mUserName;
			if (TextUtils.isEmpty(title)) {
				title = mContext.getString(R.string.app_name);
			}
			String content = _asset.get_oriPic();
			if (TextUtils.isEmpty(content)) {
				content = _asset.getCaption();
			}
			// The link is built from the type and the id. With no numeric id, getImageId gives 0
			// and the link carries "0".
			String targetUrl = UmengShareUtils.getTargetUrl(imageType, "", "", "" + getImageId());
			umengShareUtils.shareContentImageUri(title, content, url, targetUrl);
		}
	}

	/**
	 * Puts a comment just posted on top of the list.
	 */
	public void refreshCommentData(ImageDetailCommentData commentData) {
		if (commentData == null) {
			return;
		}
		if (_asset != null && _asset.getCommentData() != null) {
			// The asset's total grows so the footer count includes the new comment. For example,
			// total 3 with 3 rows becomes 4.
			_asset.getCommentData().total += 1;
		}
		// The comment goes only into the shown rows, not into the asset's list. A later
		// showLikesAndComments, such as after loadDetail, replaces the rows.
		mCommentDatas.add(0, commentData);
		updateComments();
	}

	private long getImageId() {
		// A missing or non-numeric id gives 0, which every caller here treats as "no picture to
		// act on".
		String id = _asset != null ? _asset.getAssetID() : null;
		if (!TextUtils.isEmpty(id)) {
			try {
				return Long.parseLong(id);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	private Context getDisplayContext() {
		return mActivity != null ? mActivity : mContext;
	}

	private void updateImageView(MWTAsset asset) {
		MWTImageInfo info = asset.getImageInfo();
		// Without both sizes the ratio cannot be set, so the picture is neither resized nor loaded
		// from the asset.
		if (info == null || info.width <= 0 || info.height <= 0) {
			return;
		}
		_imageView.setHeightRatio((double) info.height / info.width);
		// Skips the load when setmContentData already loaded the content url.
		if (!urlLoaded && !TextUtils.isEmpty(info.smallURL)) {
			int disWidth = SystemUtils.getDisplayWidth(getDisplayContext())[0];
			int disHeight = (int) ((float) info.height * disWidth / info.width);
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(info.smallURL, _imageView, disWidth, disHeight, ImageLoaderManager.PICTURE);
		}
	}

	private void updateTextViews(MWTAsset asset) {
		String serial = asset.getAssetID();
		if (!TextUtils.isEmpty(serial)) {
			_serialTextView.setVisibility(View.VISIBLE);
			_serialTextView.setText("ID:" + serial);
		} else {
			_serialTextView.setVisibility(View.GONE);
		}
		String title = asset.getTitle();
		// The text "null" counts as no title, so it is never shown.
		if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
			tittleTextView.setVisibility(View.VISIBLE);
			tittleTextView.setText(title);
		} else {
			tittleTextView.setVisibility(View.GONE);
		}
		// The caption comes from the tag or, failing that, from get_oriPic, with commas turned
		// into spaces. For example, "sky,sea" is shown as "# sky sea".
		String tag = asset.getTag();
		if (TextUtils.isEmpty(tag)) {
			tag = asset.get_oriPic();
		}
		String caption = tag != null ? tag.trim().replaceAll(",", " ") : "";
		if (TextUtils.isEmpty(caption) || caption.equalsIgnoreCase("null")) {
			_captionTextView.setVisibility(View.GONE);
		} else {
			_captionTextView.setVisibility(View.VISIBLE);
			TextParser parser = new TextParser();
			parser.append("# ", 16, Color.parseColor("#4B6BD4"));
			parser.append(caption, 16, Color.parseColor("#4B6BD4"));
			parser.parse(_captionTextView);
		}
		// The tag row is built from the asset only if no tag was given before. setimageTag stores
		// the tag, so later setAsset calls do not rebuild it.
		if (TextUtils.isEmpty(imageTag) && !TextUtils.isEmpty(asset.getTag())) {
			setimageTag(asset.getTag());
		}
	}

	/**
	 * Likes and comments of the picture from the server, and for a user's picture its author,
	 * time and avatar.
	 */
	private void loadDetail(final MWTAsset asset) {
		// No request goes out without a numeric id.
		long imageId = getImageId();
		if (imageId <= 0) {
			return;
		}
		ActivityService.getInstall(mContext).getActivityImageDetail(imageId, new OnAsyncResultListener<ImageInfoDetailResult>() {
			@Override
			public void onSuccess(ImageInfoDetailResult reustlt) {
				// Results for an asset that has since been replaced are dropped, so they cannot
				// overwrite the current one.
				if (reustlt == null || reustlt.data == null || asset != _asset) {
					return;
				}
				final ImageInfoDetailData detailData = reustlt.data;
				// The server data replaces the asset's likes and comments only when both the
				// server list and the asset's holder exist.
				if (detailData.like != null && detailData.like.list != null && asset.getLikeData() != null) {
					asset.getLikeData().list = detailData.like.list;
					asset.getLikeData().total = detailData.like.total;
				}
				if (detailData.comment != null && detailData.comment.list != null && asset.getCommentData() != null) {
					asset.getCommentData().list = detailData.comment.list;
					asset.getCommentData().total = detailData.comment.total;
				}
				showLikesAndComments(asset);
				// The author's time, name and avatar are filled only while the author row is
				// visible, that is, for user pictures.
				if (layout_imguserinfo.getVisibility() != View.VISIBLE) {
					return;
				}
				tv_imgtime.setText(SystemUtils.convert2String(detailData.creatTime));
				if (detailData.user != null) {
					String name = !TextUtils.isEmpty(detailData.user.nickName) ? detailData.user.nickName : mUserName;
					tv_imguserName.setText(name != null ? name : "");
					iv_usertag.setVisibility(detailData.user.type == 101 ? View.VISIBLE : View.GONE);
					if (TextUtils.isEmpty(detailData.user.avatar)) {
						iv_imgavatar.setImageResource(R.drawable.icon_default_avatar);
					} else {
						int size = SystemUtils.dip2px(mContext, 52f);
						ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(detailData.user.avatar, iv_imgavatar, size, size, ImageLoaderManager.AVATAR);
					}
				}
				// The avatar opens detailData.userId's page. The listener is set even when the
				// user block is null.
				iv_imgavatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, NewOtherUserActivity.class);
						intent.putExtra("userID", "" + detailData.userId);
						mContext.startActivity(intent);
					}
				});
			}

			@Override
			public void onFailure(int code, String message) {
			}

			@Override
			public void onCache(int code, ImageInfoDetailResult reustlt) {
			}
		});
	}

	private void updateLikeCount() {
		long total = 0;
		int shown = 0;
		if (_asset != null && _asset.getLikeData() != null) {
			total = _asset.getLikeData().total;
			shown = _asset.getLikeData().list != null ? _asset.getLikeData().list.size() : 0;
		}
		// The count is never lower than the rows held. For example, total 0 with 2 likes in the
		// list shows 2.
		if (total < shown) {
			total = shown;
		}
		tv_aslikesizeinfo.setText(total + "次喜欢");
		likenum.setText("" + total);
		// With no likes the like area hides, and the shared container is then re-evaluated.
		like_area.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		updateLikeCommentArea();
	}

	private void updateComments() {
		mCommentAdapter.notifyDataSetChanged();
		long total = _asset != null && _asset.getCommentData() != null ? _asset.getCommentData().total : 0;
		// The footer shows the larger of the total and the rows held. For example, total 2 with 3
		// rows shows 3.
		allCommentsView.setText("所有" + Math.max(total, mCommentDatas.size()) + "条评论");
		comment_area.setVisibility(mCommentDatas.isEmpty() ? View.GONE : View.VISIBLE);
		updateLikeCommentArea();
	}

	private void updateLikeCommentArea() {
		// The shared container hides only when both areas are hidden. That is why both update
		// methods end with this call.
		boolean show = like_area.getVisibility() == View.VISIBLE || comment_area.getVisibility() == View.VISIBLE;
		like_comment_area.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The latest comments. A tap on a comment asks the fragment to reply to its writer.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// There is no holder, so the four views are looked up on every bind.
			if (view == null) {
				view = View.inflate(mContext, R.layout.more_comment_item, null);
			}
			ImageView avatar = (ImageView) view.findViewById(R.id.item_userImage);
			TextView name = (TextView) view.findViewById(R.id.item_username);
			TextView comment = (TextView) view.findViewById(R.id.item_comment);
			TextView time = (TextView) view.findViewById(R.id.item_time);
			final ImageDetailCommentData data = mCommentDatas.get(position);
			if (TextUtils.isEmpty(data.avatar)) {
				avatar.setImageResource(R.drawable.icon_default_avatar);
			} else {
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(data.avatar, avatar, -1, -1, ImageLoaderManager.AVATAR);
			}
			// Two fields can carry the writer's name. nickname wins over nickName.
			final String nickname = !TextUtils.isEmpty(data.nickname) ? data.nickname : data.nickName;
			// A reply shows the writer, the word "回复" and the replied-to name, each in its own
			// color.
			if (TextUtils.isEmpty(data.replyNickname)) {
				name.setText(nickname);
			} else {
				TextParser parser = new TextParser();
				parser.append(nickname != null ? nickname : "", 16, Color.parseColor("#1e1e1e"));
				parser.append("回复", 16, Color.BLACK);
				parser.append(data.replyNickname, 16, Color.parseColor("#003569"));
				parser.parse(name);
			}
			comment.setText(data.comment);
			// A time of zero or less leaves the label blank instead of showing a converted zero.
			time.setText(data.creatTime > 0 ? SystemUtils.convert2String(data.creatTime) : "");
			avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty userId makes the avatar tap do nothing.
					if (!TextUtils.isEmpty(data.userId)) {
						Intent intent = new Intent(mContext, NewOtherUserActivity.class);
						intent.putExtra("userID", data.userId);
						mContext.startActivity(intent);
					}
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-numeric userId ignores the tap, and the user's own comment only shows
					// a toast.
					int userId = 0;
					try {
						userId = Integer.parseInt(data.userId);
					} catch (NumberFormatException e) {
						return;
					}
					if (userId == MWTUserManager.getInstance().getmCurrentUserId()) {
						Toast.makeText(mContext, "不能回复自己哦", Toast.LENGTH_SHORT).show();
						return;
					}
					// Broadcasts REPLYCOMMENTCAStT with the writer's id and name, for the fragment
					// to start a reply.
					Intent intent = new Intent(MWTAssetFragment.REPLYCOMMENTCAStT);
					intent.putExtra(MWTAssetFragment.REPLYUSERID, userId);
					intent.putExtra(MWTAssetFragment.REPLYUSERNAME, nickname);
					mContext.sendBroadcast(intent);
				}
			});
			return view;
		}
	}
}
