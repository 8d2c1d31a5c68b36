package com.galnerex.weitu.app.widget;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Fragment for a ViewPager page that loads its data only when the page becomes visible: each time
 * the page is shown lazyLoad is called, and isVisible tells whether it is the shown page.
 */
public abstract class LazyFragment extends Fragment {

    /** true while this fragment is the page the user sees. */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /** A page made the shown one before its view existed loads once the view is ready. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /** Loads the page's data; the subclass checks its own views are ready. */
    protected abstract void lazyLoad();
}
