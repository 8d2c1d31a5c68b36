/*
 * Robolectric tests of the circle tab's following page and of the recommended-user strip on the
 * square. Each test first acts as another user, publishing a post or following user 103, then logs
 * in as linjian, opens the circle tab, switches to the following page with rl_circle and reads its
 * rows. following finds that page's list through the fragment managers, because the square's list
 * uses the same view id and findViewById on the activity would return the square's list.
 */
package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.galnerex.wallpager.ui.MQJMainPagerAdapter;
import com.galnerex.weitu.app.protocol.FriendCicleAddData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class CircleFollowingTest extends CircleTestBase {

    /**
     * Looks through the activity's fragments and their child fragments for the following page, and
     * returns the list inside its pull-to-refresh view.
     */
    private static ListView following(MQJMainActivity a) {
        // The copy is filled while the loop below walks the manager's own list, so that list is
        // never changed during the walk.
        java.util.List<Fragment> pages = new java.util.ArrayList<>(a.getFragmentManager().getFragments());
        // The circle tab hosts its two pages in its own child manager.
        for (Fragment f : a.getFragmentManager().getFragments()) pages.addAll(f.getChildFragmentManager().getFragments());
        for (Fragment f : pages) {
            if (f instanceof FriendCircleFragment) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.talentListView)).getRefreshableView();
            }
        }
        // Without the page the test cannot go on, so it fails here.
        throw new AssertionError("no following page");
    }

    /** The following page shows what the followed users did, a new two-picture post with both pictures. */
    @Test
    public void followingPageShowsTheFollowedUsersPosts() throws Exception {
        loginAs("haibian", "123456");
        // Two album pictures are set up so that the post published next carries two, which the
        // grid check below counts.
        com.galnerex.weitu.app.ui.activity.Album.photos(2);
        publish(openCircleTab(), "潮汐两张");
        // publish runs the upload service synchronously, but the post reaches the server's list
        // later, so the test polls for it.
        waitFor(() -> server("action/list/v1.5").contains("潮汐两张"));
        logout();
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        a.findViewById(R.id.rl_circle).performClick();
        // rl_circle moves the inner pager to its second page, index 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.home_vp_message)).getCurrentItem());
        ListView lv = following(a);
        // The feed is loaded asynchronously; more than three rows means data has arrived beyond
        // the list's header rows.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
        View post = row(lv, "潮汐两张");
        assertTrue(texts(post), texts(post).contains("海边的猫"));
        // The picture grid lays out one child per picture, so a two-picture post has 2.
        assertEquals(2, ((GridView) post.findViewById(R.id.gv_pic)).getChildCount());
    }

    /** Not only posts: whom a followed user followed shows on the page as well. */
    @Test
    public void followingPageShowsWhomTheFollowedUsersFollowed() {
        loginAs("haibian", "123456");
        final java.util.concurrent.atomic.AtomicReference<String> reply = new java.util.concurrent.atomic.AtomicReference<>();
        // haibian follows user 103 directly through the manager; reply takes either the JSON or
        // the failure message, so the wait ends either way.
        CircleManager.getInstall(org.robolectric.RuntimeEnvironment.getApplication()).getFollow(103, new OnAsyncHttpResultListener() {
            @Override public void onSuccess(String json) { reply.set(json); }
            @Override public void onFailure(int code, String msg) { reply.set(msg); }
            @Override public void onCache(int code, String json) { }
        });
        waitFor(() -> reply.get() != null);
        logout();
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        a.findViewById(R.id.rl_circle).performClick();
        ListView lv = following(a);
        // The list's adapter wraps the header rows; unwrapping it gives the page's own adapter and
        // its data.
        CircleMsgAdapter rows = (CircleMsgAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0);
        FriendDynamicData newest = rows.getmCircleListData().get(0);
        // The newest entry must be the follow: act 1 with target 103.
        assertEquals(1, newest.act);
        assertEquals(103, newest.target.id);
        assertTrue(texts(row(lv, "刚刚")).contains("海边的猫"));
    }

    /** With nobody followed the page invites to find people; the square recommends some to follow. */
    @Test
    public void recommendedUsersAreFollowedFromTheSquare() {
        logout();
        // A fresh user with nobody followed gets the empty-page view instead of a feed.
        loginAs("guangying", "123456");
        // The recommended users an earlier test had are still in the app's memory.
        FriendCicleAddData.getInstance().clear();
        MQJMainActivity a = openCircleTab();
        a.findViewById(R.id.rl_circle).performClick();
        waitFor(() -> a.findViewById(R.id.notDynamic).isShown());
        tap(a.findViewById(R.id.notDynamic), "去发现");
        // The invite's button switches the main pager to the FOUND tab.
        assertEquals(MQJMainPagerAdapter.FOUND, ((ViewPager) a.findViewById(R.id.mqj_main_pager)).getCurrentItem());

        a.findViewById(R.id.mqj_tab_circle).performClick();
        a.findViewById(R.id.rl_square).performClick();
        ListView lv = square(a);
        // The recommendation strip sits addFriendCount rows below the headers, so selecting it
        // lays that row out.
        lv.setSelection(lv.getHeaderViewsCount() + CircleAdapter.addFriendCount);
        idle();
        // Each poll scrolls away and back so the strip row is rebound once the recommendations
        // arrive; a row laid out earlier would keep showing old content.
        waitFor(() -> {
            lv.setSelection(0);
            idle();
            lv.setSelection(lv.getHeaderViewsCount() + CircleAdapter.addFriendCount);
            idle();
            return texts(lv).contains("林间");
        });
        View strip = row(lv, "推荐关注");
        View lin = find(strip, "林间");
        // The follow button sits next to the user's name in the same parent, so tapping from that
        // parent finds the button for this user.
        tap((View) lin.getParent(), "加关注");
        // The button changes at once, before the server answers.
        assertTrue(texts((View) lin.getParent()).contains("已关注"));
        // The server must then count a second fan for user 101.
        waitFor(() -> server("user/info/101").contains("\"fans\":2"));
    }
}
