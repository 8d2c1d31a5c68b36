package com.galnerex.weitu.app.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Fragment for a ViewPager page that is told when it becomes shown or hidden. The change is
 * reported only while the page's view (rootView) exists, so a subclass can touch its views there.
 * A fragment that is not in a pager counts as shown once its view is created.
 */
public class ViewPagerFragment extends Fragment {

    /** The page's view. A subclass may keep it across view re-creation by returning it again from onCreateView. */
    protected View rootView;

    private boolean isFragmentVisible;
    private boolean isViewCreated;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isViewCreated) {
            return;
        }
        if (isVisibleToUser) {
            if (!isFragmentVisible) {
                isFragmentVisible = true;
                onFragmentVisibleChange(true);
            }
        } else if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        isViewCreated = true;
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint() && !isFragmentVisible) {
            isFragmentVisible = true;
            onFragmentVisibleChange(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next created view reports being shown again.
        isViewCreated = false;
        isFragmentVisible = false;
    }

    /**
     * Called when the page becomes shown (true) or hidden (false).
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
