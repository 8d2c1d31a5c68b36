/*
 * Shows a scrollable, pull-to-refresh page whose items the adapter positions by absolute
 * coordinates and sizes. reloadView clears the root layout, sizes it to the adapter's total
 * height, then adds the search bar, the title view, the index-0 banner and every item overlapping
 * the current window. After that, each scroll change drives preloadSubviews, which detaches items
 * that left the window and loads those that entered it. displayQueue tracks attached items by
 * adapter index and gcQueue pools detached image views. Taps on staggered images open an asset
 * screen carrying the whole staggered list.
 */
package com.galnerex.weitu.app.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.home.HomeClassifyAcitivty;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays out every adapter item at an absolute position inside one RelativeLayout. Only items whose
 * vertical extent overlaps the visible scroll window stay attached. Items that scroll out are
 * detached, and image views are pooled for reuse.
 */
public class DerangedListView extends PullToRefreshScrollView {

	/**
	 * Supplies item layouts, data and prebuilt views; while it is null, reloadView only clears the
	 * page.
	 */
	private DerangedAdapter adapter;
	private static final String TAG = DerangedListView.class.getSimpleName();

	private Context mContext;
	private View deragerTitleView;
	private RelativeLayout mRootFragment;
	private RelativeLayout mdrBgLayout;
	/**
	 * Captured once at construction; sent as ARG_USER_ID only when positive.
	 */
	private int mUserId;
	protected static int isFirstMeasure = 0;
	private View mLbtView;
	/**
	 * Static and replaced by each new instance, so the anonymous search listener reads whichever
	 * instance was created last.
	 */
	public static StatisticsManger mStatisticsManger;
	private OnSearchListener onSearchListener;
	public static final String PBLSOUCHDATA="lbt读图时代";
	/**
	 * Only used by initView; reloadView replaces the root's params with a fixed height taken from
	 * the adapter.
	 */
	private RelativeLayout.LayoutParams layoutParams;

	public DerangedListView(Context context, AttributeSet set) {
		super(context, set);
		initView(context);
	}
	public DerangedListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Runs from both constructors; reloadView here only clears, because no adapter has been set
	 * yet.
	 */
	private void initView(Context contex) {
		mContext = contex;
		isFirstMeasure = 0;
		mStatisticsManger = StatisticsManger.getInstall(mContext);
		mRootFragment = new RelativeLayout(mContext);
		mRootFragment.setBackgroundResource(R.color.ClearImageViewColor);
		layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mRootFragment.setLayoutParams(layoutParams);
		// The root RelativeLayout is the scroll view's single child, so every item's margins are
		// offsets within one tall canvas.
		addView(mRootFragment);
		mUserId = MWTUserManager.getInstance().getmCurrentUserId();
		reloadView();
	}

	/**
	 * Reuses the cached title view; it can be re-added only because removeReuseViews has already
	 * detached it with removeAllViews, since Android rejects adding a view that still has a
	 * parent.
	 */
	private void addDeragerTitleView() {

		if (deragerTitleView == null) {
			deragerTitleView = adapter.getDerangedTitleView();
			mRootFragment.addView(deragerTitleView);
		} else {
			mRootFragment.addView(deragerTitleView);
		}
		// With no title layout, the view keeps whatever layout params it already had.
		DerangeViewLayout derangeViewLayout = adapter.getDerTitleLayaout();
		if (derangeViewLayout != null) {
			RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
					derangeViewLayout.width, derangeViewLayout.height);
			itemLayout.setMargins(derangeViewLayout.x, derangeViewLayout.y, 0,
					0);
			deragerTitleView.setLayoutParams(itemLayout);
		}

	}

	@Override
	protected ScrollView createRefreshableView(Context context,
			AttributeSet attrs) {
		ScrollView scrollView = new MyInternalScrollViewSDK9(context, attrs);

		return scrollView;
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
	}

	/**
	 * y and page are the top and bottom of the visible window in root coordinates. The fixed
	 * header views go in first, then each overlapping item from index 1, because index 0 is the
	 * banner that setLbtView places.
	 */
	private void loadSubviews(int y, int page) {
		if (adapter != null) {
			addSearchView();
			addDeragerTitleView();
			setLbtView();
			for (int i = 1; i < adapter.getCount(); i++) {
				DerangeViewLayout layout = adapter.getLayoutAtIndex(i);
				// Skips an item whose bottom is above the window or whose top is below it; with a
				// window of 0..800, an item at y=900 is skipped and one at y=700 with height 200
				// is loaded.
				if ((layout.y + layout.height) < y || layout.y > page) {
					continue;
				}
				// The returned view has its id set to i, which preloadSubviews later uses to
				// remove the view's displayQueue entry.
				View view = (View) loadSubview(i);
				displayQueue.put(i, view);
				mRootFragment.addView(view);
				LogUtils.i(TAG, "add:" + view.getId());

			}
		}
	}

	/**
	 * Creates the white background layout once, then re-applies the adapter's background layout on
	 * each call.
	 */
	private void addDeragerBackgroud() {
		if (mdrBgLayout == null) {
			mdrBgLayout = new RelativeLayout(mContext);
			mRootFragment.addView(mdrBgLayout);
		}
		DerangeViewLayout layout = adapter.getDerBackgroudLayaout();
		mdrBgLayout.setBackgroundResource(R.color.white);
		RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
				layout.width, layout.height);
		itemLayout.setMargins(layout.x, layout.y, 0, 0);
		mdrBgLayout.setLayoutParams(itemLayout);
	}

	/**
	 * Like the title view, the cached banner is re-added after each clear; every call logs a show
	 * statistic and asks the adapter to refresh the banner data before placing it at index 0's
	 * layout.
	 */
	private void setLbtView() {
		if (mLbtView == null) {
			mLbtView = adapter.getLubView();
			mRootFragment.addView(mLbtView);
		} else {
			mRootFragment.addView(mLbtView);
		}
		mStatisticsManger.addStatist("show", "e|2", null);
		adapter.updateHomeLbtData();
		DerangeViewLayout layout = adapter.getLayoutAtIndex(0);
		RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
				layout.width, layout.height);
		itemLayout.setMargins(layout.x, layout.y, 0, 0);
		mLbtView.setLayoutParams(itemLayout);
	}

	/**
	 * Inflates a new header on each call, so every reload adds a fresh search bar with new
	 * listeners, placed 4dp below the top.
	 */
	public void addSearchView() {
		View convertView = View.inflate(mContext,R.layout.item_qj_home_search,null);
		CommonSearchView searchHeaderView = new CommonSearchView(mContext);
		searchHeaderView.showShow();
		//搜索图片
		
		LinearLayout homeSearch = (LinearLayout) convertView.findViewById(R.id.qj_home_search);
		//分类按钮
		RelativeLayout classifylayout = (RelativeLayout) convertView
				.findViewById(R.id.home_classify);
		homeSearch.addView(searchHeaderView);
		searchHeaderView.getEtSearch();

		homeSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a tap on the search area does nothing and records no click
				// statistic.
				if (null != onSearchListener) {
					onSearchListener.onSearchClick();
					DerangedListView.mStatisticsManger.addStatist("click", "e|1|3", "o");
				}
			}
		});
        
		// Opens the classify screen through the view's own Context.
		classifylayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, HomeClassifyAcitivty.class);
				mContext.startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, SystemUtils.dip2px(mContext, 4), 0, 0);
		convertView.setLayoutParams(layoutParams);
		mRootFragment.addView(convertView);

	}

	/**
	 * Called with the new window on each scroll change. It detaches and pools out-of-window items
	 * first, then attaches newly overlapping ones that are not already in displayQueue. oldy and
	 * oldpage are not read.
	 */
	private void preloadSubviews(int y, int page, int oldy, int oldpage) {
		if (adapter != null) {
			// Views are gathered first and removed afterwards, because removing from the HashMap
			// while iterating its entry set would throw ConcurrentModificationException.
			ArrayList<Object> deleteList = new ArrayList<Object>();
			for (Map.Entry<Integer, Object> entry : displayQueue.entrySet()) {
				DerangeViewLayout layout = adapter
						.getLayoutAtIndex(entry.getKey());
				if ((layout.y + layout.height) < y || layout.y > page) {
					View view = (View) entry.getValue();
					deleteList.add(view);
				}
			}
			for (int i = 0; i < deleteList.size(); i++) {
				View view = (View) deleteList.get(i);
				// The view id equals its adapter index, set in loadSubview, so it serves as the
				// displayQueue key.
				displayQueue.remove(view.getId());
				mRootFragment.removeView(view);
				LogUtils.i(TAG, "delete:" + view.getId());
				// Clears the index before pooling; loadSubview assigns a new id when the view is
				// reused.
				view.setId(0);
				enqueueView(view);
			}
			deleteList.clear();

			for (int i = 1; i < adapter.getCount(); i++) {
				DerangeViewLayout layout = adapter.getLayoutAtIndex(i);
				if ((layout.y + layout.height) < y || layout.y > page) {
					continue;
				}
				// Leaves views that are still attached in place, so scrolling within one item
				// neither rebinds nor duplicates it.
				if (!displayQueue.containsKey(i)) {
					View view = (View) loadSubview(i);
					displayQueue.put(i, view);
					mRootFragment.addView(view);
					LogUtils.i(TAG, "add:" + view.getId());

				}
			}
		}

	}

	/**
	 * Picks the view kind from the exact runtime class of the item's data. It reuses a pooled view
	 * when one exists, binds it, places it with margins from the item's layout and tags it with
	 * the index. Any other data class yields null.
	 */
	private Object loadSubview(int i) {

		DerangeViewLayout layout = adapter.getLayoutAtIndex(i);
		
		Object o = adapter.getData(i);
		View view = null;
		if (i == 0) {
			mStatisticsManger.addStatist("show", "e|2|",
					null);
		}
		// Exact class comparison, so subclasses of these data types fall through to the null
		// result.
		if (o.getClass() == HomeIndexResult.class) {
			//首页内容
			HomeIndexResult homeIndexResult = (HomeIndexResult) o;
			// Only ImageViews are ever pooled, so this lookup by View finds no queue and the
			// adapter builds a new view.
			View photeView = (View) dequeueView(View.class);
			if (photeView == null) {
				photeView = adapter.getHomeView(homeIndexResult);
			}
			adapter.updateData(i, homeIndexResult, photeView);
			RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
					layout.width, layout.height);
			itemLayout.setMargins(layout.x, layout.y, 0, 0);
			photeView.setLayoutParams(itemLayout);
			photeView.setId(i);
			view = photeView;
		} else if (o.getClass() == CircleListData.class) {
			//人气摄影师
			View photeView = (View) dequeueView(RelativeLayout.class);
			if (photeView == null) {
				photeView = adapter.getPhotographerView();
			}
			// Photographer views are bound by their position among photographer items, not by the
			// overall index i.
			int photIndex = adapter.getPhtoIndex(i);
			adapter.updateData(photIndex, photeView);
			RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
					layout.width, layout.height);
			itemLayout.setMargins(layout.x, layout.y, 0, 0);
			photeView.setLayoutParams(itemLayout);
			photeView.setId(i);
			view = photeView;
		} else if (o.getClass() == HomeStaggeredData.class) {
			//瀑布流
			HomeStaggeredData data = (HomeStaggeredData) o;
			// Image views are the one kind that enqueueView pools, so scrolled-out staggered tiles
			// are recycled here.
			ImageView imageView = (ImageView) dequeueView(ImageView.class);
			if (imageView == null) {
				imageView = new ImageView(mContext);
			}
			// Each time a tile becomes visible it logs a show statistic keyed by its position
			// among staggered items.
			int stIndex = adapter.getStaggerIndex(i);
			mStatisticsManger.addStatist("show", "e|4|"
					+ stIndex, null);
			RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(
					layout.width, layout.height);
			itemLayout.setMargins(layout.x, layout.y, 0, 0);
			imageView.setLayoutParams(itemLayout);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// One shared listener serves every tile; it finds the tapped item through the view id
			// set just above.
			imageView.setOnClickListener(pulOnclick);
			// Requests an image sized to the tile's layout; enqueueView clears the bitmap before
			// the view is pooled.
			ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(data.url, imageView, layout.width,
					layout.height, ImageLoaderManager.PICTURE);				
			view = imageView;
		}
		return view;
	}

	
	OnClickListener pulOnclick = new OnClickListener() {

		public void onClick(View view) {
			// The id is the adapter index assigned in loadSubview, so the cast assumes staggered
			// data at that index.
			int i = view.getId();
			Object o = adapter.getData(i);
			HomeStaggeredData data = (HomeStaggeredData) o;
			Intent intent = new Intent(mContext, MWTAssetActivity.class);
			ArrayList<HomeStaggeredData> footList = adapter.getStaggeredataList();
			// Items without a positive width, height and id open nothing and log no click.
			if (data.width > 0 && data.height > 0 && data.id > 0) {
				CircleCommentContentData mContentData = new CircleCommentContentData(
						data.width, data.height);
				intent.putExtra("IMAGEINFO", mContentData);
				intent.putExtra("ARG_ASSETID", data.id + "");
				intent.putExtra("IMAGEURL",data.url);
				// Sends the entire staggered list, converted to index records, so the asset screen
				// receives every staggered item and not only the tapped one.
				intent.putExtra("RESULT", changeData(footList));
				intent.putExtra("searchKey", data.tag);
				if(mUserId>0){
					intent.putExtra("ARG_USER_ID", mUserId);
				}
				intent.putExtra("ARG_PARAM_TYPE", 1);
				mContext.startActivity(intent);
				int staggerIndex = adapter.getStaggerIndex(i);
				mStatisticsManger.addStatist("click", "e|4|" +staggerIndex, "k");
			}
		}
		
	};
	
	/**
	 * Maps each staggered item to a HomeIndexData in list order and marks the whole result with
	 * PBLSOUCHDATA as its source. An empty list gives an empty data list.
	 */
	private HomeIndexResult changeData(List<HomeStaggeredData> footList) {
		HomeIndexResult homeIndexResult=new HomeIndexResult();
		ArrayList<HomeIndexData> data=new ArrayList<HomeIndexData>();
		for (int i = 0; i < footList.size(); i++) {
			HomeStaggeredData homeStaggeredData=footList.get(i);
			HomeIndexData Index=new HomeIndexData();
			Index.imageUrl=homeStaggeredData.url;
			// Width and height travel as strings inside a JSON text, for example a 300 by 400 item
			// gives width "300" and height "400".
			Index.text2=newJson(homeStaggeredData.width+"", homeStaggeredData.height+"", homeStaggeredData.tag).toString();
			 // An item with id 42 becomes linkData "sysImage:42".
			 Index.linkData="sysImage:"+homeStaggeredData.id;
			 Index.tag=homeStaggeredData.tag;
			data.add(Index);
		}
		homeIndexResult.sourceData=PBLSOUCHDATA;
		homeIndexResult.data=data;
		return homeIndexResult;
	}
	
	/**
	 * If a put throws, the exception is printed and the partly filled node is still returned.
	 */
	private JSONObject newJson(String w, String h,String tag) {
		JSONObject node = new JSONObject();
		try {
			node.put("height", h);
			node.put("width", w);
			node.put("tag", tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Inner ScrollView used as the refreshable view; it reports over-scroll to the pull-to-refresh
	 * helper and scroll offsets to the item recycler.
	 */
	final class MyInternalScrollViewSDK9 extends ScrollView {

		public MyInternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Passes this view's own scroll range, so the helper can tell when the content edge is
			// passed and trigger the pull gesture.
			OverscrollHelper.overScrollBy(DerangedListView.this, deltaX,
					scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);

			return returnValue;
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			int height = getMeasuredHeight();
			// The window is the new top plus this view's measured height; with t=1200 and height
			// 800, items overlapping 1200..2000 are kept.
			preloadSubviews(t, t + height, oldt, oldt + height);
		}

		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The range is the child's height minus the padded viewport, floored at zero; a
				// 3000px child in an 800px view with no padding gives 2200.
				scrollRange = Math.max(0, child.getHeight()
						- (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}

	/**
	 * Pooled views keyed by the class's toString, the same key dequeueView builds from a Class.
	 */
	private Map<String, ArrayList<Object>> gcQueue = new HashMap<String, ArrayList<Object>>();
	/**
	 * Adapter index to attached view, for every item currently in the root layout apart from the
	 * header views.
	 */
	private Map<Integer, Object> displayQueue = new HashMap<Integer, Object>();

	/**
	 * Forwards the current search listener before reloading, so the order of setAdapter and
	 * setOnSearchListener calls does not matter.
	 */
	public void setAdapter(DerangedAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			adapter.setOnSearchListener(onSearchListener);
		}
		reloadView();
	}

	/**
	 * Rebuilds the whole page at the current scroll offset. It must clear first, because the
	 * cached title and banner views can only be re-added once detached.
	 */
	public void reloadView() {
		removeReuseViews();
		if (adapter != null) {
			adapter.getHeight();
			LogUtils.i(TAG, "" + adapter.getHeight());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The root takes the adapter's total content height, which sets the scroll range and
			// the coordinate space for item margins.
			layoutParams.height = adapter.getHeight();
			mRootFragment.setLayoutParams(layoutParams);

			int x = getRefreshableView().getScrollX();
			int y = getRefreshableView().getScrollY();
			int height = getRefreshableView().getMeasuredHeight();
			int widht = getRefreshableView().getMeasuredWidth();

			LogUtils.i(TAG, "x:" + x + ",y:" + y + ",height:" + height
					+ ",widht:" + widht);
			int begin = y;
			// Uses this view's measured height; before the first measure it is zero, so only items
			// spanning the offset y load.
			int end = begin + getMeasuredHeight();
			loadSubviews(begin, end);

		}
	}

	/**
	 * The removeAllViews call after clearing the map also detaches the search bar, title, banner
	 * and background, so a later load re-adds them.
	 */
	private void removeReuseViews() {
		displayQueue.size();
		LogUtils.i(TAG, "" + displayQueue.size());
		for (int i = 0; i < displayQueue.size(); i++) {
			View view = (View) displayQueue.get(i);
			mRootFragment.removeView(view);
		}
		displayQueue.clear();
		mRootFragment.removeAllViews();
	}

	/**
	 * Releases bitmaps or adapters held by a detached view according to its class and its holder
	 * tag. Only image views are then kept in the pool.
	 */
	private void enqueueView(Object view) {
		if (view != null) {
			LogUtils.i(TAG, view.getClass().toString());
			LogUtils.i(TAG, view.getClass().toString());
			// Exact class checks: subclasses of these widget types skip the clearing step.
			if (view.getClass() == ImageView.class) {
				((ImageView) view).setImageBitmap(null);
			} else if (view.getClass() == LinearLayout.class) {
				Object o = ((View) view).getTag();
				if (o != null) {
					if (o.getClass() == DerangedAdapter.FivePictureHolder.class) {
						DerangedAdapter.FivePictureHolder holder = (DerangedAdapter.FivePictureHolder) o;
						holder.horizontalListView.setAdapter(null);
					} else if (o.getClass() == DerangedAdapter.PosterPictureHolder.class) {
						DerangedAdapter.PosterPictureHolder holder = (DerangedAdapter.PosterPictureHolder) o;
						holder.imageViewposter.setImageBitmap(null);
					} else if (o.getClass() == DerangedAdapter.OnePictureHolder.class) {
						DerangedAdapter.OnePictureHolder holder = (DerangedAdapter.OnePictureHolder) o;
						holder.horizontalListView.setAdapter(null);
					} else if (o.getClass() == DerangedAdapter.TwoPictureHolder.class) {
						DerangedAdapter.TwoPictureHolder holder = (DerangedAdapter.TwoPictureHolder) o;
						holder.horizontalListView.setAdapter(null);
					} else if (o.getClass() == DerangedAdapter.FourPictureHolder.class) {
						DerangedAdapter.FourPictureHolder holder = (DerangedAdapter.FourPictureHolder) o;
						holder.heightViewPager.setAdapter(null);
					}
				}

			} else if (view.getClass() == RelativeLayout.class) {
				Object o = ((View) view).getTag();
				// Only photographer holders are cleared; other tags on a RelativeLayout are left
				// unchanged.
				if (o.getClass() == DerangedAdapter.PhotographerHolder.class){
				DerangedAdapter.PhotographerHolder holder = (DerangedAdapter.PhotographerHolder) o;
				holder.photographerImage.setImageBitmap(null);
				holder.photoAvatar.setImageBitmap(null);
				}
			}

			// Only image views are reused: rows and photographer views differ by layout and
			// binding, so a pooled one could not serve another item.
			if (view.getClass() != ImageView.class) {
				return;
			}
			// The same key format that dequeueView builds from a Class, so pooled image views are
			// found under ImageView.class.
			String identifier = view.getClass().toString();
			ArrayList<Object> queue = gcQueue.get(identifier);
			if (queue == null) {
				queue = new ArrayList<Object>();
				gcQueue.put(identifier, queue);
			}
			queue.add(view);
		}
	}

	/**
	 * Returns null for a null class or an empty or missing pool, and callers then build a new
	 * view.
	 */
	private Object dequeueView(Class objClass) {
		if (objClass == null) {
			return null;
		}
		Object view = null;
		String identifier = objClass.toString();
		ArrayList<Object> queue = gcQueue.get(identifier);

		if (queue == null || queue.size() == 0) {
			return null;
		} else {
			// Takes the oldest pooled view first.
			view = queue.get(0);
			queue.remove(0);
		}
		return view;
	}
	/**
	 * Also pushes the listener into an adapter that is already set, so it works before or after
	 * setAdapter.
	 */
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;   
		if (adapter != null) {
			adapter.setOnSearchListener(onSearchListener);
		}   
	}
}
