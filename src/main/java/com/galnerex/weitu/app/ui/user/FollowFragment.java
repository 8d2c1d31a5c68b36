/*
 * Shows either the list of users someone follows or the list of their followers, chosen by the
 * isFollowing argument, in a ListView with a letter sidebar. newInstance stores the two inputs as
 * arguments and onCreate reads them back. onCreateView inflates the layout and calls init, which
 * builds the adapter and starts one asynchronous load whose result list goes to the adapter.
 * addFollowing, removeFollowing and updateFollowing then edit the list the adapter returns in
 * place and redraw it.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.listener.OnFollowOnListener;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.FragmentSidebar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 你我关注
 */
public class FollowFragment extends Fragment {

    public static final String USERID = "com.galnerex.userID";
    public static final String ISFOLLOWING = "com.galnerex.isfollowing";

    private Context mcontext;

    private ListView follwList;

    private FragmentSidebar mFragmentSidebar;

    private OnFollowOnListener onFollowOnListener;

    private FollowAdapter mAdapter;

    private List<FollowModel> mFollowModels;

    private Context mContext;

    /**
     * Static, so every FollowFragment shares this value, holding whatever the most recent onCreate
     * with arguments stored.
     */
    private static String userID;

    private boolean isFollowing;

    /**
     * Keeping the inputs in the arguments bundle lets onCreate read them both on first creation
     * and when the system re-creates the fragment through the default constructor.
     */
    public static FollowFragment newInstance(String userID, boolean isFollowing) {
        FollowFragment fragmnet = new FollowFragment();
        Bundle args = new Bundle();
        args.putString(USERID, userID);
        args.putBoolean(ISFOLLOWING, isFollowing);
        fragmnet.setArguments(args);
        return fragmnet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without arguments isFollowing stays false, so init loads the follower list, and the
        // static userID keeps whatever an earlier instance stored.
        if (getArguments() != null) {
            userID = getArguments().getString(USERID);
            isFollowing = getArguments().getBoolean(ISFOLLOWING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The load calls use this field while the adapter in init gets mContext from onCreate;
        // both hold the hosting activity.
        mcontext = getActivity();

        View view = inflater.inflate(R.layout.fragment_follow, container, false);

        follwList = (ListView) view.findViewById(R.id.followListView);

        mFragmentSidebar = (FragmentSidebar) view.findViewById(R.id.letterIndexerView_main);
        init();

        return view;
    }

    private void init() {

        mAdapter = new FollowAdapter(mContext, isFollowing);
        follwList.setAdapter(mAdapter);
        mFragmentSidebar.setListView(follwList);
        // The listener reaches the adapter only here, so setOnFollowOnListener must be called
        // before onCreateView; a later call changes only the field.
        mAdapter.setOnFollowOnListener(onFollowOnListener);
        if (isFollowing) {
            loadFollowing();
        } else {
            loadFollower();
        }
    }

    private void loadFollowing() {

        // On success the received list replaces mFollowModels and goes to the adapter; failures
        // and cached results are ignored, leaving whatever the adapter already shows.
        MyFriendManager.getInstall().getFollowingInfo(mcontext, new OnAsyncResultListener<List<FollowModel>>() {

            @Override
            public void onSuccess(final List<FollowModel> reustlt) {
                mFollowModels = reustlt;
                mAdapter.setmFollowModels(mFollowModels);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, List<FollowModel> reustlt) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadFollower() {

        MyFriendManager.getInstall().getFollowerInfo(mcontext, new OnAsyncResultListener<List<FollowModel>>() {

            @Override
            public void onSuccess(final List<FollowModel> reustlt) {
                mFollowModels = reustlt;
                mAdapter.setmFollowModels(mFollowModels);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, List<FollowModel> reustlt) {
            }
        });
    }

    /**
     * Appends the model, re-sorts the whole list by headerName's compareTo and redraws; before
     * init has built the adapter the call does nothing. A null headerName on the left side of
     * compare throws.
     */
    public void addFollowing(FollowModel model) {
        if(mAdapter!=null){
            mAdapter.getmFollowModels().add(model);
            Collections.sort(mAdapter.getmFollowModels(), new Comparator<FollowModel>() {
    
                public int compare(FollowModel arg0, FollowModel arg1) {
                    return arg0.headerName.compareTo(arg1.headerName);
                }
            });
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * There is no adapter check here, so this needs onCreateView to have run first.
     */
    public void updateFollowing(FollowModel model) {
        mAdapter.getmFollowModels();
        for (int i = 0; i < mAdapter.getmFollowModels().size(); i++) {
    
            // Only the first entry with a matching userId is marked unfollowed and the loop stops
            // there; with no match nothing is redrawn.
            if (mAdapter.getmFollowModels().get(i).userId == model.userId) {
                    mAdapter.getmFollowModels().get(i).meFollowed = false;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
        }
    }

    public void removeFollowing(FollowModel model) {
    if(mAdapter!=null){
        // remove drops the first element equal to model; with no match the list is still re-sorted
        // and redrawn.
        mAdapter.getmFollowModels().remove(model);
        Collections.sort(mAdapter.getmFollowModels(), new Comparator<FollowModel>() {

            public int compare(FollowModel arg0, FollowModel arg1) {
                return arg0.headerName.compareTo(arg1.headerName);
            }
        });
        mAdapter.notifyDataSetChanged();
    }
    }

    public void setOnFollowOnListener(OnFollowOnListener onFollowOnListener) {
        this.onFollowOnListener = onFollowOnListener;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws on every visibility-hint change once init has created the adapter; earlier calls
        // are skipped.
        if(mAdapter!=null){
        mAdapter.notifyDataSetChanged();
        }
    };

}
