/*
 * Shows the paged list of users who liked one image, chosen by the IMAGEID and IMAGETYPE extras. A
 * pull-down reloads page 1 and replaces the list. A pull-up advances pagenum and appends, and a
 * failed or empty pull-up steps pagenum back so the same page is asked for again. A receiver for
 * "FOLLOWCHANGESUCCESS" is registered in onCreate and unregistered in onDestroy; while it is
 * registered, it sets hasFollowed on the matching liker entries and refreshes the adapter.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.ImageLikedListResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

import java.util.ArrayList;
import java.util.List;

public class AssertLikeActivity extends MWTBase2Activity{

	private Context mContext;
	private int fromWhere;
	public static final String AssertLike = "AssertLike";
	public static final String IMAGEID = "IMAGEID";
	public static final String IMAGETYPE = "IMAGETYPE";
	public static final String ASSERTLIKEMORE = "ASSERTMORE";
	public static final String FROMWHERE ="FROMWHERE";
	private long imageId = 0 ;
	private int imageType = 0;
	public List<ImageDetailLikeData> likeDatas;
	private CircleUpdateBroast circleUpdateBroast;
	/**
	 * Pages are numbered from 1, and each request asks for 20 likers.
	 */
	private int pagenum = 1;
	private int pagesize = 20;
	private PullToRefreshListView refreshListView;
	private ListView likeListView;
	private AssertLikeMoreAdapter likeMoreAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assert_like_layout);
		setTitleText("点赞列表");
		mContext = this;
		initView();
		recevieceCircleBroast();
		Intent intent = getIntent();
		// A missing extra leaves the id and type at 0, and the request is still sent with them.
		imageId = intent.getLongExtra(IMAGEID, 0);
		imageType =intent.getIntExtra(IMAGETYPE, 0);
		// BOTH turns on both pull-down refresh and pull-up loading.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		likeListView = refreshListView.getRefreshableView();
		likeMoreAdapter = new AssertLikeMoreAdapter(mContext);
		likeListView.setAdapter(likeMoreAdapter);
		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				downLoadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pagenum ++;
				downLoadData(false);
			}
		});
		// The first load counts as a refresh, so it replaces the list.
		downLoadData(true);
	}
	private void initView(){
		refreshListView = (PullToRefreshListView)findViewById(R.id.more_likeRefreshListView);
	}
	private void downLoadData(final  boolean isClear){
		CircleManager.getInstall(mContext).getImageLikedList(imageId, imageType, pagenum, pagesize, new OnAsyncResultListener<ImageLikedListResult>() {

			@Override
			public void onCache(int arg0, ImageLikedListResult arg1) {
				
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				// Only a pull-up moved pagenum forward, so only a pull-up steps it back. After a
				// failed refresh pagenum stays at 1.
				if(!isClear){
					pagenum --;
				}
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ImageLikedListResult result) {
				// A null result changes nothing, but the refresh spinner is still stopped below. A
				// non-null result is expected to carry data.list.
				if(result!= null){
					// likeDatas keeps every page fetched since the last refresh, and the follow-state
					// receiver updates entries in that list.
					if(isClear || likeDatas == null){
						likeDatas = new ArrayList<ImageDetailLikeData>();
					}
					likeDatas.addAll(result.data.list);
					if(isClear){
						likeMoreAdapter.notifyList(result.data.list, true);
					}else{
						// An empty page on pull-up appends nothing, so the shown list stays as it
						// is, and the next pull-up asks for the same page again.
						if(result.data.list.size() >0){
							likeMoreAdapter.notifyList(result.data.list, false);
						}else{
							pagenum --;
						}
					}
				}
				refreshListView.onRefreshComplete();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onCreate through recevieceCircleBroast.
		unregisterReceiver(circleUpdateBroast);
	}
	
	private void recevieceCircleBroast(){
		circleUpdateBroast = new CircleUpdateBroast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FOLLOWCHANGESUCCESS");
		mContext.registerReceiver(circleUpdateBroast, filter);
	}
	private class CircleUpdateBroast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing user id reads as 0. The loop does not stop at the first match, so every
			// entry with that id is updated.
			int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
			boolean flag = intent.getBooleanExtra(CircleFragment.CIRCLEFOLLOWED, false);
			if(likeMoreAdapter != null){
				if(likeDatas != null){
					for(int i = 0 ;i < likeDatas.size(); i++){
						if(likeDatas.get(i).id == userId){
							likeDatas.get(i).hasFollowed = flag;
						}
					}
					likeMoreAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}
}
