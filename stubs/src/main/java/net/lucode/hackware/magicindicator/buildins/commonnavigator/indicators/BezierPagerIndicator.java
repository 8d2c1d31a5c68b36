/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator
 * (MagicIndicator 1.6.0): a dot under the selected title that stretches into a bezier "drop"
 * towards the next title while the pager scrolls. Colours cycle through setColors by page.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BezierPagerIndicator extends View implements IPagerIndicator {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private List<PositionData> mPositionDataList = new ArrayList<PositionData>();
    private List<Integer> mColors = new ArrayList<Integer>();

    /**
     * Fixed here, where the library has setters for the largest and smallest circle radius and the
     * y offset; these values match its defaults.
     */
    private final float mMaxCircleRadius;
    private final float mMinCircleRadius;
    private final float mYOffset;

    private float mLeftCircleX;
    private float mLeftCircleRadius;
    private float mRightCircleX;
    private float mRightCircleRadius;

    public BezierPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        mMaxCircleRadius = 3.5f * density;
        mMinCircleRadius = 2f * density;
        mYOffset = 1.5f * density;
    }

    public void setColors(Integer... colors) {
        mColors = new ArrayList<Integer>(Arrays.asList(colors));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositionDataList.isEmpty()) {
            return;
        }
        float y = getHeight() - mYOffset - mMaxCircleRadius;
        canvas.drawCircle(mLeftCircleX, y, mLeftCircleRadius, mPaint);
        canvas.drawCircle(mRightCircleX, y, mRightCircleRadius, mPaint);
        if (mRightCircleX - mLeftCircleX > 0.5f) {
            // The neck between the two dots, pinched in the middle.
            float midX = (mLeftCircleX + mRightCircleX) / 2;
            mPath.reset();
            mPath.moveTo(mRightCircleX, y);
            mPath.lineTo(mRightCircleX, y - mRightCircleRadius);
            mPath.quadTo(midX, y, mLeftCircleX, y - mLeftCircleRadius);
            mPath.lineTo(mLeftCircleX, y + mLeftCircleRadius);
            mPath.quadTo(midX, y, mRightCircleX, y + mRightCircleRadius);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void update(int position, float positionOffset) {
        if (mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        int currentIndex = Math.max(0, Math.min(position, last));
        int nextIndex = Math.max(0, Math.min(position + 1, last));
        if (!mColors.isEmpty()) {
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            mPaint.setColor((Integer) EVALUATOR.evaluate(positionOffset, currentColor, nextColor));
        }
        float leftX = mPositionDataList.get(currentIndex).horizontalCenter();
        float nextX = mPositionDataList.get(nextIndex).horizontalCenter();
        float distance = nextX - leftX;
        // The leading dot runs ahead (decelerating), the trailing one follows (accelerating).
        float lead = 1 - (1 - positionOffset) * (1 - positionOffset);
        // The library lets setStartInterpolator and setEndInterpolator replace these curves; its
        // default AccelerateInterpolator and DecelerateInterpolator compute offset squared and 1
        // minus (1 minus offset) squared, as here.
        float trail = positionOffset * positionOffset;
        mRightCircleX = leftX + distance * lead;
        mLeftCircleX = leftX + distance * trail;
        mRightCircleRadius = mMinCircleRadius + (mMaxCircleRadius - mMinCircleRadius) * positionOffset;
        mLeftCircleRadius = mMaxCircleRadius - (mMaxCircleRadius - mMinCircleRadius) * positionOffset;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        update(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (mLeftCircleRadius == 0 && mRightCircleRadius == 0) {
            update(position, 0f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }
}
