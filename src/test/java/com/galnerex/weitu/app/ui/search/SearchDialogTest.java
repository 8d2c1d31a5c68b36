/*
 * Builds the dialog-style search activity directly and checks two flows. Typing a letter brings
 * suggestions from the server; tapping one opens MWTSearchActivity with the keyword and the
 * matching asset ids, and that screen must show one list child per id. A search sent with the
 * keyboard's search action is saved, so a second dialog lists it in its history, and a tap on the
 * footer empties the list and hides its clear label.
 */
package com.galnerex.weitu.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.home.HomeViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The dialog-style search (started directly: nothing in the code opens it) finds
 * pictures through the app's search API, and the result screen shows them.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class SearchDialogTest extends AppTest {

    @Test
    public void dialogSearchOpensResultScreen() {
        MWTDialogSearch d = Robolectric.buildActivity(MWTDialogSearch.class).setup().get();
        EditText box = (EditText) d.findViewById(R.id.etSearch);
        box.setText("风");
        AbsListView tips = (AbsListView) d.findViewById(R.id.listInfoId);
        // Suggestions arrive after the text changes, so the test waits until the list is visible
        // and holds the wanted row.
        waitFor(() -> tips.getVisibility() == View.VISIBLE && HomeViews.text(tips, "风光") != null);
        HomeViews.tapRow(tips, "风光");
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals(MWTSearchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("风光", open.getStringExtra("ARG_KEYWORD"));
        // The ids found by the dialog travel in the intent; the result screen later draws exactly
        // that many children, for example three ids give three rows.
        String[] ids = open.getStringArrayExtra("ARG_ASSETIDS");
        assertTrue(ids.length >= 3);

        MWTSearchActivity r = Robolectric.buildActivity(MWTSearchActivity.class, open).setup().get();
        assertTrue(texts(r.getWindow().getDecorView()).contains("风光"));
        View results = r.findViewById(R.id.SearchContainer);
        assertEquals(View.VISIBLE, results.getVisibility());
        waitFor(() -> HomeViews.first(results, AbsListView.class).getChildCount() == ids.length);
    }

    /** A searched keyword shows in the history when the dialog opens again, and the footer clears it. */
    @Test
    public void dialogSearchShowsHistoryAndClearsIt() {
        MWTDialogSearch d = Robolectric.buildActivity(MWTDialogSearch.class).setup().get();
        EditText box = (EditText) d.findViewById(R.id.etSearch);
        box.setText("风光");
        // IME_ACTION_SEARCH runs the same search as the keyboard's search key; waiting for the
        // started activity makes sure the keyword was handled before a second dialog is built.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);

        // A new activity instance reads the stored history, showing it outlives the first dialog.
        MWTDialogSearch again = Robolectric.buildActivity(MWTDialogSearch.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals("风光", history.getAdapter().getItem(0));
        // The clear label lies inside the footer, and its parent is the view that takes the click.
        View clear = again.findViewById(R.id.listClian);
        assertEquals(View.VISIBLE, clear.getVisibility());
        ((View) clear.getParent()).performClick();
        // The list wraps its data in a HeaderViewListAdapter because of the footer, so the history
        // count is read from the wrapped adapter.
        assertEquals(0, ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getCount());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
