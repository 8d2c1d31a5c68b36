/*
 * A RecyclerView that wraps any adapter in WrapAdapter, so view types come from the current layout
 * manager and the special positions. When scrolling stops with the last item visible, it calls a
 * LoadMoreListener. switchLayoutManager installs a span lookup for grids, and both it and
 * setSpecialItem refresh the wrapper, because view types depend on them. The inner adapter must
 * create holders for each of view types 0 to 3. Special items span the full row: in grids through
 * the span lookup, in staggered layouts through full span set when a holder is attached.
 */
package com.galnerex.weitu.app.ui.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that can switch between list, grid and staggered layouts and reports when the end
 * is reached. The adapter given to setAdapter is asked for view types by layout: 0 list, 1 grid,
 * 2 staggered, and 3 for the positions given to setSpecialItem, which span the whole row.
 */
public class BaseRecycleView extends RecyclerView {

    /**
     * These constants are the view types WrapAdapter reports to the inner adapter.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED = 2;
    public static final int TYPE_SPECIAL = 3;

    /**
     * Read by the span lookup, getItemViewType and onViewAttachedToWindow. setSpecialItem stores
     * the caller's list itself, so later edits to it change lookups without a refresh.
     */
    private List<Integer> specialItems = new ArrayList<Integer>();
    private LoadMoreListener loadMoreListener;
    private WrapAdapter wrapAdapter;

    public BaseRecycleView(Context context) {
        super(context);
        init();
    }

    public BaseRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only when scrolling settles to idle, not on every scrolled pixel, and only
                // if a listener is set.
                if (newState == SCROLL_STATE_IDLE && loadMoreListener != null && isLastItemVisible()) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        // Each adapter set gets a new wrapper; null clears the adapter and the wrapper.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void switchLayoutManager(LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // With a span count of 2 and specialItems [0], position 0 spans 2 columns and every
            // other position spans 1. Only grids passed through this method get the lookup.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return specialItems.contains(position) ? grid.getSpanCount() : 1;
                }
            });
        }
        setLayoutManager(layoutManager);
        // The refresh rebuilds holders: moving from a list to a grid changes ordinary items from
        // view type 0 to 1.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Positions shown as special items: view type 3, spanning the whole row. */
    public void setSpecialItem(List<Integer> positions) {
        // Null becomes an empty list, so contains() can be called without a null check.
        specialItems = positions == null ? new ArrayList<Integer>() : positions;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    private int layoutType() {
        LayoutManager manager = getLayoutManager();
        // Anything that is not a staggered or grid manager, including no manager at all, counts as
        // list layout.
        if (manager instanceof StaggeredGridLayoutManager) {
            return TYPE_STAGGERED;
        } else if (manager instanceof GridLayoutManager) {
            return TYPE_GRID;
        }
        return TYPE_LINEAR;
    }

    private boolean isLastItemVisible() {
        LayoutManager manager = getLayoutManager();
        if (manager == null || manager.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        if (manager instanceof StaggeredGridLayoutManager) {
            // A staggered layout gives one last position per span, and the largest is taken; for
            // example, [17, 19] gives 19.
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int p : positions) {
                last = Math.max(last, p);
            }
        } else if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // With 20 items, a last visible position of 19 counts as the end. Other managers keep -1,
        // which never passes, because the count is at least 1 here.
        return last >= manager.getItemCount() - 1;
    }

    /** Called when the list has been scrolled to its last item. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** Receives taps on the items whose holder was built with it. */
    public interface OnItemTouchListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holder that reports a tap on its item, with the position it was last bound to, to the
     * listener it was built with.
     */
    public static class BaseViewHolder extends ViewHolder {

        /**
         * Nothing in this class assigns it; the inner adapter has to set it when binding, or taps
         * report 0.
         */
        public int position;
        private final OnItemTouchListener listener;

        public BaseViewHolder(View itemView, OnItemTouchListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder built without a listener ignores taps.
                    if (BaseViewHolder.this.listener != null) {
                        BaseViewHolder.this.listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Passes everything to the given adapter, but gives the view types by layout and special
     * positions, and lets special items span the row.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's changes so the RecyclerView, which observes only the
            // wrapper, sees them; moves become a full refresh.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // A special position takes view type 3 whatever the layout.
            if (specialItems.contains(position)) {
                return TYPE_SPECIAL;
            }
            return layoutType();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is passed through unchanged, so the inner adapter sees 0 to 3, not
            // types of its own.
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            inner.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Staggered layouts have no span lookup, so special items are made full span when
            // attached, using the position they are laid out at.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && specialItems.contains(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
