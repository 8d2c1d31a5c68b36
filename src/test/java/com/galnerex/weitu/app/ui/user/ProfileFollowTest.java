/*
 * Exercises other users' pages, following and unfollowing, the follow lists, the contacts hub and
 * reporting a user. Each test logs in through AppTest helpers, builds activities with Robolectric
 * and waits for text that only loaded data produces. Effects are checked in three places: on
 * screen, in the replacement server's JSON fetched with server(...), and in the local follow copy
 * kept by UserRcInfoManager. Several list screens read only that local copy, so a first instance
 * is built just to sync it before a second one is inspected. Every test ends logged out, which
 * also empties the copy for the next one.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.db.manager.UserRcInfoManager;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Other users' pages, following, follow lists, the contacts hub and reporting a user. */
@Config(qualifiers = "w400dp-h4000dp")
public class ProfileFollowTest extends AppTest {

    @After
    public void tearDown() {
        // followingNeedsALogin never logs out itself, so it relies on this having run after the
        // previous test.
        logOut();
    }

    /** Logs out the way the settings screen does; this also empties the local copy of my follows. */
    public static void logOut() {
        // setPackage limits the broadcast to the app's own package, where the logout receiver is
        // registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galnerex.weitu.userLogout")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The logout request is let finish before going on.
        final long end = System.currentTimeMillis() + 500;
        // Only the clock is waited on: end is fixed once, so the wait lasts 500 ms whatever state
        // the request is in.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Builds and sets up the activity, then waits until its window's text contains until. A caller
     * therefore gets a screen whose data has arrived, provided until appears only once data is
     * loaded.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i, final String until) {
        final T a = Robolectric.buildActivity(c, i).setup().get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains(until));
        return a;
    }

    /**
     * The user id goes in as the String extra "userID"; callers pass the follow button's label or
     * a name as until.
     */
    private static NewOtherUserActivity othersPage(String id, String until) {
        return open(NewOtherUserActivity.class, new Intent().putExtra("userID", id), until);
    }

    /** Another user's page shows them; its follow button unfollows and follows again. */
    @Test
    public void othersPageFollowsAndUnfollows() throws Exception {
        loginAs("linjian", "123456");
        // Logged in as 101, who already follows 102, the page must open with the followed label.
        final NewOtherUserActivity a = othersPage("102", "已关注");
        String shown = texts(a.getWindow().getDecorView());
        // Each count is matched together with its label, so the same number elsewhere on the page
        // cannot satisfy the check.
        for (String s : new String[] {"海边的猫", "1\n粉丝", "2\n关注", "2\n喜欢"}) assertTrue(s + " in " + shown, shown.contains(s));
        // The header, then the user's three pictures; a picture opens in the picture pager.
        final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) a.findViewById(R.id.new_other_ListView)).getRefreshableView();
        // Four children means the header plus the three pictures, so child 1 is the first picture.
        waitFor(() -> grid.getChildCount() == 4);
        grid.getChildAt(1).findViewById(R.id.iv_imglistitem).performClick();
        assertEquals(ActivityViewPageImageInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.tv_addflow).performClick();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("+关注"));
        // Unfollowing drops 102's fan count from 1 to 0 and removes 102 from 101's follow list on
        // the server.
        assertTrue(texts(a.getWindow().getDecorView()).contains("0\n粉丝"));
        assertFalse(server("userFollow/list/v1.1?userId=101").contains("海边的猫"));

        a.findViewById(R.id.tv_addflow).performClick();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("已关注"));
        assertTrue(server("userFollow/list/v1.1?userId=101").contains("海边的猫"));
        // Following again is recorded in the local follow copy as well as on the server.
        assertTrue(UserRcInfoManager.getInstall(a).hasFollowing(102));

        // The user's details, read-only.
        a.findViewById(R.id.AvatarImageView).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("102", details.getStringExtra("ARG_USER_ID"));
        String detailsShown = texts(open(Copyof_MWTUserInfoEditActivity.class, details, "上海 - 上海市").getWindow().getDecorView());
        // Opened from another user's page, the details screen shows the profile without a save
        // action.
        assertTrue(detailsShown, detailsShown.contains("个人资料") && detailsShown.contains("猫和海") && !detailsShown.contains("保存"));

        // Its fans and followings.
        a.findViewById(R.id.uploadedButton).performClick();
        Intent fans = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTFollowerActivity.class.getName(), fans.getComponent().getClassName());
        // 101 follows 102, so 102's fans list must show 101's nickname.
        open(MWTFollowerActivity.class, fans, "林间");
        a.findViewById(R.id.DownloadedButton).performClick();
        Intent followings = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTFollowingsActivity.class.getName(), followings.getComponent().getClassName());
        String list = texts(open(MWTFollowingsActivity.class, followings, "图库官方").getWindow().getDecorView());
        assertTrue(list, list.contains("林间"));
    }

    /** Logged out, following asks to log in first. */
    @Test
    public void followingNeedsALogin() {
        final NewOtherUserActivity a = othersPage("102", "+关注");
        a.findViewById(R.id.tv_addflow).performClick();
        // Logged out, the follow button shows a login prompt instead of sending a request.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请登录后使用该功能", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the confirm click queued before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeiTuLogInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A long press on the avatar offers a report, which the server then holds. */
    @Test
    public void reportsAUser() {
        loginAs("linjian", "123456");
        NewOtherUserActivity a = othersPage("103", "光影器材");
        View avatar = a.findViewById(R.id.AvatarImageView);
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (10, 10) is dispatched before the long click, as a real press would
        // send it.
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        avatar.performLongClick();
        PopupWindow report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(report.isShowing());
        // The popup's content view is the report action itself, so clicking it sends the report;
        // the server must then hold 103 as the only reported user.
        report.getContentView().performClick();
        waitFor(() -> "投诉成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(103L), ReplacementServer.reported("user"));
    }

    /** My lists come from the local copy of my follows, which the lists' screens bring up to date. */
    @Test
    public void myListsComeFromTheLocalCopy() {
        loginAs("linjian", "123456");
        Intent mine = new Intent().putExtra(NewUserFolloweringActivity.USERID, "101");
        // This instance is never inspected; it only starts the sync of the local copy waited for
        // below.
        Robolectric.buildActivity(NewUserFolloweringActivity.class, mine).setup();
        // The followings and the fans are synced by two requests; both have landed once the friend's row has both flags.
        waitFor(() -> UserRcInfoManager.getInstall(RuntimeEnvironment.getApplication()).findListUserInfo().size() == 2
                && UserRcInfoManager.getInstall(RuntimeEnvironment.getApplication()).findListUserInfo().stream()
                        .anyMatch(u -> Boolean.TRUE.equals(u.following) && Boolean.TRUE.equals(u.follower)));

        // Followings who do not follow back, friends (both ways), and fans I do not follow back.
        String followings = texts(open(NewUserFolloweringActivity.class, mine, "图库官方").getWindow().getDecorView());
        // 102 follows 101 back, so 102 counts as a friend and is left out of the followings. The
        // account shown as 图库官方 does not follow back, so it is kept out of the friends.
        assertFalse(followings, followings.contains("海边的猫"));
        String friends = texts(open(MyFriendListActivity.class, new Intent().putExtra(MyFriendListActivity.MyFriendListUSERID, "101"), "海边的猫")
                .getWindow().getDecorView());
        assertFalse(friends, friends.contains("图库官方"));
        // The new-friends screen gets no user id and still lists 102.
        open(NewFriendsActivity.class, new Intent(), "海边的猫");
        NewUserFollowerActivity fans = Robolectric.buildActivity(NewUserFollowerActivity.class,
                new Intent().putExtra(NewUserFollowerActivity.USERID, "101")).setup().get();
        // Idling runs the work queued during setup before the adapter is polled.
        shadowOf(Looper.getMainLooper()).idle();
        ListView fanList = (ListView) fans.findViewById(R.id.list_followers);
        waitFor(() -> fanList.getAdapter() != null);
        // 101's one fan is followed back, so the list of fans not followed back is empty once the
        // adapter exists.
        assertEquals(0, fanList.getAdapter().getCount());

        // The same lists as the main screen's circle menu opens them.
        Intent fromMenu = new Intent().putExtra("userID", "101").putExtra(MWTFollowingsActivity.ISUNIQ, 0);
        String menuFollowings = texts(open(MWTFollowingsActivity.class, fromMenu, "图库官方").getWindow().getDecorView());
        assertFalse(menuFollowings, menuFollowings.contains("海边的猫"));
        MWTFollowerActivity menuFans = Robolectric.buildActivity(MWTFollowerActivity.class, fromMenu).setup().get();
        final ListView menuFanList = (ListView) menuFans.findViewById(R.id.list_followers);
        waitFor(() -> menuFanList.getAdapter() != null);
        assertEquals(0, menuFanList.getAdapter().getCount());
    }

    /** Following back a fan from my fans list makes us friends; tapping again unfollows. */
    @Test
    public void followsBackAFan() throws Exception {
        loginAs("gallery", "gallery2024");
        Intent mine = new Intent().putExtra(NewUserFollowerActivity.USERID, "100");
        Robolectric.buildActivity(NewUserFollowerActivity.class, mine).setup();
        // User 100 has two fans in the local copy once this first screen's sync has landed.
        waitFor(() -> UserRcInfoManager.getInstall(RuntimeEnvironment.getApplication()).findListUserInfo().size() == 2);

        final NewUserFollowerActivity fans = open(NewUserFollowerActivity.class, mine, "海边的猫");
        ListView list = (ListView) fans.findViewById(R.id.list_followers);
        View cat = null;
        // The row is found by its text rather than by position, so the order of the fans does not
        // matter.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains("海边的猫")) cat = list.getChildAt(i);
        assertTrue(texts(list), texts(list).contains("林间"));
        assertTrue(texts(cat).contains("+ 关注"));
        // The same follow_state view follows back and, once it shows the friend label, unfollows.
        cat.findViewById(R.id.follow_state).performClick();
        waitFor(() -> texts(fans.getWindow().getDecorView()).contains("好友"));
        assertTrue(server("userFollow/list/v1.1?userId=100").contains("海边的猫"));
        // After following back, 102 is a friend of 100, while 101 is still a fan that 100 does not
        // follow.
        String friends = texts(open(MyFriendListActivity.class, new Intent().putExtra(MyFriendListActivity.MyFriendListUSERID, "100"), "海边的猫")
                .getWindow().getDecorView());
        assertFalse(friends, friends.contains("林间"));

        // Tapping "好友" unfollows again.
        cat.findViewById(R.id.follow_state).performClick();
        waitFor(() -> texts(fans.getWindow().getDecorView()).contains("+ 关注\n") && !texts(fans.getWindow().getDecorView()).contains("好友"));
        assertFalse(server("userFollow/list/v1.1?userId=100").contains("海边的猫"));
    }

    /** The contacts hub shows my friends, fans and followings by tab, and invites friends with a share link. */
    @Test
    public void contactsHubShowsMyPeopleAndInvites() {
        loginAs("linjian", "123456");
        Intent mine = new Intent().putExtra("userID", "101");
        // As with the list screens, this first hub only syncs the local copy, and a second
        // instance reads it.
        Robolectric.buildActivity(ContactsActivity.class, mine).setup();
        waitFor(() -> UserRcInfoManager.getInstall(RuntimeEnvironment.getApplication()).findListUserInfo().size() == 2);

        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class, mine).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.friendsRL).performClick();
        final ListView friends = (ListView) a.findViewById(R.id.friendListView);
        waitFor(() -> friends.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab row switches the hub to one list; the friends tab holds exactly one entry.
        assertEquals(1, friends.getAdapter().getCount());
        assertTrue(texts(friends), texts(friends).contains("海边的猫"));
        a.findViewById(R.id.followingRL).performClick();
        final ListView followings = (ListView) a.findViewById(R.id.list_followings);
        waitFor(() -> followings.getChildCount() > 0);
        assertTrue(texts(followings), texts(followings).contains("图库官方") && !texts(followings).contains("海边的猫"));
        a.findViewById(R.id.followerRL).performClick();
        final ListView fans = (ListView) a.findViewById(R.id.list_followers);
        waitFor(() -> fans.getAdapter() != null);
        // The fans tab, like the fans screens, is empty for 101.
        assertEquals(0, fans.getAdapter().getCount());

        a.findViewById(R.id.addFriendRL).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The invite board offers three targets in this order. Choosing the first without its app
        // installed gives a toast instead of a share.
        assertEquals(Arrays.asList("微信好友", "微信朋友圈", "QQ"), Arrays.asList(shadowOf(board).getItems()).stream()
                .map(Object::toString).collect(Collectors.toList()));
        shadowOf(board).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** Turned, the contacts hub comes back with its lists. */
    @Test
    public void contactsHubComesBackAfterATurn() {
        loginAs("linjian", "123456");
        // recreate() destroys the activity and builds a new one the way a rotation does; a is the
        // new instance, whose lists must still fill.
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("userID", "101")).setup().recreate().get();
        waitFor(() -> UserRcInfoManager.getInstall(RuntimeEnvironment.getApplication()).findListUserInfo().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.followingRL).performClick();
        final ListView followings = (ListView) a.findViewById(R.id.list_followings);
        waitFor(() -> followings.getChildCount() > 0);
        assertTrue(texts(followings), texts(followings).contains("图库官方"));
    }

    /** Another user's followings in the contacts hub leave out those who follow that user back. */
    @Test
    public void contactsHubOfAnotherLeavesOutTheirFriends() {
        loginAs("linjian", "123456");
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("userID", "102")).setup().get();
        // No tab is clicked; the followings list of another user's hub fills without it.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView followings = (ListView) a.findViewById(R.id.list_followings);
        waitFor(() -> followings.getChildCount() > 0);
        assertTrue(texts(followings), texts(followings).contains("图库官方") && !texts(followings).contains("林间"));
    }

    /** With a friend's page still open, following someone new from their details keeps that friend in my friends list. */
    @Test
    public void followingSomeoneNewKeepsMyFriends() {
        loginAs("linjian", "123456");
        Robolectric.buildActivity(NewUserFolloweringActivity.class, new Intent().putExtra(NewUserFolloweringActivity.USERID, "101")).setup();
        waitFor(() -> UserRcInfoManager.getInstall(RuntimeEnvironment.getApplication()).findListUserInfo().stream()
                .anyMatch(u -> Boolean.TRUE.equals(u.following) && Boolean.TRUE.equals(u.follower)));
        // This friends screen stays alive in the background while 103 is followed, and must still
        // list 102 afterwards.
        MyFriendListActivity friends = open(MyFriendListActivity.class, new Intent().putExtra(MyFriendListActivity.MyFriendListUSERID, "101"), "海边的猫");
        othersPage("102", "已关注");
        final NewOtherUserActivity brand = othersPage("103", "+关注");
        brand.findViewById(R.id.AvatarImageView).performClick();
        // base_right_image on the details screen is the follow toggle, and the brand page, still
        // open, must reflect the change.
        View follow = open(Copyof_MWTUserInfoEditActivity.class, shadowOf(brand).getNextStartedActivity(), "大赛赞助商").findViewById(R.id.base_right_image);
        follow.performClick();
        waitFor(() -> texts(brand.getWindow().getDecorView()).contains("已关注"));
        assertTrue(texts(friends.getWindow().getDecorView()).contains("海边的猫"));
        // Unfollowed again, for the other cases.
        follow.performClick();
        waitFor(() -> texts(brand.getWindow().getDecorView()).contains("+关注"));
    }
}
