package com.galnerex.weitu.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle posts of the older circle list that the circle adapters show above their items.
 */
public class MWTNewCircleManager {

	private static MWTNewCircleManager instance;
	private final List<MWTNewCircle> circles = new ArrayList<MWTNewCircle>();

	private MWTNewCircleManager() {
	}

	public static synchronized MWTNewCircleManager getInstance() {
		if (instance == null) {
			instance = new MWTNewCircleManager();
		}
		return instance;
	}

	public List<MWTNewCircle> getCircles() {
		return circles;
	}
}
