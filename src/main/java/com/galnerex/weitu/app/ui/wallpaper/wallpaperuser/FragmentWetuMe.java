package com.galnerex.weitu.app.ui.wallpaper.wallpaperuser;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.ui.user.UserMeFragment;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;

/**
 * The "me" tab of the main screen. Logged in, it shows my page (UserMeFragment); logged out, a
 * prompt whose button opens the login screen. The choice is made again whenever the tab resumes,
 * so a login or logout elsewhere is reflected on return.
 */
public class FragmentWetuMe extends Fragment {

    /**
     * Whether the app's pages are up (set while this tab exists, and by the screens that open an
     * article from inside the app); an article opened from outside returns to the main screen
     * when it is false.
     */
    public static boolean isAPPOpen = false;

    private View mLoginView;
    private UserMeFragment mUserMeFragment;

    public FragmentWetuMe() {
        super();
        isAPPOpen = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wetu_me, container, false);
        mLoginView = view.findViewById(R.id.wetu_me_login_layout);
        view.findViewById(R.id.wetu_me_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WeiTuLogInActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showPage();
    }

    private void showPage() {
        if (mUserMeFragment == null) {
            mUserMeFragment = (UserMeFragment) getChildFragmentManager().findFragmentById(R.id.wetu_me_container);
        }
        if (MWTAuthManager.getInstance().isAuthenticated()) {
            mLoginView.setVisibility(View.GONE);
            // My follow and friend lists read the local copy of my follows; it is brought up to
            // date here, so the lists this page and the main menus open are current.
            MyFriendManager.getInstall().syncFollowingFollower(getActivity(), null);
            if (mUserMeFragment == null) {
                mUserMeFragment = UserMeFragment.newInstance();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.wetu_me_container, mUserMeFragment).commit();
            }
        } else {
            mLoginView.setVisibility(View.VISIBLE);
            if (mUserMeFragment != null) {
                // My page belongs to the user who has logged out.
                getChildFragmentManager().beginTransaction().remove(mUserMeFragment).commit();
                mUserMeFragment = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Coming to this tab refreshes my counts and details.
        if (isVisibleToUser && mUserMeFragment != null && mUserMeFragment.isResumed()) {
            mUserMeFragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isAPPOpen = false;
    }
}
