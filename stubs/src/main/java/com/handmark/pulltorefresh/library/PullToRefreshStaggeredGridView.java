/*
 * Stand-in for PullToRefreshStaggeredGridView, the pull-to-refresh wrapper around
 * com.etsy.android.grid.StaggeredGridView that the app used next to the Android-PullToRefresh
 * library (the library itself does not ship it). Built on the library's PullToRefreshAdapterViewBase.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (column counts, paddings) go on to the grid itself. Like the library's
		// own grids it takes the library's id, so its saved state does not land on the wrapper's.
		StaggeredGridView gv = new InternalStaggeredGridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	class InternalStaggeredGridView extends StaggeredGridView implements EmptyViewMethodAccessor {

		public InternalStaggeredGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshStaggeredGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullToRefreshStaggeredGridView.this, deltaX, scrollX, deltaY, scrollY,
					isTouchEvent);
			return returnValue;
		}
	}
}
