/*
 * Covers the swiping pager for a circle post's pictures and the actions on one page: report,
 * collect, like, comment, chat, gift, and the owner's edit and delete. Every test first publishes
 * a new two-picture post as linjian through postIntent. postIntent returns the intent the square
 * builds for a picture tap. Most tests then log in as haibian to act as a visitor, and the owner
 * test stays as linjian. Picture ids assigned by the server are read back from the intent's
 * DATAINFO model, and each step waits on visible text, a toast or a server response.
 */
package com.galnerex.weitu.app.ui.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.ui.activity.Album;
import com.galnerex.weitu.app.ui.circle.CircleTestBase;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * Swiping through the pictures of a circle post (ActivityViewPageImageInfo), with comment, like,
 * chat and gift on a page; collecting a picture; reporting a picture; its owner editing and deleting it.
 */
public class AssetPagerTest extends AppTest {

    /**
     * Publishes a two-picture post (tagged 城市 and 夜景) as linjian through the circle tab, and
     * returns the intent the square builds for a tap on its picture `position`.
     */
    static Intent postIntent(int position) throws Exception {
        // Prepares two album photos for the two-picture post.
        Album.photos(2);
        // Because the post is published as linjian, linjian owns it. Tests that switch to haibian
        // then act as a visitor.
        loginAs("linjian", "123456");
        MQJMainActivity main = CircleTestBase.openCircleTab();
        CircleTestBase.publish(main, "湖边的清晨", "城市", "夜景");
        return CircleTestBase.openPicture(main, "湖边的清晨", position);
    }

    /** The server's id of the post's picture `index` that the pager intent carries. */
    static long id(Intent post, int index) {
        // DATAINFO holds the post's picture list in order. An index past its end throws.
        return ((ImageInfoModel) post.getSerializableExtra("DATAINFO")).getDatas().get(index).id;
    }

    @Test
    public void swipesThroughThePostsPictures() throws Exception {
        Intent post = postIntent(0);
        loginAs("haibian", "123456");
        Activity a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, post).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.assetViewPager);
        View root = a.getWindow().getDecorView();
        // Each page shows "ID:" followed by the id and a newline. The newline keeps an id such as
        // 12 from matching inside 123.
        String first = "ID:" + id(post, 0) + "\n", second = "ID:" + id(post, 1) + "\n";
        waitFor(() -> texts(root).contains(first));
        pager.setCurrentItem(1);
        waitFor(() -> texts(root).contains(second));

        // A long press on the picture offers a report icon; a tap on it reports the picture.
        View picture = null;
        // The pager keeps several pages as children, and their order is not tied to page position.
        // So the page whose texts include the second id is found and its ImageView is used. If
        // none matches, picture stays null.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (texts(pager.getChildAt(i)).contains(second)) picture = pager.getChildAt(i).findViewById(R.id.ImageView);
        // A down event at (10,10) comes before the long press, as a finger would.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.performLongClick();
        // The report icon is the latest popup window, and clicking its content view sends the
        // report.
        PopupWindow report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(report.isShowing());
        report.getContentView().performClick();
        waitFor(() -> "投诉成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server's list of reported images must include the second picture's id.
        assertTrue(ReplacementServer.reported("image").contains(id(post, 1)));
    }

    /** The collect button under a picture puts it into my collection. */
    @Test
    public void collectsAPicture() throws Exception {
        Intent post = postIntent(0);
        loginAs("haibian", "123456");
        Activity a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, post).setup().get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("ID:" + id(post, 0) + "\n"));
        a.findViewById(R.id.CollectButton).performClick();
        waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The collection is read back for user 102 and matched on the picture's "id" field.
        assertTrue(server("userCollect/list?userId=102").contains("\"id\":" + id(post, 0)));
    }

    @Test
    public void ownerEditsThenDeletesAPicture() throws Exception {
        Intent post = postIntent(0);
        // The same detail request is checked after the edit and again after the delete.
        String detail = "activityImage/detail/v1.1?imageId=" + id(post, 0);
        // Still logged in as linjian from postIntent, so this screen is the owner's view.
        ActivityViewPageImageInfo a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, post).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("ID:" + id(post, 0) + "\n"));
        // The owner sees the right title image, which opens the editor.
        assertEquals(View.VISIBLE, a.rightImage.getVisibility());
        a.rightImage.performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UpLoadPictureActivity.class.getName(), edit.getComponent().getClassName());

        UpLoadPictureActivity editor = Robolectric.buildActivity(UpLoadPictureActivity.class, edit).setup().get();
        // The editor loads the post's existing tags before the title is changed.
        waitFor(() -> texts(editor.getWindow().getDecorView()).contains("夜景"));
        ((EditText) editor.findViewById(R.id.upLoadEditor)).setText("静湖");
        // The title bar's right text saves, and the editor finishes once the save is done.
        editor.rightText.performClick();
        waitFor(editor::isFinishing);
        String saved = server(detail);
        assertTrue(saved.contains("\"title\":\"静湖\""));
        // Tags are saved joined by spaces, with a trailing space. The failure message prints the
        // whole response.
        assertTrue(saved, saved.contains("\"tag\":\"城市 夜景 \""));

        // A second editor is built from the same intent because the first one has finished.
        UpLoadPictureActivity deleter = Robolectric.buildActivity(UpLoadPictureActivity.class, edit).setup().get();
        deleter.findViewById(R.id.deletePictureButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除图片", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(deleter::isFinishing);
        // After the delete, the detail request for the picture answers with success false.
        assertTrue(server(detail).contains("\"success\":false"));
    }

    /** The first like of a picture without comments shows the like area with its count. */
    @Test
    public void aFirstLikeShowsOnAPictureWithoutComments() throws Exception {
        Intent post = postIntent(0);
        loginAs("haibian", "123456");
        Activity a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, post).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("ID:" + id(post, 0) + "\n"));
        a.findViewById(R.id.likeRL).performClick();
        waitFor(() -> server("activityImage/detail/v1.1?imageId=" + id(post, 0)).contains("\"nickName\":\"海边的猫\""));
        // The like area shows a count of one once the like has reached the server.
        waitFor(() -> texts(root).contains("1次喜欢"));
    }

    @Test
    public void aVisitorCommentsLikesAndOffersAGiftOnAPage() throws Exception {
        Intent post = postIntent(0);
        String detail = "activityImage/detail/v1.1?imageId=" + id(post, 0);
        loginAs("haibian", "123456");
        ActivityViewPageImageInfo a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, post).setup().get();
        View root = a.getWindow().getDecorView();
        // haibian follows linjian already: the follow button gives way to chat.
        waitFor(() -> texts(root).contains("ID:" + id(post, 0) + "\n") && a.findViewById(R.id.rl_talk).getVisibility() == View.VISIBLE);

        EditText box = (EditText) a.findViewById(R.id.tv_common);
        box.setText("好安静");
        AssetDetailTest.pressEnter(box);
        waitFor(() -> server(detail).contains("好安静"));
        // The comment line shows the nickname, a full-width colon and then the text.
        waitFor(() -> texts(root).contains("海边的猫：好安静"));

        a.findViewById(R.id.likeRL).performClick();
        waitFor(() -> server(detail).contains("\"nickName\":\"海边的猫\""));
        waitFor(() -> texts(root).contains("1次喜欢"));

        a.findViewById(R.id.rl_talk).performClick();
        // Chat receives the owner's id with a "qj" prefix, while the gift screen below receives
        // the bare "101".
        assertEquals("qj101", shadowOf(a).getNextStartedActivity().getStringExtra("userId"));
        a.findViewById(R.id.rl_sendPresent).performClick();
        // The main looper is idled so any posted work from the gift tap runs before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent gift = shadowOf(a).getNextStartedActivity();
        assertEquals(SendPresentActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("101", gift.getStringExtra(SendPresentActivity.USERID));
    }
}
