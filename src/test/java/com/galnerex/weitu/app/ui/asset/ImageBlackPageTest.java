/*
 * Opens a circle post's pictures in the black full-screen pager the way the headlines list does,
 * then likes and comments on the post. The post is first published as haibian and found by its
 * title on a freshly started main screen. The intent from that tap supplies the post id under
 * CICLEID, and every server check uses it. The tall w360dp-h1600dp screen gives the lists room to
 * lay out many rows at once. The second test opens the pager for an id with no post and checks
 * that share, comment and send leave the screen open.
 */
package com.galnerex.weitu.app.ui.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.ui.circle.AllCommentActivity;
import com.galnerex.weitu.app.ui.circle.CircleTestBase;
import com.galnerex.weitu.app.ui.home.HomeViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A circle post's pictures full screen on black, with like and comment (from the headlines tab). */
@Config(qualifiers = "w360dp-h1600dp")
public class ImageBlackPageTest extends CircleTestBase {

    @Test
    public void showsThePostsPicturesAndTakesALikeAndAComment() throws Exception {
        loginAs("haibian", "123456");
        com.galnerex.weitu.app.ui.activity.Album.photos(2);
        // Publishes through a visible main screen, and the next line waits until the post list on
        // the server includes it.
        publish(Robolectric.buildActivity(MQJMainActivity.class).setup().visible().get(), "晨雾两张");
        waitFor(() -> server("action/list/v1.5").contains("晨雾两张"));
        // The new post is on the first screen of the headlines' 推荐 list when the main screen starts.
        MQJMainActivity home = Robolectric.buildActivity(MQJMainActivity.class).setup().visible().get();
        waitFor(() -> find(home.getWindow().getDecorView(), "晨雾两张") != null);
        // Taps the post's row in the list that holds its title.
        pick((ListView) HomeViews.listOf(find(home.getWindow().getDecorView(), "晨雾两张")), "晨雾两张");
        Intent i = started(home, ImageBlackPageActicity.class);
        // Defaults to 0 if the extra is absent.
        long id = i.getLongExtra(ImageBlackPageActicity.CICLEID, 0);
        ImageBlackPageActicity a = Robolectric.buildActivity(ImageBlackPageActicity.class, i).setup().get();
        TextView caption = (TextView) a.findViewById(R.id.tv_vppos);
        // The caption is position/total, two spaces, then the post title. Moving to page index 1
        // changes 1/2 to 2/2.
        waitFor(() -> caption.getText().toString().equals("1/2  晨雾两张"));
        ((ViewPager) a.findViewById(R.id.vp_imageblack)).setCurrentItem(1);
        assertEquals("2/2  晨雾两张", caption.getText().toString());

        a.findViewById(R.id.likeRL).performClick();
        // The like is recorded on the post's like list, not on a single picture.
        waitFor(() -> server("action/likeList?actionId=" + id).contains("\"nickName\":\"海边的猫\""));

        TextView count = (TextView) a.findViewById(R.id.tv_comment_count);
        // The count starts at zero and must become one after a single comment.
        assertEquals("0", count.getText().toString());
        a.findViewById(R.id.tv_commen).performClick();
        // The comment box is a popup window, not part of the activity layout.
        PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(box.isShowing());
        ((EditText) box.getContentView().findViewById(R.id.commentText)).setText("层次分明");
        box.getContentView().findViewById(R.id.send).performClick();
        // Waits for the count to move from 0 to 1 before checking the post detail on the server.
        waitFor(() -> "1".equals(count.getText().toString()));
        assertTrue(server("action/detail/v1.1?actionId=" + id).contains("层次分明"));

        a.findViewById(R.id.commentRL).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(AllCommentActivity.class.getName(), all.getComponent().getClassName());
        // The all-comments screen gets the post id under IMAGEID.
        assertEquals(id, all.getLongExtra("IMAGEID", 0));
        a.findViewById(R.id.iv_close).performClick();
        // The close icon finishes the activity.
        assertTrue(a.isFinishing());
    }

    /** Share and a comment on a post that is gone (its detail fails) do nothing, instead of crashing. */
    @Test
    public void sharesAndCommentsNothingWhenThePostDidNotLoad() throws Exception {
        loginAs("haibian", "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageBlackPageActicity.class);
        // 999999 is an id the server has no post for, so the detail load fails.
        i.putExtra(ImageBlackPageActicity.CICLEID, 999999L);
        ImageBlackPageActicity a = Robolectric.buildActivity(ImageBlackPageActicity.class, i).setup().get();
        // Waits, then drains the main looper, so the failed load's callbacks have run before the
        // taps.
        waitASecond();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.iv_share).performClick();
        a.findViewById(R.id.tv_commen).performClick();
        PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) box.getContentView().findViewById(R.id.commentText)).setText("层次分明");
        box.getContentView().findViewById(R.id.send).performClick();
        // The screen is still open and no exception reached the test.
        assertTrue(!a.isFinishing());
    }
}
