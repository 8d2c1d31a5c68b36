/*
 * Hosts MWTFeedFlowNewFragment for the feed ID passed in the "feedId" intent extra and takes its
 * title from the feed name that the fragment broadcasts. onCreate inflates the layout, puts the
 * fragment into the container and registers a receiver for the fragment's FEEDNAME action. The
 * receiver sets the title whenever the broadcast carries a name, and onDestroy unregisters it.
 */
package com.galnerex.weitu.app.ui.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.feed.MWTFeedFlowFragment;

public class MWTNewPicActivity extends MWTBase2Activity {
	private MWTFeedFlowFragment _hottestPicturesFragment;
	private FrameLayout _fragmentContainer;
	private FrameLayout mFragmentError;
	private String feedId;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mwtpic);
		// A missing extra gives null, which is passed on unchanged to the fragment.
		feedId = getIntent().getStringExtra("feedId");
		_fragmentContainer = (FrameLayout) findViewById(R.id.FragmentContainer);
		MWTFeedFlowNewFragment mwtFeedFlowNewFragment=MWTFeedFlowNewFragment.newInstance(feedId);
		// replace swaps out any fragment already in the container rather than stacking a second
		// one.
		getFragmentManager().beginTransaction().replace(R.id.FragmentContainer, mwtFeedFlowNewFragment).commit();
		
		// commit() is asynchronous, so the fragment is created, and its request and broadcast
		// begin, only after this registration.
		registerBoradcastReceiver();
	}
	
	private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MWTFeedFlowNewFragment.FEEDNAME);
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
	/**
	 * 接收分类名称广播并设置标题
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            
            if(action.equals(MWTFeedFlowNewFragment.FEEDNAME)){
            	String pageTeim =  intent.getStringExtra(MWTFeedFlowNewFragment.FEEDNAME);
            	// A missing or empty name leaves the current title as it is.
            	if(!TextUtils.isEmpty(pageTeim)){
            		setTitleText(pageTeim);
            	}
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity, and the event is then passed on.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Removes the receiver that onCreate registered; the field is set when the activity is
        // constructed, so it is not null here.
        if (mBroadcastReceiver!=null) {
            unregisterReceiver(mBroadcastReceiver);
        }        
    }
}
