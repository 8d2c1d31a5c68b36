/*
 * Shows a screen titled from the launching intent's "titleName" extra, fills the
 * homeReadSelectItemId container with a FoundNewFragment built from that same title, and registers
 * a receiver for the "receiver" action so that later broadcasts carrying a non-empty "titleName"
 * can retitle the screen.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.found.FoundNewFragment;

public class HomeReadSelectItem extends MWTBase2Activity{

    private String titleName;
    private int typeNum;

    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_read_select_item);
        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        // Falls back to 1 when the intent carries no "typeNum" extra.
        typeNum = intent.getIntExtra("typeNum", 1);

        setTitleText(titleName);

        //替换fragment,先创建fragment
        FoundNewFragment foundNewFragment = FoundNewFragment.newInstance(titleName);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.homeReadSelectItemId, foundNewFragment);
        beginTransaction.commit();

        //广播接收者
        myReceiver = new MyReceiver();
        IntentFilter item = new IntentFilter();
        item.addAction("receiver");
        // The receiver is tied to this activity's context, and only broadcasts whose action is
        // exactly "receiver" reach it.
        registerReceiver(myReceiver, item);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收发送的广播
            String titleNameVisiable = intent.getStringExtra("titleName");
            // A missing or empty "titleName" extra leaves the current title as it is.
            if (!TextUtils.isEmpty(titleNameVisiable)) {
                setTitleText(titleNameVisiable);
            }
        }
    }
}
