/*
 * Receives call broadcasts and, only when a user is logged in, reads the caller and call type
 * extras and writes a debug log line.
 */
package com.zalmevik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.DemoHelper;
import com.hyphenate.util.EMLog;

public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    	if(!DemoHelper.getInstance().isLoggedIn()){
	    		return;
	    	}

			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			EMLog.d("CallReceiver", "app received a incoming call");


	}

}
