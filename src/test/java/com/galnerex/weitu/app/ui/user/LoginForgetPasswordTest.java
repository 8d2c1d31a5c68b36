/*
 * Exercises the forgotten-password screen reached from the login form. An unregistered phone is
 * refused when asking for a code. A registered phone then gets a code, and the form's checks on
 * password length, an empty code and a wrong code are met one by one. Finally the right code
 * resets the password, and a fresh login proves it. A second test checks the clear button of the
 * new-password field.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** A forgotten password is reset with an SMS code. */
public class LoginForgetPasswordTest extends AppTest {

    /**
     * Resets both the auth and the user manager, so a login left by an earlier test cannot satisfy
     * the final authentication check.
     */
    @Before
    public void loggedOut() {
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetsThePasswordWithAnSmsCode() {
        NewQjUserLoginActivity form = Robolectric.buildActivity(NewQjUserLoginActivity.class).setup().get();
        form.findViewById(R.id.tv_forgetpassword).performClick();
        WeiTuForgetPasswordActivity forget = Robolectric.buildActivity(WeiTuForgetPasswordActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();

        type(forget, R.id.et_forphonenumber, "13900000001");
        // The unregistered number only needs to produce the not-registered toast. The registered
        // number below asks for its code through a different control.
        forget.findViewById(R.id.tv_sendcode).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.et_forphonenumber, "13800000002");
        forget.findViewById(R.id.reg_phone_continue_identify_button).performClick();
        // Waits on lastSmsCode for this phone and the "pwd" kind, which makes sure a code was
        // issued before the form is submitted.
        waitFor(() -> ReplacementServer.lastSmsCode("13800000002", "pwd") != null);
        // A five-character password is refused by the length check and a six-character one passes
        // it. The length check runs before the empty-code check.
        type(forget, R.id.et_fornewpassword, "new12");
        forget.findViewById(R.id.tv_forsure).performClick();
        assertEquals("密码长度必须大于6位", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_fornewpassword, "new123");
        forget.findViewById(R.id.tv_forsure).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = ReplacementServer.lastSmsCode("13800000002", "pwd");
        // Picks a code certain to differ from the issued one: if the real code is 000000 it types
        // 111111, otherwise 000000, so the wrong-code branch is hit every time.
        type(forget, R.id.et_forcode, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.tv_forsure).performClick();
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(forget.isFinishing());

        type(forget, R.id.et_forcode, code);
        forget.findViewById(R.id.tv_forsure).performClick();
        // Only the correct code finishes the screen. The login with the new password afterwards
        // proves the server stored it.
        waitFor(() -> forget.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        loginAs("haibian", "new123");
        assertTrue(MWTAuthManager.getInstance().isAuthenticated());
    }

    /** A typed new password shows its clear button, which empties the field. */
    @Test
    public void clearsTheNewPassword() {
        // Built without an intent, since clearing the field needs no phone or code.
        WeiTuForgetPasswordActivity forget = Robolectric.buildActivity(WeiTuForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_fornewpassword, "new123");
        // The clear icon becomes visible once text is typed, and tapping it empties the field.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.iv_clearnpass).getVisibility());
        forget.findViewById(R.id.iv_clearnpass).performClick();
        assertEquals("", ((EditText) forget.findViewById(R.id.et_fornewpassword)).getText().toString());
    }
}
