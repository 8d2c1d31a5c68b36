/*
 * Shows the categories of one feed as a two-column list. The feed id and title come from the
 * launching Intent. A request through HomeManager returns JSON, which Gson parses into
 * HomeClassifyResult, and its categories list replaces what TourismClassifyAdapter shows. The
 * first load also drives an error page whose click retries that load, while pulling the list in
 * either direction reruns the same request without touching that page. Every reply, success or
 * failure, dismisses the SVProgressHUD and ends the pull-to-refresh animation.
 */
package com.galnerex.galnerex.wallpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.protocol.HomeClassifyResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ErrorPageManager;

import org.lcsky.SVProgressHUD;

public class TourismClassifyActivity extends MWTBase2Activity {
    private Context mContext;
    private PullToRefreshListView pullToRefreshListView;
    private TourismClassifyAdapter adapter;
    /**
     * Read once in initExtra and handed both to the adapter and to every request, so each load
     * asks for the same feed.
     */
    private String mFeedId;
    private FrameLayout _fragmentContainer;
    private ErrorPageManager mErrorPageManager;
    private String mCategoryName;

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism_classify);
        mContext = this;
        // Must run before setTitleText and initView, since the title and the adapter's feed id are
        // both read from the fields it fills.
        initExtra();
        setTitleText(mCategoryName);
        initView();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_tourism);
        adapter = new TourismClassifyAdapter(mContext, mFeedId);
        pullToRefreshListView.setAdapter(adapter);
        // Needs setContentView to have run already, since setErrorView refers to the error_page
        // view of that layout.
        mErrorPageManager = new ErrorPageManager(this,this);
        mErrorPageManager.setErrorView(R.id.error_page);
        getHomeClassify();
        // Pull-down and pull-up both call refreshMore, so either gesture reloads the whole
        // category list rather than adding a page.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                refreshMore();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMore();
            }
        });

    }

    private void initExtra(){
        mFeedId = getIntent().getStringExtra("feedId");
        mCategoryName = getIntent().getStringExtra("categoryName");
    }
    /**
     * 刷新操作
     */
    public void refreshMore() {

        //获取网络数据
        HomeManager.getInstall(mContext).getHomeClassifyInfo(mFeedId, new OnAsyncHttpResultListener() {
            // Replaces the adapter's list with the parsed categories; unlike the first load, it
            // leaves the error page as it is.
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                HomeClassifyResult homeClassify = gson.fromJson(data, HomeClassifyResult.class);
                adapter.setHomeClassifies(homeClassify.categories);
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The list shown before the failure stays in place; only the progress HUD and the
                // refresh header are cleared.
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int errorCode, String msg) {
            }
        });


    }

    /**
     * 获取第一批数据
     */
    public void getHomeClassify() {
        //获取网络数据
        HomeManager.getInstall(mContext).getHomeClassifyInfo(mFeedId, new OnAsyncHttpResultListener() {
            // Hiding the error page on success means a retry started from that page clears it once
            // data arrives.
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                HomeClassifyResult homeClassify = gson.fromJson(data, HomeClassifyResult.class);
                adapter.setHomeClassifies(homeClassify.categories);
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
                mErrorPageManager.hideVisibility();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
                mErrorPageManager.showVisibility();
                // The listener is set anew on each failure and calls this method again, so every
                // click on the error page repeats the first-load path.
                mErrorPageManager.setErrorPageOnclikc(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getHomeClassify();
                    }
                });
            }

            @Override
            public void onCache(int errorCode, String msg) {

            }
        });
    }

    /**
     * Called from every success and failure callback, so the pull-to-refresh header leaves its
     * refreshing state however the request ends.
     */
    private void stopRefreshAnimation() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
