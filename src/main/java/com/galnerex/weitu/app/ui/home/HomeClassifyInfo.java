/*
 * Loads and lists the sub-categories of one feed, whose id and display title come from the
 * "feedId" and "categoryName" intent extras. getHomeClassify asks HomeManager for the feed's data,
 * parses the JSON reply with Gson into HomeClassifyResult and hands its categories to the list
 * adapter. On success or failure it dismisses the HUD and ends the pull-to-refresh animation. On
 * failure it shows the error page, and tapping it runs the same request again.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.protocol.HomeClassifyResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ErrorPageManager;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class HomeClassifyInfo extends MWTBase2Activity {

    private PullToRefreshListView pullToRefreshListView;
    private AdapterHomeClassifyInfo adapter;
    private ErrorPageManager errorPageManager;
    private String mFeedId;
    private String mCategoryName;
    private Context mContext;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_classify);
        mContext = this;

        Intent intent = this.getIntent();
        mFeedId = intent.getStringExtra("feedId");
        mCategoryName = intent.getStringExtra("categoryName");

        // A missing "categoryName" extra leaves the title as null.
        setTitleText(mCategoryName);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_home_classify);
        adapter = new AdapterHomeClassifyInfo(mContext);
        pullToRefreshListView.setAdapter(adapter);
        errorPageManager = new ErrorPageManager(this, this);
        errorPageManager.setErrorView(R.id.home_classify_error);
        // The first load starts before the refresh listener is attached; the listener only covers
        // later pulls.
        getHomeClassify();

        // Pulling down and pulling up both reload the same feed, so a pull-up replaces the list
        // instead of appending a page.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHomeClassify();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHomeClassify();
            }
        });
    }

    private void getHomeClassify() {
        HomeManager.getInstall(mContext);
        HomeManager.getInstall(mContext).getHomeClassifyInfo(mFeedId, new OnAsyncHttpResultListener() {

            @Override
            public void onSuccess(String info) {
                Gson gson = new Gson();
                // Gson builds the whole result object from the JSON string; the list shown is its
                // categories field, passed to the adapter as is.
                HomeClassifyResult homeClassify = gson.fromJson(info, HomeClassifyResult.class);
                ArrayList<HomeClassify> homeClassifies = homeClassify.categories;
                adapter.setHomeClassifies(homeClassifies);
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
                errorPageManager.hideVisibility();
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
                errorPageManager.showVisibility();
                // A new retry listener is set on each failure; each tap runs the full request
                // again, with the same success and failure handling.
                errorPageManager.setErrorPageOnclikc(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getHomeClassify();
                    }
                });
            }

            @Override
            public void onCache(int paramInt, String paramT) {

            }
        });
    }

    /**
     * The null check allows a callback to end the refresh animation even if the list view was
     * never found.
     */
    private void stopRefreshAnimation() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

}
