/*
 * Shows the accounts a user follows. The id comes from the USERID extra, and FollowingFragment is
 * created with it, told to load, then added to rl_followering. The friend-manager sync at the end
 * runs on every create and passes no callback.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class NewUserFolloweringActivity extends MWTBase2Activity {
    public static String USERID = "com.galnerex.weitu.app.ui.user.NewUserFolloweringActivity";
    private RelativeLayout rl_followering;

    private Context mContext;

    private FollowingFragment followingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newfollowering);
        mContext = this;
        setTitleText("关注");
        setRightImageGone();
        rl_followering = (RelativeLayout) findViewById(R.id.rl_followering);
        String id = getIntent().getStringExtra(USERID);
        // A null or empty id skips the fragment entirely, so the list area stays blank.
        if (!TextUtils.isEmpty(id)) {
            followingFragment = new FollowingFragment(mContext, id, 1);
            followingFragment.loadFollowing();
            getFragmentManager().beginTransaction().add(R.id.rl_followering, followingFragment).commit();
        }
        MyFriendManager.getInstall().syncFollowingFollower(this, null);
    }

}
