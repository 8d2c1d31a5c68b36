/*
 * Shows the user's follow list in a ListView with a letter sidebar and an empty-state label, and
 * keeps it in step with follow changes made elsewhere. onCreateView wires the views and adapter,
 * registers a receiver for the "FOLLOWCHANGESUCCESS" broadcast, and then starts an async load
 * through MyFriendManager. A successful load replaces the shared mFollowModels list that the
 * adapter displays. An unfollow broadcast removes matching entries from that same list and
 * refreshes the rows. The receiver is unregistered in onDestroyView.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.common.FragmentSidebarFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 好友
 */
public class FriendsFragment extends Fragment
{
    public static String MyFriendListUSERID = "MyFriendListUSERID";
    private Context mContext;
    private ListView friendList;
    private FragmentSidebarFriend friendFragmentSidebar;
    private MyFriendAdapter mAdapter;
    private TextView friendEmpty;
    private String userID;

    private List<FollowModel> mFollowingModels = new ArrayList<>();
    private List<FollowModel> mFollowerModels = new ArrayList<>();
    /**
     * Single list handed to the adapter and edited in place by both the load callback and the
     * broadcast receiver.
     */
    private List<FollowModel> mFollowModels = new ArrayList<>();
    private FriendUpdateBroast friendUpdateBroast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.myfriendlist, container, false);
        friendList = (ListView) view.findViewById(R.id.friendListView);
        friendFragmentSidebar = (FragmentSidebarFriend) view.findViewById(R.id.letterIndexerView_friend);
        friendEmpty = (TextView) view.findViewById(R.id.friendEmpty);
        friendList.setEmptyView(friendEmpty);
        // init must run before loadFollowing, because the success callback writes into mAdapter
        // and the sidebar.
        init();
        recevieceCircleBroast();
        loadFollowing();

        return view;
    }

    private void init()
    {
        mAdapter = new MyFriendAdapter(mContext);
        friendList.setAdapter(mAdapter);
        friendFragmentSidebar.setListView(friendList);
        // Read from the hosting activity's intent under the MyFriendListUSERID key; it stays null
        // when the extra is absent.
        userID =  getActivity().getIntent().getStringExtra(MyFriendListUSERID);

    }

    /**
     * 加载关注
     */
    public void loadFollowing()
    {
        MyFriendManager.getInstall().getFollowerAndFollowing(mContext, new OnAsyncResultListener<List<FollowModel>>()
        {
            @Override
            public void onCache(int msgCode, List<FollowModel> reustlt)
            {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage)
            {
            }

            @Override
            public void onSuccess(List<FollowModel> reustlt)
            {


                // A null result keeps whatever is already shown, while a non-null one, even an
                // empty one, replaces the whole list.
                if (reustlt != null)
                {
                   mFollowModels.clear();
                   mFollowModels.addAll(reustlt);
                   mAdapter.setmFollowModels(mFollowModels);
                   friendFragmentSidebar.setVisibility(View.VISIBLE);
                }


                // An empty non-null result first shows the sidebar in the block above, then hides
                // it here, so an empty list never shows the sidebar.
                if (reustlt == null || reustlt.size() == 0)
                {
                    friendFragmentSidebar.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * 注销关注改变的广播
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getActivity().unregisterReceiver(friendUpdateBroast);
    }

    /**
     * 接收关注改变的广播
     */
    private void recevieceCircleBroast()
    {
        friendUpdateBroast = new FriendUpdateBroast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FOLLOWCHANGESUCCESS");
        mContext.registerReceiver(friendUpdateBroast, intentFilter);

    }

    /**
     * 接收关注改变
     */
    private class FriendUpdateBroast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra gives 0, so only entries whose userId is 0 would match.
            int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
            boolean relation = intent.getBooleanExtra(CircleFragment.CIRCLEFOLLOWED, false);

            // Only an unfollow (relation false) is handled here. A follow broadcast leaves the
            // list alone, and a missing flag defaults to false, so it counts as an unfollow.
            if (mAdapter != null && mFollowModels != null && !relation)
            {
                // An unfollow removes every entry with a matching userId, not just the first one.
                for (int i = 0; i < mFollowModels.size(); i++)
                {
                    // With userIds [5,7,7,9] and userId 7, index 1 is removed and i steps back,
                    // the new index 1 (also 7) is removed, and the result is [5,9].
                    if (mFollowModels.get(i).userId == userId)
                    {
                        mFollowModels.remove(i);
                        // 删除后下一项移到当前位置，需重新检查
                        i--;
                    }
                }
                mAdapter.notifyDataSetChanged();
                friendList.setEmptyView(friendEmpty);
                // Hides the sidebar once the last friend is removed, matching the empty view set
                // above.
                if(mFollowModels == null || mFollowModels.size()==0)
                {
                    friendFragmentSidebar.setVisibility(View.GONE);
                }else
                {
                    friendFragmentSidebar.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
