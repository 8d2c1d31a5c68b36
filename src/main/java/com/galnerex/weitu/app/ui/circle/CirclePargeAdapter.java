package com.galnerex.weitu.app.ui.circle;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages the pictures of one post; the page views are built by the caller.
 */
public class CirclePargeAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public CirclePargeAdapter(ArrayList<View> views) {
		this.views = views != null ? views : new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can only have one parent; it may still sit in a pager of a recycled row.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
