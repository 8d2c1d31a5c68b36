/*
 * Stand-in for kankan.wheel.widget.WheelView (android-wheel 2.x): a vertical picker that shows
 * visibleItems rows of its adapter with the current item in the middle row, between two lines.
 * Dragging up or down moves the current item one row per row height; tapping a row selects it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final int minRowHeight;
    private int rowHeight;
    private final int touchSlop;
    private final Paint linePaint = new Paint();
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        minRowHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        rowHeight = minRowHeight;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0xFFB0B0B0);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes are ignored. Listeners hear of a change. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int first = currentItem - visibleItems / 2;
        List<View> rows = new ArrayList<View>();
        int height = minRowHeight;
        for (int i = first; i < first + visibleItems; i++) {
            View row = i >= 0 && i < count ? viewAdapter.getItem(i, null, this) : null;
            if (row == null) {
                row = new View(getContext());
            } else {
                row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, row.getMeasuredHeight());
            }
            row.setAlpha(i == currentItem ? 1f : 0.45f);
            rows.add(row);
        }
        rowHeight = height;
        for (View row : rows) {
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        // The middle row is marked by two plain grey lines here, unlike android-wheel, which draws
        // a centre drawable with shaded top and bottom edges.
        int top = getPaddingTop() + (visibleItems / 2) * rowHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Rows may be clickable themselves; the wheel takes the gesture once it becomes a drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A drag moves the current item in whole rows, one step each time the finger
                    // passes a row height, with no smooth scroll or fling, unlike android-wheel,
                    // which scrolls by pixels and flings.
                    int steps = (int) ((event.getY() - lastY) / rowHeight);
                    if (steps != 0) {
                        int count = viewAdapter.getItemsCount();
                        setCurrentItem(Math.max(0, Math.min(count - 1, currentItem - steps)));
                        lastY += steps * rowHeight;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    int row = (int) ((event.getY() - getPaddingTop()) / rowHeight);
                    setCurrentItem(currentItem - visibleItems / 2 + row);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
