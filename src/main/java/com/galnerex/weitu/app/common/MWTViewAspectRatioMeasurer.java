package com.galnerex.weitu.app.common;

import android.view.View;

/**
 * Measures given dimensions {@code widthMeasureSpec} and {@code heightMeasureSpec} to be as large
 * as possible while maintaining a given aspect ratio. It is responsibility of user to call
 * {@link android.view.View#setMeasuredDimension(int, int)} with values returned by this class.
 * <br/>
 * <br/>
 * Example 1: aspect ratio = 1 (1:1) <br/>
 * widthMeasureSpec = 1000 (AT_MOST) <br/>
 * heightMeasureSpec = 200 (AT_MOST) <br/>
 * resulting dimensions = 200 x 200 <br/>
 * <br/>
 * Example 2: aspect ratio = 2 (2:1) <br/>
 * widthSpec1 = 1000 (AT_MOST) <br/>
 * heightSpec1 = 1000 (AT_MOST) <br/>
 * resulting dimensions = 1000 x 500 <br/>
 *
 */
public class MWTViewAspectRatioMeasurer {

  private double aspectRatio;

  /**
   * Measured width. It is {@code null} before 1st {@link #measure(int, int)}
   */
  private Integer measuredWidth = null;
  /**
   * Measured height. It is {@code null} before 1st {@link #measure(int, int)}
   */
  private Integer measuredHeight = null;

  /**
   * The ratio is width divided by height, since width is computed as height times the ratio.
   */
  public MWTViewAspectRatioMeasurer( double aspectRatio) {
    this.aspectRatio = aspectRatio;
  }


  public void measure(int widthMeasureSpec, int heightMeasureSpec) {
    measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
  }

  public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    // UNSPECIFIED becomes Integer.MAX_VALUE so that side never wins a min() and places no limit.
    int widthSpec = View.MeasureSpec.UNSPECIFIED == widthMode ? Integer.MAX_VALUE :
        View.MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int heightSpec = View.MeasureSpec.UNSPECIFIED == heightMode ? Integer.MAX_VALUE :
        View.MeasureSpec.getSize(heightMeasureSpec);

    if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
      // both dimensions are exact
      measuredWidth = widthSpec;
      measuredHeight = heightSpec;
    } else if (heightMode == View.MeasureSpec.EXACTLY) {
      // height is exact
      measuredWidth = (int) Math.min(widthSpec, heightSpec * aspectRatio);
      // Height is recomputed from the truncated width, so it can fall below the exact spec. With
      // ratio 1.5 and height 101, width is 151 and height comes out as 100.
      measuredHeight = (int) (measuredWidth / aspectRatio);
    } else if (widthMode == View.MeasureSpec.EXACTLY) {
      // width is exact
      measuredHeight = (int) Math.min(heightSpec, widthSpec / aspectRatio);
      measuredWidth = (int) (measuredHeight * aspectRatio);
    } else if (widthSpec > heightSpec * aspectRatio) {
      // simple guess that height is smaller dimension
      measuredHeight = heightSpec;
      measuredWidth = (int) (measuredHeight * aspectRatio);
    } else {
      // simple guess that width is smaller dimension
      measuredWidth = widthSpec;
      measuredHeight = (int) (measuredWidth / aspectRatio);
    }
  }

  /**
   * @return measured width if {@link #measure(int, int)} was run once, otherwise
   *         {@link IllegalStateException} is thrown. Null is never returned.
   */
  public int getMeasuredWidth() {
    if (measuredWidth == null) {
      throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
    } else {
      return measuredWidth;
    }
  }

  /**
   * @return measured height if {@link #measure(int, int)} was run once, otherwise
   *         {@link IllegalStateException} is thrown. Null is never returned.
   */
  public int getMeasuredHeight() {
    if (measuredHeight == null) {
      throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
    } else {
      return measuredHeight;
    }
  }
}
