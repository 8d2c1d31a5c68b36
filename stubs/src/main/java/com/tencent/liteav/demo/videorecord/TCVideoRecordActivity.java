/*
 * Stand-in for the Tencent LiteAV demo record screen com.tencent.liteav.demo.videorecord.TCVideoRecordActivity.
 * Not the real recorder: there is no camera recording here. It writes a small placeholder video
 * (an MP4 header only) and a 1x1 PNG thumbnail into the app's files dir, hands both to the
 * publish screen the way the recorder/editor would (UpLoadVideoActivity with VIDEOFILEPATH and
 * VIDEOTHUMB), and finishes. The record_config_* extras are accepted and not used.
 */
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TCVideoRecordActivity extends Activity {

    private static final String TAG = "TCVideoRecordActivity";

    /** The app's publish screen and its extras, named by string so this stand-in stays apart from the app's code. */
    private static final String UPLOAD_ACTIVITY = "com.galnerex.weitu.app.ui.Video.UpLoadVideoActivity";
    private static final String VIDEOFILEPATH = "com.galnerex.weitu.app.ui.video.VIDEOFILEPATH";
    private static final String VIDEOTHUMB = "com.galnerex.weitu.app.ui.Video.VIDEOTHUMB";

    /** An MP4 "ftyp" box with no media after it. */
    private static final byte[] PLACEHOLDER_VIDEO = {
            0x00, 0x00, 0x00, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0x00, 0x00, 0x02, 0x00, 'i', 's', 'o', 'm', 'i', 's', 'o', '2'
    };

    /** A 1x1 grey PNG. */
    private static final byte[] PLACEHOLDER_THUMB = {
            (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
            0x00, 0x00, 0x00, 0x0D, 'I', 'H', 'D', 'R', 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01,
            0x08, 0x00, 0x00, 0x00, 0x00, 0x3A, 0x7E, (byte) 0x9B, 0x55,
            0x00, 0x00, 0x00, 0x0A, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9C, 0x63, 0x68, 0x00, 0x00,
            0x00, (byte) 0x82, 0x00, (byte) 0x81, 0x77, (byte) 0xCD, 0x72, (byte) 0xB6,
            0x00, 0x00, 0x00, 0x00, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), "video");
        String name = "record_" + System.currentTimeMillis();
        File video = new File(dir, name + ".mp4");
        File thumb = new File(dir, name + ".png");
        try {
            dir.mkdirs();
            write(video, PLACEHOLDER_VIDEO);
            write(thumb, PLACEHOLDER_THUMB);
            Intent intent = new Intent();
            intent.setClassName(this, UPLOAD_ACTIVITY);
            intent.putExtra(VIDEOFILEPATH, video.getAbsolutePath());
            intent.putExtra(VIDEOTHUMB, thumb.getAbsolutePath());
            startActivity(intent);
        } catch (IOException e) {
            Log.e(TAG, "could not write the recorded video", e);
        }
        finish();
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
