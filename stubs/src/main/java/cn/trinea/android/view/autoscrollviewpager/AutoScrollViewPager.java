/*
 * Stand-in for cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager
 * (android-auto-scroll-view-pager). The app only subclasses it and uses it as a ViewPager, so this
 * is a plain ViewPager.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
