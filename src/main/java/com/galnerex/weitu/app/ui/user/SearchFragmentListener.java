package com.galnerex.weitu.app.ui.user;

import java.util.ArrayList;

/**
 * Events of the tag search header (SearchHeaderView / SearchFragment) for the screen that holds it.
 */
public interface SearchFragmentListener {

	/** The search box or its tag area was tapped. */
	public void SearchClick();

	/** A search was started with these tags. */
	public void SearchEditorChange(ArrayList<String> tagNames);

	/** The cancel button was tapped; the header clears its text. */
	public void Searchcache();
}
