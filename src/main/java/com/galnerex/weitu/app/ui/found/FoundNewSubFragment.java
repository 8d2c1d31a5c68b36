/*
 * Shows one category's article list in a pull-to-refresh list and opens an article screen when a
 * row is tapped. The list's data comes from MWTSubFoundAdapter, which the fragment drives through
 * three paths: lazy first load, pull-down refresh and pull-up load-more. The mHasLoadedOnce flag
 * ties these together so a page refreshes only once until the user pulls down or the view is
 * rebuilt. Arguments supplied by newInstance are read in onCreate, and the adapter is created in
 * onCreateView from them, so both must run before any refresh can do work.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.service.Category;
import com.galnerex.weitu.app.protocol.service.MWTArticleService;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleCategory;
import com.galnerex.weitu.app.protocol.service.Page;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.utils.ErrorPageManager;
import com.galnerex.weitu.app.widget.LazyFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FoundNewSubFragment extends LazyFragment {

    public final static int ALL = 10;
    public final static int TRAVEL = 1;
    public final static int LIFE = 3;
    public final static int FOOD = 4;
    public final static int FASHION = 5;
    public final static int ENCYCLOPEDIA = 6;
    /**
     * Static, so every instance shares one manager; it is reassigned from the Activity context
     * each time any instance builds its view.
     */
    public static StatisticsManger mStatisticsManger;
    private static final String TAG = "FoundNewSubFragment";
    // parameter define
    private String mFeedId;
    public PullToRefreshListView foundListView;
    private MWTSubFoundAdapter adapter;
    private boolean isPrepared;
    private String categoryName;
    private List<MWTNewArticleCategory> categoryList;
    private MWTDataRetriever dataRetriver;
    private boolean isCircle = false;
    /**
     * 请求失败页面管理类
     */
    private ErrorPageManager errorPageManager;

    private Context mContext;
    /**
     * Set only after a successful refresh and cleared by pull-down or view rebuild; performRefresh
     * returns early while it is true.
     */
    private boolean mHasLoadedOnce;
    private int subType;


    /**
     * Installs a data retriever that forwards refresh and load-more to the adapter, so callers
     * need not know whether the view exists yet.
     */
    public FoundNewSubFragment() {
        setDataRetriver(new MWTDataRetriever() {
            @Override
            public void refresh(final MWTCallback callback) {
                if (adapter != null) {
                    adapter.refresh(callback);
                } else {
                    // With no adapter yet, success is reported at once so a caller waiting on the
                    // callback still finishes.
                    if (callback != null) {
                        callback.success();
                    }
                }


            }

            @Override
            public void loadMore(final MWTCallback callback) {
                if (adapter != null) {
                    adapter.loadMore(callback);
                } else {
                    if (callback != null) {
                        callback.success();
                    }
                }


            }
        });
    }

    /**
     * Stores the arguments under the keys onCreate reads back; this overload sets no isCircle, so
     * onCreate gets Bundle's default of false.
     */
    public static FoundNewSubFragment newInstance(String feedId, int subType, String categoryName) {
        FoundNewSubFragment moreFragment = new FoundNewSubFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM_FEEDID", feedId);
        args.putInt("subType", subType);
        args.putString("categoryName", categoryName);
        moreFragment.setArguments(args);
        return moreFragment;
    }

    public static FoundNewSubFragment newInstance(String feedId, int subType, String categoryName, boolean isCircle) {
        FoundNewSubFragment moreFragment = new FoundNewSubFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM_FEEDID", feedId);
        args.putInt("subType", subType);
        args.putString("categoryName", categoryName);
        args.putBoolean("isCircle", isCircle);
        moreFragment.setArguments(args);
        return moreFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the category fetch before the arguments are read; it completes asynchronously and
        // only fills categoryList.
        getCategory();
        if (getArguments() != null) {
            mFeedId = getArguments().getString("ARG_PARAM_FEEDID");
            // getInt returns 0 when the key is absent, so a fragment built without arguments gets
            // subType 0.
            subType = getArguments().getInt("subType");
            categoryName = getArguments().getString("categoryName");
            isCircle = getArguments().getBoolean("isCircle");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    protected void lazyLoad() {
        // The lazy-load hook just delegates; performRefresh decides whether a request is actually
        // made.
        performRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.activity_mwtsub_found, container, false);
        mContext = getActivity();
        // Marks the view as built; performRefresh refuses to run until this is true and the
        // adapter exists.
        isPrepared = true;
        mStatisticsManger = StatisticsManger.getInstall(mContext);
        foundListView = (PullToRefreshListView) layoutView.findViewById(R.id.subListView);

        foundListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the flag lets the user-triggered refresh pass performRefresh's guard
                // even after a successful first load.
                mHasLoadedOnce = false;
                performRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                performLoadMore();
            }
        });
        // error page
        errorPageManager = new ErrorPageManager(getActivity(), getActivity());
        FrameLayout errorViewContainer = (FrameLayout) layoutView.findViewById(R.id.error_mwtsub_found);
        errorPageManager.setErrorView(errorViewContainer);


        adapter = new MWTSubFoundAdapter(getActivity(), errorPageManager, subType, categoryName);
        // A rebuilt view (the pager drops far pages and brings them back) starts with an empty adapter.
        mHasLoadedOnce = false;

        adapter.setisCircle(isCircle);
        foundListView.setAdapter(adapter);
        foundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Page articleData = (Page) adapterView.getItemAtPosition(i);
                Intent contentIntent = new Intent(getActivity(), MWTContentActivity.class);
                contentIntent.putExtra("content", articleData.summary);
                contentIntent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "?id=" + articleData.id);
                contentIntent.putExtra("shareUrl", NetRequestParams.NetUr.articleSys + "?id=" + articleData.id);
                Log.e("", NetRequestParams.NetUr.articleSys + "?id=" + articleData.id);
                contentIntent.putExtra("imageUrl", articleData.coverUrl);
                contentIntent.putExtra("caption", articleData.subtitle);
                contentIntent.putExtra("SOURCE", 1);
                startActivity(contentIntent);

                // Statistics use a one-based type, e.g. subType 1 tapped at position 3 logs
                // "f|2|3".
                int type = subType + 1;
                int pos = i;
                mStatisticsManger.addStatist("click", "f|" + type + "|" + pos, "j");

            }
        });

        return layoutView;
    }

    private void performRefresh() {
        // All four conditions must hold: view built, page visible (inherited flag), not yet
        // loaded, and adapter present; otherwise the call is a no-op.
        if (!isPrepared || !isVisible || mHasLoadedOnce || adapter == null) {
            return;
        }
        adapter.refresh(new MWTCallback() {
            @Override
            public void success() {
                // Only success sets the flag, so after a failure the next lazy load or pull-down
                // tries again.
                mHasLoadedOnce = true;
                stopRefreshAnimation();
            }

            @Override
            public void failure(MWTError error) {
                // Shows the error text combined with the refresh_error prompt, then closes the
                // pull indicator as on success.
                Toast.makeText(mContext, error.getMessageWithPrompt(getResources().getString(R.string.refresh_error)), Toast.LENGTH_SHORT).show();
                stopRefreshAnimation();
            }
        });
    }

    public void setDataRetriver(MWTDataRetriever dataRetriver) {
        this.dataRetriver = dataRetriver;
    }

    /**
     * Unlike refresh, load-more has no loaded-once or visibility guard; it only needs the adapter.
     */
    private void performLoadMore() {
        if (adapter != null) {
            adapter.loadMore(new MWTCallback() {
                @Override
                public void success() {
                    stopRefreshAnimation();
                }

                @Override
                public void failure(MWTError error) {
                    Toast.makeText(mContext, error.getMessageWithPrompt(getResources().getString(R.string.loadmore_error)), Toast.LENGTH_SHORT).show();
                    stopRefreshAnimation();
                }
            });
        }
    }

    /**
     * Each refresh and load-more callback ends here so the pull-to-refresh indicator is dismissed
     * whichever way the request ends.
     */
    private void stopRefreshAnimation() {
        if (foundListView != null) {
            foundListView.onRefreshComplete();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // The adapter's auto-scroll is stopped while the fragment is paused and restarted in
            // onResume.
            adapter.stopAutoScroll();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.startAutoScroll();
        }
    }


    /**
     * Fetches the article categories; each success replaces categoryList with a fresh copy of
     * category.data, and a failure leaves the previous value, which is null if no fetch has
     * succeeded yet.
     */
    public void getCategory() {
        MWTRestManager restManager = MWTRestManager.getInstance();
        MWTArticleService articleService = restManager.create(MWTArticleService.class);
        articleService.fetchMWTNewArticleCategory(new Callback<Category>() {
            @Override
            public void success(Category category, Response response) {

                categoryList = new ArrayList<>();
                categoryList.addAll(category.data);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }


}
