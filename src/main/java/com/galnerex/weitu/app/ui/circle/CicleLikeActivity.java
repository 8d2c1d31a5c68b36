/*
 * Shows a paged, pull-to-refresh list of the likes on one circle post, whose id arrives as the
 * CICLELIKEID extra. Pull-down resets to page 1 and reloads with the clear flag, while pull-up
 * advances pagenum and appends. Both go through downLoadData to CircleManager, and pagenum is the
 * shared cursor that the failure callback rolls back.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.ImageLikedListResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.asset.AssertLikeMoreAdapter;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

import java.util.List;

public class CicleLikeActivity extends MWTBase2Activity {

	private PullToRefreshListView refreshListView;
	
	private int pagenum = 1;
	private int pagesize = 20;
	private AssertLikeMoreAdapter likeMoreAdapter;
	private Context mContext;
	public  List<ImageDetailLikeData> likeDatas;
	private long actionId; //圈子id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assert_like_layout);
		setTitleText("点赞列表");
		mContext = this;
		initView();
		// Must be read before the first downLoadData call below, since every request sends
		// actionId; it is 0 when the extra is missing.
		actionId = getIntent().getLongExtra("CICLELIKEID", 0);
		
		
		// BOTH enables the pull-down and pull-up gestures that the listener below handles.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		likeMoreAdapter = new AssertLikeMoreAdapter(mContext);
		refreshListView.getRefreshableView().setAdapter(likeMoreAdapter);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pagenum = 1;
						downLoadData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pagenum++;
						downLoadData(false);
					}
				});
		downLoadData(true);
		

	}

	private void initView() {

		refreshListView = (PullToRefreshListView) findViewById(R.id.more_likeRefreshListView);
	}

	private void downLoadData(final boolean isClear) {
		
		CircleManager.getInstall(mContext).getCicleLikedList(actionId, pagenum,
				pagesize, new OnAsyncResultListener<ImageLikedListResult>() {

					@Override
					public void onSuccess(ImageLikedListResult reustlt) {
						if (reustlt != null) {
							// Holds only the latest page's list, not all the rows shown.
							likeDatas = reustlt.data.list;
							
							if (isClear) {
								likeMoreAdapter.notifyList(reustlt.data.list,true);
							} else if (reustlt.data.list.size() > 0) {
								likeMoreAdapter.notifyList(reustlt.data.list,false);
							}
							refreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onCache(int resultCode,
							ImageLikedListResult reustlt) {

					}

					@Override
					public void onFailure(int resultCode, String errorMsg) {
						// Undoes the increment from a failed pull-up so the same page is asked for
						// again; for example, pagenum 3 fails and drops back to 2, and the next
						// pull-up requests 3 once more. A failed pull-down leaves pagenum at 1.
						if (!isClear && pagenum > 1) {
							pagenum--;
						}
						refreshListView.onRefreshComplete();
					}
				});
		

	}
	
}
