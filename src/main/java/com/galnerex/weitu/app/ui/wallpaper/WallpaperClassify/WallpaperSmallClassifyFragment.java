/*
 * Shows one sub-category's wallpapers as a pull-to-refresh staggered grid loaded page by page.
 * newInstance packs the ids and name into arguments; onCreateView unpacks them, wires a
 * WallpaperClassifySmallAdapter and starts the first load. Pulling down reloads page 1 and
 * replaces the grid, while pulling up requests the next page and appends it. A failed request
 * rolls the page counter back, so the same page is asked for again.
 */
package com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.SmallClassifyImgList;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.utils.ViewPagerFragment;

public class WallpaperSmallClassifyFragment extends ViewPagerFragment{
    private PullToRefreshStaggeredGridView discovery_imagelist;
    private Context mContext;

    private int topid;
    private int categoryId;
    private String categoryname;
    private  WallpaperClassifySmallAdapter adapter;
    /**
     * page is 1-based and moved by the pull gestures and by failure rollback; size is the number
     * of items requested per page.
     */
    int page = 1;
    int size = 30;

    public static WallpaperSmallClassifyFragment newInstance(int topId,int categoryId,String categoryname){
        WallpaperSmallClassifyFragment fragment = new WallpaperSmallClassifyFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId",categoryId);
        args.putInt("topId",topId);
        args.putString("categoryname",categoryname);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext set here is used later by onCreateView and every getData call.
        mContext = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(mContext,R.layout.wallpapersmallclassifylay,null);

        // Keys must match those written in newInstance exactly; a mismatch silently yields 0 or
        // null.
        topid = getArguments().getInt("topId");
        categoryId = getArguments().getInt("categoryId");
        categoryname = getArguments().getString("categoryname");
        discovery_imagelist = (PullToRefreshStaggeredGridView)view.findViewById(R.id.discovery_imagelist);

        adapter = new WallpaperClassifySmallAdapter(mContext);
        // The ids are set before any data arrives, so every clicked cell carries them to the
        // detail screen.
        adapter.setid(topid,categoryId);
        discovery_imagelist.getRefreshableView().setAdapter(adapter);
        //设置刷新模式，下拉和上拉都有效
        discovery_imagelist.setMode(PullToRefreshBase.Mode.BOTH);

        discovery_imagelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // page is advanced before the request because getData reads the field's current
                // value rather than taking a parameter.
                page ++;
                getData();
            }
        });
        // Initial load runs whenever the view is created, starting again from the first page.
        page = 1;
        getData();
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
    }

    private void getData(){
        // The callbacks read page again when the answer arrives, which decides whether the result
        // replaces or extends the grid.
        HttpUserManager.getInstall(mContext).getWallPaperSmallImageList(topid,categoryId,"id",page,size,new OnAsyncResultListener<SmallClassifyImgList>() {
            @Override
            public void onSuccess(SmallClassifyImgList reustlt) {
                if (reustlt!=null){
                    // The first page replaces the grid's contents; any later page is appended
                    // after what is already shown.
                    if (page==1){
                        adapter.setmData(reustlt.data.list,true);
                    }else {
                        adapter.setmData(reustlt.data.list,false);
                    }

                }
                // Ends the pull indicator whether or not a result came back.
                discovery_imagelist.onRefreshComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                // Example: after a pull-up raises page from 2 to 3, a failure drops it back to 2,
                // so the next pull-up asks for 3 again; page 1 is never lowered.
                if (page > 1){
                    page --;
                }
                discovery_imagelist.onRefreshComplete();
            }

            @Override
            public void onCache(int code, SmallClassifyImgList reustlt) {

            }
        });
    }

}
