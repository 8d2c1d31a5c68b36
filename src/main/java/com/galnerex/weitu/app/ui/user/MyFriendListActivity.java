/*
 * Shows a friend list in a ListView backed by MyFriendAdapter, with a FragmentSidebarFriend bound
 * to the same ListView. onCreate registers the follow-change receiver first, then initView binds
 * the views, and init wires the adapter, reads the user id extra and starts loadFollowing. The
 * async result is appended to mFollowModels and handed to the adapter. Later FOLLOWCHANGESUCCESS
 * broadcasts edit that same list in place and refresh the adapter, so the loader and the receiver
 * share it. onDestroy unregisters the receiver that onCreate registered.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.common.FragmentSidebarFriend;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我的好友列表
 *
 */
public class MyFriendListActivity extends MWTBase2Activity {

    private Context mContext;

    // MARK: View

    private ListView friendList;

    private FragmentSidebarFriend friendFragmentSidebar;

    private TextView friendEmpty;

    // 微图号用户id
    private String userID;

    // MARK: Adapter

    private MyFriendAdapter mAdapter;

    // MARK: Data

    public static String MyFriendListUSERID = "MyFriendListUSERID";

    // 关注的人
    private List<FollowModel> mFollowingModels = new ArrayList<>();

    // 关注我的人
    private List<FollowModel> mFollowerModels = new ArrayList<>();

    // 所有的好我列表
    private List<FollowModel> mFollowModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfriendlist);
        mContext = this;

        setTitleText("我的好友");
        setRightImageGone();

        // Registered in onCreate and unregistered in onDestroy, so each create/destroy pair leaves
        // no receiver behind.
        recevieceCircleBroast();

        initView();
    }

    private void initView() {

        friendList = (ListView) findViewById(R.id.friendListView);

        friendFragmentSidebar = (FragmentSidebarFriend) findViewById(R.id.letterIndexerView_friend);

        friendEmpty = (TextView) findViewById(R.id.friendEmpty);

        init();
    }

    private void init() {
        mAdapter = new MyFriendAdapter(mContext);

        friendList.setAdapter(mAdapter);

        // The sidebar is given the same ListView that the adapter feeds.
        friendFragmentSidebar.setListView(friendList);

        // userID is null when the launching intent carries no MyFriendListUSERID extra.
        userID = getIntent().getStringExtra(MyFriendListUSERID);

        loadFollowing();

    }

    /**
     * 加载关注列表
     */
    private void loadFollowing() {
        MyFriendManager.getInstall().getFollowerAndFollowing(
                mContext,
                new OnAsyncResultListener<List<FollowModel>>() {

                    @Override
                    public void onSuccess(List<FollowModel> reustlt) {

                        // Results are appended rather than replacing the list. The adapter gets
                        // the same list object that the receiver later edits.
                        mFollowModels.addAll(reustlt);

                        mAdapter.setmFollowModels(mFollowModels);

                        // The empty view is attached only once a result arrives, so the empty text
                        // is not shown while the request is still pending.
                        friendList.setEmptyView(friendEmpty);

                    }

                    // Failures and cached results are ignored. The list stays empty and, with no
                    // empty view set, nothing is shown.
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onCache(int code, List<FollowModel> reustlt) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(friendUpdateBroast);
    }

    private FriendUpdateBroast friendUpdateBroast;

    private void recevieceCircleBroast() {
        friendUpdateBroast = new FriendUpdateBroast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FOLLOWCHANGESUCCESS");
        mContext.registerReceiver(friendUpdateBroast, filter);
    }

    // 处理关注广播
    private class FriendUpdateBroast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing user id extra reads as 0 and a missing follow flag reads as false, so a
            // broadcast with no extras is handled as an unfollow of user 0.
            int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
            boolean isFollow = intent.getBooleanExtra(CircleFragment.CIRCLEFOLLOWED, false);
            // An unfollow drops the broadcast user from the list; a follow keeps them, as a
            // friend who is followed stays a friend.
            if (mAdapter != null && mFollowModels != null && !isFollow) {
                // 取消关注
                for (int i = 0; i < mFollowModels.size(); i++) {
                    if (mFollowModels.get(i).userId == userId) {
                        mFollowModels.remove(i);
                    }
                }

                // notifyDataSetChanged redraws from the list the adapter already holds; no list is
                // passed here.
                mAdapter.notifyDataSetChanged();
                friendList.setEmptyView(friendEmpty);
            }
        }
    }

}
