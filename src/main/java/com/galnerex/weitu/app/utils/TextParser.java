package com.galnerex.weitu.app.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds one text out of pieces that each have their own size (dp), colour and style, and puts it
 * into a TextView.
 */
public class TextParser {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /** Adds text in the given size (dp) and colour. */
    public void append(String text, int size, int color) {
        append(text, size, color, Typeface.NORMAL);
    }

    /** Adds text in the given size (dp), colour and Typeface style (1 is bold). */
    public void append(String text, int size, int color, int style) {
        if (text == null) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        builder.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style != Typeface.NORMAL) {
            builder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void parse(TextView textView) {
        textView.setText(builder);
    }
}
