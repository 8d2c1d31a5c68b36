/*
 * Shows a pull-to-refresh list of articles from two fixed categories, fetched through
 * MWTArticleService with Retrofit and drawn by CicleNewsAdapter. loadData fetches the first 25 and
 * replaces both the local page list and the adapter's list, and loadmore sends the id of the last
 * loaded article as a cursor and appends. A broadcast with the SETTOP action scrolls to the top
 * and reloads. The receiver is registered once from onCreateView and unregistered in onDestroy.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.protocol.service.MWTArticleService;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleData;
import com.galnerex.weitu.app.protocol.service.Page;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CicleNewsFragment extends Fragment {
	/**
	 * Action string that other components broadcast to make this list jump to the top and refresh.
	 */
	public static final String SETTOP = "com.galnerex.weitu.app.ui.circle.NEWS.SETTOP";
	private PullToRefreshListView news_ListView;
	/**
	 * Mirrors what the adapter shows, and loadmore reads its last element as the paging cursor, so
	 * it must be updated together with the adapter.
	 */
	private List<Page> page = new ArrayList<>();
	private Context mContext;
	private CicleNewsAdapter adapter;
	private SettopReceiver setOnepagerReceiver;
	private ListView listView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = View.inflate(mContext, R.layout.ciclenewslayout, null);

		initView(view);

		// The first page is requested as soon as the view is built, before the user pulls.
		loadData();
		receviecePic();

		return view;
	}

	private void initView(View view) {

		news_ListView = (PullToRefreshListView) view.findViewById(R.id.news_ListView);

		news_ListView.setMode(PullToRefreshBase.Mode.BOTH);
		news_ListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						loadData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						loadmore();

					}
				});

		// Kept for the broadcast receiver, which scrolls this inner ListView rather than the
		// pull-to-refresh wrapper.
		listView = news_ListView.getRefreshableView();

		adapter = new CicleNewsAdapter(mContext);
		news_ListView.setAdapter(adapter);
	}

	private void loadData() {

		MWTRestManager manager = MWTRestManager.getInstance();
		MWTArticleService service = manager.create(MWTArticleService.class);
		int CaterotyID = 2;
		int CaterotyID2 = 19;
		int pageSize = 25;
		service.fetchNewFoundActicles1(CaterotyID, CaterotyID2, pageSize,
				new Callback<MWTNewArticleData>() {

					@Override
					public void success(MWTNewArticleData mwtNewArticleData,
							Response response) {

						// A null response or body leaves the current rows as they are, but the
						// refresh spinner still stops below.
						if (mwtNewArticleData != null && mwtNewArticleData.data != null) {
							page.clear();
							page.addAll(mwtNewArticleData.data.page);
							 adapter.notifyDta(true, page);
						}
						news_ListView.onRefreshComplete();

					}

					@Override
					public void failure(RetrofitError error) {
						news_ListView.onRefreshComplete();

					}
				});

	}

	private void loadmore() {

		MWTRestManager manager = MWTRestManager.getInstance();
		MWTArticleService service = manager.create(MWTArticleService.class);
		int CaterotyID = 2;
		int CaterotyID2 = 19;
		int pageSize = 25;
		int Prefix = -1;
		// With no articles loaded the cursor stays -1; otherwise, if the last loaded article has
		// id 8123, 8123 is sent as the cursor.
		if (page != null && !page.isEmpty()) {
			Prefix = page.get(page.size() - 1).id;
		}

		service.fetchNewFoundActicles(CaterotyID, CaterotyID2, Prefix,
				pageSize, new Callback<MWTNewArticleData>() {

					@Override
					public void success(MWTNewArticleData mwtNewArticleData,
							Response response) {

						Log.e("---", response.getUrl());
						if (mwtNewArticleData != null) {
							if (mwtNewArticleData.data != null) {
								if (mwtNewArticleData.data.page != null) {
									// Both the local list and the adapter get the new page, so the
									// next cursor comes from its last item.
									page.addAll(mwtNewArticleData.data.page);
									adapter.notifyDta(false,
											mwtNewArticleData.data.page);
								}
							}
						}
						news_ListView.onRefreshComplete();

					}

					@Override
					public void failure(RetrofitError error) {
						// Stopping the refresh on failure too lets the user pull again.
						news_ListView.onRefreshComplete();

					}
				});
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Unregisters only when receviecePic registered a receiver, since unregistering one that
		// was never registered throws.
		if (setOnepagerReceiver != null) {
			mContext.unregisterReceiver(setOnepagerReceiver);
		}
	}
	



	private void receviecePic() {
		// onCreateView can run again for the same fragment instance, and this check keeps a second
		// receiver from being registered.
		if (setOnepagerReceiver != null) {
			return;
		}
		setOnepagerReceiver = new SettopReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SETTOP);
		mContext.registerReceiver(setOnepagerReceiver, intentFilter);

	}

	class SettopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before initView has set listView are ignored.
			if (listView != null) {
				listView.setSelection(0);
				loadData();
			}
		}
	}

}
