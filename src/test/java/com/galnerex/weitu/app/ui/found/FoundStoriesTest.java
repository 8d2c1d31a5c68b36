/*
 * Opens the picture-story hall and checks three things: its category tabs switch the pager, each
 * page lists only its own stories, and tapping a story starts the content screen with that story's
 * URL. The pager's scroll animation does not run here, so shownPage picks the page by its laid-out
 * position rather than by what is on screen.
 */
package com.galnerex.weitu.app.ui.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.home.HomeViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The picture-story hall: category tabs, each with its stories; a story opens its page. */
@Config(qualifiers = "w360dp-h1600dp")
public class FoundStoriesTest extends AppTest {

    /** The page of the selected tab (the pager's scroll animation does not run here). */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        return null;
    }

    @Test
    public void storyTabsListAndOpenStories() {
        final NewFoundActivity a = Robolectric.buildActivity(NewFoundActivity.class).setup().get();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.found_viewpager);
        // Waits for both the tab titles and the first page's stories, since they arrive
        // separately.
        waitFor(() -> HomeViews.text(a.findViewById(R.id.action_bar_three), "器材") != null
                && HomeViews.text(shownPage(pager), "山谷里的一周") != null);
        assertTrue(HomeViews.text(a.findViewById(R.id.action_bar_all), "全部") != null);
        a.findViewById(R.id.action_bar_three).performClick();
        // The third tab moves the pager to index 2.
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> HomeViews.text(shownPage(pager), "入门三脚架怎么选") != null);
        // The first page's story must not show on the equipment page.
        assertNull(HomeViews.text(shownPage(pager), "山谷里的一周"));
        HomeViews.tapRow((AbsListView) HomeViews.listOf(HomeViews.text(shownPage(pager), "入门三脚架怎么选")), "入门三脚架怎么选");
        Intent story = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTContentActivity.class.getName(), story.getComponent().getClassName());
        // The story's URL ends with its show path and id 502.
        assertTrue(story.getStringExtra("contentUrl").endsWith("articleSys/show?id=502"));
    }
}
