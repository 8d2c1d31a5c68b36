/*
 * Builds the main screen: a ViewPager over the five MQJMainPagerAdapter tabs and a row of TextView
 * tab buttons. Clicks and page changes are kept in step: a click moves the pager, and every page
 * selection recolours the buttons through selectTab. On creation it opens the tab the activity
 * asks for and registers a receiver that can jump to the found tab; onDestroy removes that
 * receiver.
 */
package com.galnerex.galnerex.wallpager.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.ui.user.WeiTuLogIn_Fragment;

/**
 * Content of MQJMainActivity: the main tabs in a pager with a tab bar below. The start tab is the
 * activity's tab number; a LOGINHOME broadcast with FOUND=1 goes to the found tab.
 */
public class MQJMainFragment extends Fragment {

	private ViewPager mPager;
	private MQJMainPagerAdapter mAdapter;
	private TextView[] mTabs;
	private Context mContext;
	private LoginHomeReceiver loginHomeReceiver;

	/**
	 * Button ids in the adapter's page order (HOME, FOUND, CIRCLE, WALLPAPER, ME), so index i of
	 * mTabs opens page i.
	 */
	private final int[] tabIds = {R.id.mqj_tab_home, R.id.mqj_tab_found, R.id.mqj_tab_circle,
			R.id.mqj_tab_wallpaper, R.id.mqj_tab_me};

	public MQJMainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.mqj_main_fragment, container, false);
		mPager = (ViewPager) view.findViewById(R.id.mqj_main_pager);
		mTabs = new TextView[tabIds.length];
		for (int i = 0; i < tabIds.length; i++) {
			mTabs[i] = (TextView) view.findViewById(tabIds[i]);
			final int position = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false switches pages without the scroll animation.
					mPager.setCurrentItem(position, false);
				}
			});
		}
		mAdapter = new MQJMainPagerAdapter(getFragmentManager());
		// Every tab stays alive, so a tab's view and receivers are made only once.
		mPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		int tab = 0;
		Activity activity = getActivity();
		if (activity instanceof MQJMainActivity) {
			tab = ((MQJMainActivity) activity).getTabNumber();
		}
		// A tab number from the activity that is out of range falls back to the first tab; for
		// example, 7 becomes 0.
		if (tab < 0 || tab >= mAdapter.getCount()) {
			tab = 0;
		}
		mPager.setCurrentItem(tab, false);
		// Colours the buttons directly, because for tab 0 the pager sees no page change and does
		// not call onPageSelected.
		selectTab(tab);
		registerLoginHome();
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.main_tab_selected : R.color.main_tab_normal));
		}
	}

	private void registerLoginHome() {
		// Guarded so that a second onCreateView does not register a second receiver.
		if (loginHomeReceiver == null) {
			loginHomeReceiver = new LoginHomeReceiver();
			mContext.registerReceiver(loginHomeReceiver, new IntentFilter(WeiTuLogIn_Fragment.LOGINHOME));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loginHomeReceiver != null) {
			// Unregisters on the same activity context that was used to register.
			mContext.unregisterReceiver(loginHomeReceiver);
			loginHomeReceiver = null;
		}
	}

	class LoginHomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// FriendCircleFragment's "go to found" sends FOUND=1; the login screen sends none.
			if (intent.getIntExtra("FOUND", 0) == 1 && mPager != null) {
				mPager.setCurrentItem(MQJMainPagerAdapter.FOUND, false);
			}
		}
	}
}
