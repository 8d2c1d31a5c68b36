/*
 * Shows one category's article list through NewTouTiaoAdapter, with a swipe-down refresh,
 * automatic load-more near the end of the list, and taps that open an article detail or image
 * page. For the category named "推荐" it also requests a carousel and then a strip of picture
 * categories, and adds each as a list header. Carousel data flows from mCarouselFigures into
 * parallel lists (imageViews, homeRotations, imageIdList, Captions) that stay aligned by index.
 * ImagePagerAdapter reports an effectively endless page count and folds every page position onto
 * those views with a modulo. The first refresh happens when the fragment becomes visible with no
 * data loaded.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.FoundSearchData;
import com.galnerex.weitu.app.protocol.LbtAndTalkResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.TouTiaoResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleCategory;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.asset.ImageBlackPageActicity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.found.FoundPicSerachCategroyActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.found.NewFoundActivity;
import com.galnerex.weitu.app.ui.found.NewTouTiaoDetialActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TTNewsIdDao;
import com.galnerex.weitu.app.utils.ViewPagerFragment;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class NewTouTiaoHomefragnemt extends ViewPagerFragment {

	/**
	 * Created in onCreateView, so it is null before the view exists; the retriever, lifecycle and
	 * refresh methods all check for null.
	 */
	private NewTouTiaoAdapter adapter;
	/**
	 * Set in the constructor to a retriever that forwards to the adapter.
	 */
	private MWTDataRetriever dataRetriver;
	public ListView foundListView;
	private SwipeRefreshLayout swipeLayout;

	private int categoryId;
	private String categoryname;
	/**
	 * Captions and imageIdList grow together with homeRotations, one entry per carousel figure, in
	 * homecarouselFigure.
	 */
	private List<String> Captions = new ArrayList<String>();
	private ArrayList<String> imageIdList = new ArrayList<String>();
	String imagUrl = null;
	private LinearLayout ll_countLayout;
	/**
	 * Can hold each server figure twice, because getHomeIndex doubles a list of three or fewer.
	 */
	private ArrayList<HomeIndexData> mCarouselFigures = new ArrayList<>();
	/**
	 * One ImageView per entry of mCarouselFigures, built before the pager adapter exists. The
	 * pager reuses these views for every page.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Indicator dots, one per figure the server sent (homeIndexResult.data), so there are fewer
	 * dots than views when the list was doubled.
	 */
	private ArrayList<ImageView> topcount;
	private TextView tv_pagertitle;
	private Context mContext;
	/**
	 * Carousel width and height in pixels, computed by mesureWidthHightFigure.
	 */
	int mWidthFigure, mHidthFigure;
	private HomeIndexResult homeIndexResult;
	private ArrayList<MWTHomeRotation> homeRotations = new ArrayList<MWTHomeRotation>();
	/**
	 * Set once the category strip view is inflated. A non-null value means the headers were
	 * already requested for the kept root view.
	 */
	View horizontal;
	private MWTAutoSlidingPagerView autoSlidingPagerView;
	private ImagePagerAdapter imagePagerAdapter;
	private List<MWTNewArticleCategory> categoryList;

	/**
	 * onCreateView reads both arguments back, so the fragment must be created with arguments under
	 * these keys.
	 */
	public static NewTouTiaoHomefragnemt newInstance(int categoryId, String name) {
		NewTouTiaoHomefragnemt fragment = new NewTouTiaoHomefragnemt();
		Bundle args = new Bundle();
		args.putInt("categoryId", categoryId);
		args.putString("categoryname", name);
		fragment.setArguments(args);
		return fragment;

	}

	public NewTouTiaoHomefragnemt() {

		// Forwards refresh and load-more to the adapter. Without an adapter it reports success at
		// once, so a caller waiting on the callback is not left hanging.
		setDataRetriver(new MWTDataRetriever() {

			@Override
			public void refresh(MWTCallback callback) {
				if (adapter != null) {
					adapter.refresh(callback);
				} else {
					if (callback != null) {
						callback.success();
					}
				}

			}

			@Override
			public void loadMore(MWTCallback callback) {
				if (adapter != null) {
					adapter.loadMore(callback);
				} else {
					if (callback != null) {
						callback.success();
					}
				}

			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated only once and reused when the view is created again, so the
		// headers added to its list survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_mwtsub_found,
					container, false);

		}
		// mContext must be set before mesureWidthHightFigure, which reads the display width
		// through it.
		mContext = getActivity();
		mesureWidthHightFigure();

		categoryId = getArguments().getInt("categoryId");
		categoryname = getArguments().getString("categoryname");
		// Only the inner ListView is used. The pull-down gesture is handled by swipeLayout
		// instead.
		foundListView = ((PullToRefreshListView) rootView.findViewById(R.id.subListView)).getRefreshableView();
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeLayout);

		// The refresh spinner travels from the top edge to 86dp down, which clears the space above
		// the list.
		swipeLayout.setProgressViewOffset(true, 0,
				SystemUtils.dip2px(mContext, 86));
		swipeLayout.setColorSchemeResources(R.color.userinfo);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						swipeLayout.setRefreshing(true);
						performRefresh();
					}
				});
		// This listener also enables or disables swipeLayout, so the refresh gesture works only at
		// the top of the list.
		foundListView.setOnScrollListener(myOnScroollList);
		adapter = new NewTouTiaoAdapter(getActivity(), categoryId);

		adapter.setisCircle(true);
		foundListView.setAdapter(adapter);

		foundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header views return null from getItemAtPosition, so taps on the carousel or
				// strip headers fall through the null check.
				TouTiaoResult.DataBean.ResultBean articleData = (TouTiaoResult.DataBean.ResultBean) parent
						.getItemAtPosition(position);
				if (articleData != null) {
					// Records the tapped article id before either screen opens.
					TTNewsIdDao.getTTNewsIdDao(mContext).setID(articleData.id);

					// Type 0 opens the detail screen, type 1 opens the image page at its first
					// picture, and any other type does nothing. For id 42 the content URL ends in
					// "/v1.1?id=42" and the share URL in "?id=42".
					if (articleData.type == 0) {
						Intent intent = new Intent(getActivity(),
								NewTouTiaoDetialActivity.class);
						intent.putExtra("tittle", articleData.title);
						intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys
								+ "/v1.1?id=" + articleData.id);
						intent.putExtra("shareUrl", NetRequestParams.NetUr.articleSys
								+ "?id=" + articleData.id);
						intent.putExtra("actcle_id", articleData.id);
						startActivity(intent);
						
					} else if (articleData.type == 1) {
						Intent imageIntent = new Intent();
						imageIntent.putExtra(
								ImageBlackPageActicity.CICLEID,
								articleData.id);
						imageIntent.putExtra(
								ImageBlackPageActicity.CICLEPOSITION, 0);
						imageIntent.setClass(mContext,
								ImageBlackPageActicity.class);
						mContext.startActivity(imageIntent);
					}
					
				}
			}
		});

		// Only the category named "推荐" loads the carousel and the category strip, and only once,
		// since the kept view already holds those headers. Other categories show the plain list.
		if (!TextUtils.isEmpty(categoryname) && categoryname.equals("推荐")
				&& horizontal == null) {
			getHomeIndex();
		}

		return rootView;
	}

	/**
	 * Both outcomes stop the spinner. A failure also shows the error text with the refresh prompt.
	 */
	private void performRefresh() {
		if (adapter != null) {
			adapter.refresh(new MWTCallback() {
				@Override
				public void success() {
					swipeLayout.setRefreshing(false);
					stopRefreshAnimation();
				}

				@Override
				public void failure(final MWTError error) {
					Toast.makeText(
							mContext,
							error.getMessageWithPrompt(getResources()
									.getString(R.string.refresh_error)),
							Toast.LENGTH_SHORT).show();
					stopRefreshAnimation();
				}
			});
		}
	}

	/**
	 * 设置DataRetriver，DataRetriver用于将各自的数据获取逻辑封装，以便刷新和加载更多使用
	 * 
	 * @param dataRetriver
	 */
	public void setDataRetriver(MWTDataRetriever dataRetriver) {
		this.dataRetriver = dataRetriver;
	}

	private void performLoadMore() {

		// isLoad prevents starting a second load while one is running, since onScroll fires many
		// times during a fling.
		if (adapter != null && !adapter.isLoad) {
			adapter.loadMore(new MWTCallback() {

				@Override
				public void success() {
					swipeLayout.setRefreshing(false);
					stopRefreshAnimation();
				}

				@Override
				public void failure(MWTError error) {
					Toast.makeText(
							mContext,
							error.getMessageWithPrompt(getResources()
									.getString(R.string.loadmore_error)),
							Toast.LENGTH_SHORT).show();
					stopRefreshAnimation();
				}
			});
		}

	}

	private void stopRefreshAnimation() {
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll stops while the fragment is paused and restarts in onResume.
		if (adapter != null) {
			adapter.stopAutoScroll();
		}
		if (adapter != null) {
			adapter.checkIsRead();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.startAutoScroll();
		}
	}

	AbsListView.OnScrollListener myOnScroollList = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// getChildAt takes an index among the visible children, so index 0 is the top child in
			// the only case the check relies on.
			View firstChild = view.getChildAt(firstVisibleItem);

			// Refresh is allowed only when the first item is visible and flush with the top (or
			// not laid out yet).
			if (firstVisibleItem == 0
					&& (firstChild == null || firstChild.getTop() == 0)) {
				swipeLayout.setEnabled(true);
			} else {
				swipeLayout.setEnabled(false);
			}
			// 自动翻页
			if (totalItemCount - (firstVisibleItem + visibleItemCount) == 5) {
				// Fires when exactly five items remain below the visible ones; for example 30
				// items, first visible 20 and 5 visible gives 5. The exact match fires once per
				// crossing rather than on every scroll event.
				performLoadMore();
			}
		}

	};

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		super.onFragmentVisibleChange(isVisible);
		// Loading waits until the page is visible and runs only while the adapter still has no
		// data.
		if (isVisible) {
			if (adapter != null && adapter.getTTData().size() == 0) {
				performRefresh();
			}
		}
	}

	public void getHomeIndex() {
		// Only the first "lbt" entry of the response is used. A missing or empty list leaves the
		// header absent, and failures are ignored.
		HttpUserManager.getInstall(mContext).getLbtAndTalk(
				new OnAsyncResultListener<LbtAndTalkResult>() {

					@Override
					public void onSuccess(LbtAndTalkResult reustlt) {
						stopRefreshAnimation();
						SVProgressHUD.dismiss(mContext);
						if (reustlt.data
								.lbt != null
								&& reustlt.data
										.lbt.size() > 0) {
							homeIndexResult = reustlt.data
									.lbt.get(0);

							if (homeIndexResult != null) {
								// The test holds when the name is "lbt" or a substring of it.
								if ("lbt".contains(homeIndexResult.name)) {
									mCarouselFigures
											.addAll(homeIndexResult.data);
									// Doubling a short list gives the pager more views, for
									// example 2 figures become 4 and 3 become 6, so pages next to
									// each other do not share one view.
									if (mCarouselFigures.size() <= 3) {
										mCarouselFigures
												.addAll(mCarouselFigures);
									}
								}
								// The views must exist before initViewPager, because
								// ImagePagerAdapter binds images and clicks to them by index.
								int size = mCarouselFigures.size();

								for (int i = 0; i < size; i++) {
									ImageView imageView = new ImageView(
											mContext);
									ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT);
									imageView
											.setLayoutParams(viewPagerImageViewParams);
									imageView
											.setScaleType(ImageView.ScaleType.FIT_XY);
									imageViews.add(imageView);
								}
								if (mCarouselFigures != null
										&& mCarouselFigures.size() > 0) {
									initViewPager();
								}
								// The strip is requested whenever a carousel entry arrived, even
								// if it held no figures.
								addHorizontalListView();
							}
						}
					}

					@Override
					public void onFailure(int code, String message) {
					}

					@Override
					public void onCache(int code, LbtAndTalkResult reustlt) {
					}
				});
	}

	/**
	 * Keeps the carousel at a 320:160 ratio of the screen width. For example, a width of 1080
	 * gives a scale of 3.375 and a height of 540.
	 */
	private void mesureWidthHightFigure() {
		int imageWidth = 320;
		int imagHeight = 160;
		mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0];
		float scale = (float) mWidthFigure / imageWidth;
		mHidthFigure = (int) Math.ceil(imagHeight * scale);
	}

	/**
	 * The top padding is the status bar height plus 48dp. setcount runs before homecarouselFigure
	 * so the dots exist before any page is selected. The header is added before the strip, so the
	 * carousel sits above it.
	 */
	public void initViewPager() {

		View convertView = View.inflate(mContext,
				R.layout.view_qj_fhome_top, null);
		RelativeLayout rl_qjhead = (RelativeLayout) convertView
				.findViewById(R.id.rl_qjhead);
		rl_qjhead.setPadding(
				0,
				SystemUtils.getStatusBarHeight(mContext)
						+ SystemUtils.dip2px(mContext, 48), 0, 0);
		autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView
				.findViewById(R.id.autoSlideImagehome);

		ll_countLayout = (LinearLayout) convertView
				.findViewById(R.id.ll_countLayout);
		tv_pagertitle = (TextView) convertView
				.findViewById(R.id.tv_pagertitle);
		tv_pagertitle.setVisibility(View.GONE);
		RelativeLayout.LayoutParams figureMargin = new RelativeLayout.LayoutParams(
				mWidthFigure, mHidthFigure);
		autoSlidingPagerView.setLayoutParams(figureMargin);
		setcount();
		homecarouselFigure();
		foundListView.addHeaderView(convertView);
	}

	/**
	 * The strip view is created now but is added to the list only when the category request
	 * succeeds.
	 */
	private void addHorizontalListView() {
		horizontal = View.inflate(mContext, R.layout.layout_home_hor, null);
		initCategroyData(horizontal);

	}

	private void initCategroyData(final View horizontal) {

		HomeManager manager = HomeManager.getInstall(mContext);
		manager.getFoundImgCategory(new OnAsyncResultListener<FoundSearchData>() {
			@Override
			public void onSuccess(FoundSearchData reustlt) {
				// The header is added and the list adapter notified only on a successful,
				// non-empty response. Cached and failed results leave the list without the strip.
				if (reustlt != null && reustlt.data != null) {

					HorizontalListView h_listview = (HorizontalListView) horizontal
							.findViewById(R.id.h_listview);
					h_listview.setAdapter(new HorAdapter(reustlt.data));
					foundListView.addHeaderView(horizontal);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onCache(int result, FoundSearchData reustlt) {
			}

			@Override
			public void onFailure(int code, String message) {
			}

		});
	}

	/**
	 * Adapter for the horizontal category strip. getItem returns null, so taps are handled by a
	 * listener on each picture.
	 */
	class HorAdapter extends BaseAdapter {
		private List<FoundSearchData.DataBean> mdata;

		public HorAdapter(List<FoundSearchData.DataBean> data) {
			mdata = data;
		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HorHolder horHolder = null;
			if (convertView == null) {
				horHolder = new HorHolder();
				convertView = View.inflate(mContext, R.layout.lay_hor_home,
						null);
				horHolder.iv_hor_pic = (ImageView) convertView
						.findViewById(R.id.iv_hor_pic);
				horHolder.tv_cate_name = (TextView) convertView
						.findViewById(R.id.tv_cate_name);
				convertView.setTag(horHolder);
			} else {
				horHolder = (HorHolder) convertView.getTag();
			}
			// Requests a 300x300 variant of the logo. RGB_565 uses 2 bytes per pixel instead of
			// the 4 of ARGB_8888.
			String url = ImageLoaderManager.getImageLoaderManager(mContext)
					.smallImageSrc(mdata.get(position).logo, 300, 300);
			Picasso.get()
					.load(url)
					.config(Bitmap.Config.RGB_565)
					.into(horHolder.iv_hor_pic);

			horHolder.tv_cate_name.setText(mdata.get(position).name);
			// The listener is set again on every bind, so a recycled view opens the category at
			// its current position.
			horHolder.iv_hor_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.putExtra("BIGID", mdata.get(position).id);
					intent.putExtra("BIGNAME", mdata.get(position).name);
					intent.setClass(mContext, FoundPicSerachCategroyActivity.class);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		class HorHolder {
			ImageView iv_hor_pic;
			TextView tv_cate_name;
		}
	}

	/**
	 * One dot per server figure. The size and margin scale with the screen: a width of 1080 gives
	 * 19px dots with 16px gaps.
	 */
	private void setcount() {

		topcount = new ArrayList<ImageView>();

		if (ll_countLayout != null)
			ll_countLayout.removeAllViews();

		if (homeIndexResult != null) {
			if (homeIndexResult.data != null) {

				for (int i = 0; i < homeIndexResult.data.size(); i++) {
					ImageView icon = new ImageView(mContext);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							Width() / 55, Width() / 55);
					layoutParams.setMargins(Width() / 65, 0, 0, 0);
					icon.setLayoutParams(layoutParams);
					icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					icon.setBackgroundResource(R.drawable.viewpagercoint);
					topcount.add(icon);
					ll_countLayout.addView(icon);
				}
			}
		}
	}

	private int Width() {
		return SystemUtils.getDisplayWidth(mContext)[0];
	}

	/**
	 * Each pass appends one figure to the parallel lists and installs a new ImagePagerAdapter.
	 * That adapter's setImage covers the figures gathered so far, so the adapter left after the
	 * loop covers all of them. Starting at Integer.MAX_VALUE / 2 lets the user swipe either way,
	 * and pages turn every 3000 ms.
	 */
	private void homecarouselFigure() {
		try {
			for (int i = 0; i < mCarouselFigures.size(); i++) {
				HomeIndexData carouselFigureDatas = mCarouselFigures.get(i);
				MWTHomeRotation homeRotation = new MWTHomeRotation();
				imagUrl = carouselFigureDatas.imageUrl;
				homeRotation.HCoverUrl = imagUrl;
				homeRotation.Url = carouselFigureDatas.linkData;
				homeRotation.Caption = carouselFigureDatas.text1;
				homeRotation.Subtitle = carouselFigureDatas.text2;
				homeRotations.add(homeRotation);
				imageIdList.add(imagUrl);
				Captions.add(carouselFigureDatas.text1);

				imagePagerAdapter = new ImagePagerAdapter();
				autoSlidingPagerView.setAdapter(imagePagerAdapter);
				autoSlidingPagerView
						.setOnPageChangeListener(new MyOnPageChangeListener());
				autoSlidingPagerView
						.setCurrentItem(Integer.MAX_VALUE / 2);
				autoSlidingPagerView.setInterval(3000);
				autoSlidingPagerView
						.setScrollDurationFactor(2);
				autoSlidingPagerView.startAutoScroll();
			}
		} catch (Exception e) {
			// Any failure is only logged, and the carousel keeps whatever was set up before it.
			Log.e("NewTouTiaoHomefragnemt", "carousel setup failed", e);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Positions 0 and size are moved to size - 1 and 1 without animation. Other positions fold
		 * onto a view index. If the list was doubled, the index is folded again onto the server
		 * figures. For example, 2 figures (4 views) at position 7 give 7 % 4 = 3, then 3 - 2 = 1,
		 * so dot 1 is disabled as the selected one.
		 */
		@Override
		public void onPageSelected(final int position) {

			int pageIndex = position;
			if (position == 0) {
				pageIndex = mCarouselFigures.size() - 1;
			} else if (position == mCarouselFigures.size()) {
				pageIndex = 1;
			}

			if (position != pageIndex) {
				autoSlidingPagerView.setCurrentItem(pageIndex, false);
			} else {
				int p = position % imageViews.size();
				if (homeIndexResult.data
						.size() <= 3)
					if (p > homeIndexResult.data
							.size() - 1) {
						p = p
								- homeIndexResult.data
										.size();
					}
				for (int i = 0; i < topcount.size(); i++) {
					topcount.get(i).setEnabled(true);
				}
				topcount.get(p).setEnabled(false);

				if (p < mCarouselFigures.size()) {
					if (mCarouselFigures.get(p).text1 != null) {
						tv_pagertitle.setText(""
								+ mCarouselFigures.get(p).text1);
					}
				}
			}
		}
	}

	/**
	 * Pages for the endless carousel. All pages share the prebuilt imageViews, picked by position
	 * modulo their count.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		public ImagePagerAdapter() {
			setImage();
		}

		/**
		 * Loads each image at screen width and half that height, then picks a click action from
		 * linkData. The tests run in order, so "activity:adv" takes the "activity:" branch before
		 * the "adv" test is reached.
		 */
		public void setImage() {

			for (int i = 0; i < imageIdList.size(); i++) {

				ImageLoaderManager
						.getImageLoaderManager(mContext)
						.setDisplayImageSmall(imageIdList.get(i),
								imageViews.get(i), getScreenWidth(),
								getScreenWidth() / 2, ImageLoaderManager.PICTURE);
				final int position = i;
				if (mCarouselFigures.get(position).linkData.equals("activitylist")) {
					imageViews.get(position).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									// Taps within a second of the last accepted tap are ignored.
									if (!isFastDoubleClick()) {
										Intent intent = new Intent();
										intent.setClass(
												mContext,
												NewActicityActivity.class);
										mContext.startActivity(intent);
									}
								}
							});
				} else if (mCarouselFigures.get(position).linkData.equals("articlelist")) {
					imageViews.get(position).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									if (!isFastDoubleClick()) {
										Intent intent = new Intent();
										intent.setClass(
												mContext,
												NewFoundActivity.class);
										mContext.startActivity(intent);
									}
								}
							});

				} else if (mCarouselFigures.get(position).linkData
						.startsWith("activity:")) {
					imageViews.get(position).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									if (!isFastDoubleClick()) {
										Intent intent = new Intent();
										intent.setClass(
												mContext,
												Activity_Info.class);
										intent.putExtra(
												Activity_Info.ACTIVITY_ID,
												SplitLinkData(mCarouselFigures
														.get(position).linkData));
										mContext.startActivity(intent);
									}
								}
							});

				} else if (mCarouselFigures.get(position).linkData
						.contains("adv")) {
					imageViews.get(position).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									if (!isFastDoubleClick()) {
										HomeIndexData carouselFigureDatas = mCarouselFigures
												.get(position);
										// For "adv" links the part after the first colon becomes
										// both the content URL and the share URL. An empty result
										// opens nothing.
										String link = SplitLinkData(carouselFigureDatas.linkData);
										MWTHomeRotation homeRotation = new MWTHomeRotation();

										homeRotation.HCoverUrl = carouselFigureDatas.imageUrl;
										homeRotation.Url = link;

										homeRotation.Caption = carouselFigureDatas.text1;
										homeRotation.Subtitle = carouselFigureDatas.text2;
										Intent intent = new Intent();
										intent.setClass(
												mContext,
												MWTContentActivity.class);
										intent.putExtra("content",
												homeRotation.Caption);
										intent.putExtra("shareUrl",
												homeRotation.Url);
										intent.putExtra("contentUrl",
												homeRotation.Url);
										intent.putExtra("imageUrl",
												homeRotation.HCoverUrl);
										intent.putExtra("caption",
												homeRotation.Caption);
										if (TextUtils.isEmpty(homeRotation.Url))
											return;
										mContext.startActivity(intent);

									}
								}
							});

				} else if (mCarouselFigures.get(position).linkData
						.startsWith("articleSys:")) {
					imageViews.get(position).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {

									HomeIndexData carouselFigureDatas = mCarouselFigures
											.get(position);
									// linkid must be a decimal number, because Long.parseLong
									// throws on anything else. The URLs follow the same pattern as
									// the list taps.
									String linkid = SplitLinkData(carouselFigureDatas.linkData);
									Intent intent = new Intent(mContext,
											NewTouTiaoDetialActivity.class);
									intent.putExtra("tittle", carouselFigureDatas.text1);
									intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys
											+ "/v1.1?id="
											+ linkid);
									intent.putExtra("shareUrl", NetRequestParams.NetUr.articleSys
											+ "?id=" + linkid);
									intent.putExtra("actcle_id",
											Long.parseLong(linkid));
									startActivity(intent);

								}
							});

				} else {
					imageViews.get(i).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									if (!isFastDoubleClick()) {
										// homeRotations was filled in the same order as
										// mCarouselFigures, so the same index gives the matching
										// figure.
										MWTHomeRotation homeRotation = homeRotations
												.get(position);
										Intent intent = new Intent(mContext,
												MWTContentActivity.class);
										intent.putExtra("content",
												homeRotation.Caption);
										intent.putExtra("shareUrl",
												homeRotation.Url);
										intent.putExtra("contentUrl",
												homeRotation.Url);
										intent.putExtra("imageUrl",
												homeRotation.HCoverUrl);
										intent.putExtra("caption",
												homeRotation.Caption);
										if (TextUtils.isEmpty(homeRotation.Url))
											return;
										mContext.startActivity(intent);
									}
								}
							});
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Folds the page onto a view; for example, with 4 views the starting position
			// 1073741823 uses view 3. A view still attached elsewhere is detached first, because a
			// view can have only one parent.
			position %= imageViews.size();
			if (imageViews.get(position).getParent() == null) {
				container.addView(imageViews.get(position), 0);
			} else {
				((ViewGroup) imageViews.get(position).getParent())
						.removeView(imageViews.get(position));
				container.addView(imageViews.get(position));
			}
			return imageViews.get(position);
		}

		@Override
		public int getCount() {
			// An effectively endless count, so the pager never reaches an end in normal use.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This uses the same folding as instantiateItem, so the view removed is the one that
			// page was given. With only two views the pages on either side share a view, so it
			// stays attached and instantiateItem moves it as needed.
			if (imageViews.size() > 2) {
				container.removeView(imageViews.get(position % imageViews.size()));
			}

		}

	}

	/**
	 * Returns the text after the first colon, so "activity:17" gives "17". Without a colon,
	 * indexOf gives -1 and the whole string comes back.
	 */
	private String SplitLinkData(String LinkData) {
		String imageurl = null;
		int sp = LinkData.indexOf(":");
		imageurl = LinkData.substring(sp + 1, LinkData.length());
		return imageurl;
	}

	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		return width;
	}

	/**
	 * Static, so one time window applies to every carousel listener in every instance of this
	 * fragment.
	 */
	private static long lastClickTime;

	/**
	 * A tap counts as fast when it comes 1 to 999 ms after the last accepted tap. Rejected taps do
	 * not move lastClickTime, so the window always runs from the last accepted one. A zero or
	 * negative gap counts as a normal tap.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
