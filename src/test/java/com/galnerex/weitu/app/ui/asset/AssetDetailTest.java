/*
 * Exercises the picture detail screen for both picture kinds that ARG_PARAM_TYPE selects: type 1
 * shows a stock picture with similar pictures below it, and type 2 shows a user's picture with the
 * author's other pictures, likes and comments. open() builds the intent the home grids use, and
 * other test classes reuse it and pressEnter. Loading is asynchronous, so each test waits for
 * visible text or a server response before it acts. It then checks started intents, toasts,
 * dialogs and files saved to external storage. The last test covers the login prompts shown to
 * guests and the blank and length checks on comments.
 */
package com.galnerex.weitu.app.ui.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture detail screen (MWTAssetActivity). */
public class AssetDetailTest extends AppTest {

    /** Opens picture id the way the home grids do. */
    public static Activity open(String id, int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MWTAssetActivity.class);
        // IMAGEINFO carries the picture's width and height, here 960 by 720. The first test shows
        // that a grid tap forwards the tapped picture's own size under the same key.
        i.putExtra("IMAGEINFO", new CircleCommentContentData(960, 720));
        // The picture id goes in as a string. The int type is 1 for stock pictures and 2 for
        // users' pictures in these tests.
        i.putExtra("ARG_ASSETID", id);
        i.putExtra("ARG_PARAM_TYPE", type);
        // setup() runs create, start and resume, so loading has begun when the activity is
        // returned.
        return Robolectric.buildActivity(MWTAssetActivity.class, i).setup().get();
    }

    /** Presses and releases the Enter key in a text box. */
    static void pressEnter(View box) {
        // Sends a key-down and then a key-up, as a real key press does. The comment test checks
        // that the key-up does not send a second time.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** A stock picture's detail and similar pictures, through the stock-image API client (QJAPiSearchManager's ImageDetail and SimilarSearch). */
    @Test
    public void stockPictureShowsDetailAndSimilarPictures() {
        Activity a = open("1001", 1);
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("山谷晨雾"));
        // The id label shows the picture id after the literal "ID:".
        assertTrue(texts(root).contains("ID:1001"));
        StaggeredGridView grid = (StaggeredGridView) a.findViewById(R.id.GridView);
        // Below it, the pictures sharing its tags (1002 "风光 湖", 1003 "风光 海 日落"), not itself.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        // Position 0 is not one of the similar pictures, so the count must exceed one and the loop
        // starts at position 1.
        ListAdapter adapter = grid.getAdapter();
        // A TreeSet sorts the ids and drops duplicates, so the check does not depend on the order
        // the server returns them.
        java.util.Set<String> ids = new java.util.TreeSet<String>();
        for (int i = 1; i < adapter.getCount(); i++) ids.add(((MWTAsset) adapter.getItem(i)).getAssetID());
        assertEquals("[1002, 1003]", ids.toString());
        MWTAsset related = (MWTAsset) adapter.getItem(1);
        // Position 1 is the same similar picture that was read into related above.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTAssetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(related.getAssetID(), next.getStringExtra("ARG_ASSETID"));
        // The next detail screen gets the tapped picture's own width and height, not those of the
        // current picture.
        CircleCommentContentData size = (CircleCommentContentData) next.getSerializableExtra("IMAGEINFO");
        assertEquals(related.getImageInfo().width, size.width);
        assertEquals(related.getImageInfo().height, size.height);

        // A tap on the big picture opens it full screen, followed by the similar ones.
        a.findViewById(R.id.ImageView).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
        android.widget.TextView indicator = (android.widget.TextView) pager.findViewById(R.id.image_pager_indicator);
        // The indicator reads current/total, starting at 1, and the total equals the grid
        // adapter's count. So the full-screen pager covers position 0 and every similar picture.
        assertEquals("1/" + adapter.getCount(), indicator.getText().toString());
        ((android.support.v4.view.ViewPager) pager.findViewById(R.id.image_pager)).setCurrentItem(1);
        // After moving to page index 1, the indicator shows the one-based page 2.
        assertEquals("2/" + adapter.getCount(), indicator.getText().toString());
    }

    @Test
    public void usersPictureShowsItsAuthorsOtherPicturesAndCanBeSavedAndShared() throws Exception {
        // Storage permission is granted in advance so that saving to external storage is not
        // blocked by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = open("1003", 2);
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("海边的猫"));
        StaggeredGridView grid = (StaggeredGridView) a.findViewById(R.id.GridView);
        // haibian's other pictures: 1004 and 1006 (1003 itself is left out).
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("1006", ((MWTAsset) grid.getAdapter().getItem(1)).getAssetID());
        assertEquals("1004", ((MWTAsset) grid.getAdapter().getItem(2)).getAssetID());

        // The download button saves the picture into the gallery folder.
        a.findViewById(R.id.commentRL).performClick();
        // Saving is asynchronous: a toast appears when it starts, and the test waits for the toast
        // that reports the save is done.
        assertEquals("开始保存图片", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // listFiles returns null if the folder was never created, and the next line then fails
        // with a NullPointerException.
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Galnerex/download").listFiles();
        // Exactly one non-empty file should be in Galnerex/download.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Share shows the platform board; the platforms' apps are not on this phone.
        a.findViewById(R.id.giftRL).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        // The first platform on the board answers with a toast saying the WeChat client is not
        // installed.
        shadowOf(board).clickOnItem(0);
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndCommentAUsersPicture() throws Exception {
        loginAs("haibian", "123456");
        Activity a = open("1002", 2);
        View root = a.getWindow().getDecorView();
        // Both the author's name and a zero like count must be shown, so the first tap starts from
        // an unliked picture.
        waitFor(() -> texts(root).contains("林间") && text(a, R.id.tv_aslikesizeinfo).equals("0次喜欢"));

        a.findViewById(R.id.likeRL).performClick();
        // The like is confirmed in the server's detail response by the liker's nickname, and then
        // on screen.
        waitFor(() -> server("activityImage/detail/v1.1?imageId=1002").contains("\"nickName\":\"海边的猫\""));
        assertTrue(texts(root).contains("1次喜欢"));
        // The 600 ms pause separates the second tap from the first. The second tap removes the
        // like, which is confirmed when the nickname disappears from the detail response.
        Thread.sleep(600);
        a.findViewById(R.id.likeRL).performClick();
        waitFor(() -> !server("activityImage/detail/v1.1?imageId=1002").contains("海边的猫"));
        assertEquals("0次喜欢", text(a, R.id.tv_aslikesizeinfo));

        EditText box = (EditText) a.findViewById(R.id.tv_common);
        box.performClick();
        box.setText("湖水真静");
        // Enter sends the comment. Once the comment is on the server and on screen, the box must
        // be empty.
        pressEnter(box);
        waitFor(() -> server("activityImage/detail/v1.1?imageId=1002").contains("湖水真静"));
        waitFor(() -> texts(root).contains("湖水真静"));
        assertEquals("", box.getText().toString());
        // Releasing the key sends nothing more and brings no "empty comment" message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestIsAskedToLogInAndEmptyCommentIsRefused() {
        // After logout, both like and comment act for a guest.
        com.galnerex.weitu.app.model.MWTUserManager.getInstance().logout();
        Activity a = open("1001", 2);
        a.findViewById(R.id.likeRL).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertEquals(a.getString(R.string.loaded_is_like), shadowOf(d).getMessage().toString());
        // The first dialog is dismissed so that getLatestAlertDialog returns the comment prompt
        // next.
        d.dismiss();
        a.findViewById(R.id.tv_common).performClick();
        assertEquals(a.getString(R.string.loaded_is_comment), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The screen is already open when the user logs in. The checks below get toasts instead of
        // a login prompt only if the login state is read when Enter is pressed.
        loginAs("haibian", "123456");
        EditText box = (EditText) a.findViewById(R.id.tv_common);
        // Input made only of spaces counts as empty and is refused with a toast.
        box.setText("   ");
        pressEnter(box);
        assertEquals("评论不能为空，请输入内容", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // A comment of 200 characters is refused as too long.
        for (int i = 0; i < 200; i++) longText.append('字');
        box.setText(longText);
        pressEnter(box);
        assertEquals("您的评论内容过长", ShadowToast.getTextOfLatestToast());
    }
}
