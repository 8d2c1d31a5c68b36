/*
 * Hosts UserMeFragment under a title bar with no right image. When destroyed, it broadcasts the
 * FRUSHUSERPIC action.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Intent;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class ActivityWeituMe extends MWTBase2Activity {
    private UserMeFragment userMeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weitu_meinfo);
        setTitleText("我的主页  ");
        setRightImageGone();
        // On first creation the fragment is added. After a restore the framework has already
        // re-attached it, so it is looked up in the container instead of being added twice.
        if (savedInstanceState == null) {
            userMeFragment = UserMeFragment.newInstance();
            getFragmentManager().
                    beginTransaction().
                    add(R.id.Mecontainer, userMeFragment).
                    commit();
        } else {
            userMeFragment = (UserMeFragment) getFragmentManager().findFragmentById(R.id.Mecontainer);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, including destroys caused by configuration changes.
        Intent intent = new Intent("com.galnerex.weitu.app.ui.circle.FRUSHUSERPIC");
        sendBroadcast(intent);
    }

}
