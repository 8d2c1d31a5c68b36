/*
 * Pages the login screen between two fixed pages: position 0 is a WeiTuLogIn_Fragment and position
 * 1 a WeiTuRegister_Fragment. Both are created once in the constructor and returned as the same
 * instances on every getItem call.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * 登录界面顶部的“登录”，“注册”两个页面的适配器
 * 
 */
public class WeiTuLogin_Adapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private WeiTuLogIn_Fragment weiTuLogIn_fragment;
	private WeiTuRegister_Fragment weiTuRegister_fragment;

	public WeiTuLogin_Adapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
		construct();

	}

	/**
	 * 创建登录、注册两个页面的 Fragment
	 * 
	 */
	private void construct() {
		weiTuLogIn_fragment = new WeiTuLogIn_Fragment();
		weiTuRegister_fragment = new WeiTuRegister_Fragment();

	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 or 1 falls through and returns null; getCount keeps the pager
		// to these two.
		Fragment fragment = null;
		switch (position) {
		// 1 登录
		case 0:
			fragment = weiTuLogIn_fragment;
			break;
		// 2 注册
		case 1:
			fragment = weiTuRegister_fragment;
			break;
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

}
