/*
 * Shows the friends list by hosting a FriendsFragment inside rl_userfriends, under the base
 * activity's title bar with its right image hidden.
 */
package com.galnerex.weitu.app.ui.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class NewFriendsActivity extends MWTBase2Activity {
    private RelativeLayout rl_userfriends;
    private FriendsFragment friendsFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendsactivitylayout);
        setTitleText("好友");
        setRightImageGone();
         rl_userfriends = (RelativeLayout) findViewById(R.id.rl_userfriends);
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            friendsFragment = new FriendsFragment();
            getFragmentManager().beginTransaction().add(R.id.rl_userfriends, friendsFragment).commit();
        }
    }

}
