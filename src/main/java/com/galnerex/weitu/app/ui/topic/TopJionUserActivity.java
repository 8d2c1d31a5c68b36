/*
 * Shows the users taking part in a topic as a pull-to-refresh list that pages by a cursor.
 * onCreate reads the topic id and member count from the launching intent, attaches an adapter and
 * loads the first page. Pulling down resets the cursor and replaces the list. Pulling up requests
 * the page after the last returned lastIndex and appends it.
 */
package com.galnerex.weitu.app.ui.topic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.TopUsersResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.asset.AssertLikeMoreAdapter;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class TopJionUserActivity extends MWTBase2Activity {
    private Context mContext;
    private PullToRefreshListView refreshListView;
    private TextView tv_usersize;
    private AssertLikeMoreAdapter likeMoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topjionuserlayout);
        mContext = this;
        //初始化布局
        initView();
        setTitleText("参与人员");
        // Must run after initView, because it writes into tv_usersize.
        initBundle();
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        likeMoreAdapter = new AssertLikeMoreAdapter(mContext);
        // The adapter is attached before the first initData, so the success callback has a list to
        // fill.
        refreshListView.getRefreshableView().setAdapter(likeMoreAdapter);
        initData(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the cursor to -1 makes the request start from the first page, and
                // initData(true) then replaces the rows instead of appending.
                cursorIndex = -1;
                initData(true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(false);
            }
        });
    }

    private void initBundle() {
        String usersize = getIntent().getStringExtra("USERSIZE");
        // A missing TOPICID extra leaves topic_id at 0. An empty or missing USERSIZE leaves the
        // header text as the layout sets it.
        topic_id = getIntent().getLongExtra("TOPICID",0);
        if (!TextUtils.isEmpty(usersize)){
            tv_usersize.setText("参与成员("+usersize+"人)");
        }

    }

    //初始化控件
    private void initView() {
        tv_usersize = (TextView) findViewById(R.id.tv_usersize);
        refreshListView = (PullToRefreshListView) findViewById(R.id.more_likeRefreshListView);
    }

    private long topic_id;
    /**
     * Paging cursor: -1 asks for the first page. After that it holds the lastIndex of the latest
     * non-null response.
     */
    private long cursorIndex = -1;

    private void initData(final boolean isClear) {
        CircleManager.getInstall(mContext).getTopicUserList(cursorIndex, 2, 30, topic_id, new OnAsyncResultListener<TopUsersResult>() {
            @Override
            public void onCache(int statuscode, TopUsersResult result) {

            }

            @Override
            public void onSuccess(TopUsersResult reustlt) {
                if (reustlt != null && reustlt.data != null) {
                    // The cursor advances on every non-null response, refresh or load-more, so the
                    // next pull-up continues after this page.
                    cursorIndex = reustlt.data.lastIndex;
                    if (isClear) {
                        likeMoreAdapter.notifyList(reustlt.data.users, true);
                    } else {
                        // An empty page on pull-up leaves the list as it is.
                        if (reustlt.data.users.size() > 0) {
                            likeMoreAdapter.notifyList(reustlt.data.users, false);
                        }
                    }
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statuscode, String error_msg) {
                // On failure cursorIndex is unchanged, so the next pull-up asks for the same page
                // again.
                refreshListView.onRefreshComplete();
            }
        });
    }
}
