/*
 * Hosts NewActivityHomeFragment with its header tab shown, and runs back handling when a broadcast
 * with action BackFound arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class NewActicityActivity extends MWTBase2Activity {
    private NewActivityHomeFragment activityHomeFragment;
    public static final String BackFound="com.galnerex.weitu.app.ui.activity.back";
    private ABackBroadCast backBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity);
        GoneBar();
        // Adds the fragment only on first creation; after recreation the FragmentManager restores
        // the existing one, and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            activityHomeFragment = NewActivityHomeFragment.newInstance(true);
            getFragmentManager().beginTransaction().add(R.id.FL_activity,activityHomeFragment).commit();
        }
        broadcast();
    }

    private void broadcast(){
        backBroadCast = new ABackBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BackFound);
        registerReceiver(backBroadCast,intentFilter);
    }

    public class ABackBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
           // Runs the normal back handling, as if the user pressed back.
           onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(backBroadCast);
    }
}
