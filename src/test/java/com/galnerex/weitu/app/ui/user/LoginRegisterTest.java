/*
 * Drives registration from start to end. The hub opens the register form, which is filled with the
 * code the server last issued. Registering logs the user in and leads to the nickname screen and
 * then the avatar screen, where a gender and a picture are set, and the stored avatar's colour is
 * compared with the picked picture. The picker, camera and crop are outside screens, so the tests
 * answer their result requests themselves and write image files where the intents ask. Other tests
 * cover leaving the form before the registration reply, the form's input checks, and a camera
 * reply that carries an intent.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.activity.Album;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Registering with an SMS code, setting the nickname, and the avatar and gender. */
public class LoginRegisterTest extends AppTest {

    @Before
    public void loggedOut() {
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper so a dialog posted by a click is showing, and returns an empty string
     * when no dialog shows.
     */
    private static String hud() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /**
     * Opens the form through the hub's register button, as a user would.
     */
    private static NewQJUserRegisterActicity openRegisterForm() {
        WeiTuLogInActivity hub = Robolectric.buildActivity(WeiTuLogInActivity.class).setup().get();
        hub.findViewById(R.id.newtv_reg).performClick();
        return Robolectric.buildActivity(NewQJUserRegisterActicity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** Asks for the SMS code for the phone and fills the form with it and a password. */
    private static void fillRegisterForm(NewQJUserRegisterActicity reg, String phone) {
        // The code is read only after the wait confirms one was issued for this phone and "reg",
        // so the typed code is the current one. The six-character password passes the length
        // check.
        type(reg, R.id.et_regphonenumber, phone);
        reg.findViewById(R.id.tv_sendcode).performClick();
        waitFor(() -> ReplacementServer.lastSmsCode(phone, "reg") != null);
        type(reg, R.id.et_reg_code, ReplacementServer.lastSmsCode(phone, "reg"));
        type(reg, R.id.et_regpassword, "abc123");
    }

    /**
     * Picks the album's picture and crops it, as the avatar screens ask the phone to: the crop
     * screen writes the picture it is given to the file it is asked for. Returns the picked file.
     */
    static File pickAndCropPicture(Activity a) throws Exception {
        // Seeds one album picture. The picked address assumes it is media row 1. The popup's photo
        // entry must start an ACTION_PICK request.
        Album.photos(1);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick makes the screen request a crop next. The test plays the crop screen
        // by copying the source file to the EXTRA_OUTPUT path and replying RESULT_OK.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The output Uri's path is used as a plain file path, so its parent directories are
        // created before the copy.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Files.copy(file(a, crop.intent.getData()).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Returns the source file. The crop output is a byte copy of it, so either one serves the
        // colour check.
        return file(a, picked);
    }

    /** Opens the avatar's camera from its popup and leaves the given picture where the camera was asked to write it. */
    private static ShadowActivity.IntentForResult takeCameraShot(Activity avatar, BufferedImage picture) throws Exception {
        avatar.findViewById(R.id.iv_avater_n).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(avatar).getNextStartedActivityForResult();
        // The shot is written as a JPEG at the requested output path before any result is
        // delivered, so the screen finds the file when the result arrives.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        ImageIO.write(picture, "jpg", shot);
        return camera;
    }

    /** The file behind a picture's address, as the phone's crop screen reads it. */
    private static File file(Activity a, Uri uri) {
        // Non-content addresses are already file paths. Content addresses are resolved through the
        // media provider's DATA column to the file on disk, and the cursor is closed after use.
        if (!"content".equals(uri.getScheme())) return new File(uri.getPath());
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        }
    }

    /** The avatar the server stores has the colour of the picked picture. */
    static void assertAvatarIs(File picked, String avatarUrl) throws Exception {
        // Samples the pixel at (40, 30) in both images and compares each 8-bit channel on its own.
        // Shifts 0, 8 and 16 give blue, green and red, and each may differ by up to 8; for
        // example, 0xdd2211 gives red 0xdd, green 0x22 and blue 0x11.
        int want = ImageIO.read(picked).getRGB(40, 30), got = ImageIO.read(new URL(avatarUrl)).getRGB(40, 30);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(avatarUrl, want >> shift & 0xff, got >> shift & 0xff, 8);
        }
    }

    @Test
    public void registersThenSetsNicknameAvatarAndGender() throws Exception {
        NewQJUserRegisterActicity reg = openRegisterForm();
        fillRegisterForm(reg, "13900000009");
        // After a code is sent, the button counts down, and its label ends with the resend text.
        assertTrue(((TextView) reg.findViewById(R.id.reg_phone_continue_identify_button)).getText().toString().endsWith("秒后重发"));
        reg.findViewById(R.id.tv_reg).performClick();
        waitFor(() -> reg.isFinishing());
        assertTrue(MWTAuthManager.getInstance().isAuthenticated());

        // The nickname
        Intent toName = shadowOf(reg).getNextStartedActivity();
        UsernameRigterActivity name = Robolectric.buildActivity(UsernameRigterActivity.class, toName).setup().get();
        // Back is refused with a toast and the screen stays open, so the nickname step cannot be
        // skipped.
        name.onBackPressed();
        assertEquals("请先完善信息", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        type(name, R.id.et_regname, "新来的");
        name.findViewById(R.id.tv_goname).performClick();
        // Saving the nickname starts the avatar screen. Peeking waits without consuming that
        // intent, which the avatar screen is built from.
        waitFor(() -> shadowOf(name).peekNextStartedActivity() != null);
        assertEquals("昵称保存成功", ShadowToast.getTextOfLatestToast());

        // Gender and avatar
        UserAvatarActivity avatar = Robolectric.buildActivity(UserAvatarActivity.class,
                shadowOf(name).getNextStartedActivity()).setup().get();
        avatar.findViewById(R.id.tv_regfinish).performClick();
        // Finishing without an avatar shows a dialog instead of finishing.
        assertEquals("请先上传一张头像\n", hud());
        // Choosing this option is what makes the stored gender 2 at the end.
        avatar.findViewById(R.id.rl_women).performClick();
        // A red camera shot whose crop is cancelled; the album picture picked after it is the avatar.
        BufferedImage red = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) for (int y = 0; y < 60; y++) red.setRGB(x, y, 0xdd2211);
        // The shot has a distinct colour, so if the cancelled camera picture were uploaded instead
        // of the album one, the final colour check would fail.
        ShadowActivity.IntentForResult camera = takeCameraShot(avatar, red);
        // A camera result with RESULT_OK and null data must still lead to a crop request, which is
        // then cancelled.
        shadowOf(avatar).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // Reopens the popup, since pickAndCropPicture clicks its photo entry.
        avatar.findViewById(R.id.iv_avater_n).performClick();
        File picked = pickAndCropPicture(avatar);
        avatar.findViewById(R.id.tv_regfinish).performClick();
        waitFor(() -> avatar.isFinishing());
        assertEquals("个人信息更新成功\n", hud());
        // Finishing the avatar screen must also close the nickname screen behind it.
        assertTrue("the nickname screen closes too", name.isFinishing());

        UserInfoData me = MWTUserManager.getInstance().getmCurrentUser();
        assertEquals("新来的", me.nickName);
        assertEquals(2, me.gender);
        // The avatar must be a file address on the server, and its pixel must match the picked
        // picture.
        assertTrue(me.avatar, me.avatar.startsWith("http://api.gallery.example:8090/files/"));
        assertAvatarIs(picked, me.avatar);
    }

    /** The user leaves the form before the server answers the registration; the account is made and nothing fails. */
    @Test
    public void registrationAnsweredAfterLeavingTheForm() {
        // Keeps the controller so the form can be paused, stopped and destroyed right after
        // submitting and going back, before the reply is handled. The late reply must still log
        // the account in.
        WeiTuLogInActivity hub = Robolectric.buildActivity(WeiTuLogInActivity.class).setup().get();
        hub.findViewById(R.id.newtv_reg).performClick();
        ActivityController<NewQJUserRegisterActicity> form = Robolectric.buildActivity(NewQJUserRegisterActicity.class, shadowOf(hub).getNextStartedActivity()).setup();
        NewQJUserRegisterActicity reg = form.get();
        fillRegisterForm(reg, "13900000007");
        reg.findViewById(R.id.tv_reg).performClick();
        reg.findViewById(R.id.rl_loginBack).performClick();
        form.pause().stop().destroy();
        waitFor(() -> MWTAuthManager.getInstance().isAuthenticated());
    }

    @Test
    public void wrongRegisterInputShowsTheCodesMessages() {
        NewQJUserRegisterActicity reg = openRegisterForm();
        reg.findViewById(R.id.tv_sendcode).performClick();
        // Asserted with no wait: an empty phone is refused on the device before any request.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_regphonenumber, "13800000001");
        reg.findViewById(R.id.tv_sendcode).performClick();
        // A phone that is already registered is refused by the server, hence the wait.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.et_regphonenumber, "13900000008");
        type(reg, R.id.et_regpassword, "abc123");
        type(reg, R.id.et_reg_code, "12345");
        reg.findViewById(R.id.tv_reg).performClick();
        // Checks run in order. A five-digit code is refused before the password is looked at, and
        // then a three-character password is refused.
        assertEquals("请输入6位数字验证码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_reg_code, "123456");
        type(reg, R.id.et_regpassword, "abc");
        reg.findViewById(R.id.tv_reg).performClick();
        assertEquals("密码长度必须大于6位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_regpassword, "abc123");
        reg.findViewById(R.id.tv_reg).performClick();
        // Input that passes every local check reaches the server, which rejects 123456 because no
        // code was ever sent for this phone.
        waitFor(() -> hud().contains("验证码错误或已过期"));
        assertFalse(reg.isFinishing());
        assertFalse(MWTAuthManager.getInstance().isAuthenticated());
    }

    /** A camera that hands back a result intent as well as the shot still leads to the crop. */
    @Test
    public void aCameraShotWithAResultIntentIsCropped() throws Exception {
        NewQJUserRegisterActicity reg = openRegisterForm();
        fillRegisterForm(reg, "13900000010");
        reg.findViewById(R.id.tv_reg).performClick();
        waitFor(() -> reg.isFinishing());
        UsernameRigterActivity name = Robolectric.buildActivity(UsernameRigterActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        type(name, R.id.et_regname, "拍照的人");
        name.findViewById(R.id.tv_goname).performClick();
        waitFor(() -> shadowOf(name).peekNextStartedActivity() != null);

        UserAvatarActivity avatar = Robolectric.buildActivity(UserAvatarActivity.class,
                shadowOf(name).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = takeCameraShot(avatar, new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB));
        // Here the camera's result carries an empty Intent rather than null, and the screen must
        // still go on to the crop. A missing crop request shows up as a null action instead of a
        // null-pointer error.
        shadowOf(avatar).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop == null ? null : crop.intent.getAction());
    }
}
