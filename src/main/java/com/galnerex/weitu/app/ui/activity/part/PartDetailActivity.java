/*
 * Shows the detail screen for one part of an activity: a header with the part's logo, name,
 * expandable introduction and share and back buttons, above a pull-to-refresh staggered grid of
 * images. onCreate reads the activity and part ids from the intent and builds the header and
 * footer, then downloaddata fetches the part detail. On first entry, once that detail returns, the
 * header is added and page one of the selected list is loaded. The enabled state of text_time and
 * text_hot is the shared tab marker: whichever label is disabled is the selected list, and every
 * reload and pull-up reads it to choose between the time list (sorted by "id") and the other list.
 * likepage is the shared page counter; refresh and tab switches reset it, and failed paging loads
 * roll it back. A FrushPartDetail broadcast reloads the screen and may show a promotion window,
 * and the upload button leads to the camera, the editor and the upload screen, or to the local
 * album.
 */
package com.galnerex.weitu.app.ui.activity.part;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.PartDetailData;
import com.galnerex.weitu.app.protocol.PromoteActionResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityImageResult;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.ActivityUserData;
import com.galnerex.weitu.app.protocol.service.PartDetailResult;
import com.galnerex.weitu.app.ui.activity.MyJoinImage;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.utils.ActivityWriteObject;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.utils.UPCompleteWindow;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

public class PartDetailActivity extends MWTBase2Activity {

	private View footview;
	private View headView;
	/**
	 * Broadcast action; while this screen is registered (onCreate until onDestroy), any intent
	 * with this action reaches RefreshBroadCast.
	 */
	public static String FrushPartDetail = "com.galnerex.weitu.app.ui.activity.part.PartDetailActivity";

	// 头布局
	private ImageView head_InfoImageView, share_imageView;
	private TextView head_InfoTitle, head_Infoinfo;
	// 选择按钮
	private ToggleButton head_ToggleButton;
	private ImageView show_hide_imageView;
	private ImageView iv_background;
	// 含有简介的布局
	private LinearLayout head_InfoMsg;

	// 显示的是否更多的信息
	private boolean isShowMore = false;

	// 弹窗
	private View popView;

	// 全局变量
	private Context mContext;

	// 覆盖物
	private PopupWindow pop;

	// GridView的适配器
	private PartDetailAdapter info_adapter;

	// gridView的刷新及GridView
	private PullToRefreshStaggeredGridView part_detail_GridView;
	private StaggeredGridView gridView;

	// 当前的页码
	private int likepage = 1;
	/**
	 * Page size sent with every list request.
	 */
	private int pagecount = 15;

	// 返回键
	private ImageView back_imageView;
	// 上传按钮
	private RelativeLayout uploadRL;

	/** 图片的宽高 **/
	private int mWidth;
	/**
	 * Both set by WidthHight to one tenth of the screen width.
	 */
	private int mHight;

	/**
	 * Cleared on every refreshDatas; getintroduce appends parsed entries to it.
	 */
	private List<Introduce> introduces = new ArrayList<Introduce>();
	/**
	 * Filled from detailResult in initView; performShare does nothing while it is still null.
	 */
	private PartDetailData data;
	private ArrayList<ActivityUserData> userDatas;

	private RefreshBroadCast refreshBroadCast;

	/**
	 * Passed to UmengShareUtils.getTargetUrl when building the share link; stays 1 in this class.
	 */
	private int imageType = 1;

	private ImageView close_pop;
	private LinearLayout ll_poplinear;
	private RelativeLayout change;
	private TextView text_time, text_hot;
	private View infoPopView;
	private PopupWindow infopop;
	private ImageView iv_hot, iv_time;

	private int showType = 0;

	/**
	 * Read from the intent extras in onCreate; a missing extra gives 0, which is sent to the
	 * requests unchanged.
	 */
	private long activityId, partId;

	// 请求编辑图片
	public static final int ACTION_REQUEST_EDITIMAGE = 9;

	/**
	 * Extra keys; ACTIVITY_ID and ACTIVITY_USER_ID are also used when opening MyJoinImage.
	 */
	public static String ACTIVITY_ID = "ACTIVITY_ID";
	public static String ACTIVITY_USER_ID = "ACTIVITY_USER_ID";
	public static String PART_ID = "PART_ID";

	private int position;
	private PartDetailResult detailResult;

	private Parcelable state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partdetail);
		mContext = this;
		setActionTitle();
		// The receiver is registered here and unregistered in onDestroy, so refresh broadcasts are
		// handled only while this screen exists.
		registerBroadCast();
		activityId = getIntent().getLongExtra(ACTIVITY_ID, 0);
		partId = getIntent().getLongExtra(PART_ID, 0);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		part_detail_GridView = (PullToRefreshStaggeredGridView) findViewById(R.id.part_detail_GridView);
		uploadRL = (RelativeLayout) findViewById(R.id.uploadRL);
		uploadRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(0);
			}
		});
		// Pull-down runs refreshDatas; pull-up loads the next page of the selected list.
		part_detail_GridView.setMode(Mode.BOTH); // 设置下拉刷新和上拉刷新都可以
		gridView = part_detail_GridView.getRefreshableView();

		// The footer goes in right away, but the header is only added later, inside downloaddata's
		// callback, once the detail request has answered.
		footview = View.inflate(mContext, R.layout.activity_info_footview,
				null);

		// 初始化头布局
		initHeadView();

		
		gridView.addFooterView(footview); // 设置footview
		part_detail_GridView
				.setOnRefreshListener(new OnRefreshListener2<StaggeredGridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						refreshDatas(); // 刷新数据
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// The page is advanced before the request is made; the failure handlers
						// decrement it again for paging loads, so the next pull asks for the same
						// page.
						likepage++; // 每次上拉加载一次 就增加页数
						
						// The disabled label marks the selected tab; initHeadView starts with
						// text_time disabled, so a first pull-up pages the time list.
						if (!text_time.isEnabled()) { // 这里是需要刷新 时间列表
							downloadlistcreatData(likepage, false); 
						} else if (!text_hot.isEnabled()) { // 刷新热度列表
							downloadlistlikeData(likepage, false);
						}
					}
				});

		// 设置宽高
		WidthHight();

		// 设置适配器
		info_adapter = new PartDetailAdapter(this, mContext);
		// The adapter exists before any download, because initView and setInfoText call
		// notifyDataSetChanged on it.
		gridView.setAdapter(info_adapter);
		// initHead true: on success the header is added and page 1 of the time list is loaded.
		downloaddata(true, false);
	}
	
	/**
	 * Restarts from page 1. It refetches the detail with sethotortime false, so the header is
	 * rebound, and then reloads the selected list with isClear true, which replaces the grid
	 * contents.
	 */
	private void refreshDatas(){
		introduces.clear();
		likepage = 1; // 页码复位
		downloaddata(false, false);
	}

	/** 设置标题 **/
	private void setActionTitle() {
		setTitleText("雪场介绍");
	}

	private void registerBroadCast() {
		refreshBroadCast = new RefreshBroadCast();
		IntentFilter intentFilter = new IntentFilter(FrushPartDetail);
		registerReceiver(refreshBroadCast, intentFilter);
	}

	/**
	 * initHead adds the header and always loads the time list, which is the initial tab.
	 * sethotortime true, used by tab switches, skips rebinding the header. A null detail result
	 * triggers no list load.
	 */
	private void downloaddata(final boolean initHead, final boolean sethotortime) {

		CircleManager.getInstall(mContext).partDetail(partId,
				new OnAsyncResultListener<PartDetailResult>() {

					@Override
					public void onSuccess(PartDetailResult reustlt) {
						detailResult = reustlt;
						if (detailResult != null) {
							if (!sethotortime) {
								initView();
							}
							if (initHead) { // 如果是第一次进入界面 那么加载完数据后 直接设置头布局
								gridView.addHeaderView(headView); // 设置头布局
								// The first load ignores the tab labels; time is the starting tab
								// set in initHeadView.
								downloadlistcreatData(likepage, true);
							} else {
								if (!text_time.isEnabled()) { // 时间按钮处于选中(不可点击)状态时
									// 则需要刷新 时间列表
									downloadlistcreatData(likepage, true); // 默认下载时间列表
								} else if (!text_hot.isEnabled()) {
									// 刷新热度列表
									downloadlistlikeData(likepage, true); 
								}
							}
						}
					}

					@Override
					public void onFailure(int code, String message) {
						// On failure the header is still added once so the screen has its controls,
						// and the list of the selected tab is loaded.
						initView();
						// A fresh empty adapter replaces any images already shown before the
						// selected list is requested again.
						info_adapter = new PartDetailAdapter(
								PartDetailActivity.this, mContext);
						if (initHead) {
							gridView.addHeaderView(headView); // 设置头布局
						}
						gridView.setAdapter(info_adapter);
						// Unlike the success path, any state other than time selected loads the
						// other list here.
						if (!text_time.isEnabled()) {
							downloadlistcreatData(likepage, true);
						} else {
							downloadlistlikeData(likepage, true);
						}
					}

					@Override
					public void onCache(int code, PartDetailResult reustlt) {

					}
				});
	}

	/** 初始化头布局 **/
	private void initHeadView() {
		// Inflated once and kept; downloaddata adds this same view as the grid header.
		headView = View.inflate(mContext, R.layout.activity_partdetail_head,
				null);
		head_InfoImageView = (ImageView) headView
				.findViewById(R.id.head_InfoImageView);
		head_InfoTitle = (TextView) headView.findViewById(R.id.head_InfoTitle);
		head_Infoinfo = (TextView) headView.findViewById(R.id.head_Infoinfo);
		head_ToggleButton = (ToggleButton) headView
				.findViewById(R.id.head_ToggleButton);
		head_InfoMsg = (LinearLayout) headView.findViewById(R.id.head_InfoMsg);
		// The introduction stays hidden until head_ToggleButton is checked.
		head_InfoMsg.setVisibility(View.GONE);

		// 返回键和分享键
		back_imageView = (ImageView) headView.findViewById(R.id.back_imageView);
		share_imageView = (ImageView) headView
				.findViewById(R.id.share_imageView);
		show_hide_imageView = (ImageView) headView
				.findViewById(R.id.show_hide_imageView);
		// 最新和最热
		change = (RelativeLayout) headView.findViewById(R.id.change);
		text_hot = (TextView) headView.findViewById(R.id.text_hot);
		text_time = (TextView) headView.findViewById(R.id.text_time);
		iv_hot = (ImageView) headView.findViewById(R.id.iv_hot);
		iv_time = (ImageView) headView.findViewById(R.id.iv_time);

		// Starting state: time tab selected (label disabled, its marker shown) and the hot marker
		// hidden; the tab checks elsewhere depend on this pairing.
		iv_hot.setVisibility(View.GONE);
		text_hot.setEnabled(true);
		text_time.setEnabled(false);

		text_hot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sethotlist();
			}
		});
		text_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settimelist();
			}
		});
	}

	/**
	 * Sets the header click handlers and fills the header from detailResult. It runs again on
	 * every refresh, replacing the listeners each time.
	 */
	private void initView() {

		back_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		share_imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				performShare();
			}
		});

		head_ToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle's checked state decides which way it goes: checked shows the
				// introduction and swaps in the hide icon, unchecked hides it again.
				if (head_ToggleButton.isChecked()) {
					show_hide_imageView.setImageResource(R.drawable.hide);
					head_InfoMsg.setVisibility(View.VISIBLE);
				} else {
					show_hide_imageView.setImageResource(R.drawable.show);
					head_InfoMsg.setVisibility(View.GONE);
				}
			}
		});

		if (detailResult != null) {
			data = detailResult.data;
			// Logo is loaded at full screen width by 220 dp converted to pixels.
			ImageLoaderManager
					.getImageLoaderManager(mContext)
					.setloadImageSmall(
							data.logoUrl,
							head_InfoImageView,
							SystemUtils.getDisplayWidth(mContext)[0],
							SystemUtils.dip2px(mContext, 220), ImageLoaderManager.PICTURE);

			head_InfoTitle.setText(data.name);
			setInfoText(data.introduce);
			// Each tap on the introduction flips between the full and the shortened text.
			head_Infoinfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isShowMore = !isShowMore;
					setInfoText(data.introduce);
				}
			});
		}

	}

	/**
	 * str is read with length() directly, so it must be non-null. Expanded shows the whole text
	 * plus a yellow 收起 link. Collapsed cuts the text against an estimated characters-per-line
	 * count L, always followed by "...  " and a yellow 展开 link.
	 */
	private void setInfoText(String str) {
		
		if (isShowMore) {
			TextParser liketextParser = new TextParser();
			liketextParser.append(str, 14, Color.WHITE);
			liketextParser.append("收起", 14, Color.parseColor("#ffea00"));
			liketextParser.parse(head_Infoinfo);
		} else {
			String newstr = "";
			int scWidth = SystemUtils.getDisplayWidth(mContext)[0];
			int tvWidth = scWidth - SystemUtils.dip2px(mContext, 20);
			int textsize = SystemUtils.sp2px(mContext, 14);
			// Example: a 1080 px screen at density 3 gives tvWidth 1080-60=1020 and textsize 42,
			// so L=24 characters per line.
			int linecount = tvWidth / textsize; // 总的文字个数

			// With L=24 the cut points are L/2-6=6, 1.5L-6=30 and 2.5L-6=54. A 30-character text
			// is kept whole, a 40-character one is cut to 30, and a 100-character one is cut to
			// 54. These bands cover every length.
			if (str.length() <= linecount / 2 - 6) {
				newstr = str;
			} else if (str.length() <= linecount
					&& str.length() > linecount / 2 - 6) {
				newstr = str.substring(0, linecount / 2 - 6);
			} else if (str.length() <= linecount / 2 + linecount - 6
					&& str.length() > linecount) {
				newstr = str;
			} else if (str.length() > linecount / 2 + linecount - 6
					&& str.length() <= linecount * 2) {
				newstr = str.substring(0, linecount / 2 + linecount - 6);
			} else if (str.length() <= linecount * 2 + linecount / 2 - 6
					&& str.length() > linecount * 2) {
				newstr = str;
			} else if (str.length() > linecount * 2 + linecount / 2 - 6
					&& str.length() <= linecount * 3) {
				newstr = str.substring(0, linecount * 2 + linecount / 2 - 6);
			} else if (str.length() > linecount * 3) {
				newstr = str.substring(0, linecount * 2 + linecount / 2 - 6);
			}

			TextParser liketextParser = new TextParser();
			liketextParser.append(newstr, 14, Color.WHITE);
			liketextParser.append("...  ", 14, Color.WHITE);
			liketextParser.append("展开", 14, Color.parseColor("#ffea00"));
			liketextParser.parse(head_Infoinfo);
		}

		// Called after each text change; info_adapter is already set by then, since onCreate
		// creates it before any download can reach initView.
		info_adapter.notifyDataSetChanged();
	}

	/**
	 * 最热列表
	 * 
	 * @param page
	 * @param isClear
	 */
	private void downloadlistlikeData(final int page, final boolean isClear) {
		// 请求网络数据
		ActivityService.getInstall(mContext).getActivityImageList(activityId,
				partId, page, pagecount,
				new OnAsyncResultListener<ActivityImageResult>() {

					@Override
					public void onSuccess(ActivityImageResult reustlt) {
						if (reustlt != null) {
							if (isClear) { // 下拉刷新操作
								info_adapter.setActivityImageData(reustlt.data.list);
								info_adapter.notifyDataSetChanged();
							} else {
								// An empty page leaves the grid unchanged, but likepage stays
								// advanced, so the next pull asks for the following page.
								if (reustlt.data.size > 0) {
									info_adapter.notify(reustlt.data.list,
											false);
								}
							}
						}
						part_detail_GridView.onRefreshComplete();
					}

					@Override
					public void onFailure(int code, String message) {
						// Only paging loads roll the page back; a clearing load was already
						// requested at the reset page.
						if (!isClear) {
							likepage--;
						}
						gridView.setAdapter(info_adapter);
						part_detail_GridView.onRefreshComplete();
					}

					@Override
					public void onCache(int code, ActivityImageResult reustlt) {

					}
				});
	}

	/**
	 * 最新列表
	 * 
	 * @param page
	 * @param isClear
	 */
	private void downloadlistcreatData(final int page, final boolean isClear) {
		// 请求网络数据
		ActivityService.getInstall(mContext).getActivityImageList(activityId,
				partId, page, pagecount, "id",
				new OnAsyncResultListener<ActivityImageResult>() {

					@Override
					public void onSuccess(ActivityImageResult reustlt) {
						if (reustlt != null) {
							if (isClear) { // 下拉刷新操作
								// addSdlist prepends to reustlt.data.list in place, so it must run
								// before that list is handed to the adapter.
								addSdlist(reustlt); // 添加本地数据
								info_adapter.setActivityImageData(reustlt.data.list);
								info_adapter.notifyDataSetChanged();
							} else {
								if (reustlt.data.size > 0) {
									info_adapter.notify(reustlt.data.list,
											false);
								}
							}
						}
						part_detail_GridView.onRefreshComplete();
					}

					@Override
					public void onFailure(int code, String message) {
						if (!isClear) {
							likepage--;
						}
						gridView.setAdapter(info_adapter);
						part_detail_GridView.onRefreshComplete();
					}

					@Override
					public void onCache(int code, ActivityImageResult reustlt) {

					}
				});
	}

	/** 设置时间 **/
	private String SetDate(long beginDate, long endDate) {
		Date datebegin = new Date();
		datebegin.setTime(beginDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String begin = sdf.format(datebegin);

		Date dateend = new Date();
		dateend.setTime(endDate);
		String end = sdf.format(dateend);

		return begin + "—" + end;
	}

	/**
	 * One introduction section, holding a title and a description.
	 */
	class Introduce {
		public String description;
		public String title;
	}

	/**
	 * 解析json数据
	 * 
	 * @param introduce
	 */
	private void getintroduce(String introduce) {
		if (!introduce.isEmpty() && introduce.length() > 0) {

			try {
				JSONArray jsonarray = new JSONArray(introduce);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj = jsonarray.getJSONObject(i);
					Introduce roduce = new Introduce();
					roduce.title = obj.optString("title");
					roduce.description = obj.optString("description");
					introduces.add(roduce);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 设置图片的高度 **/
	private void WidthHight() {
		// 屏幕的宽度，然后分成10份
		mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 10;
		mHight = mWidth;
	}

	/**
	 * 进行拍照或本地照片
	 */
	private void goActivity(int flag) {

		if (flag == 0) {
			if (TiplandingDialogUtil.pleaseLoad(mContext, "请登录参加活动")) { // 等于true 则没有登录
				return;
			}
		}

		initPop(flag); // 初始化弹窗
		// 动画
		View parentView = View.inflate(mContext,
				R.layout.activity_info_user_item, null);
		popView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.activity_translate_in));

		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 动态设置popupWindow的属性
	 */
	public void initPop(final int flag) { // flag 0 需要照片 1 去我的作品

		pop = new PopupWindow(mContext);
		popView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		final LinearLayout ll_popup = (LinearLayout) popView
				.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with setOutsideTouchable, lets a touch outside the
		// popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);

		RelativeLayout parent = (RelativeLayout) popView
				.findViewById(R.id.parent);
		final Button bt1 = (Button) popView
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popView
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popView
				.findViewById(R.id.item_popupwindows_cancel);

		// 根据flag 设置 按钮的属性
		if (flag == 1) {
			bt1.setText("分享");
			bt2.setText("我的参赛作品");
		}

		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (flag == 0) { // 拍照
					// The shared selection is emptied before a new capture; the edited photo is
					// appended to it later in onActivityResult.
					Bimp.tempSelectBitmap.clear();
					photo();
				} else if (flag == 1) { // 分享
					performShare();
				}

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (flag == 0) { // 跳本地相册
					Bimp.tempSelectBitmap.clear();
					Intent intent = new Intent(mContext,
							LocalAlbumActivity.class);
					intent.putExtra("title", "发布图片");
					intent.putExtra("com.galnerex.sourceInfo", 1);
					// Ids are passed as strings: eventpart carries partId and eventtitle carries
					// activityId, the same keys used for UpLoadPictureActivity.
					intent.putExtra("com.galnerex.eventpart", partId + "");
					intent.putExtra("com.galnerex.eventtitle", activityId + "");
					startActivity(intent);

				} else if (flag == 1) {
					goMyPushImage();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * 跳转到我的参与作品界面
	 */
	private void goMyPushImage() {

		if (!TiplandingDialogUtil.pleaseLoad(mContext, "请登录看我的参赛作品")) {
			Intent intent = new Intent(mContext, MyJoinImage.class);
			String userId = MWTUserManager.getInstance().getmCurrentUserId()
					+ "";
			intent.putExtra(ACTIVITY_ID, activityId);
			intent.putExtra(ACTIVITY_USER_ID, userId);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
		}

	}

	/**
	 * Makes sure the folder exists, then asks the camera to write to a fixed temp file; the result
	 * comes back under request code 1.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		new File(Environment.getExternalStorageDirectory() + "/com.galnerex").mkdirs();
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/com.galnerex/galnerex_temp.jpg"));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final String path = Environment.getExternalStorageDirectory()
				+ "/com.galnerex/galnerex_temp.jpg";
		switch (requestCode) {
		case 1:// 拍照返回
			if (resultCode == RESULT_OK) {

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						Intent it = new Intent(PartDetailActivity.this,
								EditImageActivity.class);
						it.putExtra("file_path", path);
						it.putExtra("extra_output", path);
						startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
					}
				});
				thread.start();
			}

			break;
		case ACTION_REQUEST_EDITIMAGE:
			if (resultCode == RESULT_OK) {

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs on a separate thread, so decoding the bitmap happens off the main
						// thread.
						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(path);
						takePhoto.setBitmap(PictureUtil.getSmallBitmap(path));
						Bimp.tempSelectBitmap.add(takePhoto);
						Intent intent = new Intent(mContext,
								UpLoadPictureActivity.class);
						intent.putExtra("com.galnerex.eventtitle", activityId
								+ "");
						intent.putExtra("com.galnerex.eventpart", partId + "");
						intent.putExtra("photograph", true);
						startActivity(intent);
					}
				});
				thread.start();

			}
			break;

		}
	}

	/**
	 * 接收刷新消息
	 */
	public class RefreshBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshDatas(); // 刷新数据
			UpComplete(activityId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshBroadCast != null) {
			unregisterReceiver(refreshBroadCast);
		}
		SVProgressHUD.dismiss(mContext);
		finish();
	}

	/**
	 * 分享
	 */
	private void performShare() {

		UmengShareUtils umengShareUtils = UmengShareUtils.getInstall(this);

		if (data != null) {
			String url = data.logoUrl;
			String title = "";

			if (MWTUserManager.getInstance().getmCurrentUser() != null) {
				title = MWTUserManager.getInstance().getmCurrentUser().nickName;
			} else {
				title = "全景壁纸:";
			}

			title += data.name;
			String content = data.introduce;
			if (TextUtils.isEmpty(content)) {

			}
			String targetUrl = "";
			// Shadows the field; the link uses data.id from the detail response, not the intent
			// extra.
			String activityId = data.id + "";

			targetUrl = UmengShareUtils.getTargetUrl(imageType, "", activityId,
					"");

			if (mContext != null) {
				umengShareUtils.shareContentImageUri(title, data.introduce,
						url, targetUrl);

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 热度列表 **/
	private void sethotlist() {
		text_hot.setEnabled(false);
		text_time.setEnabled(true);

		iv_hot.setVisibility(View.VISIBLE);
		iv_time.setVisibility(View.GONE);
		likepage = 1; // 重置页码
		downloaddata(false, true);
	}

	/** 时间列表 **/
	private void settimelist() {
		text_hot.setEnabled(true);
		text_time.setEnabled(false);

		iv_hot.setVisibility(View.GONE);
		iv_time.setVisibility(View.VISIBLE);
		likepage = 1; // 重置页码
		downloaddata(false, true);
	}

	/**
	 * 查询活动动作结果并弹出提示窗口
	 */
	private void UpComplete(long activityId) {
		CircleManager manager = CircleManager.getInstall(mContext);
		String showAction = "activity:" + activityId + ":" + partId;
		manager.getFindByAction(showAction,
				new OnAsyncResultListener<PromoteActionResult>() {
					@Override
					public void onSuccess(PromoteActionResult reustlt) {
						if (reustlt != null) {

							boolean show = (reustlt.data != null)
									| (reustlt.data == null);
							// show is true for every non-null result, whether its data is null or
							// not, so any such result opens the window.
							if (show) { // 可以弹出窗口
								UPCompleteWindow wd = new UPCompleteWindow(
										mContext, R.layout.activity_info,
										PartDetailActivity.this, reustlt);
								wd.showmPopWindow();
							}
						}
					}

					@Override
					public void onFailure(int code, String message) {

					}

					@Override
					public void onCache(int code, PromoteActionResult reustlt) {

					}
				});
	}

	/**
	 * 未登录时跳转到登录界面
	 * */
	private void checkIsLogin() {
		// Opens the login screen only when MWTUserManager reports no logged-in user.
		if (!MWTUserManager.getInstance().isLoaded()) {
			Intent intent = new Intent(this, WeiTuLogInActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 得到本地上传的图片
	 * */
	private ArrayList<ActivityImageInfo> getSdList() {
		ArrayList<ActivityImageInfo> list = ActivityWriteObject
				.getActivityWriteObject(mContext).getSdActivitylist();
		return list;
	}

	private void addInfoPop() {

	}

	/**
	 * 添加本地列表
	 * */

	private void addSdlist(ActivityImageResult reustlt) {
		ArrayList<ActivityImageInfo> list = getSdList();
		if (list != null) {
			for (int i = 0; i < reustlt.data.list.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (reustlt.data.list.get(i).imageId == list.get(j).imageId) {
						list.remove(j);
					}
				}
			}
			reustlt.data.list.addAll(0, list);
		}
		ActivityWriteObject.getActivityWriteObject(mContext)
				.setSdActivitylist(list);
	}

}
