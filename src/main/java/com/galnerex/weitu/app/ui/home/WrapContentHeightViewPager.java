/*
 * An AutoScrollViewPager subclass whose onMeasure only calls the superclass, so it measures
 * exactly like its parent. Both constructors also store the context in a field.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

public class WrapContentHeightViewPager extends AutoScrollViewPager {
	private Context context;

	public WrapContentHeightViewPager(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WrapContentHeightViewPager(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are passed through unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
