/*
 * Tests password login on the login form. Logging in by user name and then by phone number must
 * each close the form and the hub, load the user, sign in to the chat client and broadcast
 * success, and the last user name must be prefilled on the next visit. Another test registers a
 * fresh account through the managers' own calls, then shows that logging in with it leads to the
 * nickname step, whose length check is tried. A third shows that a wrong password or an unknown
 * user brings up the server's message.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.hyphenate.chat.EMClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/** Logging in with a user name or phone and a password, the name kept for next time, and the chat login that follows. */
public class LoginPasswordTest extends AppTest {

    @Before
    public void loggedOut() {
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
    }

    /** The hub's 登录 opens the form; returns the form. */
    private static NewQjUserLoginActivity openForm(WeiTuLogInActivity hub) {
        // Going through the hub rather than building the form alone matters, because the first
        // test asserts that the hub finishes when login succeeds.
        hub.findViewById(R.id.newtv_login).performClick();
        return Robolectric.buildActivity(NewQjUserLoginActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    private static void logIn(NewQjUserLoginActivity form, String user, String password) {
        ((EditText) form.findViewById(R.id.et_username)).setText(user);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.tv_Login).performClick();
    }

    @Test
    public void logsInByUserNameThenByPhoneAndIntoChat() {
        WeiTuLogInActivity hub = Robolectric.buildActivity(WeiTuLogInActivity.class).setup().get();
        NewQjUserLoginActivity form = openForm(hub);
        logIn(form, "linjian", "123456");
        waitFor(() -> form.isFinishing());
        assertTrue("the hub closes on LOGINOK", hub.isFinishing());
        assertEquals("林间", MWTUserManager.getInstance().getmCurrentUser().nickName);
        // The chat login is awaited until the client reports this account's chat name. For the
        // phone login below, user id 102 pairs with qj102.
        waitFor(() -> "qj101".equals(EMClient.getInstance().getCurrentUser()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnerex.weitu.LoginSuccess".equals(i.getAction())));

        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
        WeiTuLogInActivity hub2 = Robolectric.buildActivity(WeiTuLogInActivity.class).setup().get();
        NewQjUserLoginActivity form2 = openForm(hub2);
        // The user name typed at the first login is offered again even after both managers logged
        // out.
        assertEquals("the last name typed is offered again", "linjian",
                ((EditText) form2.findViewById(R.id.et_username)).getText().toString());
        logIn(form2, "13800000002", "123456");
        waitFor(() -> form2.isFinishing());
        assertEquals(102, MWTUserManager.getInstance().getmCurrentUserId());
        waitFor(() -> "qj102".equals(EMClient.getInstance().getCurrentUser()));
    }

    /** An account without a nickname or avatar is sent to the nickname step. */
    @Test
    public void anAccountWithoutNicknameIsAskedForOne() {
        final String phone = "13900000006";
        final Context c = RuntimeEnvironment.getApplication();
        final AtomicBoolean registered = new AtomicBoolean();
        // Registers with no screen involved. The code is requested first, and only in its success
        // callback is the registration sent, using the code last issued for this phone and the
        // "reg" kind. An AtomicBoolean carries the result out of the callback so the wait below
        // can read it.
        HttpUserManager.getInstall(c).sendSmsCode(phone, new Listener() {
            @Override
            public void onSuccess(String json) {
                MWTAuthManager.getInstance().userRegister(c, phone, "abc123",
                        ReplacementServer.lastSmsCode(phone, "reg"), new Listener() {
                            @Override
                            public void onSuccess(String json) {
                                registered.set(true);
                            }
                        });
            }
        });
        waitFor(() -> registered.get());
        // Logs out again so the form login below starts as a guest.
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();

        NewQjUserLoginActivity form = Robolectric.buildActivity(NewQjUserLoginActivity.class).setup().get();
        logIn(form, phone, "abc123");
        // Peeking waits without consuming the intent, which the next line then takes.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(UsernameRigterActivity.class.getName(), next.getComponent().getClassName());
        UsernameRigterActivity name = Robolectric.buildActivity(UsernameRigterActivity.class, next).setup().get();
        assertEquals("下一步\n", texts(name.findViewById(R.id.tv_goname)));
        ((EditText) name.findViewById(R.id.et_regname)).setText("一二三四五六七八九十一");
        name.findViewById(R.id.tv_goname).performClick();
        // Idles before hud reads the dialog. The typed name has eleven characters, one over the
        // ten-character limit that the message names.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("昵称长度不能大于十个字符\n", hud());
    }

    /** Fails the test on a failure reply. */
    private abstract static class Listener implements OnAsyncHttpResultListener {
        @Override
        public void onFailure(int code, String message) {
            throw new AssertionError(message);
        }

        /**
         * Cached replies are ignored, and each use overrides only onSuccess.
         */
        @Override
        public void onCache(int code, String json) {
        }
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsTheServersMessage() {
        NewQjUserLoginActivity form = Robolectric.buildActivity(NewQjUserLoginActivity.class).setup().get();
        logIn(form, "linjian", "654321");
        // Both failures come back as a dialog holding the server's message, matched by substring,
        // and the form stays open.
        waitFor(() -> hud().contains("密码错误"));
        logIn(form, "nobody", "123456");
        waitFor(() -> hud().contains("用户不存在"));
        assertFalse(form.isFinishing());
        assertFalse(MWTAuthManager.getInstance().isAuthenticated());
    }

    /**
     * Does not idle the main looper itself. Its callers reach it after their own idle or inside a
     * wait.
     */
    private static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }
}
