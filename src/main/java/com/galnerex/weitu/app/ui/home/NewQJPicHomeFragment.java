/*
 * Builds a fragment whose content is a swipe-to-refresh BaseRecycleView laid out as a two-column
 * vertical staggered grid. onCreateView inflates the layout and finds the views, then creates
 * MyAdapter, then wires the layout manager, the load-more callback and the adapter. MyAdapter
 * serves 20 placeholder strings and marks positions 0 to 4 as special items on the recycler. A
 * special holder shows an auto-sliding pager at position 0 and a numbered title block at other
 * positions.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.BaseRecycleView;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;

import java.util.ArrayList;
import java.util.List;

public class NewQJPicHomeFragment extends Fragment implements BaseRecycleView.LoadMoreListener {

	private SwipeRefreshLayout swipe_layout;
	private Context mContext;
	private BaseRecycleView rc_RecycleView;
	private MyAdapter adapter;
	private StaggeredGridLayoutManager staggeredGridLayoutManager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before MyAdapter is created, because the adapter's constructor calls
		// setSpecialItem on rc_RecycleView and would otherwise hit a null field.
		mContext = getActivity();
		View view = View.inflate(mContext, R.layout.newqjpichomelayout, null);
		initView(view);
		adapter = new MyAdapter(mContext);
		initRecycle();
		return view;
	}

	private void initView(View view) {
		swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		rc_RecycleView = (BaseRecycleView) view.findViewById(R.id.rc_RecycleView);
	}

	private void initRecycle() {
		// Two columns, scrolling vertically.
		staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		rc_RecycleView.switchLayoutManager(staggeredGridLayoutManager);
		// This fragment receives onLoadMore when the recycler asks for more items.
		rc_RecycleView.setLoadMoreListener(this);
		rc_RecycleView.setAdapter(adapter);

	}

	/**
	 * Each holder field keeps the last holder of its kind that was created or bound, and is
	 * overwritten on every bind.
	 */
	private class MyAdapter extends RecyclerView.Adapter {

		private LinearViewHolder lholder;
		private GridViewHolder gholder;
		private StaggeredViewHolder sholder;
		private SpecialViewHolder specialHolder;
		private Context mContext;
		private List<String> datas = new ArrayList<>();
		/**
		 * Passed to each holder when it is constructed, so setListener must be called before
		 * holders are created for them to receive it.
		 */
		private BaseRecycleView.OnItemTouchListener mListener;

		public void setListener(BaseRecycleView.OnItemTouchListener listener) {
			this.mListener = listener;
		}

		public MyAdapter(Context c) {
			mContext = c;
			// Twenty placeholder items, "pp0" to "pp19"; getItemCount returns their count.
			for (int i = 0; i < 20; i++) {
				datas.add("pp" + i);
			}
			// Positions 0 to 4 are handed to the recycler as special items.
			List<Integer> s = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				s.add(i);

			}

			rc_RecycleView.setSpecialItem(s);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			BaseRecycleView.BaseViewHolder holder;
			// View types 0 and 1 return the stored lholder and gholder instead of inflating. Type
			// 2 inflates homepic_item, and any other type inflates homepic_type1.
			if (viewType == 0) {
				holder = lholder;
			} else if (viewType == 1) {
				holder = gholder;
			} else if (viewType == 2) {
				sholder = new StaggeredViewHolder(LayoutInflater.from(mContext).inflate(R.layout.homepic_item, parent, false));
				holder = sholder;
			} else {
				specialHolder = new SpecialViewHolder(LayoutInflater.from(mContext).inflate(R.layout.homepic_type1, parent, false));
				holder = specialHolder;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Each branch stores the holder in its field; the three plain kinds only record the
			// position.
			if (holder instanceof LinearViewHolder) {
				lholder = (LinearViewHolder) holder;
				lholder.position = position;
			} else if (holder instanceof GridViewHolder) {
				gholder = (GridViewHolder) holder;
				gholder.position = position;
			} else if (holder instanceof StaggeredViewHolder) {
				sholder = (StaggeredViewHolder) holder;
				sholder.position = position;
			} else if (holder instanceof SpecialViewHolder) {
				specialHolder = (SpecialViewHolder) holder;
				Log.e("pic", position + "");
				// Both branches set both visibilities, so a recycled special holder never keeps
				// the state of its previous position. At position 3 the pager is hidden and
				// tv_picname shows "3".
				if (position == 0) {
					specialHolder.vp_autoSlideviewpager.setVisibility(View.VISIBLE);
					specialHolder.rl_type.setVisibility(View.GONE);
				} else {
					specialHolder.vp_autoSlideviewpager.setVisibility(View.GONE);
					specialHolder.rl_type.setVisibility(View.VISIBLE);
					specialHolder.tv_picname.setText("" + position);
				}

			}

		}

		private class LinearViewHolder extends BaseRecycleView.BaseViewHolder {
			public LinearViewHolder(View itemView) {
				super(itemView, mListener);
			}

		}

		private class GridViewHolder extends BaseRecycleView.BaseViewHolder {
			public GridViewHolder(View itemView) {
				super(itemView, mListener);
			}

		}

		private class StaggeredViewHolder extends BaseRecycleView.BaseViewHolder {
			public StaggeredViewHolder(View itemView) {
				super(itemView, mListener);
			}

		}

		/**
		 * Looks up its views once, when it is inflated; onBindViewHolder then uses only the pager,
		 * rl_type and tv_picname.
		 */
		private class SpecialViewHolder extends BaseRecycleView.BaseViewHolder {

			private MWTAutoSlidingPagerView vp_autoSlideviewpager;
			private TextView tv_picname;
			private RelativeLayout rl_type;
			private ImageView iv_1_1;
			private ImageView iv_1_2;
			private ImageView iv_1_3;
			private ImageView iv_1_4;
			private ImageView iv_1_5;
			private ImageView iv_2_1;
			private ImageView iv_2_2;
			private ImageView iv_2_3;
			private ImageView iv_2_4;
			private ImageView iv_2_5;
			private ImageView iv_2_6;
			private LinearLayout ll_type1;
			private LinearLayout ll_type2;

			public SpecialViewHolder(View itemView) {
				super(itemView, mListener);

				tv_picname = (TextView) itemView.findViewById(R.id.tv_picname);
				vp_autoSlideviewpager = (MWTAutoSlidingPagerView) itemView.findViewById(R.id.vp_autoSlideviewpager);
				rl_type = (RelativeLayout) itemView.findViewById(R.id.rl_type);
				ll_type1 = (LinearLayout) itemView.findViewById(R.id.ll_type1);
				ll_type2 = (LinearLayout) itemView.findViewById(R.id.ll_type2);
				iv_1_1 = (ImageView) itemView.findViewById(R.id.iv_1_1);
				iv_1_2 = (ImageView) itemView.findViewById(R.id.iv_1_2);
				iv_1_3 = (ImageView) itemView.findViewById(R.id.iv_1_3);
				iv_1_4 = (ImageView) itemView.findViewById(R.id.iv_1_4);
				iv_1_5 = (ImageView) itemView.findViewById(R.id.iv_1_5);

				iv_2_1 = (ImageView) itemView.findViewById(R.id.iv_2_1);
				iv_2_2 = (ImageView) itemView.findViewById(R.id.iv_2_2);
				iv_2_3 = (ImageView) itemView.findViewById(R.id.iv_2_3);
				iv_2_4 = (ImageView) itemView.findViewById(R.id.iv_2_4);
				iv_2_5 = (ImageView) itemView.findViewById(R.id.iv_2_5);
				iv_2_6 = (ImageView) itemView.findViewById(R.id.iv_2_6);

			}

		}

		@Override
		public int getItemCount() {
			// Counts all placeholder strings, special positions included.
			return datas.size();
		}

	}

	@Override
	public void onLoadMore() {

	}

	public void loadData() {

	}
}
