/*
 * A FrameLayout that adds nothing to its parent; the one-argument constructor delegates with null
 * attributes.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * On/off switch of the chat settings rows.
 */
public class EaseSwitchButton extends FrameLayout {

    public EaseSwitchButton(Context context) {
        this(context, null);
    }

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
