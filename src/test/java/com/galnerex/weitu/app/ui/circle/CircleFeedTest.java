/*
 * Robolectric tests of the circle tab's square feed, run against the replacement server through
 * the helpers of CircleTestBase: openCircleTab builds the main screen, row scrolls to a post, tap
 * and send act on views and popups, and waitFor polls until the async answers are in. The tests
 * cover likes, the advert, comments and replies, the title filter, and picture reports and
 * sharing. Each test logs in or out first, and the base class's after-hook logs out and pauses so
 * the next test starts from the same state.
 */
package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.ui.activity.Activity_Info;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

public class CircleFeedTest extends CircleTestBase {

    /** The square shows the posts; a like (for a logged-in user) shows on the post and in its likers list. */
    @Test
    public void squareShowsPostsAndLikesGoToTheLikers() {
        // Starting as a guest makes the first like attempt go down the login-prompt path instead
        // of recording a like.
        logout();
        MQJMainActivity a = openCircleTab();
        ListView lv = square(a);
        View post = row(lv, "海边日落");
        assertTrue(texts(post).contains("海边的猫"));
        // The tab click in openCircleTab happened just before; without this wait the app's tap
        // guard would swallow the like tap as part of that click.
        pause();
        tap(post, "赞");
        // The dialog appears only after posted work runs, so it is polled for rather than read at
        // once.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Comparing with the app's loaded_is_like string proves the guest path ran, without a
        // literal copy of the text.
        assertEquals(a.getString(R.string.loaded_is_like), shadowOf(login).getMessage().toString());
        login.dismiss();

        loginAs("linjian", "123456");
        pause();
        tap(post, "赞");
        // The row is fetched again because row scrolls the list and the old view may since have
        // been rebound to another post.
        post = row(lv, "海边日落");
        // Passing texts(post) as the message makes a failure print what the row actually showed.
        assertTrue(texts(post), texts(post).contains("1次喜欢"));

        tap(post, "1次喜欢");
        // started skips any other started activities until it reaches the likers screen, and fails
        // if there is none.
        Intent likers = started(a, CicleLikeActivity.class);
        // The likers screen is built from the captured intent so it gets the extras the feed put
        // there; l is final for the lambda below.
        final CicleLikeActivity l = Robolectric.buildActivity(CicleLikeActivity.class, likers).setup().visible().get();
        waitFor(() -> texts(l.getWindow().getDecorView()).contains("林间"));
    }

    /** The square's advert opens the contest it shows. */
    @Test
    public void squareAdvertOpensItsContest() {
        MQJMainActivity a = openCircleTab();
        // Clicking before the advert container is visible would find no advert to open.
        waitFor(() -> a.findViewById(R.id.layout_image).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_adver).performClick();
        // The contest id extra must be "1", the contest the server's advert points to.
        assertEquals("1", started(a, Activity_Info.class).getStringExtra(Activity_Info.ACTIVITY_ID));
    }

    /** A comment and a reply go to the server and show under the post; the box checks its input. */
    @Test
    public void commentsAndRepliesShowUnderThePost() {
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        ListView lv = square(a);
        // Three bad inputs are tried before a good one: empty text gives a HUD message, blank text
        // and overlong text each give a toast.
        tap(row(lv, "海边日落"), "评论");
        send("", "发送");
        assertEquals("请输入评论内容", hud().trim());
        send("   ", "发送");
        assertEquals("评论不能为空，请输入内容", ShadowToast.getTextOfLatestToast());
        // new char[200] is 200 NUL characters, and the replace turns them into 200 copies of one
        // character, enough to pass the length limit.
        send(new String(new char[200]).replace('\0', '长'), "发送");
        assertEquals("您的评论内容过长", ShadowToast.getTextOfLatestToast());
        send("好美的日落", "发送");
        // The square shows a comment as the commenter's nickname, a colon and the text.
        waitFor(() -> shows(square(a), "海边日落", "林间：好美的日落"));

        // The post's author logs in and opens a fresh main screen, since the earlier one still
        // holds the other user's state.
        loginAs("haibian", "123456");
        MQJMainActivity b = openCircleTab();
        // Tapping an existing comment line opens the box as a reply to that commenter.
        tap(row(square(b), "海边日落"), "林间：好美的日落");
        send("谢谢", "发送");
        waitFor(() -> shows(square(b), "海边日落", "海边的猫回复林间：谢谢"));
        // A third main screen reloads the feed from the server, so the reply must have been stored
        // there and not only drawn locally.
        MQJMainActivity c = openCircleTab();
        assertTrue(texts(row(square(c), "海边日落")).contains("海边的猫回复林间：谢谢"));
    }

    /** A comment the server takes after the box was opened again (and so emptied) shows as it was sent. */
    @Test
    public void aCommentShowsAsSentWhenTheBoxReopensBeforeTheAnswer() {
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        View post = row(square(a), "海边日落");
        tap(post, "评论");
        // The popup is driven by hand rather than with send, because send taps through tap, which
        // idles the looper and would let the server's answer in.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) first(box, EditText.class)).setText("好美的日落");
        press(box, "发送");
        // Reopening the box empties it while the answer to the first send is still queued, so the
        // comment must show from what was sent, not from the box.
        press(post, "评论"); // no looper turn between: the answer is not in yet
        waitFor(() -> shows(square(a), "海边日落", "林间：好美的日落"));
    }

    /** Taps as {@link #tap} does, but lets no posted work run after. */
    private static void press(View root, String text) {
        // find returns only a visible TextView whose text matches exactly.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Unlike tap, nothing idles here, so work the click posts stays queued until the caller
        // runs the looper.
        v.performClick();
    }

    /** The title dropdown filters the square by gender and, with the location, by distance. */
    @Test
    public void titleDropdownFiltersTheSquare() {
        MQJMainActivity a = openCircleTab();
        ListView lv = square(a);
        // The gender filter should leave three posts, all by the same user.
        pickFilter(a, "美女");
        waitFor(() -> posts(lv).size() == 3);
        for (CircleListData p : posts(lv)) assertEquals("海边的猫", p.user.nickName);
        assertEquals("美女", ((TextView) a.findViewById(R.id.tv_circleTittle)).getText().toString());

        // The distance filter needs a location: the permission is granted and a GPS fix at 39.98,
        // 116.31, stamped with the current time, is set as the last known one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        pickFilter(a, "距离");
        waitFor(() -> posts(lv).size() == 1);
        // From that fix only one post remains, and its row shows 1.4km.
        assertTrue(texts(row(lv, "清晨的山谷")).contains("1.4km"));
    }

    /**
     * Opens the title dropdown, takes its list from the latest popup, and idles once so the list
     * is laid out before pick scrolls through it.
     */
    private static void pickFilter(MQJMainActivity a, String name) {
        a.findViewById(R.id.rl_tittlebutton).performClick();
        ListView filters = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_cicleaction);
        idle();
        pick(filters, name);
    }

    /** A long press on a picture reports it; the share button offers the share sheet. */
    @Test
    public void picturesAreReportedAndPostsShared() {
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        View post = row(square(a), "海边日落");
        View picture = first(post.findViewById(R.id.circle_heroPager), ImageView.class);
        // A down event at (5, 5) goes first, as a finger's would, before the long press that opens
        // the report popup.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        waitFor(() -> "投诉成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server records reported picture ids; exactly one, 1003, must be there.
        assertEquals(Arrays.asList(1003L), ReplacementServer.reported("image"));

        tap(row(square(a), "海边日落"), "分享");
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        // With no WeChat client on the device, choosing the first share target ends in a toast
        // instead of a share.
        shadowOf(board).clickOnItem(0);
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
