/*
 * Hands a ready-made list of AssertImageInfoFragment pages to FragmentPagerAdapter, which asks for
 * them by position. A null list gives zero pages.
 */
package com.galnerex.weitu.app.ui.asset;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One AssertImageInfoFragment per page of ActivityViewPageImageInfo.
 */
public class AssertImagePagerAdapter extends FragmentPagerAdapter {

	private ArrayList<AssertImageInfoFragment> fragments;

	public AssertImagePagerAdapter(FragmentManager fm, ArrayList<AssertImageInfoFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The position indexes straight into the list, so the pager only asks for 0 to getCount()
		// - 1.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}
}
