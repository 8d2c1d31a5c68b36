/*
 * Hosts a two-page pager (a CircleFragment at index 0, a FriendCircleFragment at index 1) under a
 * title bar with two toggle buttons, a search entry and a drop-down popup that lists the entries
 * of name. onCreate builds both child fragments. onCreateView then binds the views, registers a
 * receiver, builds the popup, attaches the pager adapter and fills the popup list, in that order.
 * Toggle taps and popup picks both go through switchSelected, which restyles the toggles, sets the
 * title text and moves the pager. Most popup picks also broadcast a filter intent to
 * CircleFragment.ActionCircleBoardcast. Visibility changes start or stop video in the circle
 * fragment.
 */
package com.galnerex.galnerex.wallpager.ui.circle;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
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
import com.galnerex.weitu.app.ui.home.PlazaFragment;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.ui.user.NewFoundUsersActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends MWTPageFragment implements OnSearchListener{
	/**
	 * Action that the receiver registered in addBoardcast listens for.
	 */
	public static final String ActionSelectBoardcast="com.galnerex.galnerex.wallpager.ui.circle.ActionSelectBoardcast";
	/**
	 * Action broadcast by onTouchListener when two taps on the title bar land within one second.
	 */
	public static final String GOTOP="com.galnerex.weitu.ui.circle.gotop";
	 
	private ViewPager vp_message;
	private View FragmentView;
	private RelativeLayout rl_square,rl_circle,rl_bg,rl_circle_cate,rl_tittlebutton;
	private LinearLayout plaza_serach;
	private TextView tv_square,tv_circle,tv_circleTittle;
	private ImageView iv_redpoint;
	private FriendCircleFragment friendCircleFragment;
	private CircleFragment circleFragment;
	private Context mContext;
	private MyOnClick myOnClick;
	private RelativeLayout title_bar,rl_foundUser;
	private PlazaFragment plazaFragment;
	private ViewPagerAdapter viewPagerAdapter;
	public static final String SETONEPAGER = "com.galnerex.galnerex.wallpager.ui.circle,SetLogin";
	private ListView lv_cicleaction;
	private ActionSelectBoardcast selectBoardcast;
	/**
	 * Full-screen popup built once in initActionPop and opened from the drop-down button; its
	 * dismiss listener resets iv_redpoint's icon.
	 */
	private PopupWindow clipop;
	/**
	 * Counts ACTION_DOWN events on the title bar; reset to 0 after every second tap.
	 */
	private int clickCount=0;
	private FrameLayout FL_Serach;
	private OnSearchListener onSearchListener;
	/**
	 * Tag of the entry last chosen through setSelect; the popup adapter marks the row whose tag
	 * equals it. It starts at 0, so the first row is marked before any choice.
	 */
	private int count = 0;
	/**
	 * Timestamps of the first and second tap of a pair, compared in onTouchListener.
	 */
	private long firClick;
	private long secClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context captured here is the one addBoardcast registers on and removeBoardcast
		// unregisters from, so it must be set before onCreateView runs.
		mContext = getActivity(); 
		myOnClick = new MyOnClick();
		// Both children are created once per fragment instance and are then handed to the pager
		// adapter and given the title bar in onCreateView.
		friendCircleFragment=new FriendCircleFragment();
		circleFragment=new CircleFragment();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers a visibility call that arrives before onCreate has built
		// circleFragment.
		if (circleFragment != null) {
			if (isVisibleToUser) {
				circleFragment.reloadVideo();
			}else{
				circleFragment.stopPlay();
			}
		}
	}
	
	/**
	 * Labels for the two pages and the source of the popup entries and page titles. initBundle and
	 * the popup handlers compare entries against these exact strings, so renaming one changes
	 * which branch runs.
	 */
	private String[] name = { "广场", "关注" };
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
		FL_Serach=(FrameLayout) FragmentView.findViewById(R.id.FL_Serach);
		
		rl_circle_cate=(RelativeLayout) FragmentView.findViewById(R.id.rl_circle_cate);
		rl_tittlebutton=(RelativeLayout) FragmentView.findViewById(R.id.rl_tittlebutton);
		iv_redpoint = (ImageView) FragmentView.findViewById(R.id.iv_redpoint);
		
		// With only two pages, this limit keeps both children's views alive while the other page
		// is shown.
		vp_message.setOffscreenPageLimit(999);
		
		rl_foundUser.setOnClickListener(myOnClick);
		rl_circle_cate.setOnClickListener(myOnClick);
		rl_square.setOnClickListener(myOnClick);
		rl_circle.setOnClickListener(myOnClick);
		plaza_serach.setOnClickListener(myOnClick);
		title_bar.setOnTouchListener(onTouchListener);
		tv_circleTittle.setOnClickListener(myOnClick);
		rl_tittlebutton.setOnClickListener(myOnClick);
		
		// Both children get the same title bar view to act on.
		circleFragment.setTitlebar(title_bar);
		friendCircleFragment.setTittleView(title_bar);
		// initActionPop must run before loadCicleAction, because it creates lv_cicleaction, which
		// loadCicleAction then gives its adapter.
		addBoardcast();
		initActionPop();
		initViewPager();
		loadCicleAction();
		return FragmentView;
	}

	// Double tap on the title bar within one second scrolls the list back to the top
	View.OnTouchListener onTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN advances the count. Example: downs at t=0 and t=600 ms give 600 <
			// 1000 and send GOTOP. Downs at 0 and 1500 ms send nothing. Both cases reset the
			// count, so a second tap never starts a new pair.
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
					}
					clickCount = 0;
					firClick = 0;
					secClick = 0;
				}
			}
			// Returning true consumes every event, so the title bar's own touch handling does not
			// also run.
			return true;
		}
	};
	
	private void initViewPager() {
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		vp_message.setAdapter(viewPagerAdapter);
		// The callbacks are empty, so swiping between pages leaves the toggles and title as they
		// were; only switchSelected changes them.
		vp_message.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	public void onSearchClick() {
		
	}

	@Override
	public void onSearchResult(SearchOnBack onBack) {
		
	}

	@Override
	public void onSearchBack() {
		
	}

	/**
	 * Builds arguments for the label at index i. GENDER is 2 or 1 for the two gender labels and 0
	 * otherwise. A location label adds LATITUDE, LONGITUDE and ISGPS, a video label adds ISMP4 and
	 * TYPE 4, and any other label goes in as ACTION. Example: i=0 gives POSITION 0, GENDER 0,
	 * ACTION "广场".
	 */
	private Bundle initBundle(int i) {
		Bundle bd = new Bundle();
		bd.putInt("POSITION", 0);
		if (name[i].equals("美女")) {
			bd.putInt("GENDER", 2); // 1.帅哥,2.美女
		} else if (name[i].equals("帅哥")) {
			bd.putInt("GENDER", 1); // 1.帅哥,2.美女
		} else {
			bd.putInt("GENDER", 0); 
		}

		if (name[i].equals("距离")) {
			// Coordinates are stored as doubles when network or GPS is available and as ints
			// otherwise, so a reader must use the getter of the matching type.
			if (SystemUtils.checkNet(mContext) || SystemUtils.checkGps(mContext)) {
				bd.putDouble("LATITUDE", 0.0);
				bd.putDouble("LONGITUDE", 0.0);
			}
			else{
				bd.putInt("LATITUDE", 0);
				bd.putInt("LONGITUDE", 0);	
			}
			bd.putBoolean("ISGPS",true);
		} else if (name[i].equals("视频")) {
			bd.putBoolean("ISMP4", true);
			bd.putInt("TYPE", 4);
		} else {
			bd.putString("ACTION", name[i]);
		}
		return bd;
	}

	/**
	 * Indexes 0 and 1 give the chosen toggle the select drawable and black text and give the other
	 * toggle white text. Index 2 only updates the title and pager, and other values do nothing.
	 */
	private void switchSelected(int position) {
			if (position == 0) {
				setSelect(0);
				tv_circleTittle.setText("全景");
				plaza_serach.setVisibility(View.VISIBLE);
				title_bar.setVisibility(View.VISIBLE);
				rl_square.setBackgroundResource(R.drawable.bg_message_select_left);
				tv_square.setTextColor(0xFF000000);
				rl_circle.setBackgroundResource(R.drawable.bg_message_normal_right);
				tv_circle.setTextColor(0xFFffffff);
				// Passing false switches pages without the scroll animation.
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
			else if(position==2){
				setSelect(2); 
				tv_circleTittle.setText("全景号");
				// ViewPager clamps an index past the last page, so with two pages this shows page
				// 1.
				vp_message.setCurrentItem(2,false);
			}
	}
	
	/**
	 * One listener shared by all clickable header views, which dispatches on the view id. The
	 * search button and the category button open the same activity.
	 */
	private class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.rl_square) {//广场
				switchSelected(0);
			}
			else if (viewId == R.id.rl_circle) {//关注
				switchSelected(1);
			}
			else if(viewId==R.id.plaza_serach){//搜索
				Intent searchInent=new Intent();
				searchInent.setClass(mContext, HomeClassifyAcitivty.class);
				mContext.startActivity(searchInent);
			}
			else if(viewId==R.id.rl_foundUser){//全景用户
				Intent userInent=new Intent();
				userInent.setClass(mContext, NewFoundUsersActivity.class);
				mContext.startActivity(userInent);
			}
			else if(viewId==R.id.rl_circle_cate){//类别
				Intent userInent=new Intent();
				userInent.setClass(mContext, HomeClassifyAcitivty.class);
				mContext.startActivity(userInent);
			}
			else if(viewId==R.id.tv_circleTittle){
			
			}else if(viewId==R.id.rl_tittlebutton){//下拉
				// Swaps the arrow icon while the popup is open; the popup's dismiss listener swaps
				// it back.
				iv_redpoint.setImageResource(R.drawable.ic_indexopen);
				clipop.showAtLocation(FragmentView, Gravity.CENTER, 0, 0);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that addBoardcast registered during onCreateView.
		removeBoardcast();
	} 
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Serves the two prebuilt children rather than creating new ones. FragmentPagerAdapter calls
	 * getItem only when no fragment is already attached for that position.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position==0?circleFragment:friendCircleFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are read from name, so name needs at least as many entries as getCount
			// returns.
			return name[position];
		}  
	}
	
	/**
	 * Builds the popup once: a window the size of its parent wrapping the list, closed by tapping
	 * rl_bg or by picking a row.
	 */
	public void initActionPop() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.cicleactionpop, null);
		clipop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
		lv_cicleaction = (ListView) view.findViewById(R.id.lv_cicleaction);
		rl_bg=(RelativeLayout) view.findViewById(R.id.rl_bg);
		clipop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_redpoint.setImageResource(R.drawable.ic_indexoff);
			}
		});
		
		rl_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clipop.dismiss();
			}
		});
		
		lv_cicleaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the choice is applied, which also lets the dismiss
				// listener reset the arrow. "全景号" shows page 2. The two page labels switch only
				// when pleaseLoad returns false. Every other label broadcasts a filter and shows
				// page 1. Example: a row "美女" at position 3 sends GENDER 2 with an empty ACTION.
				clipop.dismiss();
				if (data != null) {
					if (data.get(position).name.equals("全景号")) {
						switchSelected(2);
					} else if (data.get(position).name.equals("广场")) {
						if(!TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能"))
							switchSelected(0);
					} else if (data.get(position).name.equals("关注")) {
						if(!TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能"))
							switchSelected(1);
					} else if (data.get(position).name.equals("距离")) {
						sendJionBroadcast("", position, 0);
						switchSelected(1);
					} else if (data.get(position).name.equals("美女")) {
						sendJionBroadcast("", position, 2);
						switchSelected(1);
					} else if (data.get(position).name.equals("帅哥")) {
						sendJionBroadcast("", position, 1);
						switchSelected(1);
					} else {
						sendJionBroadcast(data.get(position).name, position, 0);
						switchSelected(1);
					}
				}
			}
		});
		
		// A background, focus and outside touch are all set so that a tap outside the popup or the
		// back key dismisses it.
		clipop.setBackgroundDrawable(new BitmapDrawable());
		clipop.setFocusable(true);
		clipop.setOutsideTouchable(true);
		}

	/**
	 * Builds the filter broadcast for CircleFragment.ActionCircleBoardcast. It reads
	 * data.get(position), so position must be a valid index into data. The location label adds
	 * HomeClassifyAcitivty's coordinates when network or GPS is on and int zeros otherwise. The
	 * video label overwrites ACTION with an empty string and adds ISMP4 and TYPE 4.
	 */
	private void sendJionBroadcast(String action, int position, int gender) {
		Intent mIntent = new Intent();
		mIntent.setAction(CircleFragment.ActionCircleBoardcast);
		mIntent.putExtra("ACTION", action);
		mIntent.putExtra("POSITION", position);
		mIntent.putExtra("GENDER", gender); // 1.帅哥,2.美女
		if (data.get(position).name.equals("距离")) {
			if (SystemUtils.checkNet(mContext) || SystemUtils.checkGps(mContext)) {
				mIntent.putExtra("LATITUDE", HomeClassifyAcitivty.latitude);
				mIntent.putExtra("LONGITUDE", HomeClassifyAcitivty.longitude);
			} else {
				mIntent.putExtra("LATITUDE", 0);
				mIntent.putExtra("LONGITUDE", 0);
			}
			mIntent.putExtra("ISGPS", true);
		}
		
		if (data.get(position).name.equals("视频")) {
			mIntent.putExtra("ACTION", "");
			mIntent.putExtra("ISMP4", true);
			mIntent.putExtra("TYPE", 4);
		}
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * Receiver for the ActionSelectBoardcast action; its onReceive takes no action.
	 */
	class ActionSelectBoardcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private void addBoardcast() {
		// Removing first keeps a repeated onCreateView from leaving the previous receiver
		// registered.
		removeBoardcast();
		selectBoardcast = new ActionSelectBoardcast();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ActionSelectBoardcast);
		mContext.registerReceiver(selectBoardcast, mFilter);
	}

	private void removeBoardcast() {
		if (selectBoardcast != null)
			mContext.unregisterReceiver(selectBoardcast);
	}

	/**
	 * Copies the chosen entry's tag into count so the popup adapter marks that row. Example:
	 * setSelect(1) reads data.get(1).tag, which loadCicleAction set to 1.
	 */
	private void setSelect(int position) {
		if (data != null) {
			count = data.get(position).tag;
			if (data.get(position).name.equals("广场")) {
				tv_circleTittle.setText("全景");
			}
		}
	}
	/**
	 * Popup entries rebuilt from name by loadCicleAction. For each entry, id, orders and tag all
	 * equal its index.
	 */
	private List<PicCategoryData> data = new ArrayList<PicCategoryData>();

	private void loadCicleAction() {
		PicCategoryData picCategoryData;
		// Clearing first keeps a repeated onCreateView from doubling the entries.
		data.clear();
		int length = name.length;
		for (int i = 0; i < length; i++) {
			picCategoryData = new PicCategoryData();
			picCategoryData.id = i;
			picCategoryData.orders = i;
			picCategoryData.tag =  i;
			picCategoryData.name = name[i];
			data.add(picCategoryData);
		}
		lv_cicleaction.setAdapter(new CicleAcTionAdapter());
	}
 
	/**
	 * Renders one row per entry in data. Each row shows the entry's name, plus a check icon,
	 * iv_sec, only on the row whose tag equals count.
	 */
	class CicleAcTionAdapter extends BaseAdapter {

		public CicleAcTionAdapter() {
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionHolder mHolder;
			// A row's views are looked up once when the row is inflated, then read back from its
			// tag when the row is recycled.
			if (convertView == null) {
				mHolder = new ActionHolder();
				convertView = View.inflate(mContext, R.layout.cicleactionitem, null);
				mHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				mHolder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
				mHolder.rl_inbg = (RelativeLayout) convertView.findViewById(R.id.rl_inbg);
				mHolder.iv_sec = (ImageView) convertView.findViewById(R.id.iv_sec);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (ActionHolder) convertView.getTag();
			}
			PicCategoryData datas = data.get(position);
			if (datas != null) {
				if (!TextUtils.isEmpty(datas.name)) {
					mHolder.tv_item.setTextColor(getResources().getColor(R.color.black));
					mHolder.tv_item.setText(datas.name);
				}
				// Visibility is set in both branches because a recycled row keeps the state of the
				// row it last showed.
				if (datas.tag == count) {
					mHolder.iv_sec.setVisibility(View.VISIBLE);
				} else {
					mHolder.iv_sec.setVisibility(View.GONE);
					mHolder.tv_item.setTextColor(getResources().getColor(R.color.black));
				}
			}
			return convertView;
		}

		class ActionHolder {
			TextView tv_item;
			ImageView iv_item,iv_sec;
			RelativeLayout rl_inbg;
		}
	}
}
