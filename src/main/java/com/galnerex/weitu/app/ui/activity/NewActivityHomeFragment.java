/*
 * Lists activities in a list view: the current ones from getActivityList, then ended ones from
 * getActivityEndList appended after them. onCreateView builds the view, wires the search and back
 * buttons, and starts the load. addOldAct runs only after the current-list request succeeds, so a
 * failure leaves ended activities unloaded. The back button sends the BackFound broadcast that
 * NewActicityActivity answers with onBackPressed, and the showHead argument from newInstance
 * decides whether the header tab is visible.
 */
package com.galnerex.weitu.app.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivityEndedListResult;
import com.galnerex.weitu.app.protocol.ActivityListResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.AdvText2Data;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Date;

public class NewActivityHomeFragment extends Fragment {
    private static final String TAG = "NewActivityHomeFragment";
	private PullToRefreshListView activityGridView;
	private UnderwayActicityAdapter adapter;
    private Context mContext;
    private RelativeLayout homeTab;
    private LayoutInflater inflater;
    private boolean showTab;
    private ArrayList<AdvText2Data> NowListresult;
    private ListView gridView;
    private TextView empty;
    private ImageView new_serach;
    private LinearLayout new_activityback;

    /**
     * Stores showHead in the arguments bundle so it survives fragment recreation; onCreateView
     * reads it back from getArguments, so the fragment must be created through this method.
     */
    public static NewActivityHomeFragment newInstance(boolean showHead){
        NewActivityHomeFragment fragment = new NewActivityHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("showHead",showHead);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.activityhome_fragment,container,false);
        this.inflater = inflater;
        showTab = getArguments().getBoolean("showHead");
        homeTab = (RelativeLayout) view.findViewById(R.id.new_home_tab);
        if(showTab){
            homeTab.setVisibility(View.VISIBLE);
        }else{
            homeTab.setVisibility(View.GONE);
        }
        activityGridView = (PullToRefreshListView) view.findViewById(R.id.activity_GridView);
        // Zero divider height removes the gaps between rows.
        activityGridView.getRefreshableView().setDividerHeight(0);
        empty = (TextView) view.findViewById(R.id.empty);
        new_serach = (ImageView) view.findViewById(R.id.new_serach);
        new_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,ActivitySerach.class);
                startActivity(intent);
                // The custom enter and exit animations replace the default activity transition for
                // the search screen.
                getActivity().overridePendingTransition(R.anim.enter_login,R.anim.exit_login);

            }
        });
        new_activityback = (LinearLayout) view.findViewById(R.id.new_activityback);
        new_activityback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(NewActicityActivity.BackFound);
                mContext.sendBroadcast(intent1);
            }
        });
        // DISABLED turns off both pull gestures, so the empty refresh listener below is not
        // reached by a pull and the list loads once per onCreateView.
        activityGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new UnderwayActicityAdapter(mContext);
        gridView = activityGridView.getRefreshableView();
        activityGridView.setAdapter(adapter);
        downloaddata(true);

		activityGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        return view;
    }
            /**
             * Builds a CommonSearchView into qj_home_search and, when tapped, opens SerachActivity
             * with the found and hot extras; isFastDoubleClick makes quick repeat taps do nothing.
             */
            private void initSearch(View view) {
                CommonSearchView searchHeaderView = new CommonSearchView(mContext);
                 searchHeaderView.setChatLP(mContext);
                searchHeaderView.setFoundBK();
                searchHeaderView.SetText("搜索");
                searchHeaderView.showShow();
                searchHeaderView.setfoundSerach();
                final LinearLayout homeSearch = (LinearLayout) view.findViewById(R.id.qj_home_search);
                homeSearch.addView(searchHeaderView);
                homeSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SystemUtils.isFastDoubleClick()) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, SerachActivity.class);
                            intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                            intent.putExtra("ISHOT", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                        }
                    }
                });
            }

            /**
             * isFrush goes to adapter.notifyData with the current list; ended activities are added
             * afterwards with false, so they append.
             */
            private void downloaddata(final boolean isFrush) {
        ActivityService.getInstall(mContext).getActivityList( new OnAsyncResultListener<ActivityListResult>() {
            @Override
            public void onSuccess(ActivityListResult reustlt) {
                if (reustlt !=null) {

                    adapter.notifyData(reustlt.data,isFrush);
                }

                // Called even when the result is null, so ended activities can appear without any
                // current ones.
                addOldAct();
                activityGridView.onRefreshComplete();

            }

            @Override
            public void onFailure(int code, String message) {
                // Sets the adapter on the list again after a failure; no data is added and
                // addOldAct is not called.
                activityGridView.setAdapter(adapter);
                activityGridView.onRefreshComplete();
            }

            @Override
            public void onCache(int code, ActivityListResult reustlt) {

            }
        });
    }

    private void addOldAct(){
        // Requests a single page of ended activities: page 1, size 100.
        ActivityService.getInstall(mContext).getActivityEndList(1,100, new OnAsyncResultListener<ActivityEndedListResult>() {
            @Override
            public void onSuccess(ActivityEndedListResult reustlt) {
                // Each level is checked for null; if any is null, or the request fails, the
                // adapter is left unchanged.
                if(reustlt !=null&&reustlt.data!=null&&reustlt.data.list!=null){
                    adapter.notifyData(reustlt.data.list,false);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, ActivityEndedListResult reustlt) {

            }
        });
    }
    /**
     * Whole days from now until end, an epoch time in milliseconds; long division truncates toward
     * zero, so 36 hours ahead gives 1 and 12 hours past gives 0.
     */
    private long residueDate(long end) {
        Date now = new Date();
        Long endT = end;
        Long nowT = now.getTime();
        return (endT - nowT) / (1000 * 3600 * 24);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
