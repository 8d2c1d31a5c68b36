/*
 * Draws a single glyph centred in the drawable's bounds, sized to the bounds' height. setIcon
 * turns an icon's code point into the text to draw. setIconColor, setAlpha and setColorFilter each
 * change the one shared Paint and request a redraw. draw() measures the glyph again on every call
 * because the bounds can change between frames.
 */
package com.elrotia.android.iconicdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.elrotia.android.iconicdroid.icon.FontAwesomeIcon;

/**
 * Drawable that draws one icon character, scaled to fill its bounds, in one colour. The
 * character is drawn with the icon font when the app carries it (assets/fonts/fontawesome.ttf),
 * otherwise with the default typeface.
 */
public class IconicFontDrawable extends Drawable {

    private static final String FONT_ASSET = "fonts/fontawesome.ttf";

    /**
     * Shared by all drawing settings; centre alignment makes the x passed to drawText the middle
     * of the glyph.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String iconText = "";
    /**
     * -1 reports no intrinsic size until the setters give one, so the drawable takes whatever
     * bounds it is given.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    public IconicFontDrawable(Context context) {
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(loadTypeface(context));
    }

    private static Typeface loadTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    public void setIcon(FontAwesomeIcon icon) {
        // Character.toChars also handles code points above 0xFFFF by producing a surrogate pair.
        iconText = new String(Character.toChars(icon.getIconUtfValue()));
        invalidateSelf();
    }

    public void setIconColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIntrinsicWidth(int width) {
        intrinsicWidth = width;
    }

    public void setIntrinsicHeight(int height) {
        intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Nothing is drawn before an icon is set or while the bounds are empty.
        if (iconText.length() == 0 || bounds.isEmpty()) {
            return;
        }
        paint.setTextSize(bounds.height());
        paint.getTextBounds(iconText, 0, iconText.length(), textBounds);
        // textBounds is measured from the baseline, so subtracting its centre puts the middle of
        // the glyph on the middle of the bounds. Example: height 48 at top 0 gives centerY 24;
        // glyph bounds from -40 to 0 have centre -20, so the baseline goes at 44 and the glyph
        // spans 4 to 44.
        float y = bounds.centerY() - textBounds.exactCenterY();
        canvas.drawText(iconText, bounds.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
