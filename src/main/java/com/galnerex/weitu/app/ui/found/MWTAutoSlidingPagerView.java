package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Banner pager that turns to the next page by itself every interval while auto scroll is on. A
 * finger on the pager holds it; the scroll duration factor slows the page turn down.
 */
public class MWTAutoSlidingPagerView extends ViewPager {

	private static final long DEFAULT_INTERVAL = 3000;

	private long interval = DEFAULT_INTERVAL;
	private boolean autoScroll = false;
	private boolean heldByTouch = false;
	private DurationScroller scroller;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll) {
				return;
			}
			if (!heldByTouch) {
				scrollOnce();
			}
			handler.postDelayed(this, interval);
		}
	};

	public MWTAutoSlidingPagerView(Context context) {
		super(context);
		init();
	}

	public MWTAutoSlidingPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// ViewPager has no public way to set the page turn duration, so its scroller is replaced.
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	/**
	 * Time between two page turns, in milliseconds.
	 */
	public void setInterval(long interval) {
		this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	/**
	 * How many times longer than normal a page turn takes.
	 */
	public void setScrollDurationFactor(double factor) {
		if (scroller != null) {
			scroller.factor = factor > 0 ? factor : 1;
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			heldByTouch = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			heldByTouch = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The task stops with the view; auto scroll goes on if the view comes back.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
