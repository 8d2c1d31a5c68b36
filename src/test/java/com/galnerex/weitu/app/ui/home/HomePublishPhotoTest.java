package com.galnerex.weitu.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Taking a photo from a feed leads to the upload form with that photo. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomePublishPhotoTest extends AppTest {

    @Test
    public void cameraPhotoGoesToTheUploadForm() throws Exception {
        loginAs("linjian", "123456");
        final Activity a = HomeViews.host(new PlazaFragment());
        // The feed's head ("share your photo to the circle") opens the camera/album menu.
        waitFor(() -> a.findViewById(R.id.join_palza) != null);
        ((View) a.findViewById(R.id.join_palza).getParent()).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();

        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture where it was told to.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The upload form opens once the photo is in the selection it shows.
        waitFor(() -> shadowOf(a).peekNextStartedActivity().getComponent() != null);
        assertEquals(photo.getPath(), Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1).getImagePath());
        Intent upload = shadowOf(a).getNextStartedActivity();
        assertEquals(UpLoadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("uponly", false));
    }
}
