/*
 * Brand list screen. It reads an activity id from the "ACTIVITY_ID" intent extra and, once in
 * onCreate, asks ActivityService for that activity's brands. The returned data goes to an
 * AssertLikeMoreAdapter bound to the list view.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivityBrandListResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.ui.asset.AssertLikeMoreAdapter;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class Activity_brandList_Activity extends MWTBase2Activity{
	private String Activity_id="";
	private ListView listView;
	private Context mContext;
	private AssertLikeMoreAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_brand_list);
		setTitleText("品牌专区");
		// getStringExtra returns null when the extra is missing; loadBrandList checks with
		// TextUtils.isEmpty, which covers both null and empty.
		Activity_id = getIntent().getStringExtra("ACTIVITY_ID");
		listView = (ListView) findViewById(R.id.lv_barndlist);
		adapter = new AssertLikeMoreAdapter(mContext);
		listView.setAdapter(adapter);
		loadBrandList();
	}
	private void loadBrandList(){
		// With no id, no request is made and the list stays empty. An id that is present goes
		// through Long.parseLong, so it must be a decimal number.
		if(!TextUtils.isEmpty(Activity_id)){
			ActivityService.getInstall(mContext).getActivityBrandList(Long.parseLong(Activity_id), new OnAsyncResultListener<ActivityBrandListResult>() {

				@Override
				public void onSuccess(ActivityBrandListResult reustlt) {
					// Only a result that is not null and carries data updates the adapter.
					if(reustlt!=null&&reustlt.data!=null){
						adapter.notifyList(reustlt.data, true);
					}
				}

				@Override
				public void onFailure(int code, String message) {
					
				}

				@Override
				public void onCache(int code, ActivityBrandListResult reustlt) {
					
				}
			});
		}
		
	}
	
}
