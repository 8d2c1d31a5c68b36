/*
 * Clips the ImageView's own drawing to a circle centred in the view, with a diameter equal to the
 * shorter side. A non-square view shows a centred circle with the rest left empty.
 */
package com.galnerex.weitu.app.ui.community.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn as a circle (avatars).
 */
public class XCRoundImageView extends ImageView {

    /**
     * Reused on every draw and reset first, so onDraw creates no new Path.
     */
    private final Path mClipPath = new Path();

    public XCRoundImageView(Context context) {
        super(context);
    }

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // The clip is undone after drawing, so it does not stay on the canvas beyond this view's
        // picture.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
