/*
 * Adds nothing to FragmentSidebar and only passes each constructor through, so the followings and
 * fans layouts get the same letter bar under their own class.
 */
package com.galnerex.weitu.app.ui.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter index bar of the followings and fans lists.
 */
public class FragmentSidebarFlow extends FragmentSidebar {

    public FragmentSidebarFlow(Context context) {
        super(context);
    }

    public FragmentSidebarFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentSidebarFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
