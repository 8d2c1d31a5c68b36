package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CircleFeedTest extends CircleTestBase {

    /** C1, C4, C8: the square shows the posts; a like shows on the post and in its likers list. */
    @Test
    public void squareShowsPostsAndLikesGoToTheLikers() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        ListView lv = square(a);
        View post = row(lv, "海边日落");
        assertTrue(texts(post).contains("海边的猫"));
        tap(post, "赞");
        post = row(lv, "海边日落");
        assertTrue(texts(post), texts(post).contains("1次喜欢"));

        tap(post, "1次喜欢");
        Intent likers = started(a, CicleLikeActivity.class);
        final CicleLikeActivity l = Robolectric.buildActivity(CicleLikeActivity.class, likers).setup().visible().get();
        waitFor(() -> texts(l.getWindow().getDecorView()).contains("林间"));
    }

    /** C5: a comment and a reply go to the server and show under the post; the box checks its input. */
    @Test
    public void commentsAndRepliesShowUnderThePost() {
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        ListView lv = square(a);
        tap(row(lv, "海边日落"), "评论");
        send("", "发送");
        assertEquals("请输入评论内容", hud().trim());
        send("   ", "发送");
        assertEquals("评论不能为空，请输入内容", ShadowToast.getTextOfLatestToast());
        send(new String(new char[200]).replace('\0', '长'), "发送");
        assertEquals("您的评论内容过长", ShadowToast.getTextOfLatestToast());
        send("好美的日落", "发送");
        waitFor(() -> texts(row(square(a), "海边日落")).contains("林间：好美的日落"));

        loginAs("haibian", "123456");
        MQJMainActivity b = openCircleTab();
        tap(row(square(b), "海边日落"), "林间：好美的日落");
        send("谢谢", "发送");
        waitFor(() -> texts(row(square(b), "海边日落")).contains("海边的猫回复林间：谢谢"));
        MQJMainActivity c = openCircleTab();
        assertTrue(texts(row(square(c), "海边日落")).contains("海边的猫回复林间：谢谢"));
    }
}
