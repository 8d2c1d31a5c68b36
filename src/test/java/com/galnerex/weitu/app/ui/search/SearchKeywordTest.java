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
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.home.HomeViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Q1: the search screen from the found tab's search box: hot words, a keyword search, its history. */
@Config(qualifiers = "w360dp-h1600dp")
public class SearchKeywordTest extends AppTest {

    @Test
    public void keywordSearchShowsPicturesAndHistory() {
        MQJMainActivity main = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        main.findViewById(R.id.mqj_tab_found).performClick();
        waitFor(() -> main.findViewById(R.id.qj_home_search) != null);
        main.findViewById(R.id.qj_home_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SerachActivity.class.getName(), open.getComponent().getClassName());

        SerachActivity s = Robolectric.buildActivity(SerachActivity.class, open).setup().get();
        // the hot words arrive as chips
        waitFor(() -> ((TextView) s.findViewById(R.id.tv_a)).getText().length() > 0);
        // typing shows the server's suggestions; picking one searches it
        EditText box = (EditText) s.findViewById(R.id.etSearch);
        box.setText("风");
        AbsListView tips = (AbsListView) s.findViewById(R.id.listInfoId);
        waitFor(() -> tips.getVisibility() == View.VISIBLE && HomeViews.text(tips, "风光") != null);
        HomeViews.tapRow(tips, "风光");
        View results = s.findViewById(R.id.SearchContainer);
        waitFor(() -> results.getVisibility() == View.VISIBLE && grid(results) != null && grid(results).getChildCount() >= 3);
        assertEquals(View.GONE, s.findViewById(R.id.dialog_search_empty).getVisibility());
        // a picture opens its detail, told the search word
        AbsListView g = grid(results);
        View first = g.getChildAt(g.getChildCount() - 1);
        g.performItemClick(first, g.getPositionForView(first), 0);
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(MWTAssetActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("风光", detail.getStringExtra("searchKey"));

        // a word with no pictures shows the empty image
        box.setText("无此图片");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> s.findViewById(R.id.dialog_search_empty).getVisibility() == View.VISIBLE);

        // the word is kept: a new search screen lists it under the history
        SerachActivity again = Robolectric.buildActivity(SerachActivity.class, open).setup().get();
        assertTrue(HomeViews.text(again.findViewById(R.id.lv_history), "风光") != null);
        assertTrue(HomeViews.text(again.findViewById(R.id.lv_history), "无此图片") != null);
    }

    private static AbsListView grid(View v) {
        return HomeViews.first(v, AbsListView.class);
    }
}
