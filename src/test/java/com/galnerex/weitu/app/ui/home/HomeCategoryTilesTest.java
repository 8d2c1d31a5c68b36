/*
 * Hosts the home fragment with its category tiles and follows the tiles into the screens they
 * start, checking the feed ids passed along. Those screens are a feed's picture wall, the travel
 * tiles page, the classify list and the two-tab travel page. Tiles are found by the HomeClassify
 * tag on their views. A tap returns the next started intent, and open builds the activity that
 * intent names so the chain can go on. Other tests check the wall's paging after extra pictures
 * are copied on the server, the self-turning banner under a stepped main looper, and the error
 * page for an unknown feed.
 */
package com.galnerex.weitu.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.galnerex.galnerex.wallpager.ui.NewMQHomeFragment;
import com.galnerex.galnerex.wallpager.ui.TourismClassifyActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.MWTSubFoundActivity;
import com.galnerex.weitu.app.ui.index.MWTNewPicActivity;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.ReplacementServer;

/** The category tiles home, a feed's picture wall and the sub-category pages. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeCategoryTilesTest extends AppTest {

    /** The shown tile whose category has the name. */
    private static View tile(View root, String name) {
        // Searches depth-first and returns the first view tagged with a HomeClassify of this name,
        // or null if none.
        if (root.getTag() instanceof HomeClassify && name.equals(((HomeClassify) root.getTag()).categoryName)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View t = tile(((ViewGroup) root).getChildAt(i), name);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Returns the first laid-out row that has a click listener, or null while no such row is laid
     * out.
     */
    private static View clickable(AbsListView list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).hasOnClickListeners()) return list.getChildAt(i);
        return null;
    }

    private static Intent tap(final Activity a, final String name) {
        // Tiles come from the server's answer, so the wait covers the time before they are shown.
        waitFor(() -> tile(a.getWindow().getDecorView(), name) != null);
        tile(a.getWindow().getDecorView(), name).performClick();
        // Returns null if the tap started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Activity open(Intent i) {
        // Builds and sets up whatever activity class the intent names, so a started intent can be
        // followed to the next screen.
        return Robolectric.buildActivity(classOf(i), i).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            // A class missing at run time becomes an AssertionError and fails the test.
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tilesOpenPictureWallsAndSubCategories() {
        // The fragment is hosted in an activity, and the tile searches walk that activity's decor
        // view.
        Activity host = HomeViews.host(new NewMQHomeFragment());

        // A plain category opens its picture wall, titled by the feed; a picture opens its detail.
        Intent wall = tap(host, "风光");
        assertEquals(MWTNewPicActivity.class.getName(), wall.getComponent().getClassName());
        // The tile's feed id is passed on as a string extra.
        assertEquals("31", wall.getStringExtra("feedId"));
        final Activity pics = open(wall);
        final AbsListView grid = (AbsListView) pics.findViewById(R.id.water_flow_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertTrue(HomeViews.text(pics.getWindow().getDecorView(), "风光") != null);
        // The test feed holds three pictures.
        assertEquals(3, grid.getAdapter().getCount());
        // A volume key leaves the wall open.
        pics.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(pics.isFinishing());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = shadowOf(pics).getNextStartedActivity();
        assertEquals(MWTAssetActivity.class.getName(), detail.getComponent().getClassName());
        // The picture's asset id is passed as a string of digits.
        assertTrue(detail.getStringExtra("ARG_ASSETID").matches("\\d+"));

        // The travel category has its own tiles page; a sub-category opens its wall.
        Intent tourism = tap(host, "国内旅游");
        assertEquals(TourismClassifyActivity.class.getName(), tourism.getComponent().getClassName());
        // The tourism page has its own tiles, found the same way by their tag.
        Intent sub = tap(open(tourism), "海岛");
        assertEquals("42", sub.getStringExtra("feedId"));

        Intent classify = tap(host, "时尚");
        // This category opens the classify list instead of a picture wall.
        assertEquals(HomeClassifyInfo.class.getName(), classify.getComponent().getClassName());
        final Activity info = open(classify);
        final AbsListView list = HomeViews.first(info.findViewById(R.id.list_home_classify), AbsListView.class);
        // Rows are laid out only after the list's data arrives, and the first clickable row opens
        // feed 51.
        waitFor(() -> clickable(list) != null);
        clickable(list).performClick();
        assertEquals("51", shadowOf(info).getNextStartedActivity().getStringExtra("feedId"));

        // The two-tab travel page: home and abroad, each with its tiles.
        Activity travel = open(new Intent().setClassName("com.galnerex", HomeTourismActivity.class.getName())
                .putExtra("feedId", "41,42").putExtra("categoryName", "旅行"));
        // The feed ids "41,42" split over the two tabs: the home tab's tile gives 41, and after
        // switching to the abroad tab its tile gives 42.
        assertEquals("41", tap(travel, "国内").getStringExtra("feedId"));
        HomeViews.text(travel.getWindow().getDecorView(), "海外").performClick();
        assertEquals("42", tap(travel, "海岛").getStringExtra("feedId"));
    }

    /** A picture wall holds a page of 20 pictures and asks for the next page once its end shows. */
    @Test
    public void pictureWallLoadsTheNextPageAtItsEnd() {
        Activity host = HomeViews.host(new NewMQHomeFragment());
        Intent wall = tap(host, "风光");
        final AbsListView grid = (AbsListView) open(wall).findViewById(R.id.water_flow_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Copies the first picture 21 times on the server, giving 3 + 21 = 24 pictures, which is
        // more than one page of 20.
        ReplacementServer.copyPicture(Long.parseLong(((MWTAsset) grid.getAdapter().getItem(0)).getAssetID()), 21);

        // A new wall is opened so it loads from the start against the larger feed.
        final Activity pics = open(wall);
        final AbsListView longer = (AbsListView) pics.findViewById(R.id.water_flow_grid);
        // The first page of 20 fits this tall screen: its end shows at once, so the next page may already be asked for.
        waitFor(() -> longer.getAdapter() != null && longer.getAdapter().getCount() >= 20);
        // Selecting the last row brings the list's end into view, and idling the main looper runs
        // the pending callbacks that ask for the next page.
        longer.setSelection(longer.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second page brings the remaining 4: 20 + 4 = 24.
        waitFor(() -> longer.getAdapter().getCount() == 24);
    }

    /** The banner turns its pages by itself, back to the first; each page opens its target. */
    @Test
    public void bannerTurnsAndOpensItsTargets() throws InterruptedException {
        final Activity host = HomeViews.host(new NewMQHomeFragment());
        final View root = host.getWindow().getDecorView();
        waitFor(() -> HomeViews.first(root, MWTAutoSlidingPagerView.class) != null
                && HomeViews.first(root, MWTAutoSlidingPagerView.class).getAdapter().getCount() == 3);
        MWTAutoSlidingPagerView banner = HomeViews.first(root, MWTAutoSlidingPagerView.class);
        // It turns a page every 4 s; from its last page it turns back to the first.
        boolean last = false;
        // At one turn every 4 s, the banner reaches page 2 by 8 s and page 0 again by 12 s, well
        // inside the cap of 30 one-second steps. The loop stops as soon as page 0 is seen after
        // page 2.
        for (int s = 0; s < 30 && !(last && banner.getCurrentItem() == 0); s++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // last stays true once page 2 has been reached, so the final check needs both the last
            // page and the return to the first.
            last |= banner.getCurrentItem() == 2;
        }
        assertTrue(last && banner.getCurrentItem() == 0);

        // Taps page 0 of the banner's 3 pages, whose target is a keyword search.
        HomeViews.tapBanner(banner, 0, 3);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(MWTSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("山", search.getStringExtra("ARG_KEYWORD"));
        assertEquals(1, search.getStringArrayExtra("ARG_ASSETIDS").length);
        HomeViews.tapBanner(banner, 1, 3);
        // Page 1 opens the story list with type "1", and page 2 opens the wall of feed 32.
        Intent stories = shadowOf(host).getNextStartedActivity();
        assertEquals(MWTSubFoundActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("1", stories.getStringExtra("type"));
        HomeViews.tapBanner(banner, 2, 3);
        assertEquals("32", shadowOf(host).getNextStartedActivity().getStringExtra("feedId"));
    }

    /** A category the server does not know shows the error page; a tap on it asks again. */
    @Test
    public void unknownCategoryShowsTheErrorPage() {
        final Activity info = open(new Intent().setClassName("com.galnerex", HomeClassifyInfo.class.getName())
                .putExtra("feedId", "99").putExtra("categoryName", "没有"));
        final View error = info.findViewById(R.id.home_classify_error);
        // Feed 99 is not on the server, so the error view shows once the answer comes back.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        ((ViewGroup) error).getChildAt(0).performClick();
        // The retry asks again for the same unknown feed, so the error view stays visible.
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
