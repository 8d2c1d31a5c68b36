/*
 * Hosts a FoundNewFragment in the FL_found container and passes it the CATEGORY intent extra as a
 * fragment argument. It also closes itself, as a back press would, whenever a broadcast with the
 * BackFound action arrives. The receiver is registered in onCreate and released in onDestroy, so
 * it lives as long as the activity does.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class NewFoundActivity extends MWTBase2Activity {

	private String Category = "";
	private FoundNewFragment foundNewFragment;
	public static final String BackFound = "com.galnerex.weitu.app.ui.found.back";
	private BackBroadCast backBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfoundactivity);
		GoneBar();
		// Null if the launching intent has no such extra, replacing the empty default.
		Category = getIntent().getStringExtra("CATEGORY");
		// Only on first creation: after recreation the fragment manager restores the fragment
		// itself, and adding another would stack a duplicate. In that case foundNewFragment stays
		// null.
		if (savedInstanceState == null) {
			foundNewFragment = new FoundNewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("CATEGORY", Category);
			foundNewFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.add(R.id.FL_found, foundNewFragment).commit();
		}
		broadcast();
	}

	private void broadcast() {
		backBroadCast = new BackBroadCast();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BackFound);
		registerReceiver(backBroadCast, mFilter);

	}

	public class BackBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NewFoundActivity.this.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(backBroadCast);
	}

}
