/*
 * Runs the circle tab: a two-page child pager (square and following), a title bar where a double
 * tap scrolls back to the top, and a popup list of filter rows built from name. Choosing a row
 * either switches pages or sends CircleFragment a filter broadcast. It also marks the row through
 * count, which the popup adapter compares with each row's tag. Row 距离 may first need the location
 * permission; its row waits in pendingLocationPosition until onRequestPermissionsResult completes
 * it. A PagerBoardcast receiver lets other screens switch pages and lives from onCreateView until
 * onDestroy.
 */
package com.galnerex.galnerex.wallpager.ui.circle;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.protocol.PicCategoryData;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.circle.FriendCircleFragment;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.home.HomeClassifyAcitivty;
import com.galnerex.weitu.app.ui.user.NewFoundUsersActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle tab of the main screen: the square (CircleFragment) and following (FriendCircleFragment)
 * pages, with a title dropdown that filters the square by distance, gender or video. The distance
 * filter asks for the location permission with request code 2; MQJMainActivity hands the answer
 * back through onRequestPermissionsResult.
 */
public class NewPicCicleIndexFragment extends MWTPageFragment {
	/**
	 * Action broadcast on a double tap of the title bar.
	 */
	public static final String GOTOP = IndexFragment.GOTOP;
	/**
	 * Request code checked in onRequestPermissionsResult; results that carry other codes are
	 * ignored.
	 */
	public static final int LOCATION_REQUEST = 2;
	/**
	 * Either permission is enough: hasLocationPermission and the result check both accept any one
	 * granted.
	 */
	private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	private ViewPager vp_message;
	private View FragmentView;
	private RelativeLayout rl_square, rl_circle, rl_bg, rl_circle_cate, rl_tittlebutton;
	private LinearLayout plaza_serach;
	private TextView tv_square, tv_circle, tv_circleTittle;
	private ImageView iv_redpoint;
	private FriendCircleFragment friendCircleFragment;
	private CircleFragment circleFragment;
	private Context mContext;
	private MyOnClick myOnClick;
	private RelativeLayout title_bar, rl_foundUser;
	private ViewPagerAdapter viewPagerAdapter;
	private ListView lv_cicleaction;
	private PagerBoardcast pagerBoardcast;
	private PopupWindow clipop;
	/**
	 * Taps counted towards a double tap; reset after every second tap.
	 */
	private int clickCount = 0;
	private FrameLayout FL_Serach;
	/**
	 * Tag of the row marked in the popup list; since each tag equals its row index, this is also
	 * that index.
	 */
	private int count = 0;
	/**
	 * Times of the first and second tap in milliseconds.
	 */
	private long firClick;
	private long secClick;
	/** Row of the distance filter waiting for the location permission, or -1. */
	private int pendingLocationPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		myOnClick = new MyOnClick();
		// The two pages are made once here; ViewPagerAdapter.instantiateItem may later replace
		// them with instances the child FragmentManager already holds.
		friendCircleFragment = new FriendCircleFragment();
		circleFragment = new CircleFragment();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called by the main pager, possibly before onCreate.
		if (circleFragment != null && circleFragment.getView() != null) {
			// Playback in the square follows the tab's visibility; a page that has no view yet is
			// skipped.
			if (isVisibleToUser) {
				circleFragment.reloadVideo();
			} else {
				circleFragment.stopPlay();
			}
		}
	}

	/**
	 * Rows of the filter popup, in order. loadCicleAction gives each row its index as tag, and the
	 * child pager uses the first two as page titles.
	 */
	private String[] name = {"广场", "关注", "距离", "美女", "帅哥", "视频"};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentView = inflater.inflate(R.layout.fragment_index, container, false);
		title_bar = (RelativeLayout) FragmentView.findViewById(R.id.title_bar);

		rl_square = (RelativeLayout) FragmentView.findViewById(R.id.rl_square);
		rl_circle = (RelativeLayout) FragmentView.findViewById(R.id.rl_circle);
		rl_foundUser = (RelativeLayout) FragmentView.findViewById(R.id.rl_foundUser);
		tv_square = (TextView) FragmentView.findViewById(R.id.tv_square);
		tv_circle = (TextView) FragmentView.findViewById(R.id.tv_circle);

		plaza_serach = (LinearLayout) FragmentView.findViewById(R.id.plaza_serach);
		vp_message = (ViewPager) FragmentView.findViewById(R.id.home_vp_message);
		tv_circleTittle = (TextView) FragmentView.findViewById(R.id.tv_circleTittle);
		FL_Serach = (FrameLayout) FragmentView.findViewById(R.id.FL_Serach);

		rl_circle_cate = (RelativeLayout) FragmentView.findViewById(R.id.rl_circle_cate);
		rl_tittlebutton = (RelativeLayout) FragmentView.findViewById(R.id.rl_tittlebutton);
		iv_redpoint = (ImageView) FragmentView.findViewById(R.id.iv_redpoint);

		// Keeps both child pages alive, so neither is rebuilt when switching.
		vp_message.setOffscreenPageLimit(999);

		rl_foundUser.setOnClickListener(myOnClick);
		rl_circle_cate.setOnClickListener(myOnClick);
		rl_square.setOnClickListener(myOnClick);
		rl_circle.setOnClickListener(myOnClick);
		plaza_serach.setOnClickListener(myOnClick);
		title_bar.setOnTouchListener(onTouchListener);
		tv_circleTittle.setOnClickListener(myOnClick);
		rl_tittlebutton.setOnClickListener(myOnClick);

		// Hands the title bar to both pages; instantiateItem repeats this for restored instances.
		circleFragment.setTitlebar(title_bar);
		friendCircleFragment.setTittleView(title_bar);
		addBoardcast();
		// initActionPop must run before loadCicleAction, which sets the adapter on the list view
		// that initActionPop creates.
		initActionPop();
		initViewPager();
		loadCicleAction();
		return FragmentView;
	}

	// Double tap on the title bar within one second scrolls the list back to the top
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN counts as a tap. Example: taps at 0 and 600 ms are a double tap.
			// Taps at 0 and 1500 ms are not, yet the counter still resets, so a third tap starts a
			// new pair.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				clickCount++;
				if (clickCount == 1) {
					firClick = System.currentTimeMillis();
				} else if (clickCount == 2) {
					secClick = System.currentTimeMillis();
					if (secClick - firClick < 1000) {
						Intent intent = new Intent();
						intent.setAction(GOTOP);
						mContext.sendBroadcast(intent);
						// Besides the broadcast, the square's list is set to its first row
						// directly.
						circleFragment.circlListView.getRefreshableView().setSelection(0);
					}
					clickCount = 0;
					firClick = 0;
					secClick = 0;
				}
			}
			// Returning true consumes every touch on the title bar, so the bar's own touch
			// handling is skipped.
			return true;
		}
	};

	private void initViewPager() {
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		vp_message.setAdapter(viewPagerAdapter);
		vp_message.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A swipe goes through the same path as a button click, so the buttons and the
				// title follow the page.
				switchSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Page 0 is the square and page 1 the following page; the selected tab button gets the select
	 * background and black text.
	 */
	private void switchSelected(int position) {
		// Any position other than 0 or 1 changes nothing, for example a PAGER extra of 3.
		if (position == 0) {
			// Marks row 0 (广场) in the popup.
			setSelect(0);
			tv_circleTittle.setText("全景");
			plaza_serach.setVisibility(View.VISIBLE);
			title_bar.setVisibility(View.VISIBLE);
			rl_square.setBackgroundResource(R.drawable.bg_message_select_left);
			tv_square.setTextColor(0xFF000000);
			rl_circle.setBackgroundResource(R.drawable.bg_message_normal_right);
			tv_circle.setTextColor(0xFFffffff);
			// This call re-enters through onPageSelected when it moves the pager. The second call
			// finds the pager already on that page, so no further callback follows.
			vp_message.setCurrentItem(0, false);
		} else if (position == 1) {
			tv_circleTittle.setText("关注");
			setSelect(1);
			plaza_serach.setVisibility(View.VISIBLE);
			title_bar.setVisibility(View.VISIBLE);
			rl_square.setBackgroundResource(R.drawable.bg_message_normal_left);
			tv_square.setTextColor(0xFFffffff);
			rl_circle.setBackgroundResource(R.drawable.bg_message_select_right);
			tv_circle.setTextColor(0xFF000000);
			vp_message.setCurrentItem(1, false);
		}
	}

	/**
	 * A filter row: the square page shows the filtered list under the filter's name.
	 */
	private void selectAction(int position) {
		// Must come first: switchSelected(0) resets count and the title, and the two lines below
		// then overwrite both with this row.
		switchSelected(0);
		count = data.get(position).tag;
		tv_circleTittle.setText(data.get(position).name);
	}

	private class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.rl_square) {//广场
				switchSelected(0);
			} else if (viewId == R.id.rl_circle) {//关注
				switchSelected(1);
			} else if (viewId == R.id.plaza_serach) {//搜索
				Intent searchInent = new Intent();
				searchInent.setClass(mContext, HomeClassifyAcitivty.class);
				mContext.startActivity(searchInent);
			} else if (viewId == R.id.rl_foundUser) {//全景用户
				Intent userInent = new Intent();
				userInent.setClass(mContext, NewFoundUsersActivity.class);
				mContext.startActivity(userInent);
			} else if (viewId == R.id.rl_circle_cate) {//类别
				Intent userInent = new Intent();
				userInent.setClass(mContext, HomeClassifyAcitivty.class);
				mContext.startActivity(userInent);
			} else if (viewId == R.id.rl_tittlebutton) {//下拉
				// The adapter is refreshed before showing so the selection image follows the
				// current count; onDismiss resets the iv_redpoint image.
				iv_redpoint.setImageResource(R.drawable.ic_indexopen);
				((BaseAdapter) lv_cicleaction.getAdapter()).notifyDataSetChanged();
				clipop.showAtLocation(FragmentView, Gravity.CENTER, 0, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeBoardcast();
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments made in onCreate, so the pager shows the same instances the
			// rest of this class talks to.
			return position == 0 ? circleFragment : friendCircleFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The child FragmentManager may return an existing fragment instead of calling
			// getItem, so the fields are pointed at the live instance and given the title bar
			// again.
			Object fragment = super.instantiateItem(container, position);
			if (fragment instanceof CircleFragment) {
				circleFragment = (CircleFragment) fragment;
				circleFragment.setTitlebar(title_bar);
			} else if (fragment instanceof FriendCircleFragment) {
				friendCircleFragment = (FriendCircleFragment) fragment;
				friendCircleFragment.setTittleView(title_bar);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Only positions 0 and 1 occur here, giving 广场 and 关注.
			return name[position];
		}
	}

	public void initActionPop() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.cicleactionpop, null);
		clipop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		lv_cicleaction = (ListView) view.findViewById(R.id.lv_cicleaction);
		rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		clipop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_redpoint.setImageResource(R.drawable.ic_indexoff);
			}
		});

		// rl_bg, the popup's background view, closes the popup when clicked.
		rl_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clipop.dismiss();
			}
		});

		lv_cicleaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes on every row tap; a row index outside data then does nothing
				// else.
				clipop.dismiss();
				if (data == null || position >= data.size()) {
					return;
				}
				String itemName = data.get(position).name;
				// Rows are told apart by their name, not by their position.
				if (itemName.equals("广场")) {
					// 广场 clears any filter: an empty action and gender 0.
					sendJionBroadcast("", position, 0);
					switchSelected(0);
				} else if (itemName.equals("关注")) {
					// No broadcast is sent for 关注; the page switches only when
					// TiplandingDialogUtil.pleaseLoad returns false.
					if (!TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能"))
						switchSelected(1);
				} else if (itemName.equals("距离")) {
					// With the permission, the coordinates are refreshed before the broadcast,
					// which reads them.
					if (hasLocationPermission()) {
						loadLocation();
						sendJionBroadcast("", position, 0);
						selectAction(position);
					} else {
						// The answer comes back through MQJMainActivity to onRequestPermissionsResult.
						pendingLocationPosition = position;
						ActivityCompat.requestPermissions(getActivity(), LOCATION_PERMISSIONS, LOCATION_REQUEST);
					}
				} else if (itemName.equals("美女")) {
					// Same path as the other filter rows, differing only in the gender value.
					sendJionBroadcast("", position, 2);
					selectAction(position);
				} else if (itemName.equals("帅哥")) {
					sendJionBroadcast("", position, 1);
					selectAction(position);
				} else {
					// Other rows send their name as the action; for 视频, sendJionBroadcast replaces
					// it with an empty action and adds the video extras.
					sendJionBroadcast(itemName, position, 0);
					selectAction(position);
				}
			}
		});

		// A background together with focusable and outside-touchable lets outside taps and the
		// back key dismiss the popup, which runs onDismiss.
		clipop.setBackgroundDrawable(new BitmapDrawable());
		clipop.setFocusable(true);
		clipop.setOutsideTouchable(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A result for another request, or one that arrives with nothing pending, is ignored.
		if (requestCode != LOCATION_REQUEST || pendingLocationPosition < 0) {
			return;
		}
		int position = pendingLocationPosition;
		// Cleared before use, so a repeated result cannot apply the row twice.
		pendingLocationPosition = -1;
		boolean granted = false;
		// Any single grant is enough. Example: {denied, granted} counts as granted, while an empty
		// array, as for a cancelled request, does not.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			}
		}
		if (granted) {
			loadLocation();
		}
		// Without the permission the coordinates stay 0, and the square offers the location
		// settings.
		sendJionBroadcast("", position, 0);
		// The filter is applied whether or not the permission was given.
		selectAction(position);
	}

	private boolean hasLocationPermission() {
		for (String permission : LOCATION_PERMISSIONS) {
			// Returns at the first granted permission, so coarse location alone passes.
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the newest last known position of the enabled providers as the coordinates the
	 * distance filter sends.
	 */
	private void loadLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		Location best = null;
		try {
			// Only enabled providers are asked, and the fix with the latest timestamp wins; for
			// example, a network fix at time 200 beats a GPS fix at time 100.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// A SecurityException ends the scan but keeps any fix already found.
			e.printStackTrace();
		}
		// With no fix, the stored coordinates keep their previous values.
		if (best != null) {
			HomeClassifyAcitivty.latitude = best.getLatitude();
			HomeClassifyAcitivty.longitude = best.getLongitude();
		}
	}

	/**
	 * Tells the square (CircleFragment) which filter to load. Gender: 1 帅哥, 2 美女.
	 */
	private void sendJionBroadcast(String action, int position, int gender) {
		Intent mIntent = new Intent();
		mIntent.setAction(CircleFragment.ActionCircleBoardcast);
		mIntent.putExtra("ACTION", action);
		mIntent.putExtra("POSITION", position);
		mIntent.putExtra("GENDER", gender); // 1.帅哥,2.美女
		// position must index data; both callers pass a row index that was checked or stored.
		if (data.get(position).name.equals("距离")) {
			// Coordinates are sent only when SystemUtils reports a network or GPS; otherwise 0 is
			// sent for both.
			if (SystemUtils.checkNet(mContext) || SystemUtils.checkGps(mContext)) {
				mIntent.putExtra("LATITUDE", HomeClassifyAcitivty.latitude);
				mIntent.putExtra("LONGITUDE", HomeClassifyAcitivty.longitude);
			} else {
				mIntent.putExtra("LATITUDE", 0);
				mIntent.putExtra("LONGITUDE", 0);
			}
			mIntent.putExtra("ISGPS", true);
		}

		// 视频 is sent with an empty action and TYPE 4 in place of its name.
		if (data.get(position).name.equals("视频")) {
			mIntent.putExtra("ACTION", "");
			mIntent.putExtra("ISMP4", true);
			mIntent.putExtra("TYPE", 4);
		}
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * Skipping login (IndexFragment.SETONEPAGER) goes back to the square, which needs no login;
	 * HomeClassifyAcitivty.SETPAGER chooses the page given in PAGER.
	 */
	class PagerBoardcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (IndexFragment.SETONEPAGER.equals(intent.getAction())) {
				switchSelected(0);
			} else if (HomeClassifyAcitivty.SETPAGER.equals(intent.getAction())) {
				// A missing PAGER extra selects page 0.
				switchSelected(intent.getIntExtra("PAGER", 0));
			}
		}
	}

	private void addBoardcast() {
		// Guarded so that a second onCreateView does not register twice; the receiver stays until
		// onDestroy.
		if (pagerBoardcast != null) {
			return;
		}
		pagerBoardcast = new PagerBoardcast();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(IndexFragment.SETONEPAGER);
		mFilter.addAction(HomeClassifyAcitivty.SETPAGER);
		mContext.registerReceiver(pagerBoardcast, mFilter);
	}

	private void removeBoardcast() {
		if (pagerBoardcast != null) {
			mContext.unregisterReceiver(pagerBoardcast);
			pagerBoardcast = null;
		}
	}

	/**
	 * count holds the tag of the chosen row; the popup list marks that row.
	 */
	private void setSelect(int position) {
		// A position out of range leaves count unchanged.
		if (data != null && position < data.size()) {
			count = data.get(position).tag;
		}
	}

	private List<PicCategoryData> data = new ArrayList<PicCategoryData>();

	private void loadCicleAction() {
		// Cleared first so that a rebuilt view does not duplicate the rows.
		data.clear();
		PicCategoryData picCategoryData;
		for (int i = 0; i < name.length; i++) {
			picCategoryData = new PicCategoryData();
			picCategoryData.id = i;
			picCategoryData.orders = i;
			// id, orders and tag all equal the index, which the comparisons with count depend on.
			picCategoryData.tag = i;
			picCategoryData.name = name[i];
			data.add(picCategoryData);
		}
		// A new adapter is set because initActionPop makes a new list view on each onCreateView.
		lv_cicleaction.setAdapter(new CicleAcTionAdapter());
	}

	class CicleAcTionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionHolder mHolder;
			// Holder pattern: row views are reused and their child views are looked up only once.
			if (convertView == null) {
				mHolder = new ActionHolder();
				convertView = View.inflate(mContext, R.layout.cicleactionitem, null);
				mHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				mHolder.iv_sec = (ImageView) convertView.findViewById(R.id.iv_sec);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ActionHolder) convertView.getTag();
			}
			PicCategoryData datas = data.get(position);
			if (datas != null) {
				// The text colour is set on every bind because rows are reused.
				mHolder.tv_item.setTextColor(getResources().getColor(R.color.black));
				if (!TextUtils.isEmpty(datas.name)) {
					mHolder.tv_item.setText(datas.name);
				}
				// Only the row whose tag equals count shows iv_sec.
				mHolder.iv_sec.setVisibility(datas.tag == count ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}

		class ActionHolder {
			TextView tv_item;
			ImageView iv_sec;
		}
	}
}
