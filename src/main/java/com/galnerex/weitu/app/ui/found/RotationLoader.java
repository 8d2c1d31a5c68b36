package com.galnerex.weitu.app.ui.found;

/**
 * Loader of the home banner ("rotation"). NewHomeListAdapter creates one while it binds the banner
 * row and then loads the banner through HomeManager itself, so the loader holds nothing.
 */
public class RotationLoader {

	public RotationLoader() {
	}
}
