/*
 * Hosts the home screen as a two-page ViewPager, with the home feed fragment on page 0 and the
 * search fragment on page 1. The search fragment reports to this class, which jumps to page 1
 * without animation on a search click or result and back to page 0 on back. A search result's key
 * and asset ids are passed on to the search fragment.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.search.MWTDialogSearchFragment;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;

public class HomeFragmentView extends MWTPageFragment implements OnSearchListener {

    private ViewPager mHomeViewPager;
    private ViewAdapter _viewPagerAdapter;
    private Context mContext;
    private HomeDerangedFragment mHomeDerangedFragment;
    private MWTDialogSearchFragment mDialogSearchFrament;
    private int postion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.home_fragment_view, container, false);
        mContext = getActivity();
        initView(fragmentView);
        return fragmentView;
    }

    private void initView(View fragmentView) {
        initfindById(fragmentView);
        construct();
        inintViewPagerAdapter();
    }

    private void inintViewPagerAdapter() {
        // A limit of 999 is far above the two pages, so neither fragment is torn down while the
        // other is shown.
        mHomeViewPager.setOffscreenPageLimit(999);//设置预加载的页面数量
        _viewPagerAdapter = new ViewAdapter(getChildFragmentManager());
        mHomeViewPager.setAdapter(_viewPagerAdapter);
    }

    private void initfindById(View fragmentView) {
        mHomeViewPager = (ViewPager) fragmentView.findViewById(R.id.homeViewPager);
    }

    private void construct() {
        // Created before the adapter so getItem can return them; instantiateItem may replace them
        // with fragments the child FragmentManager already holds.
        mHomeDerangedFragment = HomeDerangedFragment.newInstance();
        mDialogSearchFrament = new MWTDialogSearchFragment();
        mDialogSearchFrament.setOnSearchListener(this);
    }

    @Override
    public void onSearchClick() {
        mHomeViewPager.setCurrentItem(1, false);
        postion = 1;
    }

    @Override
    public void onSearchResult(SearchOnBack onBack) {
        mHomeViewPager.setCurrentItem(1, false);
        String key = onBack.getKey();
        String assetIDs[] = onBack.getAssetIDs();
        // The result's position is kept in postion, while its key and asset ids go to the search
        // fragment.
        postion = onBack.getPostion();
        mDialogSearchFrament.setAsset(key, assetIDs);
    }

    @Override
    public void onSearchBack() {
        mHomeViewPager.setCurrentItem(0, false);
    }

    class ViewAdapter extends FragmentPagerAdapter {

        public ViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? mHomeDerangedFragment : mDialogSearchFrament;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds for this
            // position, for example after the activity is recreated, so the fields are pointed at
            // it and the search listener is attached again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                mHomeDerangedFragment = (HomeDerangedFragment) fragment;
            } else {
                mDialogSearchFrament = (MWTDialogSearchFragment) fragment;
                mDialogSearchFrament.setOnSearchListener(HomeFragmentView.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
