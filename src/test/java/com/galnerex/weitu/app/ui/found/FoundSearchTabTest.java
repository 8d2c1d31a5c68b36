/*
 * Checks the found tab of the main screen: its category strip, the pager page built for each
 * category, each page's sub-category chips with picture counts, and its picture grid. The first
 * test picks the city category, follows a chip to the search screen with the chip's keyword and
 * asset ids, and opens a picture's detail. The second test answers the category request with
 * nothing, then checks that the pager gets no adapter and still takes a touch. Page lookups go
 * from the main activity's fragments to the found fragment's child fragments and match their
 * "searchname" argument.
 */
package com.galnerex.weitu.app.ui.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.home.HomeViews;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.ReplacementServer;

/** The found tab's photo categories, their sub-category chips and picture grids. */
@Config(qualifiers = "w360dp-h1600dp")
public class FoundSearchTabTest extends AppTest {

    @Test
    public void categoriesChipsAndGrids() {
        final MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        a.findViewById(R.id.mqj_tab_found).performClick();
        // The strip's entries come from the server's answer, so the city entry may not exist yet
        // when the tab opens.
        waitFor(() -> HomeViews.text(a.findViewById(R.id.magic_indicator2), "城市") != null);
        HomeViews.text(a.findViewById(R.id.magic_indicator2), "城市").performClick();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager);
        // The city category is the second entry, so selecting it moves the pager to index 1.
        assertEquals(1, pager.getCurrentItem());
        // The city category: its chips with picture counts, then the pictures found for it.
        waitFor(() -> HomeViews.text(page(a, "城市"), "夜景") != null && grid(page(a, "城市")).getAdapter().getCount() > 2);
        // The chip is the parent of its name text, and it also holds the picture count and the
        // picture that is tapped.
        View chip = (View) HomeViews.text(page(a, "城市"), "夜景").getParent();
        assertTrue(HomeViews.text(chip, "1张图片") != null);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // The empty loop just above drains activities started earlier, so the next one read is the
        // one this chip starts.
        chip.findViewById(R.id.iv_imagepic).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("夜景", search.getStringExtra("ARG_KEYWORD"));
        // A single asset id matches the chip's count of one picture.
        assertEquals(1, search.getStringArrayExtra("ARG_ASSETIDS").length);

        // A picture of the grid opens its detail: the author's picture pages, or the stock picture page.
        AbsListView grid = grid(page(a, "城市"));
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getClass().getSimpleName().equals("Recf_DeinfoImageView")) {
                grid.getChildAt(i).performClick();
                break;
            }
        Intent picture = shadowOf(a).getNextStartedActivity();
        // Either detail screen is accepted, depending on the picture that was tapped.
        assertTrue(picture.getComponent().getClassName().equals(ActivityViewPageImageInfo.class.getName())
                || picture.getComponent().getClassName().equals(MWTAssetActivity.class.getName()));
    }

    /** An answer without its category list leaves the found tab without category pages, and the app running. */
    @Test
    public void answerWithoutCategories() {
        // the found tab and the headlines' category strip each ask once
        ReplacementServer.emptyNext("searchCategory/big");
        // emptyNext queues an empty answer for this path, and two are queued because two views
        // each ask once.
        ReplacementServer.emptyNext("searchCategory/big");
        final MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        a.findViewById(R.id.mqj_tab_found).performClick();
        final long end = System.currentTimeMillis() + 2000;
        // Lets two seconds pass so both empty answers are received and handled before the checks.
        waitFor(() -> System.currentTimeMillis() > end);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager);
        // A touch on the pager without pages must not throw.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(null, pager.getAdapter());
    }

    private static View page(MQJMainActivity a, String name) {
        // Returns null while the found fragment or the named page is not yet created, so the wait
        // conditions keep checking.
        for (Fragment found : a.getFragmentManager().getFragments())
            if (found instanceof QJFoundSearchFragment)
                for (Fragment f : found.getChildFragmentManager().getFragments())
                    if (f instanceof FoundSearchvpFragmentbysearch && name.equals(f.getArguments().getString("searchname")))
                        return f.getView();
        return null;
    }

    private static AbsListView grid(View page) {
        // Returns the first AbsListView under the page.
        return HomeViews.first(page, AbsListView.class);
    }
}
