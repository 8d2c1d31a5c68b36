package com.galnerex.weitu.app.ui.user;

import android.content.Intent;
import android.os.Bundle;

import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.event.ActivityEventCircle;

/**
 * Uploads the picture chosen for a game event (camera or album, in Bimp.tempSelectBitmap; the
 * event id in the ActivityEventCircle.EVENTID extra). The picture is posted with the app's upload
 * screen, given the event id as the activity the picture belongs to; this screen closes as it
 * hands over.
 */
public class MWTUploadPicActivity extends MWTBase2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, UpLoadPictureActivity.class);
        intent.putExtra("com.galnerex.eventtitle", getIntent().getStringExtra(ActivityEventCircle.EVENTID));
        startActivity(intent);
        finish();
    }
}
