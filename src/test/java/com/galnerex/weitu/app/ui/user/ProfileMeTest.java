/*
 * Tests the logged-in user's own page, both as its own screen and as the main screen's me tab,
 * along with its links, background change, details editing and post sharing. Each test starts
 * logged in as 101. Picking and cropping are simulated: the for-result intent the screen starts is
 * captured and answered with receiveResult, and cropInto writes the file a crop screen would.
 * Small helpers drive the wheel dialogs, read the latest dialog's text and pull the avatar URL out
 * of the server's JSON for user 101 or 103.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.db.manager.UserRcInfoManager;
import com.galnerex.weitu.app.ui.asset.AssetDetailTest;
import com.galnerex.weitu.app.ui.settings.MWTSettingsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, on its own screen and in the main screen's "me" tab, its background, editing my details and sharing my post. A tall screen lays out the whole list. */
@Config(qualifiers = "w400dp-h12000dp")
public class ProfileMeTest extends AppTest {

    @Before
    public void logIn() {
        // savingKeepsAnUnsetGender logs in again as 103 on top of this.
        loginAs("linjian", "123456");
    }

    private ActivityWeituMe openMyPage() {
        final ActivityWeituMe a = Robolectric.buildActivity(ActivityWeituMe.class, new Intent()).setup().get();
        // Both the ID line and a post title are waited for, so the header and the post list have
        // both loaded.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("ID:101") && texts(a.getWindow().getDecorView()).contains("城市夜色"));
        return a;
    }

    /** My details, counts and my posts; the header buttons open my likes, circle, fans, followings and settings. */
    @Test
    public void myPageShowsMeAndLeadsOn() {
        // I like one more picture (haibian's 1006): 喜欢 counts the 3 pictures I liked (mine got 2 likes).
        Activity picture = AssetDetailTest.open("1006", 2);
        // Clicking only once the count shows zero likes makes the click a like rather than a
        // toggle from an unknown state.
        waitFor(() -> "0次喜欢".contentEquals(((TextView) picture.findViewById(R.id.tv_aslikesizeinfo)).getText()));
        picture.findViewById(R.id.likeRL).performClick();
        // The like is confirmed on the server by 101's nickname showing in the picture's details,
        // so the page opened next counts it.
        waitFor(() -> server("activityImage/detail/v1.1?imageId=1006").contains("\"nickName\":\"林间\""));
        ActivityWeituMe a = openMyPage();
        String shown = texts(a.getWindow().getDecorView());
        for (String s : new String[] {"(风光)", "ID:101", "喜欢清晨的山和雾", "北京-北京市", "3\n照片", "3\n喜欢", "1\n粉丝", "2\n关注", "清晨的山谷", "城市夜色"})
            assertTrue(s + " in " + shown, shown.contains(s));

        a.findViewById(R.id.localButton).performClick();
        Intent liked = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTImageFlowActivity.class.getName(), liked.getComponent().getClassName());
        // The likes button passes type 4 and the user id as int extras, while the other buttons
        // pass the id as a String.
        assertEquals(4, liked.getIntExtra("type", 0));
        assertEquals(101, liked.getIntExtra("userID", 0));
        a.findViewById(R.id.SharedButton).performClick();
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("userID"));
        a.findViewById(R.id.uploadedButton).performClick();
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra(NewUserFollowerActivity.USERID));
        a.findViewById(R.id.DownloadedButton).performClick();
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra(NewUserFolloweringActivity.USERID));
        a.findViewById(R.id.new_home_infornation).performClick();
        assertEquals(MWTSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tapping the background picks a picture from the gallery, crops it and stores it as my background. */
    @Test
    public void changesMyBackground() throws Exception {
        String before = server("user/info/101");
        ActivityWeituMe a = openMyPage();
        // The background view opens a popup menu, and its photo item starts an ACTION_PICK.
        a.findViewById(R.id.user_header_backgroud).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A gallery answer with a content URI makes the screen start a crop, which is captured
        // next.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        cropInto(crop, 0xff336699);
        // The crop answer carries no data, so the picture exists only in the file cropInto wrote.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Upload and save are asynchronous; any change to user 101's record ends the wait, and
        // bgUrl must then be a files/pic URL.
        waitFor(() -> !server("user/info/101").equals(before));
        String after = server("user/info/101");
        assertTrue(after, after.matches("(?s).*\"bgUrl\":\"http://[^\"]*/files/pic/[^\"]+\".*"));
    }

    /** The required details are asked for, then the edited nickname and details are saved. */
    @Test
    public void editsMyDetails() throws Exception {
        ActivityWeituMe page = openMyPage();
        page.findViewById(R.id.AvatarImageView).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("101", edit.intent.getStringExtra("ARG_USER_ID"));
        final Copyof_MWTUserInfoEditActivity a = Robolectric.buildActivity(Copyof_MWTUserInfoEditActivity.class, edit.intent).setup().get();
        waitFor(() -> "林间".contentEquals(((TextView) a.findViewById(R.id.NicknameTextView)).getText()));

        a.rightText.performClick();
        // Saving before the required rows are filled shows the missing age in a dialog.
        assertEquals("请填写年龄", hud());

        a.findViewById(R.id.NicknameRL).performClick();
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(nick).getView();
        field.setText("一个很长很长很长很长的昵称");
        nick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A 13-character nickname is refused against the 10-character limit; the 4-character one
        // after it is accepted.
        assertEquals("抱歉，昵称不能超过10个字。", hud());
        field.setText("林间小路");
        nick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        for (int row : new int[] {R.id.AgeRL, R.id.birthRl, R.id.homeRl}) {
            // Each wheel is confirmed without scrolling, which accepts its starting item and fills
            // the row.
            a.findViewById(row).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The relationship chosen here is saved as a code, checked below as maritalStatus "1".
        choose(a, R.id.loveRL, "单身");
        choose(a, R.id.jobRl, "学生");
        // Backing out of the camera starts no crop.
        a.findViewById(R.id.buttonAvatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts nothing, so no for-result intent is waiting.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // A new avatar, picked from the gallery and cropped.
        a.findViewById(R.id.buttonAvatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        cropInto(crop, 0xffcc3300);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // before is read after the new avatar is chosen but before saving, so the saved URL can be
        // shown to be new.
        String before = server("user/info/101");

        a.rightText.performClick();

        waitFor(() -> "个人信息更新成功。".equals(ShadowToast.getTextOfLatestToast()));
        // Success shows the toast, finishes the screen and sets RESULT_OK for my page.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String saved = server("user/info/101");
        assertTrue(saved, saved.contains("\"nickName\":\"林间小路\"") && saved.contains("\"maritalStatus\":\"1\"")
                && saved.contains("\"bornArea\":\"110100\""));
        // avatarOf pulls out the saved URL, which must not occur in the record read before saving.
        assertTrue(saved, saved.matches("(?s).*\"avatar\":\"http://[^\"]*/files/[^\"]+\".*") && !before.contains(avatarOf(saved)));

        // Opened again, the gender, relationship and job wheels start on the saved items: confirming keeps them.
        Copyof_MWTUserInfoEditActivity again = Robolectric.buildActivity(Copyof_MWTUserInfoEditActivity.class, edit.intent).setup().get();
        TextView sex = (TextView) again.findViewById(R.id.SexTextView), love = (TextView) again.findViewById(R.id.LoveTextView), job = (TextView) again.findViewById(R.id.JobTextView);
        waitFor(() -> "男".contentEquals(sex.getText()) && "单身".contentEquals(love.getText()) && "学生".contentEquals(job.getText()));
        for (int row : new int[] {R.id.sexRl, R.id.loveRL, R.id.jobRl}) {
            again.findViewById(row).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("男", sex.getText().toString());
        assertEquals("单身", love.getText().toString());
        assertEquals("学生", job.getText().toString());
    }

    /** Saving the details of a user whose gender was never set leaves it unset. */
    @Test
    public void savingKeepsAnUnsetGender() {
        loginAs("guangying", "123456");
        final ActivityWeituMe page = Robolectric.buildActivity(ActivityWeituMe.class, new Intent()).setup().get();
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("ID:103"));
        page.findViewById(R.id.AvatarImageView).performClick();
        final Copyof_MWTUserInfoEditActivity a = Robolectric.buildActivity(Copyof_MWTUserInfoEditActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        // User 103 has no gender set, shown as 未知, and the sex row is never touched before saving.
        waitFor(() -> "未知".contentEquals(((TextView) a.findViewById(R.id.SexTextView)).getText()));
        // The constellation row is also confirmed for this user, alongside the rows the save asks
        // for.
        for (int row : new int[] {R.id.AgeRL, R.id.constellationRl, R.id.birthRl, R.id.homeRl}) {
            a.findViewById(row).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        choose(a, R.id.loveRL, "单身");
        a.rightText.performClick();
        waitFor(() -> "个人信息更新成功。".equals(ShadowToast.getTextOfLatestToast()));
        String saved = server("user/info/103");
        // The saved record must keep gender 0 rather than take a default from a wheel.
        assertTrue(saved, saved.contains("\"gender\":0"));
    }

    /** Opens the row's wheel, scrolls it to the item showing the name and confirms it. */
    private static void choose(Activity a, int row, String name) {
        a.findViewById(row).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = (WheelView) shadowOf(d).getView();
        // Up to 20 items are tried. The centre child is checked before each setCurrentItem, so the
        // loop stops just after the item showing the name is set. For a name at index 2, the check
        // passes at i = 3 with item 2 current. If no item matches, item 19 is the one confirmed.
        for (int i = 0; i < 20 && !name.equals(texts(wheel.getChildAt(wheel.getChildCount() / 2)).trim()); i++) {
            wheel.setCurrentItem(i);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does what the crop screen does: writes a picture where it was asked to. */
    private static void cropInto(ShadowActivity.IntentForResult crop, int colour) throws Exception {
        // Fails unless the screen asked for the crop action. EXTRA_OUTPUT gives the file path the
        // screen reads back.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // mkdirs creates the output's folders, so opening the stream does not fail when they are
        // missing.
        out.getParentFile().mkdirs();
        // A single-colour 50×20 bitmap, saved as a JPEG at quality 90, stands as the cropped
        // picture.
        Bitmap picture = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream o = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private static String avatarOf(String user) {
        // Takes the first "avatar" value. If the record has none, find returns false and group
        // throws IllegalStateException.
        Matcher m = Pattern.compile("\"avatar\":\"([^\"]*)\"").matcher(user);
        m.find();
        return m.group(1);
    }

    /** The text of the message the screen shows last. */
    private static String hud() {
        // Neither idles the looper nor checks that the dialog is showing, so a dialog must already
        // have been created or getLatestDialog returns null.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim();
    }

    /** A post of mine goes to the share board; without the platform's app the screen says so. */
    @Test
    public void sharesMyPost() {
        ActivityWeituMe a = openMyPage();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.new_my_ListView)).getRefreshableView();
        ViewGroup row = null;
        // The row is found by its post title; its child at index 4 is the share button.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains("城市夜色")) row = (ViewGroup) list.getChildAt(i);
        row.getChildAt(4).performClick(); // the share button
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board offers three targets; the third, without its app installed, gives the toast.
        assertEquals(3, shadowOf(board).getItems().length);
        shadowOf(board).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The main screen's "me" tab shows my page and brings the local copy of my follows up to date. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void meTabShowsMyPage() {
        // tabNubmer 4 opens the me tab; this test's phone-sized qualifier replaces the class's
        // tall screen.
        final MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class, new Intent().putExtra("tabNubmer", 4)).setup().get();
        final View me = a.findViewById(R.id.wetu_me_container);
        waitFor(() -> texts(me).contains("ID:101"));
        // Two rows in the local follow copy show that the tab also ran the follow sync.
        waitFor(() -> UserRcInfoManager.getInstall(a).findListUserInfo().size() == 2);
    }
}
