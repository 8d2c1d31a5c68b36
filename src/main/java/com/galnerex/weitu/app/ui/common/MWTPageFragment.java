package com.galnerex.weitu.app.ui.common;

import android.app.Fragment;

/**
 * Base of the fragments that make up the pages of the main screens.
 */
public class MWTPageFragment extends Fragment {

    public MWTPageFragment() {
        super();
    }
}
