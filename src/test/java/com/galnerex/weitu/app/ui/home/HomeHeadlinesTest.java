/*
 * Tests for the headlines tab of MQJMainActivity, with page finding each category's list fragment
 * by the "categoryname" argument it was given. The first test covers the whole flow on one
 * controller. It loads the server's category tabs, switches to 器材 and opens a story. It then
 * checks that the story turns grey once the screen resumes, and follows the category strip, the
 * classes button and each banner page. The second recreates the activity and counts the pages in
 * its container. The third holds the category answer until the screen is destroyed.
 */
package com.galnerex.weitu.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.found.FoundPicSerachCategroyActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.NewFoundActivity;
import com.galnerex.weitu.app.ui.found.NewTouTiaoDetialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.ReplacementServer;

/** The headlines tab of the main screen. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeHeadlinesTest extends AppTest {

    /**
     * Searches the top-level fragments for NewTouTiaoHome, then its child fragments for the page
     * whose "categoryname" equals name, and returns the first match.
     */
    private static NewTouTiaoHomefragnemt page(MQJMainActivity a, String name) {
        for (Fragment home : a.getFragmentManager().getFragments())
            if (home instanceof NewTouTiaoHome)
                for (Fragment f : home.getChildFragmentManager().getFragments())
                    if (f instanceof NewTouTiaoHomefragnemt && name.equals(f.getArguments().getString("categoryname")))
                        return (NewTouTiaoHomefragnemt) f;
        // No such page exists yet while the categories are still loading, and then the result is
        // null.
        return null;
    }

    @Test
    public void headlineCategoriesListsAndBanner() throws InterruptedException {
        // The controller is kept, not just the activity, so that the test can later pause and
        // resume the same screen.
        final org.robolectric.android.controller.ActivityController<MQJMainActivity> screen =
                Robolectric.buildActivity(MQJMainActivity.class).setup();
        final MQJMainActivity a = screen.get();
        // The category tabs come from the server; the "推荐" page lists the newest stories.
        waitFor(() -> HomeViews.text(a.findViewById(R.id.magic_indicator), "器材") != null
                && HomeViews.text(page(a, "推荐").foundListView, "山谷里的一周") != null);
        HomeViews.text(a.findViewById(R.id.magic_indicator), "器材").performClick();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_toutiao);
        // Tapping 器材 turns the pager to index 1, the tab after 推荐.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> HomeViews.text(page(a, "器材").foundListView, "入门三脚架怎么选") != null);
        // Each category page lists only its own stories, so the 推荐 story is absent here.
        assertTrue(HomeViews.text(page(a, "器材").foundListView, "山谷里的一周") == null);

        ShadowActivity sa = shadowOf(a);
        ListView recommended = page(a, "推荐").foundListView;
        // An unread title is drawn in 0xff111111; once the story has been read, the later check
        // expects 0xff777777.
        assertEquals(0xff111111, HomeViews.text(recommended, "山谷里的一周").getCurrentTextColor());
        HomeViews.tapRow(recommended, "山谷里的一周");
        Intent story = sa.getNextStartedActivity();
        assertEquals(NewTouTiaoDetialActivity.class.getName(), story.getComponent().getClassName());
        // The story is handed its page as a URL that ends in the article path with id 503.
        assertTrue(story.getStringExtra("contentUrl").endsWith("articleSys/show/v1.1?id=503"));
        // Back on the list, the story read is shown greyed.
        screen.pause().resume();
        // pause then resume makes the page refresh, and the wait lasts until the title has turned
        // grey.
        waitFor(() -> HomeViews.text(page(a, "推荐").foundListView, "山谷里的一周").getCurrentTextColor() == 0xff777777);

        // The category strip under the banner opens the photo category.
        View strip = (View) HomeViews.text(recommended, "城市").getParent();
        // The strip is the parent of the 城市 label, so its iv_hor_pic is the picture next to that
        // label.
        strip.findViewById(R.id.iv_hor_pic).performClick();
        Intent category = sa.getNextStartedActivity();
        assertEquals(FoundPicSerachCategroyActivity.class.getName(), category.getComponent().getClassName());
        // The category screen receives the tapped label in BIGNAME.
        assertEquals("城市", category.getStringExtra("BIGNAME"));

        // The classes button of the title bar opens the image classes.
        a.findViewById(R.id.rl_nb).performClick();
        assertEquals(HomeClassifyAcitivty.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

        // Each banner page routes by its link; the seeded banners link a contest, a story and the stories hall.
        MWTAutoSlidingPagerView banner = HomeViews.first(recommended, MWTAutoSlidingPagerView.class);
        assertNotNull(banner);
        // tapBanner waits a second and then moves to item - item % 3 + index; from item 7, index 0
        // gives 6 and index 1 gives 7, both in the same run of three pages.
        HomeViews.tapBanner(banner, 0, 3);
        Intent contest = sa.getNextStartedActivity();
        assertEquals(Activity_Info.class.getName(), contest.getComponent().getClassName());
        assertEquals("1", contest.getStringExtra(Activity_Info.ACTIVITY_ID));
        HomeViews.tapBanner(banner, 1, 3);
        Intent headline = sa.getNextStartedActivity();
        assertEquals(NewTouTiaoDetialActivity.class.getName(), headline.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing actcle_id fails here instead of passing.
        assertEquals(501L, headline.getLongExtra("actcle_id", 0));
        HomeViews.tapBanner(banner, 2, 3);
        assertEquals(NewFoundActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    /** Turning the phone rebuilds the main screen with one "推荐" page, not a second one over it. */
    @Test
    public void turningThePhoneKeepsOneRecommendedPage() {
        final org.robolectric.android.controller.ActivityController<MQJMainActivity> screen =
                Robolectric.buildActivity(MQJMainActivity.class).setup();
        waitFor(() -> HomeViews.text(screen.get().findViewById(R.id.magic_indicator), "器材") != null);
        // recreate destroys the activity and builds a new one from its saved state, which is where
        // a restored page could stack on a new one.
        screen.recreate();
        // The container holds exactly one child after the rebuild.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fl_oneFragment)).getChildCount());
    }

    /** The user leaves the main screen before the headline categories come in: the late answer is let go. */
    @Test
    public void leavesBeforeTheCategoriesArrive() {
        // While held, the categories request gets no answer, so the screen is destroyed before the
        // answer reaches it.
        ReplacementServer.hold("articleSys/category4user");
        Robolectric.buildActivity(MQJMainActivity.class).setup().pause().stop().destroy();
        ReplacementServer.release("articleSys/category4user");
        final long end = System.currentTimeMillis() + 2000;
        // Waiting on a two-second deadline keeps the test running while the released answer
        // arrives after the destroy; the test passes if nothing fails in that time.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
