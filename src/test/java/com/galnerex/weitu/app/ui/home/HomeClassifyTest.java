/*
 * Tests for the image-classes screen, built with Robolectric against the replacement server. The
 * first test waits for the class list to load, taps the 夜景 row and checks the search intent it
 * starts. The second stops the server so that the same tap fails. It then checks that the progress
 * dialog closes and that no result screen opens. Its finally block starts a new server so that
 * later tests still have one.
 */
package com.galnerex.weitu.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/** The image classes page; a class searches its pictures. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeClassifyTest extends AppTest {

    @Test
    public void tappingAClassSearchesItsPictures() {
        final HomeClassifyAcitivty a = Robolectric.buildActivity(HomeClassifyAcitivty.class).setup().get();
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.text(root, "夜景") != null);
        assertTrue(HomeViews.text(root, "风光") != null && HomeViews.text(root, "山川") != null);
        // listOf climbs the parents of the 夜景 label to reach its list, and tapRow then clicks the
        // row that shows it; tapRow throws an AssertionError if that row is not among the list's
        // children on screen.
        HomeViews.tapRow((AbsListView) HomeViews.listOf(HomeViews.text(root, "夜景")), "夜景");
        // peekNextStartedActivity only looks at the queue, so the wait leaves the intent in place
        // for getNextStartedActivity on the next line to take.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("夜景", search.getStringExtra("ARG_KEYWORD"));
        // The search is handed exactly one asset id for this class, as a string array extra.
        assertEquals(1, search.getStringArrayExtra("ARG_ASSETIDS").length);
    }

    @Test
    public void aSearchThatFailsOpensNoEmptyResults() throws Exception {
        final HomeClassifyAcitivty a = Robolectric.buildActivity(HomeClassifyAcitivty.class).setup().get();
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.text(root, "夜景") != null);
        // With the server stopped, the search request the tap starts can only fail.
        server.stop();
        try {
            HomeViews.tapRow((AbsListView) HomeViews.listOf(HomeViews.text(root, "夜景")), "夜景");
            // The search fails: its progress closes and no result screen opens.
            final Dialog progress = ShadowDialog.getLatestDialog();
            // The latest dialog, read right after the tap, is the search's progress, and it must
            // be open before the failure closes it.
            assertTrue(progress.isShowing());
            waitFor(() -> !progress.isShowing());
            assertNull(shadowOf(a).peekNextStartedActivity());
        } finally {
            // Puts a freshly started server on port 8090 back into the shared field even when an
            // assertion above fails.
            server = ReplacementServer.start(8090);
        }
    }
}
