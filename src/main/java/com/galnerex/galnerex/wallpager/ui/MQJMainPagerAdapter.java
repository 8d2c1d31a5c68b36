package com.galnerex.galnerex.wallpager.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galnerex.galnerex.wallpager.ui.circle.NewPicCicleIndexFragment;
import com.galnerex.weitu.app.ui.found.QJFoundSearchFragment;
import com.galnerex.weitu.app.ui.home.NewTouTiaoHome;
import com.galnerex.weitu.app.ui.wallpaper.WallPaperHome.WallpaperHomeFragment;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.FragmentWetuMe;

/**
 * The tabs of the main screen: headlines, found, circle, wallpaper and me. The circle tab is kept
 * in a static field so MQJMainActivity can hand it the permission result it asked for.
 */
public class MQJMainPagerAdapter extends FragmentPagerAdapter {

	public static final int HOME = 0;
	public static final int FOUND = 1;
	public static final int CIRCLE = 2;
	public static final int WALLPAPER = 3;
	public static final int ME = 4;
	private static final int COUNT = 5;

	private static NewPicCicleIndexFragment newPicCicleIndexFragment;
	private NewTouTiaoHome home;
	private boolean homeCategoriesAsked;

	public MQJMainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The circle tab of the main screen, or null while it has not been created.
	 */
	public static NewPicCicleIndexFragment getNewPicCicleIndexFragment() {
		return newPicCicleIndexFragment;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case HOME:
				return new NewTouTiaoHome();
			case FOUND:
				return new QJFoundSearchFragment();
			case CIRCLE:
				return new NewPicCicleIndexFragment();
			case WALLPAPER:
				return new WallpaperHomeFragment();
			default:
				return new FragmentWetuMe();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The fragment may come back from the FragmentManager instead of getItem, so the circle
		// tab is taken from here.
		Object item = super.instantiateItem(container, position);
		if (position == CIRCLE) {
			newPicCicleIndexFragment = (NewPicCicleIndexFragment) item;
		} else if (position == HOME) {
			home = (NewTouTiaoHome) item;
		}
		return item;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// The headline category tabs are asked for once, when the home tab's view exists.
		if (home != null && home.getView() != null && !homeCategoriesAsked) {
			homeCategoriesAsked = true;
			home.getCategory();
		}
	}

	@Override
	public int getCount() {
		return COUNT;
	}
}
