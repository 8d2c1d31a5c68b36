/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData
 * (MagicIndicator 1.6.0): where one title sits, and where its content (e.g. its text) sits.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int horizontalCenter() {
        return mLeft + (mRight - mLeft) / 2;
    }
}
