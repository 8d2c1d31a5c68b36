/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
 * (MagicIndicator 1.6.0): a rounded fill wrapped around the selected title's text that slides to
 * the next title while the pager scrolls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private List<PositionData> mPositionDataList = new ArrayList<PositionData>();
    /**
     * Fixed here; the library has setters for both paddings and for the corner radius, which in
     * this stub is always half the fill's height.
     */
    private final int mVerticalPadding;
    private final int mHorizontalPadding;
    private boolean mPositioned;

    public WrapPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        mVerticalPadding = (int) (6 * density);
        mHorizontalPadding = (int) (10 * density);
    }

    public void setFillColor(int fillColor) {
        mPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mPositioned) {
            return;
        }
        float radius = mRect.height() / 2;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    private void update(int position, float positionOffset) {
        if (mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        PositionData current = mPositionDataList.get(Math.max(0, Math.min(position, last)));
        PositionData next = mPositionDataList.get(Math.max(0, Math.min(position + 1, last)));
        mRect.left = lerp(current.mContentLeft, next.mContentLeft, positionOffset) - mHorizontalPadding;
        mRect.right = lerp(current.mContentRight, next.mContentRight, positionOffset) + mHorizontalPadding;
        mRect.top = lerp(current.mContentTop, next.mContentTop, positionOffset) - mVerticalPadding;
        mRect.bottom = lerp(current.mContentBottom, next.mContentBottom, positionOffset) + mVerticalPadding;
        mPositioned = true;
        invalidate();
    }

    private static float lerp(int from, int to, float fraction) {
        return from + (to - from) * fraction;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        update(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (!mPositioned) {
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
