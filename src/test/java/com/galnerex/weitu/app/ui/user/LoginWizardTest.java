/*
 * Drives the three register screens through Robolectric, one at a time. Each screen is built from
 * the intent the previous one started for a result. Results are handed back to the earlier screen
 * by hand with receiveResult. SMS codes are read from ReplacementServer once the code request has
 * landed. Outcomes are checked on the shared MWTAuthManager and MWTUserManager singletons. The
 * second test answers the avatar crop with no picture at all and checks that step 3 still asks for
 * one.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The three-step register wizard. Nothing in the code starts its first step; each step
 * starts the next for a result and passes RESULT_OK back up, so it is started here for a result.
 */
public class LoginWizardTest extends AppTest {

    /**
     * Both managers are cleared before every test, because step 2 authenticates through
     * MWTAuthManager and the first test then checks isAuthenticated and the current user.
     */
    @Before
    public void loggedOut() {
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper's pending work first, so a dialog queued by a click is showing. It then
     * returns the latest dialog's text, or an empty string when no dialog exists or it is no
     * longer showing.
     */
    private static String hud() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    @Test
    public void phoneThenPasswordThenAvatarAndNickname() throws Exception {
        // step 1: phone and SMS code
        PhotoRigterActivity phone = Robolectric.buildActivity(PhotoRigterActivity.class).setup().get();
        assertTrue(texts(phone.getWindow().getDecorView()).contains("点击获取验证码代表您同意《全景服务条款》"));
        phone.findViewById(R.id.phone_identify_button).performClick();
        // With the phone field still empty, the code button gives a toast and no code is
        // requested.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.EditPhonetNumber, "13900000007");
        phone.findViewById(R.id.phone_identify_button).performClick();
        // The code request finishes asynchronously, so the test waits until the replacement server
        // holds a registration code for this number before reading it.
        waitFor(() -> ReplacementServer.lastSmsCode("13900000007", "reg") != null);
        // A six-character code with letters in it is refused, so the check covers digits as well
        // as length.
        type(phone, R.id.EditIdentifyText, "12ab56");
        phone.findViewById(R.id.ActionButtonNext).performClick();
        assertEquals("请输入6位数字验证码", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.EditIdentifyText, ReplacementServer.lastSmsCode("13900000007", "reg"));
        phone.findViewById(R.id.ActionButtonNext).performClick();
        // With the right code, next starts step 2 for a result; the captured intent is the one
        // step 2 is built from.
        ShadowActivity.IntentForResult toPassword = shadowOf(phone).getNextStartedActivityForResult();

        // step 2: the password twice
        PhonePasswordRegisterActivity password = Robolectric.buildActivity(PhonePasswordRegisterActivity.class,
                toPassword.intent).setup().get();
        type(password, R.id.EditPhonePasswrod, "abc123");
        type(password, R.id.confirm_password, "abc124");
        password.findViewById(R.id.ActionButtonRegister).performClick();
        assertEquals("两次输入的密码不同！", ShadowToast.getTextOfLatestToast());
        type(password, R.id.confirm_password, "abc123");
        password.findViewById(R.id.ActionButtonRegister).performClick();
        // Registration runs asynchronously, and the password screen finishing marks that its
        // result has been set.
        waitFor(() -> password.isFinishing());
        assertTrue(MWTAuthManager.getInstance().isAuthenticated());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        Intent toAvatar = shadowOf(password).getNextStartedActivityForResult().intent;
        // Step 1 only learns of success when its result is delivered, and Robolectric does not
        // deliver it by itself, so receiveResult passes RESULT_OK back.
        shadowOf(phone).receiveResult(toPassword.intent, Activity.RESULT_OK, null);
        assertTrue("step 1 closes when registration is done", phone.isFinishing());

        // step 3: avatar and nickname
        PhotoAvatarRigterActivity avatar = Robolectric.buildActivity(PhotoAvatarRigterActivity.class, toAvatar).setup().get();
        type(avatar, R.id.et_nikename, "向导新人");
        avatar.findViewById(R.id.ActionButtonRegister).performClick();
        // A missing avatar is reported in a dialog, not a toast, hence hud() rather than
        // ShadowToast.
        assertEquals("请先上传一张头像\n", hud());
        avatar.findViewById(R.id.imageView2).performClick();
        // LoginRegisterTest drives the pick and the crop; the file it returns is compared with the
        // uploaded avatar at the end.
        java.io.File picked = LoginRegisterTest.pickAndCropPicture(avatar);
        avatar.onBackPressed();
        // Back does not finish step 3 here, so the same screen can still register.
        assertFalse(avatar.isFinishing());
        avatar.findViewById(R.id.ActionButtonRegister).performClick();
        waitFor(() -> avatar.isFinishing());
        assertEquals("个人信息更新成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());

        UserInfoData me = MWTUserManager.getInstance().getmCurrentUser();
        assertEquals("向导新人", me.nickName);
        // The stored avatar is a URL on the replacement server's files path, not a local file.
        assertTrue(me.avatar, me.avatar.startsWith("http://api.gallery.example:8090/files/"));
        LoginRegisterTest.assertAvatarIs(picked, me.avatar);
    }

    /** A crop that gives no picture is not taken as the avatar; step 3 shows the phone of step 1. */
    @Test
    public void aCropWithNoPictureIsNotTakenAsTheAvatar() throws Exception {
        PhotoRigterActivity phone = Robolectric.buildActivity(PhotoRigterActivity.class).setup().get();
        type(phone, R.id.EditPhonetNumber, "13900000006");
        phone.findViewById(R.id.phone_identify_button).performClick();
        waitFor(() -> ReplacementServer.lastSmsCode("13900000006", "reg") != null);
        type(phone, R.id.EditIdentifyText, ReplacementServer.lastSmsCode("13900000006", "reg"));
        phone.findViewById(R.id.ActionButtonNext).performClick();
        PhonePasswordRegisterActivity password = Robolectric.buildActivity(PhonePasswordRegisterActivity.class,
                shadowOf(phone).getNextStartedActivityForResult().intent).setup().get();
        type(password, R.id.EditPhonePasswrod, "abc123");
        type(password, R.id.confirm_password, "abc123");
        password.findViewById(R.id.ActionButtonRegister).performClick();
        waitFor(() -> password.isFinishing());

        PhotoAvatarRigterActivity avatar = Robolectric.buildActivity(PhotoAvatarRigterActivity.class,
                shadowOf(password).getNextStartedActivityForResult().intent).setup().get();
        // Step 3 is prefilled with the number typed in step 1, carried through the intents of
        // steps 2 and 3.
        assertEquals("13900000006", ((EditText) avatar.findViewById(R.id.et_phonenum)).getText().toString());
        type(avatar, R.id.et_nikename, "没裁好");
        avatar.findViewById(R.id.imageView2).performClick();
        // Tapping the avatar opens a popup menu, and its photo item starts the gallery pick
        // captured next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The crop screen answers with neither a picture nor its output file.
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        // Deleting the file the crop was asked to write, and answering with an empty extras
        // bundle, leaves the screen with no picture from either source.
        new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
        avatar.findViewById(R.id.ActionButtonRegister).performClick();
        // The avatar still counts as missing, so the same prompt shows and step 3 stays open.
        assertEquals("请先上传一张头像\n", hud());
        assertFalse(avatar.isFinishing());
    }
}
