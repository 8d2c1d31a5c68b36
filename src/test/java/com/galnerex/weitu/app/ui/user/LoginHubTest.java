/*
 * Covers the login hub. It is reached from the main screen's profile tab, and its buttons lead to
 * the login form, the register form and the agreement. The tests also press the third-party login
 * buttons on both the hub and the login form, skip login, and leave the app with a double back.
 * Most screens are checked through the intents they start and the broadcasts they send rather than
 * by building them, and dialog text is read from the latest dialog. Every test starts logged out.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login hub and the ways in it offers. */
public class LoginHubTest extends AppTest {

    @Before
    public void loggedOut() {
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
    }

    /** The "我" tab's login button opens the hub. */
    private WeiTuLogInActivity openHubFromMainScreen() {
        // The tab index 4 in the extra opens the main screen on the tab that holds the login
        // button.
        final MQJMainActivity main = Robolectric.buildActivity(MQJMainActivity.class,
                new Intent().putExtra("tabNubmer", 4)).setup().get();
        View login = main.findViewById(R.id.wetu_me_login);
        // The button is waited on until it is shown, and only then clicked.
        waitFor(() -> login.isShown());
        login.performClick();
        Intent hub = shadowOf(main).getNextStartedActivity();
        assertEquals(WeiTuLogInActivity.class.getName(), hub.getComponent().getClassName());
        return Robolectric.buildActivity(WeiTuLogInActivity.class, hub).setup().get();
    }

    private static WeiTuLogInActivity hub() {
        return Robolectric.buildActivity(WeiTuLogInActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next screen
     * started and consecutive clicks are checked in order.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs pending main-looper work first, so a dialog posted by a click is showing. Returns that
     * dialog's text, or an empty string when none is showing, so a mismatch fails with a readable
     * value instead of a null error.
     */
    private static String hud() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** The hub's buttons open the login form, the register form and the agreement. */
    @Test
    public void hubOpensLoginRegisterAndAgreement() {
        WeiTuLogInActivity hub = openHubFromMainScreen();
        String shown = texts(hub.getWindow().getDecorView());
        // All three entries must be on screen at once: log in, register and browse first.
        assertTrue(shown, shown.contains("登录") && shown.contains("注册") && shown.contains("先随便看看"));

        hub.findViewById(R.id.newtv_login).performClick();
        assertEquals(NewQjUserLoginActivity.class.getName(), started(hub));
        hub.findViewById(R.id.newtv_reg).performClick();
        assertEquals(NewQJUserRegisterActicity.class.getName(), started(hub));
        hub.findViewById(R.id.tv_support).performClick();
        Intent agreement = shadowOf(hub).getNextStartedActivity();
        assertEquals(MWTLicenseActivity.class.getName(), agreement.getComponent().getClassName());
    }

    /** The sign-in stand-in has no QQ or WeChat client, and both screens say so. */
    @Test
    public void qqAndWeChatSayTheirClientIsMissing() {
        WeiTuLogInActivity hub = hub();
        hub.findViewById(R.id.newweitu_qqLoginButton).performClick();
        // hud reads only the latest dialog, so the second check proves that each button raised its
        // own message.
        assertEquals("请先安装QQ客户端\n", hud());
        hub.findViewById(R.id.newweitu_wxLoginButton).performClick();
        assertEquals("请先安装微信客户端\n", hud());

        NewQjUserLoginActivity form = Robolectric.buildActivity(NewQjUserLoginActivity.class).setup().get();
        form.findViewById(R.id.weitu_qqLoginButton).performClick();
        assertEquals("请先安装QQ客户端\n", hud());
        form.findViewById(R.id.weitu_wxLoginButton).performClick();
        assertEquals("请先安装微信客户端\n", hud());
        // Neither screen logs in or finishes when the client is missing.
        assertFalse(MWTAuthManager.getInstance().isAuthenticated());
        assertFalse(hub.isFinishing());
    }

    /** Skipping closes the hub and announces it; the user stays a guest. */
    @Test
    public void skipLoginLeavesAGuest() {
        WeiTuLogInActivity hub = hub();
        // Skipping must finish the hub at once and broadcast the exact SetLogin action string,
        // comma included, while the user stays unauthenticated.
        hub.findViewById(R.id.rl_skipLogin).performClick();
        assertTrue(hub.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnerex.galnerex.wallpager.ui.circle,SetLogin".equals(i.getAction())));
        assertFalse(MWTAuthManager.getInstance().isAuthenticated());
    }

    /** Back on the hub asks once more, and a second back leaves the app. */
    @Test
    public void backTwiceOnTheHubLeavesTheApp() {
        WeiTuLogInActivity hub = hub();
        // Calls onKeyDown directly with a back key. The first back only shows a prompt dialog and
        // leaves the hub running.
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("再按一次退出应用\n", texts(prompt.getWindow().getDecorView()));
        assertFalse(hub.isFinishing());
        // The second back goes to the dialog as a full down-and-up pair, because a dialog acts on
        // back when the tracked key is released. That must finish the hub and broadcast the exit
        // action.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(hub.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnerex.weitu.ui.exit".equals(i.getAction())));
    }
}
