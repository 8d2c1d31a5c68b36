/*
 * Shows the wallpaper categories in a staggered grid and opens the search screen from a button.
 * onCreate stores the host activity as mContext, and onCreateView then uses it to inflate the
 * layout and build the FragmentDiscoveryAdapter before calling loadData. loadData's success
 * callback writes the category list into that adapter, so the adapter must exist before loadData
 * runs.
 */
package com.galnerex.weitu.app.ui.wallpaper.Discovery;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.WallPagerCassifyData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.utils.SystemUtils;

public class FragmentDiscovery extends Fragment {
    private PullToRefreshStaggeredGridView staggeredGridView;
    private FragmentDiscoveryAdapter discoveryAdapter;
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, which runs before onCreateView, so the inflation and the adapter below
        // always get this context.
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(mContext, R.layout.fragmentdiscoverylay, null);
        discoveryAdapter = new FragmentDiscoveryAdapter(mContext);
        staggeredGridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.discovery_GridView);
        // Pull-to-refresh is turned off, so the categories load once each time the view is
        // created.
        staggeredGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        staggeredGridView.getRefreshableView().setAdapter(discoveryAdapter);
        view.findViewById(R.id.new_serach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double-click guard keeps a quick second tap from starting a second search
                // screen.
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SerachActivity.class);
                    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent.putExtra("ISHOT", true);
                    startActivity(intent);
                    // Called straight after startActivity, so the two alpha animations replace the
                    // default transition.
                    getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                }
            }
        });
        loadData();

        return view;
    }


    private void loadData() {
        // onCache and onFailure are empty, so only a successful non-null result fills the grid;
        // otherwise it stays empty.
        HttpUserManager.getInstall(mContext).getWallPaperCassify(new OnAsyncResultListener<WallPagerCassifyData>() {
            @Override
            public void onCache(int ret, WallPagerCassifyData reustlt) {

            }

            @Override
            public void onSuccess(WallPagerCassifyData reustlt) {
                if(reustlt!=null){
                    // The whole adapter list is replaced by reustlt.data, and the grid redraws.
                    discoveryAdapter.setCassifyData(reustlt.data);
                }
            }

            @Override
            public void onFailure(int ret, String msg) {

            }
        });
    }

}
