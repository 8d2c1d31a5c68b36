/*
 * Shows the followers of the user whose id arrives as a string extra under USERID. A
 * FollowerFragment built with that id starts loading before it is added to rl_userfollwer. The
 * shared friend manager then syncs following and follower data whether or not an id was given,
 * with no callback.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class NewUserFollowerActivity extends MWTBase2Activity {
    public static String USERID = "com.galnerex.weitu.app.ui.user.NewUserFollowerActivity";
    private RelativeLayout rl_userfollwer;
    private FollowerFragment followerFragment;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuserfollwerlayout);
        mContext = this;
        setTitleText("粉丝");
        setRightImageGone();
        rl_userfollwer = (RelativeLayout) findViewById(R.id.rl_userfollwer);
        String id = getIntent().getStringExtra(USERID);
        // A missing or empty id adds no fragment, leaving only the title bar.
        if (!TextUtils.isEmpty(id)) {
            followerFragment = new FollowerFragment(mContext, id, 1);
            followerFragment.loadFollowers();
            getFragmentManager().beginTransaction().add(R.id.rl_userfollwer, followerFragment).commit();
        }
        MyFriendManager.getInstall().syncFollowingFollower(this, null);
    }
}
