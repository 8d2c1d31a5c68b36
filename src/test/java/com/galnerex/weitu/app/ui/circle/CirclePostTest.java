/*
 * Robolectric tests of a post's detail page, the notification list and its single-post screen, and
 * the local store of notification conversations. Each test seeds comments as haibian through
 * comment(), then logs in as linjian and checks what reaches the screens, the server and the
 * store. prompts calls CircleListService.getPrompt with a cursor and a page size of 30 and waits
 * for the answer, turning a failure into an assertion error.
 */
package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.FriendDynamicResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.domain.DbMessageConversation;
import com.hyphenate.easeui.domain.DbMessageDemo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CirclePostTest extends CircleTestBase {

    /** "All comments" under a post opens its detail, where a comment goes to the server and back to the feed. */
    @Test
    public void detailShowsAllCommentsAndTakesNewOnes() {
        loginAs("haibian", "123456");
        // Six seeded comments make the square row offer the link to all 6 comments, which opens
        // the detail page.
        for (int i = 1; i <= 6; i++) comment(2001, "第" + i + "条");
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        tap(row(square(a), "清晨的山谷"), "所有6条评论");
        Intent detail = started(a, CircleInfoActivity.class);
        ActivityController<CircleInfoActivity> c = Robolectric.buildActivity(CircleInfoActivity.class, detail).setup().visible();
        CircleInfoActivity d = c.get();
        ListView comments = ((PullToRefreshListView) d.findViewById(R.id.circleinfo_ListView)).getRefreshableView();
        assertTrue(texts(row(comments, "评论6")).contains("评论6"));
        // Called only for its check: row throws when no row shows the first seeded comment.
        row(comments, "第1条");

        EditText box = (EditText) d.findViewById(R.id.asset_commentText);
        box.setText("谢谢大家");
        // The detail page sends a comment on the Enter key; there is no button to tap.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> shows(comments, "谢谢大家", "林间"));
        // The server's comment list for post 2001 must hold the new comment as well.
        assertTrue(server("action/commentList?actionId=2001").contains("谢谢大家"));

        // After the detail page finishes, idling lets the square update its row with the new
        // comment.
        d.finish();
        idle();
        assertTrue(texts(row(square(a), "清晨的山谷")).contains("林间：谢谢大家"));
    }

    /** My notifications list who liked and commented my posts; a tap opens that post to comment on. */
    @Test
    public void notificationsOpenThePostTheyAreAbout() {
        loginAs("haibian", "123456");
        comment(2004, "拍得真好");
        loginAs("linjian", "123456");
        CirclePromptActivity p = Robolectric.buildActivity(CirclePromptActivity.class).setup().visible().get();
        ListView prompts = ((PullToRefreshListView) p.findViewById(R.id.promptListView)).getRefreshableView();
        waitFor(() -> texts(prompts).contains("评论了我的照片"));
        // Picking the comment notification starts the single-post screen with the post's id, 2004.
        pick(prompts, "评论了我的照片");
        Intent single = started(p, CircleSingleActivity.class);
        assertEquals(2004, single.getLongExtra(CircleSingleActivity.DYNAMICDATAId, 0));

        CircleSingleActivity s = Robolectric.buildActivity(CircleSingleActivity.class, single).setup().visible().get();
        ListView post = (ListView) s.findViewById(R.id.single_circle_list);
        // The single screen lists exactly one row, the post, once it has loaded.
        waitFor(() -> post.getAdapter().getCount() == 1 && texts(post).contains("城市夜色"));
        assertTrue(texts(post).contains("海边的猫：拍得真好"));
        tap(row(post, "城市夜色"), "评论");
        send("一起去拍吧", "发送");
        waitFor(() -> shows(post, "城市夜色", "林间：一起去拍吧"));
        assertTrue(server("action/commentList?actionId=2004").contains("一起去拍吧"));

        tap(p.getWindow().getDecorView(), "清空");
        // After 清空 the list holds no data rows; header and footer views are subtracted from the
        // adapter count.
        assertEquals(0, prompts.getAdapter().getCount() - prompts.getHeaderViewsCount() - prompts.getFooterViewsCount());
    }

    /** A conversation keeps its 30 newest prompts; a 31st drops the oldest one, not the one that came. */
    @Test
    public void aFullPromptConversationDropsItsOldestMessage() {
        loginAs("haibian", "123456");
        // Thirty comments fill the conversation for this post's commenter to its limit.
        for (int i = 1; i <= 30; i++) comment(2004, "第" + i + "条");
        loginAs("linjian", "123456");
        List<Long> times = new ArrayList<Long>(), kept = new ArrayList<Long>();
        // Cursor 0 fetches the newest page of up to 30 notifications; their times are what the
        // store should hold so far.
        for (FriendDynamicData d : prompts(0).data) times.add(d.actTime);
        loginAs("haibian", "123456");
        comment(2004, "第31条");
        loginAs("linjian", "123456");
        FriendDynamicResult newest = prompts(times.get(0)); // from the last prompt on, as the app asks
        // The final entry of the first page is replaced by the new notification's time, so times
        // lists the 30 values the store should keep after the 31st arrives.
        times.set(times.size() - 1, newest.data.get(0).actTime);
        // A stored conversation's user id is "qj" followed by the operator's id, so an operator
        // with id 7 matches the conversation qj7.
        for (DbMessageConversation c : CircleListService.getInstall(RuntimeEnvironment.getApplication()).loadMyDbPrompt())
            if (c.getUserId().equals("qj" + newest.data.get(0).operator.id))
                for (DbMessageDemo m : c.getMap()) kept.add(m.createTime);
        // The server and the store list their messages in different orders, so both are sorted
        // before comparing.
        Collections.sort(times);
        Collections.sort(kept);
        assertEquals(times, kept);
    }

    private static FriendDynamicResult prompts(long cursorIndex) {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final FriendDynamicResult[] got = new FriendDynamicResult[1];
        CircleListService.getInstall(RuntimeEnvironment.getApplication()).getPrompt(cursorIndex, 30, new OnAsyncResultListener() {
            public void onSuccess(Object result) {
                got[0] = (FriendDynamicResult) result;
            }

            public void onFailure(int code, String message) {
                throw new AssertionError(message);
            }

            // Cached answers are ignored, so only the server's answer ends the wait.
            public void onCache(int code, Object result) {
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }
}
