/*
 * Shows the followers of the user whose id it was given, in a ListView with a letter sidebar. On
 * view creation it loads data only when that id is not the signed-in user's. loadFollowers, which
 * uses the signed-in user's own lists, is public and runs only when called from outside. When uniq
 * is 0, a second request fetches the same user's followings, and every follower found there is
 * removed before the adapter is built, leaving the followers the user does not follow back;
 * otherwise the full list is shown. A receiver registered in onCreateView and unregistered in
 * onDestroyView flips meFollowed for the user id a broadcast names.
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
public class FollowerFragment extends Fragment {

    private ListView listfollowers;

    /**
     * Filled by the load callbacks and handed to each newly built adapter as its data, so the
     * filter and the receiver edit what the list shows.
     */
    private List<FollowModel> mFollowerModels = new ArrayList<FollowModel>();

    private NEWfollowAdapter adapter;

    private FragmentSidebarFlow friendFragmentSidebar;

    private Context mContext;

    private TextView followerEmpty;
    
    private int uniq;
    
    private String userID;
    
    /**
     * Used only for the uniq == 0 filter; the callbacks append to it and nothing here clears it.
     */
    private List<FollowModel> mFollowingModels = new ArrayList<FollowModel>();

    /**
     * Argument key for uniq; FollowingFragment stores its uniq under this same key.
     */
    public static final String ISUNIQ = "MWTFollowingsActivity";
    
    private FlooserUpdateBroast friendUpdateBroast;
    
    private ErrorPageManager mErrorPageManager;
    
    /**
     * Inputs come through this constructor and are kept in the arguments as well, so a fragment
     * the system re-creates through the no-argument constructor takes them back in onCreate.
     * uniq == 0 selects the filtered view in the load callbacks below.
     */
    @SuppressLint("ValidFragment")
    public FollowerFragment(Context context,String userID,int uniq) {
        mContext = context;
        this.userID = userID;
        this.uniq = uniq;
        Bundle args = new Bundle();
        args.putString("userID", userID);
        args.putInt(ISUNIQ, uniq);
        setArguments(args);
    }

    public FollowerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is null only after the no-argument constructor, as on system re-creation; then
        // the inputs come back from the arguments, which must be present, since a null
        // getArguments() throws here.
        if (mContext == null) {
            mContext = getActivity();
            userID = getArguments().getString("userID");
            uniq = getArguments().getInt(ISUNIQ);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mwtfollower, container, false);
        listfollowers = (ListView) view.findViewById(R.id.list_followers);
        friendFragmentSidebar = (FragmentSidebarFlow) view.findViewById(R.id.letterIndexerView_floower);
        friendFragmentSidebar.setListView(listfollowers);

        checkUpMyId();

        recevieceCircleBroast();

        return view;
    }

    private void checkUpMyId() {
        UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        if (userInfoData != null) {
            // The signed-in id is compared in its string form, so userID must hold the id's
            // decimal text; on a match nothing is loaded here, and a null userID throws.
            if (!userID.equals(userInfoData.id + "")) {
                loadOtherFollowers();
            }
        } else {
            loadOtherFollowers();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so the context drops the receiver along with
        // the view it updates.
        mContext.unregisterReceiver(friendUpdateBroast);

    }

    // 加载粉丝==========================================
    public void loadFollowers() {
        // Results are appended without clearing, so each call adds to what earlier calls loaded.
        MyFriendManager.getInstall().getFollowerInfo2(mContext, new OnAsyncResultListener<List<FollowModel>>() {

            @Override
            public void onSuccess(final List<FollowModel> reustlt) {
                if (reustlt != null) {
                    mFollowerModels.addAll(reustlt);
                    if (uniq == 0) {
                        loadFollowing();
                    } else {
                        adapter = new NEWfollowAdapter(mContext, 1,
                                0, mFollowerModels);
                        listfollowers.setAdapter(adapter);
                    }
                    // Shown for any non-null result and hidden just below when that result is null
                    // or empty; in the uniq == 0 path this happens before filtering has finished.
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

    private void loadFollowing() {
        MyFriendManager.getInstall().getFollowingInfo(mContext, new OnAsyncResultListener<List<FollowModel>>() {
            @Override
            public void onSuccess(final List<FollowModel> reustlt) {

                if (reustlt != null) {
                    mFollowingModels.addAll(reustlt);
                    // Removing index i shifts the next follower into i, so i-- makes the loop
                    // check it next, and break stops the scan of followings once a match is found.
                    // Example: followers [A, B, C] with followings [B]: B at index 1 is removed, i
                    // drops to 0 then rises to 1, reaching C, which leaves [A, C].
                    for (int i = 0; i < mFollowerModels.size(); i++) {
                        for (int j = 0; j < mFollowingModels.size(); j++) {
                            if (mFollowingModels.get(j).userId == mFollowerModels.get(i).userId) {
                                mFollowerModels.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    adapter = new NEWfollowAdapter(mContext, 1, 0,
                            mFollowerModels);
                    listfollowers.setAdapter(adapter);
                    // Set again from the filtered count, since filtering can empty a list that was
                    // shown as non-empty.
                    if (mFollowerModels == null || mFollowerModels.size() == 0) {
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

    // 点击更新
    private void recevieceCircleBroast() {
        // Each view creation stores a new receiver in this field, so onDestroyView unregisters the
        // one from the matching onCreateView.
        friendUpdateBroast = new FlooserUpdateBroast();

        IntentFilter mFilter = new IntentFilter();// 创建IntentFilter对象
        // Only this action reaches onReceive; the sender must also use the CircleFragment extra
        // keys read there.
        mFilter.addAction("FOLLOWCHANGESUCCESS");
        mContext.registerReceiver(friendUpdateBroast, mFilter);
    }


    // 加载出自己以外的信息
    private void loadOtherFollowers() {
        UserFollowDataManager.getInstall().getOtherFollower(mContext, userID, new OnAsyncResultListener<List<FollowModel>>() {

            @Override
            public void onSuccess(List<FollowModel> reustlt) {

                if (reustlt != null) {
                    // Clearing first makes a repeated load replace the list, whereas loadFollowers
                    // appends.
                    mFollowerModels.clear();
                    mFollowerModels.addAll(reustlt);
                    if (uniq == 0) {
                        loadOtherFollowing();
                    } else {
                        // The other-user path gives the adapter 2 as its first argument where the
                        // signed-in path gives 1; the second argument is 0 throughout this
                        // fragment.
                        adapter = new NEWfollowAdapter(mContext, 2, 0,
                                mFollowerModels);
                        listfollowers.setAdapter(adapter);
                    }

                    // In the uniq == 0 path this reflects the unfiltered count, and
                    // loadOtherFollowing sets it again after filtering.
                    if (mFollowerModels == null || mFollowerModels.size() == 0) {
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

    private void loadOtherFollowing() {
        UserFollowDataManager.getInstall().getOtherFollowing(mContext, userID, new OnAsyncResultListener<List<FollowModel>>() {
            @Override
            public void onSuccess(List<FollowModel> reustlt) {
                if (reustlt != null) {
                    // Filters the same way as loadFollowing, against the viewed user's followings;
                    // because they are appended, a repeated call also filters against earlier
                    // results.
                    mFollowingModels.addAll(reustlt);
                    for (int i = 0; i < mFollowerModels.size(); i++) {
                        for (int j = 0; j < mFollowingModels.size(); j++) {
                            if (mFollowingModels.get(j).userId == mFollowerModels.get(i).userId) {
                                mFollowerModels.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    adapter = new NEWfollowAdapter(mContext, 2, 0,
                            mFollowerModels);
                    listfollowers.setAdapter(adapter);

                    if (mFollowerModels == null || mFollowerModels.size() == 0) {
                        friendFragmentSidebar.setVisibility(View.GONE);
                    } else {
                        friendFragmentSidebar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // If the followings request fails, the unfiltered followers are shown, and the
                // sidebar keeps the visibility loadOtherFollowers gave it.
                adapter = new NEWfollowAdapter(mContext, 2, 0, mFollowerModels);
                listfollowers.setAdapter(adapter);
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

            // A missing id extra reads as 0 and matches only entries whose userId is 0.
            int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
            intent.getBooleanExtra(CircleFragment.CIRCLEFOLLOWED, false);

            // Broadcasts that arrive before a load has built the adapter have no effect.
            if (adapter != null && mFollowerModels != null) {
                // Every entry with the id is flipped, not only the first, so two broadcasts for
                // the same user bring meFollowed back to where it started.
                for (int i = 0; i < mFollowerModels.size(); i++) {
                    if (mFollowerModels.get(i).userId == userId) {
                        mFollowerModels.get(i).meFollowed = !mFollowerModels.get(i).meFollowed;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

    }
}
