package com.galnerex.weitu.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.Video.QJReVideoActivity;
import com.galnerex.weitu.app.ui.Video.UpLoadVideoActivity;
import com.galnerex.weitu.app.ui.activity.part.PartDetailActivity;
import com.galnerex.weitu.app.ui.activity.part.PartListActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Taking part in a contest (or one of its parts) with a photo or a video, and the promotion after it. */
public class ContestJoinTest extends ContestScreens {

    /** Picks the first album photo in the album the join menu opened, and goes on to the upload screen. */
    private static UpLoadPictureActivity pickPhoto(Activity from) throws InterruptedException {
        Bimp.tempSelectBitmap.clear();
        LocalAlbumActivity album = next(from, LocalAlbumActivity.class);
        ((GridView) album.findViewById(R.id.local_album_grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.base_right_text).performClick();
        waitASecond(); // the upload button ignores a tap within a second of the last one (of any screen)
        return next(album, UpLoadPictureActivity.class);
    }

    /** A photo entry needs a login and a title; once sent it heads the grid and the contest's promotion card opens. */
    @Test
    public void joinsWithAPhotoAndGetsThePromotion() throws Exception {
        logout();
        Activity_Info guest = contest("1");
        guest.findViewById(R.id.join_activity).performClick();
        waitFor(() -> dialogText().contains("请登录参加活动"));

        Album.photos(1);
        loginAs("linjian", "123456");
        Activity_Info city = contest("1");
        final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) city.findViewById(R.id.activity_Info_GridView)).getRefreshableView();
        waitFor(() -> row(grid, "霓虹") != null);
        city.findViewById(R.id.join_activity).performClick();
        final PopupWindow menu = latestPopup();
        String offered = texts(menu.getContentView());
        assertTrue(offered, offered.contains("拍照") && offered.contains("从相册中选择") && offered.contains("拍视频"));
        menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        final UpLoadPictureActivity upload = pickPhoto(city);

        upload.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> dialogText().contains("你上传的参赛作品必须要添加标题哦~"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText("夜色长街");
        waitASecond(); // a second tap within a second counts as a double tap
        upload.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> upload.isFinishing());

        waitFor(() -> row(grid, "夜色长街") != null);
        String entries = texts(grid);
        assertTrue(entries, entries.indexOf("夜色长街") < entries.indexOf("午后街头"));
        assertTrue(server("activityImage/list/v1.1?activityId=1").contains("\"title\":\"夜色长街\""));
        waitFor(() -> latestPopup() != menu && latestPopup().isShowing());
        // The card's button works once its picture has loaded.
        waitFor(() -> latestPopup().getContentView().findViewById(R.id.button_text).hasOnClickListeners());
        PopupWindow card = latestPopup();
        card.getContentView().findViewById(R.id.close_text).performClick();
        assertFalse(card.isShowing());
    }

    /** A photo gone from the phone before it is sent ends the upload's progress with a message. */
    @Test
    public void photoGoneBeforeSendingIsReported() throws Exception {
        Album.photos(1);
        loginAs("linjian", "123456");
        Activity_Info city = contest("1");
        city.findViewById(R.id.join_activity).performClick();
        latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        UpLoadPictureActivity upload = pickPhoto(city);
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText("夜色长街");
        new File(Album.FILES.get(0)).delete();
        upload.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> dialogText().contains("图片上传失败"));
    }

    /** A video recorded from the join menu becomes an entry of the video contest. */
    @Test
    public void joinsWithAVideo() throws Exception {
        loginAs("haibian", "123456");
        Intent open = intent(Activity_Info.class);
        open.putExtra(Activity_Info.ACTIVITY_ID, "2");
        open.putExtra(Activity_Info.ACTIVITY_VIDEO, 3);
        Activity_Info spring = Robolectric.buildActivity(Activity_Info.class, open).setup().visible().get();
        waitFor(() -> texts(spring.getWindow().getDecorView()).contains("春日短片"));
        spring.findViewById(R.id.join_activity).performClick();
        latestPopup().getContentView().findViewById(R.id.item_popupwindows_inviteFriends).performClick();
        Activity recorder = next(next(spring, QJReVideoActivity.class), TCVideoRecordActivity.class);
        final UpLoadVideoActivity upload = next(recorder, UpLoadVideoActivity.class);
        ((EditText) upload.findViewById(R.id.video_LoadEditor)).setText("春天的风");
        waitASecond(); // the upload button ignores a tap within a second of the last one
        upload.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> upload.isFinishing());
        String held = server("activityVedio/list?activityId=2");
        assertTrue(held, held.contains("\"title\":\"春天的风\"") && held.contains("\"userId\":102"));

        // The contest, opened again, shows it with a player.
        final Activity_Info again = Robolectric.buildActivity(Activity_Info.class, open).setup().visible().get();
        final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) again.findViewById(R.id.activity_Info_GridView)).getRefreshableView();
        waitFor(() -> row(grid, "春天的风") != null);
        assertTrue(row(grid, "春天的风").findViewById(R.id.videoplayer).isShown());
    }

    /** The parts of a contest, one part's entries, and a photo taken with the camera sent into that part. */
    @Test
    public void browsesThePartsAndJoinsOne() throws Exception {
        Album.photos(1);
        loginAs("haibian", "123456");
        Activity_Info city = contest("1");
        waitFor(() -> city.findViewById(R.id.tv_flag).isShown());
        city.findViewById(R.id.tv_flag).performClick();
        PartListActivity parts = next(city, PartListActivity.class);
        final StaggeredGridView partGrid = ((PullToRefreshStaggeredGridView) parts.findViewById(R.id.gridview_advert)).getRefreshableView();
        waitFor(() -> row(partGrid, "夜景组") != null && row(partGrid, "人文组") != null);
        assertTrue(texts(row(partGrid, "夜景组")).contains("余票：3"));
        String intro = texts(parts.getWindow().getDecorView());
        assertTrue(intro, intro.contains("上传城市主题照片即可参赛"));

        row(partGrid, "夜景组").findViewById(R.id.iv_shadow).performClick();
        final PartDetailActivity night = next(parts, PartDetailActivity.class);
        final StaggeredGridView entries = ((PullToRefreshStaggeredGridView) night.findViewById(R.id.part_detail_GridView)).getRefreshableView();
        waitFor(() -> entries.getAdapter().getCount() == 1 + entries.getHeaderViewsCount() + entries.getFooterViewsCount());
        assertTrue(texts(entries).contains("夜间拍摄的城"));

        // Joined with the camera: the photo taken goes through the editor to the upload screen.
        night.findViewById(R.id.uploadRL).performClick();
        final PopupWindow menu = latestPopup();
        menu.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(night).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File taken = new File(Environment.getExternalStorageDirectory() + "/com.galnerex/galnerex_temp.jpg");
        taken.getParentFile().mkdirs();
        Files.copy(new File(Album.FILES.get(0)).toPath(), taken.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(night).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(night).peekNextStartedActivity() != null);
        Intent edit = shadowOf(night).getNextStartedActivity();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        shadowOf(night).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> shadowOf(night).peekNextStartedActivity() != null);
        waitASecond(); // the upload button ignores a tap within a second of the last one (of any screen)
        UpLoadPictureActivity upload = next(night, UpLoadPictureActivity.class);
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText("桥下灯影");
        upload.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> entries.getAdapter().getCount() == 2 + entries.getHeaderViewsCount() + entries.getFooterViewsCount());
        String held = server("activityImage/list/v1.1?activityId=1&partId=11");
        assertTrue(held, held.contains("\"title\":\"桥下灯影\""));
        assertEquals(2, countOf(held, "\"partId\":11"));
        waitFor(() -> latestPopup() != menu && latestPopup().isShowing());
    }

    private static int countOf(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++;
        return n;
    }
}
