package com.galnerex.weitu.app.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.ui.user.UserSquareActivity;
import com.galnerex.weitu.app.utils.UpLoadPicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CirclePublishTest extends CircleTestBase {

    /** C9: a picture from the album, with a title, is published to the square. */
    @Test
    public void albumPictureIsPublishedToTheSquare() throws Exception {
        com.galnerex.weitu.app.ui.activity.Album.photos(1);
        loginAs("linjian", "123456");
        MQJMainActivity a = openCircleTab();
        tap(a.findViewById(R.id.new_home_tab), "发布");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = started(a, LocalAlbumActivity.class);
        assertEquals(2, pick.getIntExtra("com.galnerex.sourceInfo", 0));

        Bimp.tempSelectBitmap.clear();
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, pick).setup().visible().get();
        ((GridView) album.findViewById(R.id.local_album_grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.base_right_text).performClick();
        UpLoadPictureActivity upload = Robolectric.buildActivity(UpLoadPictureActivity.class, started(album, UpLoadPictureActivity.class)).setup().visible().get();
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText("雨后的街道");
        waitASecond(); // the send button takes no second tap within a second
        upload.findViewById(R.id.base_right_text).performClick();
        assertTrue(upload.isFinishing());

        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpLoadPicService.UPLoadPicService, service.getAction());
        Robolectric.buildService(UpLoadPicService.class, service).create().startCommand(0, 1);
        waitFor(() -> server("action/list/v1.5").contains("雨后的街道"));
        waitFor(() -> shows(square(a), "雨后的街道", "林间"));
    }

    /** C10: my own post in my circle is deleted after the confirmation, on the server too. */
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
}
