package com.galnerex.weitu.app.model;

/**
 * The feed screens' shared manager; each screen keeps its own MWTFeed.
 */
public class MWTFeedManager {

	private static MWTFeedManager instance;

	private MWTFeedManager() {
	}

	public static synchronized MWTFeedManager getInstance() {
		if (instance == null) {
			instance = new MWTFeedManager();
		}
		return instance;
	}
}
