/*
 * Shows one feed's pictures in a waterfall grid fed by an MWTFeed, which onCreate builds from the
 * feed id argument. Pull gestures reach the data retriever, which calls load. load asks the feed
 * to refresh or to load more and then notifies the adapter, on success and on failure alike.
 * Tapping an MWTAsset item opens MWTAssetActivity with that asset's id.
 */
package com.galnerex.weitu.app.ui.feed;

import android.content.Intent;
import android.os.Bundle;

import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTFeed;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.MWTItemClickHandler;
import com.galnerex.weitu.app.ui.common.MWTWaterFlowFragment;

/**
 * Waterfall of one feed's pictures, loaded and paged through the MWTFeed itself. A tap opens the
 * picture's detail.
 */
public class MWTFeedFlowFragment extends MWTWaterFlowFragment {
	public static final String ARG_PARAM_FEEDID = "ARG_PARAM_FEEDID";
	private MWTFeed _feed;

	public MWTFeedFlowFragment() {
		super();
		setPullToRefreshEnabled(true, true);
		setDataRetriver(new MWTDataRetriever() {
			@Override
			public void refresh(MWTCallback callback) {
				load(true, callback);
			}

			@Override
			public void loadMore(MWTCallback callback) {
				load(false, callback);
			}
		});
		setItemClickHandler(new MWTItemClickHandler() {
			@Override
			public boolean handleItemClick(Object item) {
				// Items that are not MWTAsset return false, which reports the click as not
				// handled.
				if (item instanceof MWTAsset) {
					Intent intent = new Intent(getActivity(), MWTAssetActivity.class);
					intent.putExtra("ARG_ASSETID", ((MWTAsset) item).getAssetID());
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The feed id travels in the arguments Bundle, which onCreate reads back.
	 */
	public static MWTFeedFlowFragment newInstance(String feedID) {
		MWTFeedFlowFragment fragment = new MWTFeedFlowFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_FEEDID, feedID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the feed id is null, and an MWTFeed is still built with it.
		String feedID = getArguments() != null ? getArguments().getString(ARG_PARAM_FEEDID) : null;
		_feed = new MWTFeed(feedID);
		setGridViewAdapter(new MWTFeedAssetsAdapter(getActivity(), _feed));
		// The first load starts here with no callback, because no pull gesture is waiting for it
		// to finish.
		load(true, null);
	}

	/**
	 * When refresh is true the feed's refresh is called, otherwise its loadMore. The caller's
	 * callback may be null and is passed the same outcome the feed reports.
	 */
	private void load(boolean refresh, final MWTCallback callback) {
		// _feed is null until onCreate runs, so a pull before then reports success at once and the
		// caller's callback still runs.
		if (_feed == null) {
			if (callback != null) {
				callback.success();
			}
			return;
		}
		MWTCallback done = new MWTCallback() {
			@Override
			public void success() {
				// The adapter is notified before the caller's callback runs, so the grid already
				// holds the new data when a pull indicator ends.
				notifyAdapterDataChanged();
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void failure(MWTError error) {
				notifyAdapterDataChanged();
				if (callback != null) {
					callback.failure(error);
				}
			}
		};
		if (refresh) {
			_feed.refresh(done);
		} else {
			_feed.loadMore(done);
		}
	}
}
