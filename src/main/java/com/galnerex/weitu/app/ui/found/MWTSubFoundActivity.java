/*
 * Lists picture stories of one category in a pull-to-refresh list backed by MWTSubFoundAdapter,
 * which fetches the pages and drives an error page. Pulling down refreshes and pulling up loads
 * more. Both pass a callback from done, which ends the pull indicator and, on failure, shows the
 * error with a screen-specific prompt. Tapping a story builds its article URL from the story id
 * and opens MWTContentActivity.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.service.Page;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ErrorPageManager;

/**
 * Picture stories of one category, opened from a home banner. The extra "type" is the category
 * id as text. A story opens in MWTContentActivity.
 */
public class MWTSubFoundActivity extends MWTBase2Activity {

	private PullToRefreshListView foundListView;
	private MWTSubFoundAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mwtsub_found);
		setTitleText("图片故事");
		// A non-numeric type gives -1. A missing extra makes parseInt throw as well, so it also
		// gives -1.
		int subType = -1;
		try {
			subType = Integer.parseInt(getIntent().getStringExtra("type"));
		} catch (Exception e) {
			subType = -1;
		}

		ErrorPageManager errorPageManager = new ErrorPageManager(this, this);
		errorPageManager.setErrorView((FrameLayout) findViewById(R.id.error_mwtsub_found));
		// The adapter shows this error view when a first load fails.
		adapter = new MWTSubFoundAdapter(this, errorPageManager, subType, "");

		foundListView = (PullToRefreshListView) findViewById(R.id.subListView);
		// BOTH enables the pull-down and pull-up gestures that the listener below turns into
		// refresh and loadMore.
		foundListView.setMode(PullToRefreshBase.Mode.BOTH);
		foundListView.setAdapter(adapter);
		foundListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refresh(done(R.string.refresh_error));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.loadMore(done(R.string.loadmore_error));
			}
		});
		foundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Items that are not Page objects, such as any header rows the list adds, are
				// ignored.
				Object item = adapterView.getItemAtPosition(i);
				if (!(item instanceof Page)) {
					return;
				}
				Page page = (Page) item;
				// Example: story id 57 gives the article address followed by "?id=57". The same
				// URL is used both to show and to share.
				String url = NetRequestParams.NetUr.articleSys + "?id=" + page.id;
				Intent intent = new Intent(MWTSubFoundActivity.this, MWTContentActivity.class);
				intent.putExtra("content", page.summary);
				intent.putExtra("contentUrl", url);
				intent.putExtra("shareUrl", url);
				intent.putExtra("imageUrl", page.coverUrl);
				intent.putExtra("caption", page.subtitle);
				intent.putExtra("SOURCE", 1);
				startActivity(intent);
			}
		});
		// First load when the screen opens, with the same completion handling as a pull-down.
		adapter.refresh(done(R.string.refresh_error));
	}

	/**
	 * errorPrompt is a string resource shown alongside the error. The indicator is completed in
	 * both outcomes so the list never stays in its pulling state.
	 */
	private MWTCallback done(final int errorPrompt) {
		return new MWTCallback() {
			@Override
			public void success() {
				foundListView.onRefreshComplete();
			}

			@Override
			public void failure(MWTError error) {
				Toast.makeText(MWTSubFoundActivity.this, error.getMessageWithPrompt(getString(errorPrompt)), Toast.LENGTH_SHORT).show();
				foundListView.onRefreshComplete();
			}
		};
	}
}
