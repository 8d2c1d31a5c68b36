package com.galnerex.weitu.app.ui.home;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

/** Finds what a user sees on the home and found screens. */
public final class HomeViews {
    private HomeViews() {
    }

    /** A page that nothing in the app attaches, attached to a plain screen as a host would. */
    public static Activity host(Fragment page) {
        Activity a = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        a.getFragmentManager().executePendingTransactions();
        return a;
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    public static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first view of the given type under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = first(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the list or grid row that shows the text (the row must be on screen). */
    public static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, text) != null) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Turns the banner to its page `index` (of `pages`, a second after the last tap, as a user would) and taps the page on show. */
    public static void tapBanner(com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView banner, int index, int pages) throws InterruptedException {
        com.galnerex.weitu.app.AppTest.waitASecond();
        int item = banner.getCurrentItem();
        banner.setCurrentItem(item - item % pages + index, false);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < banner.getChildCount(); i++)
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) banner.getChildAt(i).performClick();
    }

    /** The list or grid that holds the view. */
    public static AdapterView<?> listOf(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p instanceof AdapterView) return (AdapterView<?>) p;
        return null;
    }
}
