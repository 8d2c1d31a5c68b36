/*
 * Robolectric tests of the story detail screen and the screens around it, run against the
 * replacement server. open builds the intent the headline list hands a tapped story. The tests
 * cover loading, the back path, comment checks, and likes, favourites, comments and reports that
 * persist after the page is reopened. They also cover the favourites list, the web content page
 * with its share board, and comments when one of the page's requests is made to fail. Login state
 * lives in the shared managers, so tests log in or out first.
 */
package com.galnerex.weitu.app.ui.Article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.found.NewTouTiaoDetialActivity;
import com.galnerex.weitu.app.ui.user.UserNewsFavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

public class ArticleReadTest extends AppTest {

    /** The extras the headline list gives a tapped story. */
    static Intent open(long id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewTouTiaoDetialActivity.class);
        // The content URL adds "/v1.1" before the query and the share URL does not. The story id
        // goes in as a long under "actcle_id", which the favourites test reads back.
        i.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "/v1.1?id=" + id);
        i.putExtra("shareUrl", NetRequestParams.NetUr.articleSys + "?id=" + id);
        i.putExtra("actcle_id", id);
        return i;
    }

    /** The story page loads its web page and shows title, source and counts from the server. */
    @Test
    public void readsAStory() {
        final NewTouTiaoDetialActivity a = Robolectric.buildActivity(NewTouTiaoDetialActivity.class, open(501)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_listview);
        // The adapter is set only once the server's reply has been handled.
        waitFor(() -> list.getAdapter() != null);
        String shown = texts(list);
        assertTrue(shown.contains("如何拍好日出"));
        assertTrue(shown.contains("图库编辑部"));
        WebView web = (WebView) list.findViewById(R.id.wv_webview);
        // The loaded URL is the contentUrl extra: articleSys + "/v1.1?id=501" ends in
        // "articleSys/show/v1.1?id=501".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("articleSys/show/v1.1?id=501"));

        // opened from outside the app (a push: no "me" page open), back starts the main screen
        com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.FragmentWetuMe.isAPPOpen = false;
        // With isAPPOpen false, the back button starts the main screen and finishes this page.
        a.findViewById(R.id.left_imbt).performClick();
        assertEquals("com.galnerex.galnerex.wallpager.ui.MQJMainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** A comment needs a login, some text and fewer than 200 characters; the screen says so. */
    @Test
    public void refusesBadComments() {
        com.galnerex.weitu.app.model.MWTAuthManager.getInstance().logout();
        // Both managers are logged out, so the page opens with no user.
        com.galnerex.weitu.app.model.MWTUserManager.getInstance().logout();
        NewTouTiaoDetialActivity a = Robolectric.buildActivity(NewTouTiaoDetialActivity.class, open(501)).setup().get();
        a.findViewById(R.id.tv_common).performClick();
        // The first tap with no login shows an alert carrying the loaded_is_comment string.
        assertEquals(a.getString(R.string.loaded_is_comment), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Logging in after the page is built shows that the check reads the login state at tap
        // time.
        loginAs("haibian", "123456");
        a.findViewById(R.id.tv_common).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText box = (EditText) pop.getContentView().findViewById(R.id.commentText);
        android.view.View send = pop.getContentView().findViewById(R.id.send);
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An empty box gets a dialog rather than a toast, so its text is read from the dialog's
        // views.
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入评论内容"));
        box.setText("   ");
        send.performClick();
        // Text of only spaces is refused by a toast; it is not sent.
        assertEquals("评论不能为空，请输入内容", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // Exactly 200 characters, the shortest text that is refused.
        for (int i = 0; i < 200; i++) longText.append('长');
        box.setText(longText);
        send.performClick();
        assertEquals("您的评论内容过长", ShadowToast.getTextOfLatestToast());
    }

    /** A logged-in reader likes, favourites, comments on and reports a story; a reopened page shows it. */
    @Test
    public void likesFavouritesCommentsAndReports() {
        loginAs("haibian", "123456");
        NewTouTiaoDetialActivity a = Robolectric.buildActivity(NewTouTiaoDetialActivity.class, open(502)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_listview);
        waitFor(() -> list.getAdapter() != null);
        final TextView likes = (TextView) list.findViewById(R.id.tv_likecount);
        // Story 502 starts with no likes, so the count shows the placeholder text instead of a
        // number.
        assertEquals(" 喜欢 ", likes.getText().toString());
        list.findViewById(R.id.rl_likecount).performClick();
        waitFor(() -> likes.getText().toString().equals("1"));
        // Marks the story as a favourite; the reopened page checks it through the icon.
        a.findViewById(R.id.iv_like).performClick();

        a.findViewById(R.id.tv_common).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText box = (EditText) pop.getContentView().findViewById(R.id.commentText);
        box.setText("三脚架很有用");
        pop.getContentView().findViewById(R.id.send).performClick();
        final TextView count = (TextView) a.findViewById(R.id.tv_comment_count);
        // The count starts at 0 here, so "1" means the new comment was added.
        waitFor(() -> count.getText().toString().equals("1"));

        list.findViewById(R.id.tv_report_detial).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // reopened: the server kept the like, the favourite and the comment
        a = Robolectric.buildActivity(NewTouTiaoDetialActivity.class, open(502)).setup().get();
        final ListView again = (ListView) a.findViewById(R.id.lv_listview);
        // Row 0 holds the story itself, so the wait needs more than one row before the first
        // comment exists.
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 1);
        // Builds row 1 straight from the adapter, so it is read whether or not it is laid out.
        String row = texts(again.getAdapter().getView(1, null, again));
        assertTrue(row, row.contains("三脚架很有用") && row.contains("海边"));
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_likecount)).getText().toString());
        // The favourite state shows as the ic_detail_fav drawable on the like icon.
        assertEquals(R.drawable.ic_detail_fav, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());

        // unlike brings the placeholder back
        again.findViewById(R.id.rl_likecount).performClick();
        final TextView likes2 = (TextView) again.findViewById(R.id.tv_likecount);
        // Unliking brings the count back to zero, shown as the placeholder.
        waitFor(() -> likes2.getText().toString().equals(" 喜欢 "));

        // "My favourites" lists the story; a tap opens it
        UserNewsFavActivity fav = Robolectric.buildActivity(UserNewsFavActivity.class).setup().get();
        // The pull-to-refresh widget wraps a plain ListView, which the row search needs.
        final ListView favs = ((com.handmark.pulltorefresh.library.PullToRefreshListView) fav.findViewById(R.id.subListView)).getRefreshableView();
        waitFor(() -> row(favs, "入门三脚架怎么选") >= 0);
        int pos = row(favs, "入门三脚架怎么选");
        // A null view is passed; the click is identified by its position alone.
        favs.performItemClick(null, pos, 0);
        Intent next = shadowOf(fav).getNextStartedActivity();
        assertEquals(502L, next.getLongExtra("actcle_id", 0));
    }

    /** A story link opens as an in-app web page with its caption and a share board (the hall's list: FoundStoriesTest). */
    @Test
    public void opensAWebContentPage() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MWTContentActivity.class);
        link.putExtra("content", "雾与光的故事");
        link.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "?id=503");
        link.putExtra("shareUrl", NetRequestParams.NetUr.articleSys + "?id=503");
        link.putExtra("caption", "一个人的旅行");
        // SOURCE and caption go with the link as the story list would pass them.
        link.putExtra("SOURCE", 1);
        MWTContentActivity a = Robolectric.buildActivity(MWTContentActivity.class, link).setup().get();
        WebView web = (WebView) a.findViewById(R.id.content_webview);
        // The page loads contentUrl as given, without the "/v1.1" part of the detail screen.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("articleSys/show?id=503"));
        assertEquals("一个人的旅行", ((TextView) a.findViewById(R.id.base_title_text)).getText().toString());
        a.findViewById(R.id.base_right_image).performClick();
        android.app.AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        // Nothing is installed in the test environment for the first share target, so the page
        // answers with a toast.
        shadowOf(board).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("没有安装"));
    }

    /** The story fails to load but its comments come: a new comment counts on from their total. */
    @Test
    public void commentsOnAStoryThatFailedToLoad() {
        loginAs("haibian", "123456");
        // Makes only the next request to that path fail; the comment list still loads.
        ReplacementServer.failNext("articleSys/baseInfo");
        NewTouTiaoDetialActivity a = Robolectric.buildActivity(NewTouTiaoDetialActivity.class, open(503)).setup().get();
        final TextView count = comment(a, "山谷真安静");
        // The expected 1 is the new comment added to the comment list's total for story 503.
        waitFor(() -> count.getText().toString().equals("1"));
    }

    /** The story's comment list fails to load: a new comment counts from zero. */
    @Test
    public void commentsWhenTheCommentListFailedToLoad() {
        loginAs("haibian", "123456");
        // Here the comment list fails and the story loads, so the count starts from 0 and one
        // comment makes 1.
        ReplacementServer.failNext("articleSysComment/getCommentByArticleSys");
        NewTouTiaoDetialActivity a = Robolectric.buildActivity(NewTouTiaoDetialActivity.class, open(501)).setup().get();
        final TextView count = comment(a, "日出前要等很久");
        waitFor(() -> count.getText().toString().equals("1"));
    }

    /** Once the story page has loaded, writes a comment and sends it; gives the comment count. */
    static TextView comment(NewTouTiaoDetialActivity a, String text) {
        final ListView list = (ListView) a.findViewById(R.id.lv_listview);
        // The tv_common button is clicked only once the page has loaded.
        waitFor(() -> list.getAdapter() != null);
        a.findViewById(R.id.tv_common).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.commentText)).setText(text);
        pop.getContentView().findViewById(R.id.send).performClick();
        // Returns the count view without waiting; callers wait for the value they expect.
        return (TextView) a.findViewById(R.id.tv_comment_count);
    }

    /** The position of the first list row showing text, or -1. */
    static int row(ListView list, String text) {
        // With no adapter yet, -1 lets a waitFor condition keep polling.
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        return -1;
    }
}
