/*
 * Drives the comment list and the like list that the picture detail screen opens, under
 * Robolectric. AssetDetailTest.open builds the detail screen, a click on it records an intent, and
 * that same intent is passed to buildActivity, so the list screen reads the extras the detail
 * screen set. The two helpers make rows readable: one forces a fixed-size layout so a ListView has
 * children, and one searches a view tree for a visible TextView by exact text. Results are checked
 * on screen, against server responses and against broadcasts sent to the application.
 */
package com.galnerex.weitu.app.ui.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** All comments of a picture (with a reply) and who liked it, opened from the detail screen. */
public class AssetCommentsTest extends AppTest {

    /** Row i of a list, laid out. */
    static View row(ListView list, int i) {
        // A ListView creates child views only during layout, so an exact 1080x1920 measure and
        // layout pass runs before any child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position, so adapter position i maps to
        // child i minus that position, and a row scrolled off screen gives null. Header rows count
        // as positions, so callers pass getHeaderViewsCount() to reach the first data row.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The visible text view showing exactly text. */
    static View find(View v, String text) {
        // A view that is not VISIBLE cuts off its whole subtree, so text inside hidden containers
        // is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the whole string exactly: a label that only contains the text does not match.
        // The search is depth-first and returns the first match in child order.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        // Returns null when nothing matches, so a caller that clicks the result fails with a
        // NullPointerException.
        return null;
    }

    @Test
    public void readsAllCommentsAndRepliesToOne() throws Exception {
        loginAs("linjian", "123456");
        Activity detail = AssetDetailTest.open("1001", 2);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("真美"));
        // The link text includes the comment count, so this expects picture 1001 to have exactly
        // one comment at this point.
        find(detail.getWindow().getDecorView(), "所有1条评论").performClick();
        // Robolectric records started activities instead of launching them. The intent is taken
        // here and the screen is built by hand below.
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(AssertCommentMoreActivity.class.getName(), more.getComponent().getClassName());

        // setup() runs create, start and resume with the captured intent.
        Activity a = Robolectric.buildActivity(AssertCommentMoreActivity.class, more).setup().get();
        // The pull-to-refresh wrapper holds the real ListView as its refreshable view.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.more_RefreshListView)).getRefreshableView();
        waitFor(() -> texts(list).contains("真美"));
        // A tap on haibian's comment turns the box into a reply to haibian.
        View first = row(list, list.getHeaderViewsCount());
        first.findViewById(R.id.rl_t).performClick();
        // Runs any work that the click posted to the main looper before the hint is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText box = (EditText) a.findViewById(R.id.asset_commentText);
        // The reply hint is the word 回复, then the nickname being answered, then a colon.
        assertEquals("回复海边的猫:", box.getHint().toString());
        box.setText("谢谢喜欢");
        a.findViewById(R.id.asset_send).performClick();
        waitFor(() -> texts(list).contains("谢谢喜欢"));
        // The new row shows the replier's nickname, then 回复, then the nickname being answered.
        assertTrue(texts(list).contains("林间回复海边的猫"));
        // The stored comment carries replyNickname, which shows it was sent as a reply and not as
        // a plain comment.
        assertTrue(server("imageComment/getCommentByImage?imageId=1001").contains("\"replyNickname\":\"海边的猫\""));
        // The detail screen is told to reload its comments.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MWTAssetFragment.RECOMMENTCAST.equals(i.getAction())));
    }

    @Test
    public void listsWhoLikedAPicture() {
        loginAs("linjian", "123456");
        Activity detail = AssetDetailTest.open("1001", 2);
        // The like count on the detail screen must read one before its label is tapped.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("1次喜欢"));
        detail.findViewById(R.id.tv_aslikesizeinfo).performClick();
        Intent likes = shadowOf(detail).getNextStartedActivity();
        assertEquals(AssertLikeActivity.class.getName(), likes.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(AssertLikeActivity.class, likes).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.more_likeRefreshListView)).getRefreshableView();
        waitFor(() -> texts(list).contains("海边的猫"));
        // The first row after any headers is the only liker expected.
        View liker = row(list, list.getHeaderViewsCount());
        liker.performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        // The user screen receives the liker's id as the userID string extra.
        assertEquals("102", user.getStringExtra("userID"));
    }
}
