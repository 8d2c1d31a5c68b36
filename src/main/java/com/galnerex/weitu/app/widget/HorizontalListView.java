/*
 * Shows one child per adapter item, side by side, shifted left by the scroll offset mScrollX. A
 * data change sets mDataChanged, and the next measure or layout rebuilds the children from the
 * adapter. onLayout then computes the largest offset mMaxScrollX and places the children. Drags
 * and flings come through a GestureDetector fed from dispatchTouchEvent, and both end in
 * scrollRowTo, which clamps the offset and requests a layout instead of scrolling the canvas. A
 * selection asked for before the children exist stays pending until the next layout.
 */
package com.galnerex.weitu.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List whose items sit side by side and scroll horizontally (thumbnail strips). Every item of the
 * adapter is laid out in a row; a drag or fling scrolls the row, a tap reports the item to the
 * OnItemClickListener, and setSelection scrolls the row so that item is shown.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mScrollX = 0;
    /**
     * Set in onLayout as total child width minus visible width, never below 0, so it is 0 when
     * everything fits.
     */
    private int mMaxScrollX = 0;
    private int mSelection = INVALID_POSITION;
    private boolean mPendingSelection = false;
    /**
     * Starts true so that the first measure builds the children.
     */
    private boolean mDataChanged = true;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The offset is kept; onLayout clamps it if the row got shorter.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mScrollX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops any running fling, so the finger takes over at the current
                // offset.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    // A mostly vertical drag is left to the scrolling parent.
                    return false;
                }
                // Once the drag is horizontal, parents are asked not to intercept the rest of the
                // gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value that raises the offset and reveals later items.
                scrollRowTo(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling (negative velocity) must move
                // the offset forward. The bounds 0..mMaxScrollX keep the fling inside the row, and
                // computeScroll applies its positions.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // Hit rects already include the scroll offset, and the child index equals the
                // adapter position because fillChildren adds one child per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollX = 0;
        mSelection = INVALID_POSITION;
        mPendingSelection = false;
        mDataChanged = true;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        if (mSelection >= 0 && mSelection < getChildCount()) {
            return getChildAt(mSelection);
        }
        return null;
    }

    /** Scrolls the row so that the item at position is shown. */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        // Child bounds are valid only after a layout with current data and a real width; otherwise
        // the scroll waits for onLayout.
        if (!mDataChanged && getWidth() > 0) {
            scrollToSelection();
        } else {
            mPendingSelection = true;
            requestLayout();
        }
    }

    private void scrollToSelection() {
        if (mSelection < 0 || mSelection >= getChildCount()) {
            return;
        }
        View child = getChildAt(mSelection);
        // Adding mScrollX turns on-screen edges into positions along the unscrolled row.
        int left = child.getLeft() + mScrollX;
        int right = child.getRight() + mScrollX;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Scrolls only as far as needed: to the item's left edge if it starts before the visible
        // part, or to its right edge if it ends after it. Example: with visible width 300, no
        // padding, offset 0 and an item spanning 250..350, 350 > 300, so the offset becomes 50.
        if (left - getPaddingLeft() < mScrollX) {
            scrollRowTo(left - getPaddingLeft());
        } else if (right - getPaddingLeft() > mScrollX + width) {
            scrollRowTo(right - getPaddingLeft() - width);
        }
    }

    private void scrollRowTo(int x) {
        // The offset is clamped to 0..mMaxScrollX, and an unchanged value requests no layout. The
        // new offset takes effect when onLayout moves the children.
        int newX = Math.max(0, Math.min(x, mMaxScrollX));
        if (newX != mScrollX) {
            mScrollX = newX;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDataChanged) {
            fillChildren();
        }
        // Children are bounded by the row height minus padding, or unbounded if the parent gives
        // no height.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A positive lp.width or lp.height is used exactly; otherwise the width is unbounded
            // so each item takes the width it needs.
            int childWidthSpec = lp != null && lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(childWidthSpec, heightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Unless the height is fixed, the row is as tall as its tallest child plus padding, capped
        // by an AT_MOST size.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = maxChildHeight + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /** Creates one child per adapter item, reusing the current children as convert views. */
    private void fillChildren() {
        // The old children are detached first and offered back in order, child i as the convert
        // view for item i; any surplus is dropped.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View convert = i < old.length ? old[i] : null;
            View child = mAdapter.getView(i, convert, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds without requesting another layout, which lets this run inside
            // measure or layout.
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Data that changed after the last measure is rebuilt here and measured at the laid-out
        // size, so the placement below uses fresh sizes.
        if (mDataChanged) {
            fillChildren();
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        // Example: 5 items of 100 px in a 300 px wide view give mMaxScrollX = 200.
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
        mMaxScrollX = Math.max(0, totalWidth - visibleWidth);
        // Pulls back an offset that now lies past the end of a shorter row.
        mScrollX = Math.min(mScrollX, mMaxScrollX);
        int x = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = getPaddingTop();
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Posting runs scrollToSelection after this pass, once the child bounds are set; its
        // scrollRowTo then requests another layout.
        if (mPendingSelection) {
            mPendingSelection = false;
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToSelection();
                }
            });
        }
    }

    @Override
    public void computeScroll() {
        // Each animation frame moves the offset to the scroller's position and asks for another
        // frame until the fling ends.
        if (mScroller.computeScrollOffset()) {
            scrollRowTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector sees every event too, even ones a child
        // consumed, so drags that start over an item still scroll the row.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
