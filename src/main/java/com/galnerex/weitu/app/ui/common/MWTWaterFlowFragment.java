/*
 * Wraps a StaggeredGridView in a SwipeRefreshLayout and runs refresh and load-more through one
 * _isLoading flag, so only one load runs at a time. The adapter, data retriever, click handler and
 * enabled flags can be set before the view exists: onCreateView applies them and onDestroyView
 * drops the view references. Every load's callback, success or failure, ends in loadFinished. That
 * clears the flag, notifies a BaseAdapter so the grid redraws, and stops the spinner.
 */
package com.galnerex.weitu.app.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;

/**
 * Waterfall (staggered) grid of items. Pulling down refreshes and reaching the end loads more,
 * both through the MWTDataRetriever; a tap on an item goes to the MWTItemClickHandler.
 */
public class MWTWaterFlowFragment extends Fragment implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout _swipeLayout;
    private StaggeredGridView _gridView;
    /**
     * Kept so that an adapter set before onCreateView, or one that outlives a destroyed view, is
     * attached to the new grid.
     */
    private ListAdapter _gridViewAdapter;
    private MWTDataRetriever _dataRetriver;
    private MWTItemClickHandler _itemClickHandler;
    private boolean _refreshEnabled = true;
    private boolean _loadMoreEnabled = true;
    /**
     * Set when a refresh or load-more starts and cleared in loadFinished. A request made meanwhile
     * is dropped, and a pull-down has its spinner stopped at once.
     */
    private boolean _isLoading = false;
    /**
     * Item count when the last load-more started, -1 when there is none to compare with. When the
     * list's length hasn't changed, onScroll does not ask for the same page again at the end. A
     * refresh or a touch scroll resets it.
     */
    private int _loadMoreItemCount = -1;

    public MWTWaterFlowFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mwt_water_flow_fragment, container, false);
        _swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.water_flow_swipe);
        _gridView = (StaggeredGridView) view.findViewById(R.id.water_flow_grid);
        // Applies a refresh flag that setPullToRefreshEnabled may have set before the view
        // existed.
        _swipeLayout.setEnabled(_refreshEnabled);
        _swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                performRefresh();
            }
        });
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll by the user may ask for the same page again, e.g. after a failed load.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    _loadMoreItemCount = -1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last item shows and the item count
                // differs from the one at the previous request.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != _loadMoreItemCount) {
                    performLoadMore();
                }
            }
        });
        if (_gridViewAdapter != null) {
            _gridView.setAdapter(_gridViewAdapter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that setGridViewAdapter, setPullToRefreshEnabled and stopRefreshing skip a
        // view that is gone. The adapter and retriever stay for the next onCreateView.
        _gridView = null;
        _swipeLayout = null;
    }

    public void setGridViewAdapter(ListAdapter adapter) {
        _gridViewAdapter = adapter;
        if (_gridView != null) {
            _gridView.setAdapter(adapter);
        }
    }

    public void notifyAdapterDataChanged() {
        // Only a BaseAdapter offers notifyDataSetChanged here; any other ListAdapter is not told.
        if (_gridViewAdapter instanceof BaseAdapter) {
            ((BaseAdapter) _gridViewAdapter).notifyDataSetChanged();
        }
    }

    public void setDataRetriver(MWTDataRetriever dataRetriver) {
        _dataRetriver = dataRetriver;
    }

    public void setItemClickHandler(MWTItemClickHandler itemClickHandler) {
        _itemClickHandler = itemClickHandler;
    }

    /**
     * refresh switches pull-down refresh, loadMore the loading of the next page at the end.
     */
    public void setPullToRefreshEnabled(boolean refresh, boolean loadMore) {
        _refreshEnabled = refresh;
        _loadMoreEnabled = loadMore;
        if (_swipeLayout != null) {
            _swipeLayout.setEnabled(refresh);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (_itemClickHandler != null) {
            // The handler's boolean result is ignored here.
            _itemClickHandler.handleItemClick(parent.getItemAtPosition(position));
        }
    }

    private void performRefresh() {
        // SwipeRefreshLayout shows its spinner as soon as the user pulls. A refresh that can't
        // start, including one during a load-more, must still stop that spinner.
        if (_dataRetriver == null || !_refreshEnabled || _isLoading) {
            stopRefreshing();
            return;
        }
        _isLoading = true;
        // The refreshed list may have any length, so reaching its end may load again even at the
        // old count.
        _loadMoreItemCount = -1;
        _dataRetriver.refresh(new MWTCallback() {
            @Override
            public void success() {
                loadFinished();
            }

            @Override
            public void failure(MWTError error) {
                loadFinished();
            }
        });
    }

    private void performLoadMore() {
        // A load-more shows no spinner, so there is nothing to stop when it can't start.
        if (_dataRetriver == null || !_loadMoreEnabled || _isLoading) {
            return;
        }
        _isLoading = true;
        // Taken before the load. If the load adds nothing, the count stays equal and reaching the
        // end won't load again until the user scrolls by touch.
        _loadMoreItemCount = _gridView != null ? _gridView.getCount() : -1;
        _dataRetriver.loadMore(new MWTCallback() {
            @Override
            public void success() {
                loadFinished();
            }

            @Override
            public void failure(MWTError error) {
                loadFinished();
            }
        });
    }

    private void loadFinished() {
        _isLoading = false;
        notifyAdapterDataChanged();
        // Also runs after a load-more, when no spinner is showing.
        stopRefreshing();
    }

    private void stopRefreshing() {
        if (_swipeLayout != null) {
            _swipeLayout.setRefreshing(false);
        }
    }
}
