/*
 * Stand-in for net.lucode.hackware.magicindicator.abs.IPagerNavigator (MagicIndicator 1.6.0):
 * what a MagicIndicator hosts and forwards the pager's page events to.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when the navigator is set on a MagicIndicator; builds its views. */
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
