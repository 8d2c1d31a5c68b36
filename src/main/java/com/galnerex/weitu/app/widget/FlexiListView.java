/*
 * Lets the list be pulled past either end and spring back. init converts a fixed limit in dp to
 * pixels and switches over-scroll on, and overScrollBy hands that limit to ListView in place of
 * the one it is given.
 */
package com.galnerex.weitu.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be pulled past its top and bottom by up to 100dp and springs back.
 */
public class FlexiListView extends ListView {

    private static final int MAX_OVERSCROLL_DP = 100;
    private int maxOverScrollY;

    public FlexiListView(Context context) {
        super(context);
        init(context);
    }

    public FlexiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlexiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // For example, at density 2.0 the limit is 200 px; the cast drops any fraction of a pixel.
        maxOverScrollY = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The parameter maxOverScrollY hides the field, so this.maxOverScrollY picks the field and
        // the value passed in by ListView is ignored.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, this.maxOverScrollY, isTouchEvent);
    }
}
