/*
 * Shows the users that the given user follows, in a ListView with a letter sidebar, mirroring
 * FollowerFragment with the two lists swapped. On view creation it loads data only when that id is
 * not the signed-in user's. The public loadFollowing covers the signed-in user when called from
 * outside. With uniq 0, loadFollower fetches the matching follower list and removes every followed
 * user who also follows back, so only one-way follows remain; otherwise the full list is shown. A
 * receiver registered with the view drops entries that a broadcast reports as unfollowed.
 */
package com.galnerex.weitu.app.ui.user;

import android.annotation.SuppressLint;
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
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.UserFollowDataManager;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.common.FragmentSidebarFlow;
import com.galnerex.weitu.app.utils.ErrorPageManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FollowingFragment extends Fragment {

    private ListView listfollowings;

    /**
     * Data for each newly built adapter, edited in place by the filter in loadFollower and by the
     * receiver.
     */
    private List<FollowModel> mFollowingModels = new ArrayList<FollowModel>();

    private NEWfollowAdapter adapter;

    private FragmentSidebarFlow friendFragmentSidebar;

    private Context mContext;

    private TextView tv_Empty;
    
    private int uniq;
    
    private String userID;
    
    /**
     * Filled only for the uniq == 0 filter; the callback appends to it and nothing here clears it.
     */
    private List<FollowModel> mFollowerModels = new ArrayList<FollowModel>();
    
    private FlooserUpdateBroast friendUpdateBroast;
    
    private ErrorPageManager mErrorPageManager;
    
    /**
     * As in FollowerFragment, the inputs are kept in the arguments too, so a fragment the system
     * re-creates through the no-argument constructor takes them back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public FollowingFragment(Context context,String userID,int uniq) {
        mContext = context;
        this.userID = userID;
        this.uniq = uniq;
        Bundle args = new Bundle();
        args.putString("userID", userID);
        // Using FollowerFragment's key means both fragments store and read uniq under one name.
        args.putInt(FollowerFragment.ISUNIQ, uniq);
        setArguments(args);
    }

    public FollowingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null mContext means the no-argument constructor ran, as on system re-creation, so the
        // inputs come from the arguments, which must be present or getArguments() throws here.
        if (mContext == null) {
            mContext = getActivity();
            userID = getArguments().getString("userID");
            uniq = getArguments().getInt(FollowerFragment.ISUNIQ);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mwtfollowings, container, false);
        listfollowings = (ListView) view.findViewById(R.id.list_followings);
        friendFragmentSidebar = (FragmentSidebarFlow) view.findViewById(R.id.letterIndexerView_floowing);
        friendFragmentSidebar.setListView(listfollowings);

        checkUpMyId();

        recevieceCircleBroast();

        return view;
    }

    private void checkUpMyId() {
        UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        if (userInfoData != null) {
            // The signed-in id is compared in its string form; when it equals userID nothing is
            // loaded, and a null userID throws.
            if (!userID.equals(userInfoData.id + "")) {
                loadOtherFollowing();
            }
        } else {
            loadOtherFollowing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so no receiver outlives the view it edits.
        mContext.unregisterReceiver(friendUpdateBroast);

    }

    public void loadFollowing() {
        // Appends without clearing, so each call adds to what earlier calls loaded.
        MyFriendManager.getInstall().getFollowingInfo2(mContext, new OnAsyncResultListener<List<FollowModel>>() {
            @Override
            public void onSuccess(List<FollowModel> reustlt) {
                if (reustlt != null) {
                    mFollowingModels.addAll(reustlt);
                    if (uniq == 0) {
                        // The signed-in path filters against the signed-in user's own followers.
                        loadFollower(false);
                    } else {
                        adapter = new NEWfollowAdapter(mContext, 1,
                                1, mFollowingModels);
                        listfollowings.setAdapter(adapter);
                    }
                    // Shown for any non-null result and hidden just below when it is null or
                    // empty; with uniq 0 this runs before the filter finishes.
                    friendFragmentSidebar.setVisibility(View.VISIBLE);

                }

                if (reustlt == null || reustlt.size() == 0) {
                    friendFragmentSidebar.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, List<FollowModel> reustlt) {
            }
        });
    }

    /** Filters by the followers of the signed-in user, or of the viewed user when other is true. */
    private void loadFollower(final boolean other) {
        OnAsyncResultListener<List<FollowModel>> filter = new OnAsyncResultListener<List<FollowModel>>() {
            @Override
            public void onSuccess(List<FollowModel> reustlt) {
                if (reustlt != null) {
                    mFollowerModels.addAll(reustlt);
                    // Removing index i shifts the next followed user into i, so i-- checks it
                    // next. Example: followings [A, B, C] with followers [A, C]: A is removed and
                    // i returns to 0 for B, which stays; C is then removed, leaving [B].
                    for (int i = 0; i < mFollowingModels.size(); i++) {
                        for (int j = 0; j < mFollowerModels.size(); j++) {
                            if (mFollowingModels.get(i).userId == mFollowerModels.get(j).userId) {
                                mFollowingModels.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    // The first adapter argument follows the other flag, 2 for a viewed user and 1
                    // for the signed-in one; the second is 1 throughout this fragment.
                    adapter = new NEWfollowAdapter(mContext, other ? 2 : 1, 1,
                            mFollowingModels);
                    listfollowings.setAdapter(adapter);

                    // Set from the filtered count, since the filter can empty the list.
                    if (mFollowingModels == null || mFollowingModels.size() == 0) {
                        friendFragmentSidebar.setVisibility(View.GONE);
                    } else {
                        friendFragmentSidebar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, List<FollowModel> reustlt) {
            }
        };
        // Both sources report to the same callback, so the filtering code is shared.
        if (other) {
            UserFollowDataManager.getInstall().getOtherFollower(mContext, userID, filter);
        } else {
            MyFriendManager.getInstall().getFollowerInfo(mContext, filter);
        }
    }

    // 点击更新
    private void recevieceCircleBroast() {
        // A new receiver is stored for each view, so onDestroyView unregisters the one from the
        // matching onCreateView.
        friendUpdateBroast = new FlooserUpdateBroast();

        IntentFilter mFilter = new IntentFilter();// 创建IntentFilter对象
        mFilter.addAction("FOLLOWCHANGESUCCESS");
        mContext.registerReceiver(friendUpdateBroast, mFilter);
    }

    // 加载出自己以外的信息
    private void loadOtherFollowing() {
        UserFollowDataManager.getInstall().getOtherFollowing(mContext, userID, new OnAsyncResultListener<List<FollowModel>>() {

            @Override
            public void onSuccess(List<FollowModel> reustlt) {

                if (reustlt != null) {
                    // Clearing first makes a repeated load replace the list, whereas loadFollowing
                    // appends.
                    mFollowingModels.clear();
                    mFollowingModels.addAll(reustlt);
                    // Another user's list takes the same split, filtered by that user's followers.
                    // The adapter gets 2 here where the signed-in path passes 1.
                    if (uniq == 0) {
                        loadFollower(true);
                    } else {
                        adapter = new NEWfollowAdapter(mContext, 2, 1, mFollowingModels);
                        listfollowings.setAdapter(adapter);
                    }
                    // With uniq 0 this reflects the unfiltered count until loadFollower succeeds
                    // and sets it again; if that request fails, this value stays.
                    if (mFollowingModels == null || mFollowingModels.size() == 0) {
                        friendFragmentSidebar.setVisibility(View.GONE);
                    } else {
                        friendFragmentSidebar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, List<FollowModel> reustlt) {

            }
        });
    }

    // 关注更新
    private class FlooserUpdateBroast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing user id extra reads as 0. Unless the broadcast reports a follow, entries
            // with this id are removed from the list before the adapter is told to redraw.
            int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
            boolean followed = intent.getBooleanExtra(CircleFragment.CIRCLEFOLLOWED, false);

            // Broadcasts that arrive before a load has built the adapter are ignored.
            if (adapter != null && mFollowingModels != null && !followed) {
                for (int i = 0; i < mFollowingModels.size(); i++) {
                    if (mFollowingModels.get(i).userId == userId) {
                        // i-- re-checks the entry shifted into index i, so every match is removed
                        // rather than only the first.
                        mFollowingModels.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
