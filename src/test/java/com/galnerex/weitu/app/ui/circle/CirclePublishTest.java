package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.user.UserSquareActivity;
import com.galnerex.weitu.app.utils.CicleWriteObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ReplacementServer;

public class CirclePublishTest extends CircleTestBase {

    /** Two pictures from the album, with a title, are published to the square, and a second post after it; there the second picture opens its own page. */
    @Test
    public void albumPicturesArePublishedToTheSquareAndOpen() throws Exception {
        com.galnerex.weitu.app.ui.activity.Album.photos(2);
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        publish(a, "雨后的街道");
        waitFor(() -> server("action/list/v1.5").contains("雨后的街道"));
        // A second post, published before the first one's row takes its server id, leaves the first shown once.
        waitFor(() -> CicleWriteObject.getCicleWriteObject(a).getSdCiclelist().stream().anyMatch(p -> p.id != 0));
        publish(a, "雨后的小巷");
        assertEquals(1, posts(square(a)).stream().filter(p -> "雨后的街道".equals(p.text)).count());
        waitFor(() -> shows(square(a), "雨后的街道", "林间"));

        Intent second = openPicture(a, "雨后的街道", 1);
        long id = pictureIds("雨后的街道").get(1);
        View page = Robolectric.buildActivity(ActivityViewPageImageInfo.class, second).setup().get().getWindow().getDecorView();
        // The author, then the picture's time once its details arrive, then its ID.
        waitFor(() -> texts(page).matches("(?s)林间\n([^\n]*\n)?ID:" + id + "\n.*"));
    }

    /** My own post in my circle is deleted after the confirmation, on the server too. */
    @Test
    public void myPostIsDeletedFromMyCircle() {
        loginAs("linjian", "123456");
        UserSquareActivity mine = Robolectric.buildActivity(UserSquareActivity.class, new Intent().putExtra("userID", "101")).setup().visible().get();
        ListView lv = (ListView) first(mine.getWindow().getDecorView(), ListView.class);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        row(lv, "城市夜色").findViewById(R.id.DelButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server("action/detail/v1.1?actionId=2004").contains("\"success\":false"));
        try {
            row(lv, "城市夜色");
            throw new IllegalStateException("still shown");
        } catch (AssertionError gone) {
        }
        assertTrue(texts(row(lv, "清晨的山谷")).contains("清晨的山谷"));
    }

    /** A comment in my circle that fails to send, sent again from the retry dialog, shows once. */
    @Test
    public void aCommentSentAgainAfterAFailureShowsOnce() throws Exception {
        loginAs("linjian", "123456");
        UserSquareActivity mine = Robolectric.buildActivity(UserSquareActivity.class, new Intent().putExtra("userID", "101")).setup().visible().get();
        ListView lv = (ListView) first(mine.getWindow().getDecorView(), ListView.class);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        // The row's comment button takes the row's position as its id; it stands where the layout puts commonButton.
        ViewGroup fresh = (ViewGroup) View.inflate(mine, R.layout.item_usercicle, null);
        ((ViewGroup) row(lv, "清晨的山谷")).getChildAt(fresh.indexOfChild(fresh.findViewById(R.id.commonButton))).performClick();
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) box.findViewById(R.id.commentText)).setText("晨光真美");
        server.stop();
        try {
            box.findViewById(R.id.send).performClick();
            waitFor(() -> hud().contains("发布失败，再试一次？"));
        } finally {
            server = ReplacementServer.start(8090);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(row(lv, "清晨的山谷")).contains("晨光真美"));
        assertEquals("shown once", 1, texts(row(lv, "清晨的山谷")).split("晨光真美", -1).length - 1);
    }
}
