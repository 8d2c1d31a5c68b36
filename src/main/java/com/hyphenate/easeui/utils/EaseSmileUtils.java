package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

public class EaseSmileUtils {
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * The text as a Spannable, ready for spans (expression images) to be set on it. The app has
     * no inline expression set, so no code in the text is replaced.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return spannableFactory.newSpannable(text);
    }
}
