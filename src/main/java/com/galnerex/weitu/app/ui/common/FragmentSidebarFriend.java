/*
 * Adds nothing to FragmentSidebar and only passes each constructor through, so the friends layout
 * gets the same letter bar under its own class.
 */
package com.galnerex.weitu.app.ui.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter index bar of the friends list.
 */
public class FragmentSidebarFriend extends FragmentSidebar {

    public FragmentSidebarFriend(Context context) {
        super(context);
    }

    public FragmentSidebarFriend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentSidebarFriend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
