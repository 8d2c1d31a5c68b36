/*
 * FragmentPagerAdapter that hands the pager the PresentFragment at each position of the given
 * list. A null list gives zero pages.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of gifts in SendPresentActivity, one PresentFragment each.
 */
public class PresentViewpagerAdapter extends FragmentPagerAdapter {

	private ArrayList<PresentFragment> fragments;

	public PresentViewpagerAdapter(FragmentManager fm, ArrayList<PresentFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions below getCount, so pages come straight from the held
		// list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}
}
