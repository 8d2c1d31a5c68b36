/*
 * Attaches circle fragments that no app screen hosts to a bare Activity and checks that they load,
 * scroll and open content. host() adds the fragment into the content area, runs the transaction at
 * once and idles so the first load starts. The plaza test also opens the circle tab, because a
 * single double tap on its title must scroll both the plaza and the tab's own square. The news
 * tests read the articles the server returns, and one test adds articles first so that paging has
 * a second page.
 */
package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.home.PlazaFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ReplacementServer;

/** The circle pages no screen of the app attaches, attached to a plain screen as a host would. */
public class CircleElsewhereTest extends CircleTestBase {

    private static Activity host(Fragment page) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Runs the transaction now so the fragment's views exist before the test looks them up.
        // commit() alone would only queue it.
        a.getFragmentManager().executePendingTransactions();
        idle();
        return a;
    }

    /** The plaza shows the square's posts, and a double tap on the circle title takes it and the circle tab's square back to the top. */
    @Test
    public void plazaShowsPostsAndGoesTopOnTitleDoubleTap() {
        MQJMainActivity main = openCircleTab();
        squareQuiet();
        Activity plaza = host(new PlazaFragment());
        ListView lv = ((PullToRefreshListView) plaza.findViewById(R.id.plazaListView)).getRefreshableView();
        // More than five rows means the first page of posts has arrived.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 5);
        assertTrue(texts(row(lv, "海边日落")).contains("海边的猫"));
        // Reading the row scrolled the plaza, so the share-prompt row at the top is off screen
        // until the double tap below.
        assertTrue(!texts(lv).contains("分享你的照片到圈子"));

        ListView own = square(main);
        int top = own.getFirstVisiblePosition();
        // Bringing a lower post into view scrolls the tab's square, so its first visible position
        // moves past top.
        row(own, "清晨的山谷");
        assertTrue(own.getFirstVisiblePosition() > top);
        View title = main.findViewById(R.id.title_bar);
        // Two ACTION_DOWN events at (90,5) on the title bar make the double tap.
        for (int i = 0; i < 2; i++) title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 5, 0));
        waitFor(() -> texts(lv).contains("分享你的照片到圈子") && own.getFirstVisiblePosition() == top);
    }

    /** Circle news lists the stories and tips; a cover opens the article. */
    @Test
    public void newsListsArticlesThatOpen() {
        Activity news = host(new CicleNewsFragment());
        ListView lv = ((PullToRefreshListView) news.findViewById(R.id.news_ListView)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
        View story = row(lv, "山谷里的一周");
        row(lv, "入门三脚架怎么选");
        // The story row is looked up again after scrolling to the tip, because the list may have
        // reused its earlier row view for another row.
        story = row(lv, "山谷里的一周");
        story.findViewById(R.id.img_news).performClick();
        Intent article = started(news, MWTContentActivity.class);
        // The article URL must end in the article's id query. The whole URL is the failure
        // message.
        assertTrue(article.getStringExtra("contentUrl"), article.getStringExtra("contentUrl").endsWith("?id=503"));
    }

    /** Pulling up twice adds the second page once: the next pull asks after the last article shown. */
    @Test
    @SuppressWarnings("unchecked")
    public void newsPullUpAddsEachPageOnce() throws Exception {
        // Adds enough articles on the server for the list to have a second page.
        ReplacementServer.copyArticle(502, 30);
        Activity news = host(new CicleNewsFragment());
        PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.news_ListView);
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 25);
        int firstPage = lv.getAdapter().getCount();
        // The pull-up listener is read from the library's private mOnRefreshListener2 field by
        // reflection and called directly, instead of simulating a drag.
        Field released = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        released.setAccessible(true);
        for (int pull = 0; pull < 2; pull++) {
            // Puts the view into the refreshing state without the scroll animation, as a pull
            // would before the callback.
            ptr.setRefreshing(false);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) released.get(ptr)).onPullUpToRefresh(ptr);
            waitFor(() -> !ptr.isRefreshing());
            // Both pulls leave the count at firstPage plus 7. The first pull adds seven articles,
            // and the second asks after the last one shown and adds none.
            assertEquals(firstPage + 7, lv.getAdapter().getCount());
        }
    }
}
