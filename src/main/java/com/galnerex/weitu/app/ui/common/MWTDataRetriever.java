package com.galnerex.weitu.app.ui.common;

import com.galnerex.weitu.app.common.MWTCallback;

/**
 * Supplies a list screen with its data: refresh reloads from the start, loadMore appends the next
 * page. The callback reports when the load has finished.
 */
public abstract class MWTDataRetriever {

	/**
	 * A retriever that only pages has nothing to reload and finishes at once.
	 */
	public void refresh(MWTCallback callback) {
		if (callback != null) {
			callback.success();
		}
	}

	public abstract void loadMore(MWTCallback callback);
}
