/*
 * Inflates its layout and puts a CommonSearchView inside the qj_home_search container, then wires
 * a tap on that container to start a new screen. mContext is set in onCreateView before initSearch
 * uses it. onCreate only calls the superclass, and initView does nothing, so the layout comes as
 * inflated apart from the search view.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.asset.Activity_asset_group;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.SystemUtils;

/**
 * Galnerex home tab. Its search bar opens Activity_asset_group instead of the search screen.
 */
public class QJHomeGalnerexFragment extends Fragment {
    private Context mContext;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.qjhomequanjinglayout,null);

        initView(view);
        initSearch(view);
        return view;
    }

    private void initView(View view){


    }

    private void initSearch(View view) {
        // Set up with the same calls and text as the search bar on NewTouTiaoHome.
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        searchHeaderView.setChatLP(mContext);
        searchHeaderView.setFoundBK();
        searchHeaderView.SetText("搜索");
        searchHeaderView.showShow();
        searchHeaderView.setfoundSerach();
        LinearLayout homeSearch = (LinearLayout) view.findViewById(R.id.qj_home_search);
        homeSearch.addView(searchHeaderView);
        homeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips quick repeated taps so the screen is not opened twice.
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent=new Intent();
                    intent.setClass(mContext,Activity_asset_group.class);
                    // Sends the same two extras as the search launcher on NewTouTiaoHome.
                    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent.putExtra("ISHOT",true);
                    startActivity(intent);
                    // Applies the given enter and exit animations to this launch in place of the
                    // default transition.
                    getActivity().overridePendingTransition(R.anim.serachenteralpha,R.anim.serachexitalpha);
                }
            }
        });

    }


}
