/*
 * Drives the photo search under Robolectric against the replacement server. A shared helper opens
 * the found tab, taps the search bar's photo icon, picks the camera entry in the popup, writes a
 * seed picture to the path the shot is read from and returns RESULT_OK, leaving the result
 * screen's intent queued for the caller. The first test checks that screen's headline and grid and
 * opens the top match, then sends a file that is not a picture through the album entry and waits
 * for the server's message. The second test stops the server before a new search from the result
 * screen and starts it again in a finally block, so later tests still reach it.
 */
package com.galnerex.weitu.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.home.HomeViews;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search by photo from the found tab's camera icon: camera shot or album pick, then similar pictures. */
@Config(qualifiers = "w360dp-h1600dp")
public class SearchByPhotoTest extends AppTest {

    /** From the found tab's camera icon, the camera's shot (the seeded valley picture) is searched. Returns the shot. */
    private static File searchWithACameraShot(MQJMainActivity main) throws Exception {
        // The start-up request sits first in the queue; without clearing it,
        // getNextStartedActivityForResult below would return that intent instead of the camera's.
        shadowOf(main).clearNextStartedActivities(); // the start-up permission request
        main.findViewById(R.id.mqj_tab_found).performClick();
        // The search bar appears only once the found tab has been built, so the test waits for it
        // before tapping its photo icon.
        waitFor(() -> main.findViewById(R.id.qj_home_search) != null);
        main.findViewById(R.id.qj_home_search).findViewById(R.id.rl_pic_serach).performClick();
        // Robolectric records the latest popup window shown in the application, which here is the
        // chooser the photo icon opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(HomeViews.text(pop.getContentView(), "以图搜图") != null);
        pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        // The camera is started for a result with request code 1, where the album pick below uses
        // 9.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        // Robolectric also records a for-result start in the plain started-activity queue;
        // draining it here lets the later peek see only the result screen's intent.
        shadowOf(main).getNextStartedActivity();
        // The shot goes to this fixed path under external storage so the result handler finds a
        // real JPEG there; mkdirs covers a fresh emulated storage.
        File shot = new File(Environment.getExternalStorageDirectory(), "com.galnerex/galnerex_temp.jpg");
        shot.getParentFile().mkdirs();
        // The seed file comes from the replacement server, which then recognises the upload as the
        // picture with ID 1001.
        try (InputStream in = new URL("http://api.gallery.example:8090/files/seed/valley.jpg").openStream()) {
            Files.copy(in, shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A null data intent matches a camera that writes its picture straight to the output file.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The result screen starts only after the upload returns, so the helper waits until its
        // intent is queued and leaves it for the caller.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shot;
    }

    /**
     * Covers both popup entries in one session: the camera search through to the asset detail,
     * then the album entry with a bad file.
     */
    @Test
    public void photoFindsSimilarPictures() throws Exception {
        MQJMainActivity main = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        searchWithACameraShot(main);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SerachSimplePicActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric does not launch started activities, so the result screen is built from the
        // captured intent.
        SerachSimplePicActivity s = Robolectric.buildActivity(SerachSimplePicActivity.class, open).setup().get();
        // the closest picture heads the screen, the rest fill the grid
        assertEquals("ID:1001", ((TextView) s.findViewById(R.id.tv_result_id)).getText().toString());
        assertEquals("风光;山;雾", ((TextView) s.findViewById(R.id.tv_result_title)).getText().toString());
        AbsListView grid = HomeViews.first(s.findViewById(R.id.simple_pic_GridView), AbsListView.class);
        assertTrue(grid.getAdapter().getCount() > 3);
        s.findViewById(R.id.rl_search_result).performClick();
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(MWTAssetActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the bare asset id, without the prefix shown in the headline
        // label.
        assertEquals("1001", detail.getStringExtra("ARG_ASSETID"));

        // the album: a file that is no picture is refused with the server's message
        main.findViewById(R.id.qj_home_search).findViewById(R.id.rl_pic_serach).performClick();
        // The latest popup is read again after the second tap on the photo icon.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, album.requestCode);
        // As with the camera, the plain queue is drained so this start does not linger behind
        // later ones.
        shadowOf(main).getNextStartedActivity();
        assertEquals(LocalAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // A text file with a .jpg name shows the extension alone is not enough: the server refuses
        // the upload and its message appears as a toast.
        File notPicture = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
        Files.write(notPicture.toPath(), "not a picture".getBytes());
        // The chosen file reaches the main screen through the path extra of the album result.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("path", notPicture.getPath()));
        waitFor(() -> "image can't be read".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** On the result screen the user crops the picture again; when that search fails its progress closes. */
    @Test
    public void aFailedNewSearchClosesItsProgress() throws Exception {
        MQJMainActivity main = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        // The same shot later fills the crop output.
        File shot = searchWithACameraShot(main);
        SerachSimplePicActivity s = Robolectric.buildActivity(SerachSimplePicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Tapping the no-result area starts a crop for a result; its output is the static mCutfile
        // of the result screen.
        s.findViewById(R.id.rl_search_noresult).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
        // No crop tool runs under Robolectric, so the crop output is filled with the shot before
        // the result arrives.
        SerachSimplePicActivity.mCutfile.getParentFile().mkdirs();
        Files.copy(shot.toPath(), SerachSimplePicActivity.mCutfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With the server stopped, the new search's request fails.
        server.stop();
        try {
            shadowOf(s).receiveResult(crop.intent, Activity.RESULT_OK, null);
            // The progress must show right after the result is delivered, otherwise the wait below
            // would pass at once.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            waitFor(() -> !progress.isShowing());
        } finally {
            // The shared server reference gets a fresh server on the same port so later tests
            // still reach it.
            server = ReplacementServer.start(8090);
        }
    }
}
