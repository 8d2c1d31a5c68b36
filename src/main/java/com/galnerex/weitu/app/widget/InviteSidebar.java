/*
 * Adds nothing to FragmentSidebar: each constructor passes its arguments to the matching super
 * constructor, so layouts can name this type.
 */
package com.galnerex.weitu.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galnerex.weitu.app.ui.common.FragmentSidebar;

/**
 * Letter index bar of the phone-contacts invite list.
 */
public class InviteSidebar extends FragmentSidebar {

    public InviteSidebar(Context context) {
        super(context);
    }

    public InviteSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteSidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
