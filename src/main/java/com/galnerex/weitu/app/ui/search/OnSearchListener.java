package com.galnerex.weitu.app.ui.search;

/**
 * Events of an embedded search page, sent to the screen that hosts it: the search box was tapped,
 * a search from a list header has results to show, or the search page was closed.
 */
public interface OnSearchListener {

    public void onSearchClick();

    public void onSearchResult(SearchOnBack onBack);

    public void onSearchBack();
}
