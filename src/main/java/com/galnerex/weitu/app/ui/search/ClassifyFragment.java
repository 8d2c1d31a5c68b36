/*
 * Shows search results for one keyword in a pull-to-refresh list, fetched from MWTAssetManager in
 * pages of 50. The keyword comes from the ARG_KEYWORD argument; onCreateView reads it, builds the
 * list and starts the first search. Pulling down reloads page 1 and pulling up fetches the next
 * page, with the shared page field tracking the last page asked for. Both search paths dismiss the
 * progress HUD and end the list's refresh state when their callback returns.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.MWTError;

import java.util.List;

import org.lcsky.SVProgressHUD;

public class ClassifyFragment extends Fragment {
    private String keyWord;

    private Context mContext;
    private PullToRefreshListView classifyListView;
    private ClassifyCicleAdapter adapter;
    /**
     * Last page requested; starts at 1, goes up on each pull-up and is rolled back when that load
     * fails.
     */
    private int page = 1;
    public ClassifyFragment() {
        keyWord = "";

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.classfilyfragmentlayout, container, false);
        // Arguments must be read before performSearch, which skips the request while the keyword
        // is empty.
        inItExtra();
        inItview(view);
        performSearch();
        // The HUD stays up until a search callback or onPause dismisses it.
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        return view;
    }

    private void inItExtra() {
        keyWord = getArguments().getString("ARG_KEYWORD");

    }

    private void inItview(View view) {
        classifyListView = (PullToRefreshListView) view.findViewById(R.id.classifyListView);
        // BOTH enables pull-down and pull-up, which are routed to the two callbacks below.
        classifyListView.setMode(PullToRefreshBase.Mode.BOTH);
        classifyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                performSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadMoreSearchResults();

            }
        });
         adapter = new ClassifyCicleAdapter(mContext,getActivity());
        classifyListView.setAdapter(adapter);

    }

    @Override
    public void onPause() {
        SVProgressHUD.dismiss(mContext);
        super.onPause();
    }

    public void performSearch() {

        if(!keyWord.isEmpty()) {
            MWTAssetManager am = MWTAssetManager.getInstance();
            // Always asks for page 1 whatever the page field holds; true is passed to setAssets
            // for this first page, false for later pages.
            am.searchAssets(keyWord, 1, 50, new MWTCallback1<List<MWTAsset>>() {
                @Override
                public void success(List<MWTAsset> assets) {

                    SVProgressHUD.dismiss(mContext);

                    if (assets != null) {
                        adapter.setAssets(assets,true);
                    }
                    // Ends the pull-down spinner so the list leaves its refreshing state.
                    classifyListView.onRefreshComplete();
                }

                @Override
                public void failure(MWTError error) {
                    classifyListView.onRefreshComplete();
                    SVProgressHUD.dismiss(mContext);
                    SVProgressHUD.showInViewWithoutIndicator(
                            mContext, "搜索失败，请检查网络",
                            2000L
                    );
                }
            });
        }
    }

    private void loadMoreSearchResults() {

        MWTAssetManager am = MWTAssetManager.getInstance();
        am.searchAssets(keyWord,page, 50, new MWTCallback1<List<MWTAsset>>() {
            @Override
            public void success(List<MWTAsset> assets) {


                SVProgressHUD.dismiss(mContext);

                if (assets != null) {
                    adapter.setAssets(assets, false);
                }
                classifyListView.onRefreshComplete();

            }

            @Override
            public void failure(MWTError error) {
                // Undoes the increment from onPullUpToRefresh, so a failed load of page 3 leaves
                // page at 2 and the next pull-up asks for page 3 again.
                page--;
                classifyListView.onRefreshComplete();
                SVProgressHUD.dismiss(mContext);
                if(mContext != null) {
                    SVProgressHUD.showInViewWithoutIndicator(
                            mContext, "搜索失败，请检查网络",
                            2000L
                    );
                }
            }
        });
    }


}
