/*
 * Acts as a pass-through screen: onCreate registers a broadcast receiver, starts
 * TCVideoRecordActivity with a fixed recording configuration, and finishes itself at once.
 */
package com.galnerex.weitu.app.ui.Video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;

public class QJReVideoActivity extends Activity {

    private int mAspectRatio = 2;
    private int mRecommendQuality = 1;
    private Context mContext;
    public static final String CLOSEVIDEO = "com.galnerex.weitu.app.ui.Video.closeVideo";
    public static final String SETMARGIN = "com.galnerex.weitu.app.ui.Video.SETMARGIN";
    private CloseVideo closeVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        recevieceCircleBroast();
        // Forwards straight to the recorder screen with a fixed configuration
        Intent intent = new Intent(this, TCVideoRecordActivity.class);
        intent.putExtra("record_config_min_duration", 5000);
        intent.putExtra("record_config_max_duration", 60000);
        intent.putExtra("record_config_aspect_ratio", mAspectRatio);

        // mRecommendQuality is 1 here, so the quality extra is always sent; a value of -1 would
        // leave the extra out.
        if (mRecommendQuality != -1) {
            intent.putExtra("record_config_recommend_quality", mRecommendQuality);
        }
        intent.putExtra("record_config_home_orientation", Configuration.ORIENTATION_PORTRAIT);
        intent.putExtra("record_config_go_editer", true);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before registration. Unregistering goes through
        // mContext, which is this activity, the same context used to register.
        if (closeVideo != null) {
            mContext.unregisterReceiver(closeVideo);
        }
    }


    /**
     * The receiver listens for the action string "AssertLikeMoreAdapter" rather than the
     * CLOSEVIDEO or SETMARGIN constants, and calls finish when that broadcast arrives.
     */
    private void recevieceCircleBroast() {
        closeVideo = new CloseVideo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("AssertLikeMoreAdapter");
        mContext.registerReceiver(closeVideo, filter);
    }


    private class CloseVideo extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
