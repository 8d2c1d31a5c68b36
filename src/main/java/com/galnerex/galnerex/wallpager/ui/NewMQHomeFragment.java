/*
 * Hosts the home list. It builds a NewHomeListAdapter over the PullToRefreshListView and gives the
 * adapter that list so its network callbacks can end the refresh. Pulling in either direction asks
 * the adapter to reload the categories. A scroll listener hides the keyboard whenever the first
 * visible item index is 2 or more.
 */
package com.galnerex.galnerex.wallpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.utils.SystemUtils;

public class NewMQHomeFragment extends MWTPageFragment {
    private PullToRefreshListView homeListView;
    private NewHomeListAdapter adapter;
    private Context mContext;
    private static final String TAG = NewMQHomeFragment.class.getSimpleName();
    private View view;


    public static NewMQHomeFragment newInstance() {
        NewMQHomeFragment nhf = new NewMQHomeFragment();
        return nhf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_new_home, container, false);
        homeListView = (PullToRefreshListView) view.findViewById(R.id.homeListView);
        // The adapter starts its first category load inside its constructor, before it is attached
        // to the list.
        adapter = new NewHomeListAdapter(getActivity(), homeListView);
        homeListView.setAdapter(adapter);
        homeListView.setOnScrollListener(myOnScroll);
        initView(view);
        homeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down and pulling up both reload the same full category list; there is no
                // paging.
                adapter.getHomeClassify();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.getHomeClassify();
            }
        });
        return view;
    }

    private void initView(View view) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
    AbsListView.OnScrollListener myOnScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs on every scroll callback past that point, not just once, so the keyboard is
            // hidden repeatedly while scrolling there.
            if (firstVisibleItem >= 2) {
                SystemUtils.hideKeyboard(mContext, absListView);
            }
        }
    };
}
