package com.galnerex.weitu.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.activity.Album;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.circle.CircleTestBase;
import com.galnerex.weitu.app.ui.home.HomeViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The search screen from the found tab's search box: hot words, a keyword search that
 * finds a picture a user published and opens it with its author, the search history.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class SearchKeywordTest extends AppTest {

    @Test
    public void keywordSearchShowsPicturesAndHistory() throws Exception {
        // a user publishes a picture with a tag of its own through the circle's 发布
        Album.photos(1);
        loginAs("linjian", "123456");
        MQJMainActivity main = CircleTestBase.openCircleTab();
        CircleTestBase.publish(main, "海鸥", "礁石");
        waitFor(() -> server("action/list/v1.5").contains("海鸥"));

        main.findViewById(R.id.mqj_tab_found).performClick();
        waitFor(() -> main.findViewById(R.id.qj_home_search) != null);
        main.findViewById(R.id.qj_home_search).performClick();
        Intent open = CircleTestBase.started(main, SerachActivity.class);

        SerachActivity s = Robolectric.buildActivity(SerachActivity.class, open).setup().get();
        // the hot words arrive as chips
        waitFor(() -> ((TextView) s.findViewById(R.id.tv_a)).getText().length() > 0);
        // typing shows the server's suggestions; picking one searches it
        EditText box = (EditText) s.findViewById(R.id.etSearch);
        box.setText("礁");
        AbsListView tips = (AbsListView) s.findViewById(R.id.listInfoId);
        waitFor(() -> tips.getVisibility() == View.VISIBLE && HomeViews.text(tips, "礁石") != null);
        HomeViews.tapRow(tips, "礁石");
        View results = s.findViewById(R.id.SearchContainer);
        waitFor(() -> results.getVisibility() == View.VISIBLE && grid(results) != null && grid(results).getChildCount() == 1);
        assertEquals(View.GONE, s.findViewById(R.id.dialog_search_empty).getVisibility());
        // the user's picture opens as a user's picture, showing its author
        AbsListView g = grid(results);
        g.performItemClick(g.getChildAt(0), g.getPositionForView(g.getChildAt(0)), 0);
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityViewPageImageInfo.class.getName(), detail.getComponent().getClassName());
        ActivityViewPageImageInfo pager = Robolectric.buildActivity(ActivityViewPageImageInfo.class, detail).setup().visible().get();
        waitFor(() -> texts(pager.getWindow().getDecorView()).contains("林间"));

        // a word with no pictures shows the empty image
        box.setText("无此图片");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> s.findViewById(R.id.dialog_search_empty).getVisibility() == View.VISIBLE);

        // the word is kept: a new search screen lists it under the history
        SerachActivity again = Robolectric.buildActivity(SerachActivity.class, open).setup().get();
        assertTrue(HomeViews.text(again.findViewById(R.id.lv_history), "礁石") != null);
        assertTrue(HomeViews.text(again.findViewById(R.id.lv_history), "无此图片") != null);
    }

    /** Turning the phone on the search screen keeps its search page, whose back button still closes the screen. */
    @Test
    public void turningTheScreenKeepsTheSearchPageWorking() {
        MQJMainActivity main = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        main.findViewById(R.id.mqj_tab_found).performClick();
        waitFor(() -> main.findViewById(R.id.qj_home_search) != null);
        main.findViewById(R.id.qj_home_search).performClick();
        ActivityController<SerachActivity> c = Robolectric.buildActivity(SerachActivity.class,
                CircleTestBase.started(main, SerachActivity.class)).setup();
        c.recreate();
        SerachActivity s = c.get();
        s.findViewById(R.id.rl_back).performClick();
        waitFor(() -> s.isFinishing());
    }

    private static AbsListView grid(View v) {
        return HomeViews.first(v, AbsListView.class);
    }
}
