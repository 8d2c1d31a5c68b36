/*
 * Robolectric tests that open profile screens or call the HTTP managers directly, then check the
 * shown text or the server's state. Every test starts logged in as "linjian" through the @Before
 * method, and some log in again as another account first. Results arrive asynchronously, so
 * callbacks store them in AtomicReference holders and waitFor polls until a holder is set. The
 * openFlow and collection helpers wrap the open-and-wait and fetch-and-wait steps the tests
 * repeat.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.protocol.PromoteActionResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.settings.PhoneFriendActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Recommended users, my liked and commented pictures, my circle, collections and vouchers. */
@Config(qualifiers = "w400dp-h6000dp")
public class ProfileRecordsTest extends AppTest {

    /**
     * Runs before each test, so the account is "linjian" unless a test logs in again.
     */
    @Before
    public void logIn() {
        loginAs("linjian", "123456");
    }

    /** The recommended users leave out whom I follow; following one takes it off the list. */
    @Test
    public void recommendsUsersToFollow() throws Exception {
        // Logs in as a second account so that "林间" can be offered as a user to follow.
        loginAs("guangying", "123456");
        final NewFoundUsersActivity a = Robolectric.buildActivity(NewFoundUsersActivity.class, new Intent()).setup().get();
        // The list fills asynchronously, so waiting for a known name makes sure rows exist before
        // they are scanned.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("海边的猫"));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.found_ListView)).getRefreshableView();
        View row = null;
        // Only the laid-out children are searched, and the tall screen set by @Config leaves room
        // for them. If several rows match, the last one wins; if none does, row stays null.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains("林间")) row = list.getChildAt(i);
        // The trailing "\n" makes the count exact: "粉丝 10\n" does not contain "粉丝 1\n".
        assertTrue(texts(row), texts(row).contains("粉丝 1\n") && texts(row).contains("关注"));
        row.findViewById(R.id.tv_addfans).performClick();
        // The toast marks the end of the asynchronous follow request, after which the row is
        // expected to be gone from the open list.
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(a.getWindow().getDecorView()).contains("林间"));
        // Checks the follow on the server through the AppTest helper, not only on screen.
        assertTrue(server("userFollow/list/v1.1?userId=103").contains("林间"));

        // Reopened, the list leaves out whom I now follow.
        final NewFoundUsersActivity again = Robolectric.buildActivity(NewFoundUsersActivity.class, new Intent()).setup().get();
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("海边的猫"));
        assertFalse(texts(again.getWindow().getDecorView()).contains("林间"));

        // Clicks on the first activity, which is still alive. The started intent is read from that
        // activity's shadow.
        a.findViewById(R.id.rl_fbook).performClick();
        assertEquals(PhoneFriendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the picture flow of the given type for user 101. It returns only after the grid has at
     * least one item, so callers can count and click at once. Here userID is an int extra.
     */
    private static StaggeredGridView openFlow(int type) {
        MWTImageFlowActivity a = Robolectric.buildActivity(MWTImageFlowActivity.class,
                new Intent().putExtra("type", type).putExtra("userID", 101)).setup().get();
        final StaggeredGridView grid = (StaggeredGridView) a.findViewById(R.id.water_flow_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The pictures I liked open in the picture pager; the pictures of mine others commented on. */
    @Test
    public void showsMyLikedAndCommentedPictures() {
        StaggeredGridView liked = openFlow(MWTImageFlowActivity.TYPE_LIKED);
        assertEquals(2, liked.getAdapter().getCount());
        // Clicking the first picture should pass the whole liked list to the pager, not just one
        // picture: two entries, the first with id 1004.
        liked.performItemClick(liked.getChildAt(0), 0, 0);
        // The grid's context is the flow activity, whose shadow records the pager intent.
        Intent pager = shadowOf((Activity) liked.getContext()).getNextStartedActivity();
        assertEquals(ActivityViewPageImageInfo.class.getName(), pager.getComponent().getClassName());
        ImageInfoModel model = (ImageInfoModel) pager.getSerializableExtra(ActivityViewPageImageInfo.DATAINFO);
        assertEquals(2, model.getDatas().size());
        assertEquals(1004L, model.getDatas().get(0).id);

        StaggeredGridView commented = openFlow(MWTImageFlowActivity.TYPE_COMMENTED);
        assertEquals(1, commented.getAdapter().getCount());
    }

    /** My circle lists my posts. */
    @Test
    public void showsMyCircle() {
        // Here userID is passed as a String, unlike the int used in openFlow.
        final UserSquareActivity a = Robolectric.buildActivity(UserSquareActivity.class, new Intent().putExtra("userID", "101")).setup().get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("城市夜色"));
        assertTrue(texts(a.getWindow().getDecorView()).contains("清晨的山谷"));
        // The missing title shows the circle is filtered rather than a list of every post.
        assertFalse(texts(a.getWindow().getDecorView()).contains("海边日落"));
    }

    /** A picture I collect is in my collection until I take it out. */
    @Test
    public void collectsPictures() {
        final HttpUserManager http = HttpUserManager.getInstall(RuntimeEnvironment.getApplication());
        final AtomicReference<String> saved = new AtomicReference<>();
        // String.valueOf turns even a null result into "null", so any callback ends the wait.
        // Success is judged only by the collection check below.
        http.collectionPic("1003", 2, (result, error) -> saved.set(String.valueOf(result)));
        waitFor(() -> saved.get() != null);
        assertTrue(collection(http).contains("\"id\":1003"));
        // Clearing the holder makes the next wait block until the cancel callback fires, instead
        // of passing at once on the old value.
        saved.set(null);
        http.canclePic(1003, 2, (result, error) -> saved.set(String.valueOf(result)));
        waitFor(() -> saved.get() != null);
        assertFalse(collection(http).contains("\"id\":1003"));
    }

    /**
     * Fetches user 101's collection as raw JSON. A failure returns "failed <code>", so the
     * caller's contains check fails instead of waiting. onCache is ignored, so cached data cannot
     * end the wait.
     */
    private static String collection(HttpUserManager http) {
        final AtomicReference<String> list = new AtomicReference<>();
        http.getMyCollectionInfo(101, 20, 1, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                list.set(json);
            }

            @Override
            public void onFailure(int code, String message) {
                list.set("failed " + code);
            }

            @Override
            public void onCache(int code, String json) {
            }
        });
        waitFor(() -> list.get() != null);
        return list.get();
    }

    /** The voucher a promotion gave me is in my records, with its code. */
    @Test
    public void showsMyVouchers() {
        final AtomicReference<PromoteActionResult> promotion = new AtomicReference<>();
        // The promotion result itself is never checked. Waiting for it makes the "upload" request
        // finish before the tickets screen loads. A failure sets nothing, so the wait does not end
        // with a value.
        CircleManager.getInstall(RuntimeEnvironment.getApplication()).getFindByAction("upload", new OnAsyncResultListener<PromoteActionResult>() {
            @Override
            public void onSuccess(PromoteActionResult result) {
                promotion.set(result);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, PromoteActionResult result) {
            }
        });
        waitFor(() -> promotion.get() != null);

        final MyTicketsActivity a = Robolectric.buildActivity(MyTicketsActivity.class, new Intent()).setup().get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("冲印券"));
        String shown = texts(a.getWindow().getDecorView());
        // (?s) lets "." span lines. The pattern needs a line made only of five or more digits, at
        // the start or after a newline, followed by a newline. For example, "冲印券\n12345\n…"
        // matches, but "1234\n" does not.
        assertTrue(shown, shown.contains("凭券码冲印一张照片") && shown.matches("(?s)(.*\\n)?\\d{5,}\\n.*"));
    }
}
