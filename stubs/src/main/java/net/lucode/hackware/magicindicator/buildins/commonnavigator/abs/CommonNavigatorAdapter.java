/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
 * (MagicIndicator 1.6.0): supplies the titles and the indicator of a CommonNavigator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** May return null for no indicator. */
    public abstract IPagerIndicator getIndicator(Context context);
}
