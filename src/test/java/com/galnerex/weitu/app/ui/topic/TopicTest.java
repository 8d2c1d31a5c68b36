/*
 * Drives the topic detail screen under Robolectric in three ways: it reads the topic header, a
 * post row and the participants screen; it likes, comments on, follows, gifts and shares a post as
 * a logged-in user; and it publishes an album picture into the topic. The topic method builds the
 * activity from a topic id and name, and returns only once the feed holds a row beyond its header
 * and footer views, so every test starts from a loaded feed. Several assertions query server paths
 * to confirm that a UI action took effect beyond the screen itself.
 */
package com.galnerex.weitu.app.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.circle.CircleTestBase;
import com.galnerex.weitu.app.ui.activity.Album;
import com.galnerex.weitu.app.ui.circle.PublishActivity;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TopicTest extends CircleTestBase {

    /**
     * Builds the activity through create, start and resume and makes it visible, then blocks until
     * post rows arrive. The topic id goes in as a string extra.
     */
    private static TopicDetailActivity topic(String id) {
        Intent i = new Intent().putExtra(TopicDetailActivity.TOPICID, id).putExtra(TopicDetailActivity.TOPICNAME, "话题");
        TopicDetailActivity t = Robolectric.buildActivity(TopicDetailActivity.class, i).setup().visible().get();
        ListView lv = posts(t);
        // The adapter count includes header and footer views, so count > headers + footers means
        // at least one post row has loaded. For example, one header and one footer need a count of
        // 3.
        waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        return t;
    }

    /**
     * The feed list sits inside the pull-to-refresh wrapper, and row lookups and counts need the
     * inner ListView, not the wrapper.
     */
    private static ListView posts(TopicDetailActivity t) {
        return ((PullToRefreshListView) t.findViewById(R.id.topicListView)).getRefreshableView();
    }

    /** A topic shows its head and posts; its participants row opens the participants. */
    @Test
    public void topicShowsItsPostsAndParticipants() {
        TopicDetailActivity t = topic("2");
        // The topic's own text is waited for separately from the feed, so the header assertions
        // below do not run against a header that has not filled in yet.
        waitFor(() -> texts(t.getWindow().getDecorView()).contains("猫咪日常"));
        String head = texts(t.getWindow().getDecorView());
        assertTrue(head, head.contains("晒出你家的猫") && head.contains("人"));
        assertTrue(texts(row(posts(t), "街角的猫")).contains("海边的猫"));

        // The participants row starts a new activity, so the test reads the started intent and
        // builds that activity itself.
        t.findViewById(R.id.rl_moreuser).performClick();
        Intent joiners = started(t, TopJionUserActivity.class);
        // The participants intent must carry the topic id as a long under the same key, although
        // this screen was given the string "2". getLongExtra returns the default 0 for a missing
        // or differently typed extra, so this also checks the type.
        assertEquals(2, joiners.getLongExtra(TopicDetailActivity.TOPICID, 0));
        TopJionUserActivity j = Robolectric.buildActivity(TopJionUserActivity.class, joiners).setup().visible().get();
        waitFor(() -> texts(j.getWindow().getDecorView()).contains("海边的猫"));
    }

    /** In a topic's feed a post is liked, commented on, its author followed, sent a gift and shared. */
    @Test
    public void topicPostsAreLikedCommentedFollowedAndShared() {
        // Like, comment, follow and gift all act as the logged-in user, and the comment line is
        // expected under this user's nickname.
        loginAs("guangying", "123456");
        TopicDetailActivity t = topic("2");
        ListView lv = posts(t);
        tap(row(lv, "街角的猫"), "赞");
        assertTrue(texts(row(lv, "街角的猫")).contains("1次喜欢"));
        tap(row(lv, "街角的猫"), "评论");
        send("想撸猫", "发送");
        waitFor(() -> shows(lv, "街角的猫", "光影器材：想撸猫"));
        String saved = server("action/detail/v1.1?actionId=2003");
        // The stored action must hold both the comment text and a non-empty like list, which
        // proves the like and the comment reached the server and not only the row.
        assertTrue(saved, saved.contains("想撸猫") && saved.contains("\"like\":{\"list\":[{"));

        // The click goes to the parent of the follow label, not to the label itself. After the
        // first click, the server's info for user 102 must show two fans.
        pause();
        ((View) row(lv, "街角的猫").findViewById(R.id.textCircleFollow).getParent()).performClick();
        waitFor(() -> server("user/info/102").contains("\"fans\":2"));
        pause();
        ((View) row(lv, "街角的猫").findViewById(R.id.textCircleFollow).getParent()).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "送礼物");
        assertEquals("102", started(t, SendPresentActivity.class).getStringExtra(SendPresentActivity.USERID));

        tap(row(lv, "街角的猫"), "分享");
        // Index 2 is the third share target; its client is absent here, so the app answers with a
        // toast instead of sharing.
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(board).clickOnItem(2);
        assertEquals("您还没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    /** A picture from the album, with a title, is published into the topic and shows there. */
    @Test
    public void albumPictureIsPublishedIntoTheTopic() throws Exception {
        // Seeds the album before any screen reads it, and the grid click on position 0 below
        // depends on that picture.
        Album.photos(1);
        loginAs("linjian", "123456");
        TopicDetailActivity t = topic("2");
        pause();
        t.findViewById(R.id.publishTopicRL).performClick();
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, started(t, PublishActivity.class)).setup().visible().get();
        pause();
        p.findViewById(R.id.layout_openAblum).performClick();
        Intent pick = started(p, LocalAlbumActivity.class);
        // The topic id travels from the topic screen through the publish screen to the album
        // picker as a string extra keyed TOPICID.
        assertEquals("2", pick.getStringExtra("TOPICID"));

        // tempSelectBitmap is a static list, so it keeps its contents across screens and tests.
        // Clearing it stops a picture chosen earlier in the run from being published as well.
        Bimp.tempSelectBitmap.clear();
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, pick).setup().visible().get();
        ((GridView) album.findViewById(R.id.local_album_grid)).performItemClick(null, 0, 0);
        // The album's right-hand title action confirms the selection and starts the upload screen.
        album.findViewById(R.id.base_right_text).performClick();
        UpLoadPictureActivity upload = Robolectric.buildActivity(UpLoadPictureActivity.class, started(album, UpLoadPictureActivity.class)).setup().visible().get();
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText("我家的猫在晒太阳");
        waitASecond(); // the send button takes no second tap within a second
        upload.findViewById(R.id.base_right_text).performClick();
        // Success is checked twice: first in the server's topic content list, then in the topic
        // screen's own feed, which must show the new text next to the poster's nickname.
        waitFor(() -> server("topic/contentList/v1.2?topicId=2").contains("我家的猫在晒太阳"));
        waitFor(() -> shows(posts(t), "我家的猫在晒太阳", "林间"));
    }
}
