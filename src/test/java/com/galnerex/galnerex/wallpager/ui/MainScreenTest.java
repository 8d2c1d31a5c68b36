/*
 * Robolectric tests of the main screen activity, run against the replacement server that AppTest
 * starts. Each test builds the activity through start, then drives it with broadcasts, key events
 * and clicks. It then checks which activity was started, which dialog or popup shows, or what
 * became of files and broadcasts. Login state sits in the shared MWTUserManager and MWTAuthManager
 * singletons, so a test that needs a known state logs in or out before it starts the screen.
 * lastStarted and shownBy read the queue of started intents and the text of a tab page.
 */
package com.galnerex.galnerex.wallpager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.circle.NewPicCicleIndexFragment;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.home.NewTouTiaoHome;
import com.galnerex.weitu.app.ui.wallpaper.WallPaperHome.WallpaperHomeFragment;
import com.galnerex.weitu.app.listener.UserExitLoginReceiver;
import com.galnerex.weitu.app.ui.settings.PhoneFriendActivity;
import com.galnerex.weitu.app.ui.user.MWTFollowerActivity;
import com.galnerex.weitu.app.ui.user.MWTFollowingsActivity;
import com.galnerex.weitu.app.ui.user.MWTImageFlowActivity;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.ui.user.MyFriendListActivity;
import com.galnerex.weitu.app.ui.user.UserSquareActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;

import com.galnerex.weitu.app.utils.ActivityWriteObject;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.ErrorUpPic;
import com.galnerex.weitu.app.utils.TopPicWriteObject;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {
    private MQJMainActivity start(Intent intent) {
        // setup() creates, starts and resumes the activity. Then waitFor idles the main looper
        // until the application has a receiver whose filter has the circle-menu action. Without
        // this wait, a circle-menu broadcast sent right after start could find no listener.
        final MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class, intent).setup().get();
        // the reside-menu receivers are registered on a worker thread
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.quangjing.circle.openresideMenu")).count() > 0);
        return a;
    }

    private static String lastStarted(android.app.Activity a) {
        Intent i, last = null;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) if (i.getComponent() != null) last = i;
        // At least one started intent must name a component; otherwise last is still null here and
        // the test fails.
        return last.getComponent().getClassName();
    }

    /** The texts shown by the main screen's tab page of that class. */
    private static String shownBy(MQJMainActivity a, Class<?> page) {
        // Looks only at platform fragments (android.app.Fragment) whose view exists. It returns
        // the texts of the first one of that class.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) if (page.isInstance(f) && f.getView() != null) return texts(f.getView());
        // An empty string, not an exception, lets a waitFor condition keep polling until the page
        // is built.
        return "";
    }

    /** The app starts on the main screen with its tabs; the tabs' content comes from the server. It prints what the screen shows. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void startsOnTheMainScreenWithItsTabs() throws InterruptedException {
        // the square drops a load within 2 s of the last one (wall clock), such as a previous test's main screen
        waitASecond();
        // Two waits of 1.1 s each give 2.2 s, more than the 2 s window named above.
        waitASecond();
        final MQJMainActivity a = start(new Intent());
        // the newest headline story, a post of the circle's square, a wallpaper sub-category
        waitFor(() -> shownBy(a, NewTouTiaoHome.class).contains("山谷里的一周") && shownBy(a, NewPicCicleIndexFragment.class).contains("城市夜色")
                && shownBy(a, WallpaperHomeFragment.class).contains("山水"));
        // texts skips views that are not VISIBLE, so hidden tabs or pages add nothing.
        String shown = texts(a.getWindow().getDecorView());
        System.out.println("The main screen shows:\n" + shown);
        // The tab title is the assertion message, so a failure names the tab that is missing.
        for (String tab : new String[] {"头条", "发现", "圈子", "壁纸", "我"}) assertTrue(tab, shown.contains(tab));
    }

    /** The storage permissions are asked for at start. */
    @Test
    public void asksForStoragePermissions() {
        MQJMainActivity a = start(new Intent());
        // Takes the last requestPermissions call of the activity. It only needs to include
        // WRITE_EXTERNAL_STORAGE among its permissions.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(r.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /** The home menu opens on its broadcast; logged out it goes to the login screen. */
    @Test
    public void homeMenuOpensItsScreens() {
        // Delivers the logout action straight to the receiver before the screen starts, so the
        // check below does not depend on a login left by an earlier test.
        new UserExitLoginReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.galnerex.weitu.userLogout"));
        MQJMainActivity a = start(new Intent());
        a.sendBroadcast(new Intent("com.quangjing.openresideMenu"));
        // sendBroadcast only queues delivery; idling the main looper runs the menu's receiver
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WeiTuLogInActivity.class.getName(), lastStarted(a));

        // The same activity is reused after the login; only the user state changes.
        loginAs("linjian", "123456");
        int[] buttons = {R.id.likeButton, R.id.chatButton, R.id.circleButton, R.id.newfriendButton};
        // Paired with buttons by index. The like and chat buttons both open MWTImageFlowActivity,
        // told apart by the type extra checked below.
        Class<?>[] screens = {MWTImageFlowActivity.class, MWTImageFlowActivity.class, UserSquareActivity.class, PhoneFriendActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            a.sendBroadcast(new Intent("com.quangjing.openresideMenu"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The menu is opened anew in each round, and the latest popup is taken so the click
            // lands on the menu just shown.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(buttons[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first two buttons are checked for an extra: like expects type 4 and chat
            // expects type 5, that is 4 + i.
            if (i < 2) assertEquals(4 + i, started.getIntExtra("type", 0));
        }
    }

    /** A menu entry tapped before the profile has loaded opens its screen once the profile comes. */
    @Test
    public void homeMenuEntryWaitsForTheProfile() {
        loginAs("linjian", "123456");
        MQJMainActivity a = start(new Intent());
        // Clears only the user manager's profile; the auth manager keeps its login, so the menu
        // entry has to wait for the profile to be fetched again.
        MWTUserManager.getInstance().logout();
        a.sendBroadcast(new Intent("com.quangjing.openresideMenu"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.likeButton).performClick();
        // The profile comes back on another thread. The next idle runs the start that the click
        // left pending.
        waitFor(() -> MWTUserManager.getInstance().getmCurrentUser() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MWTImageFlowActivity.class.getName(), lastStarted(a));
    }

    /** The circle menu opens on its broadcast and each button starts its screen. */
    @Test
    public void circleMenuOpensItsScreens() {
        loginAs("linjian", "123456");
        MQJMainActivity a = start(new Intent());
        // newfriendButton appears in both menus and leads to PhoneFriendActivity in each.
        int[] buttons = {R.id.friendButton, R.id.my_followButton, R.id.myfansButton, R.id.newfriendButton};
        Class<?>[] screens = {MyFriendListActivity.class, MWTFollowingsActivity.class, MWTFollowerActivity.class, PhoneFriendActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            a.sendBroadcast(new Intent("com.quangjing.circle.openresideMenu"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Back twice leaves the app, and so does the exit broadcast. */
    @Test
    @SuppressWarnings("removal")
    public void exitsByDoubleBackAndByBroadcast() {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so the manager can be replaced again in the finally
        // block. checkExit throws instead, so a System.exit in the app ends the call rather than
        // the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            MQJMainActivity b = start(new Intent());
            try {
                b.sendBroadcast(new Intent(MQJMainActivity.EXIT));
                shadowOf(android.os.Looper.getMainLooper()).idle();
            } catch (RuntimeException expected) { }
            assertTrue(b.isFinishing());

            MQJMainActivity a = start(new Intent());
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            // The first back only shows the prompt dialog.
            assertFalse(a.isFinishing());
            try {
                prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // The second back goes to the dialog as a down and up pair.
                prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } catch (SecurityException expected) { }
            assertTrue(a.isFinishing());
        } finally {
            // Restoring the previous manager keeps the exit block from reaching later tests in the
            // same JVM.
            System.setSecurityManager(old);
        }
    }

    /** The volume keys reach the video player. */
    @Test
    public void volumeKeysReachTheVideoPlayer() {
        MQJMainActivity a = start(new Intent());
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // getBroadcastIntents holds every broadcast the application sent. Any intent with the
        // SOUND action passes the check.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnerex.weitu.app.ui.Video.SOUND".equals(i.getAction())));
    }

    /** The upload caches left from before are cleared at start. */
    @Test
    public void clearsUploadCachesAtStart() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Object[] caches = {CicleWriteObject.getCicleWriteObject(c), ActivityWriteObject.getActivityWriteObject(c),
                TopPicWriteObject.getTopPicWriteObject(c), ErrorUpPic.getCicleWriteObject(c)};
        File[] before = new File[caches.length];
        for (int i = 0; i < caches.length; i++) {
            // Each cache object keeps its target in a private field named file, read here by
            // reflection.
            java.lang.reflect.Field f = caches[i].getClass().getDeclaredField("file");
            f.setAccessible(true);
            before[i] = (File) f.get(caches[i]);
            // Writes a marker into each cache file before the start.
            java.nio.file.Files.write(before[i].toPath(), "[pending]".getBytes());
        }
        start(new Intent());
        // A cache counts as cleared if its file is gone, or if it no longer holds the marker. The
        // file name is the failure message.
        for (File f : before) assertFalse(f.getName(), f.exists() && new String(java.nio.file.Files.readAllBytes(f.toPath())).contains("pending"));
    }
}
