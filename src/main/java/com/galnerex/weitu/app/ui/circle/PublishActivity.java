/*
 * Shows a publishing menu whose four option buttons fly out from a common origin with a rotating,
 * scaling animation, then sends a tap to camera capture, album picking, video recording, story
 * writing or a new-activity screen. onCreate reads the topic extras into static fields, binds
 * views and computes the four target offsets in initView, registers a finish broadcast receiver,
 * and starts the open animation. initView must run before startAnimator because the animation's
 * update listener reads layouts and points. Closing, from the close area or the back key, plays
 * the reverse animation, which finishes the activity once its value passes 99. A camera capture
 * records a timestamp that names the output file, and onActivityResult rebuilds the same path from
 * it, loads the picture into the shared Bimp selection and opens the upload screen.
 */
package com.galnerex.weitu.app.ui.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.Article.EditArticleActivity;
import com.galnerex.weitu.app.ui.Video.QJReVideoActivity;
import com.galnerex.weitu.app.ui.Video.UpLoadVideoActivity;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends Activity {

    private LinearLayout layout_btns;
    private RelativeLayout layout_close;
    /**
     * The order of these ids fixes the index of each button in layouts, and index i moves toward
     * points[i], so reordering them changes where each button lands.
     */
    private int[] ids = new int[]{R.id.layout_takePicture, R.id.layout_openvideo, R.id.layout_openAblum,
            R.id.layout_writeStory};
    private List<View> layouts;
    private List<TextView> textViews;
    /**
     * Static, so the topic id from the most recent launch stays visible class-wide; it is
     * forwarded to the topic picture flow and to the upload screen.
     */
    public static long topic_id;
    private static final int TAKE_PICTURE = 1;
    /**
     * Timestamp taken when the camera is launched; it is part of the temp file name and is the
     * only link between photo() and onActivityResult.
     */
    private long time;
    private ImageView iv_activity;
    private Context mContext;
    private Location location;
    public static boolean IsFromTopic;
    String localTempImgDir = "com.galnerex";
    String localTempImgFileName = "galnerex_temp.jpg";
    public static final String FINISHCAST = "com.galnerex.weitu.app.ui.circle.PublishActivity.finish";
    private BroadcastReceiver FinishBroadCast;
    /**
     * Final offsets, relative to each button's resting place, that the four buttons are translated
     * to by the open animation.
     */
    final PointF[] points = new PointF[4];
    public TextView tv_acticle, tv_albm, tv_photo, tv_video;
    public ImageView iv_openAblum, iv_takePicture, iv_writeStory, iv_openvideo;
    public AlphaAnimation alphaAnimation, closealphaAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mContext = this;
        if (savedInstanceState != null) {
            // Restores the capture timestamp if the activity was recreated while the camera was in
            // front, so the result handler still builds the right file path.
            time = savedInstanceState.getLong("time", 0);
        }
        IsFromTopic = getIntent().getBooleanExtra("ISFROMTOPIC", false);
        topic_id = getIntent().getLongExtra("TOPICID", 0);
        // Fade-in for the labels after the buttons open (200 ms), and a quick fade-out (50 ms)
        // when closing starts.
        alphaAnimation = new AlphaAnimation(0, 1);
        closealphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        closealphaAnimation.setDuration(50);
        // initView must come before startAnimator, whose update listener reads layouts, points and
        // textViews.
        initView();
        receiveBroadCast();
        startAnimator();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time", time);
    }

    // 初始化 View
    private void initView() {
        tv_acticle = (TextView) findViewById(R.id.tv_acticle);
        tv_albm = (TextView) findViewById(R.id.tv_albm);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_video = (TextView) findViewById(R.id.tv_video);
        textViews = new ArrayList<TextView>();
        textViews.add(tv_acticle);
        textViews.add(tv_albm);
        textViews.add(tv_photo);
        textViews.add(tv_video);
        iv_takePicture = (ImageView) findViewById(R.id.iv_takePicture);
        iv_openvideo = (ImageView) findViewById(R.id.iv_openvideo);
        iv_openAblum = (ImageView) findViewById(R.id.iv_openAblum);
        iv_writeStory = (ImageView) findViewById(R.id.iv_writeStory);
        layouts = new ArrayList<View>();
        for (int i = 0; i < ids.length; i++) {
            View view = findViewById(ids[i]);
            layouts.add(view);
            view.setOnClickListener(OnClickListener);
        }
        layout_btns = (LinearLayout) findViewById(R.id.layout_btns);
        iv_activity = (ImageView) findViewById(R.id.iv_activity);
        layout_close = (RelativeLayout) findViewById(R.id.layout_close);
        iv_activity.setOnClickListener(OnClickListener);
        layout_close.setOnClickListener(OnClickListener);
        // All four targets share one negative y, so the buttons rise 160 dp above their rest
        // position; x is spread symmetrically, e.g. on a 1080 px wide screen about -360, -124, 124
        // and 360.
        float viewHeight = -SystemUtils.dip2px(mContext, 160);
        float X1 = -(SystemUtils.getScreenWidth(mContext) / 3);
        float X2 = (float) -(SystemUtils.getScreenWidth(mContext) / 8.7);
        float X3 = (float) (SystemUtils.getScreenWidth(mContext) / 8.7);
        float X4 = (SystemUtils.getScreenWidth(mContext) / 3);
        points[0] = new PointF(X1, viewHeight);
        points[1] = new PointF(X2, viewHeight);
        points[2] = new PointF(X3, viewHeight);
        points[3] = new PointF(X4, viewHeight);
    }

    View.OnClickListener OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps that come too quickly after the previous one are ignored, which keeps a double
            // tap from starting the same screen twice.
            if (!SystemUtils.isFastDoubleClick()) {
                int id = view.getId();
                if (id == R.id.layout_takePicture) {
                    photo();
                } else if (id == R.id.layout_openAblum) {
                    // From a topic, the album picker is given the topic id and this menu closes at
                    // once without the close animation; otherwise the generic picture editor flow
                    // opens with a limit argument of 10.
                    if (IsFromTopic) {
                        Publish.publishTopicPicture(PublishActivity.this.mContext, topic_id);
                        finish();
                    } else {
                        Publish.publishPicture(mContext, "编辑图片", 10);
                    }
                } else if (id == R.id.layout_editPicture) {
                    Publish.publishPicture(mContext, "编辑图片", 10);
                } else if (id == R.id.layout_writeStory) {
                    writeStory();
                } else if (id == R.id.iv_activity) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewActicityActivity.class);
                    mContext.startActivity(intent);
                } else if (id == R.id.layout_openvideo) {
                    // Clears the activity id stored in UpLoadVideoActivity before recording
                    // starts, so a new video is not tied to an activity id left from an earlier
                    // upload.
                    UpLoadVideoActivity.ActivityID = "";
                    Intent intent1 = new Intent();
                    intent1.setClass(mContext, QJReVideoActivity.class);
                    mContext.startActivity(intent1);
                } else if (id == R.id.layout_close) {
                    endAnimator();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the close animation instead of finishing straight away; returning true for
        // every key means no key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endAnimator();
        }
        return true;
    }

    // 拍照
    public void photo() {
        // The same time value is saved in onSaveInstanceState and reused in onActivityResult, so
        // it must not change until the result arrives; for example time 123 gives the file name
        // 123galnerex_temp.jpg.
        time = System.currentTimeMillis();
        // 直接调用系统拍照
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the folder first so the camera app has a place to write the full-size image
        // given by EXTRA_OUTPUT.
        new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir).mkdirs();
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + time + localTempImgFileName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    public void writeStory() {
        // Starts the story flow with an empty shared selection so pictures from an earlier flow
        // are not carried over.
        Bimp.tempSelectBitmap.clear();
        File f = new File(mContext.getFilesDir(), "MyArticles.dat");
        // A saved draft file in the app's private files directory means an unfinished story
        // exists; the user chooses to resume it or discard it.
        if (f.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.alertContinueDialog_tip));
            builder.setPositiveButton(mContext.getResources().getString(R.string.alertDialog_positive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, EditArticleActivity.class);
                            // ISFROMFILE set to 1 tells the editor to load the saved draft rather
                            // than start empty.
                            intent.putExtra("ISFROMFILE", 1);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(mContext.getResources().getString(R.string.alertDialog_negative),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Discarding deletes the draft before opening the album, so the next
                            // call to writeStory no longer finds it and skips this dialog.
                            f.delete();
                            Intent intent = new Intent(mContext, LocalAlbumActivity.class);
                            intent.putExtra("title", "发布图文故事");
                            intent.putExtra("com.galnerex.sourceInfo", 0);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
            );
            builder.create().show();
        } else {
            Intent intent = new Intent(mContext, LocalAlbumActivity.class);
            intent.putExtra("title", "发布图文故事");
            intent.putExtra("com.galnerex.sourceInfo", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled captures and other request codes are ignored, so the temp file path is only
        // rebuilt after the camera reports success.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            final String path = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + time + localTempImgFileName;
            // Loading the bitmap runs off the main thread; the thread then replaces the shared
            // selection with this single photo and opens the upload screen.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    takePhoto.setBitmap(PictureUtil.getSmallBitmap(path));
                    Bimp.tempSelectBitmap.clear();
                    Bimp.tempSelectBitmap.add(takePhoto);
                    Intent intent = new Intent(mContext, UpLoadPictureActivity.class);
                    if (IsFromTopic) {
                        // The topic id is sent as a string, and only when the menu was opened from
                        // a topic.
                        intent.putExtra("TOPICID",topic_id + "");
                    }
                    // Tells the upload screen that the picture came from the camera rather than
                    // from the album.
                    intent.putExtra("photograph", true);
                    startActivity(intent);
                }
            });
            thread.start();
        }
    }

    private void receiveBroadCast() {
        // Any component sending the FINISHCAST action can close this menu; the receiver stays
        // registered until onDestroy.
        FinishBroadCast = new FinishBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISHCAST);
        registerReceiver(FinishBroadCast, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(FinishBroadCast!=null){
            unregisterReceiver(FinishBroadCast);
        }
    }

    private class FinishBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    private void startAnimator() {

        // Drives the open animation from 0 to 100 over 500 ms; the overshoot interpolator briefly
        // pushes the value past 100 before it settles, so the buttons fly slightly past their
        // targets and spring back.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 100);
        anim.setDuration(500);
        anim.setInterpolator(new OvershootInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //得到当前的值
                float currentValue = (Float) animation.getAnimatedValue();
                openAnimation(layouts.get(0), currentValue, points[0], 180, (float) 1.1);
                openAnimation(layouts.get(1), currentValue, points[1], 180, (float) 1.1);
                openAnimation(layouts.get(2), currentValue, points[2], 180, (float) 1.1);
                openAnimation(layouts.get(3), currentValue, points[3], 180, (float) 1.1);
            }
        });
        anim.start();
        // Added after start(), yet its end callback still fires because the animation only ends
        // 500 ms later; the labels appear and fade in only once the buttons have landed.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                for (int i = 0; i < textViews.size(); i++) {
                    textViews.get(i).setVisibility(View.VISIBLE);
                    textViews.get(i).setAnimation(alphaAnimation);
                }
                alphaAnimation.startNow();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void endAnimator() {

        // Uses the same 0 to 100 progress as opening; closeAnimation reverses it, so the buttons
        // travel back to their origin.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 100);
        anim.setDuration(500);
        anim.setInterpolator(new OvershootInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //得到当前的值
                float currentValue = (Float) animation.getAnimatedValue();
                closeAnimation(layouts.get(0), currentValue, points[0], 180, (float) 1.1);
                closeAnimation(layouts.get(1), currentValue, points[1], 180, (float) 1.1);
                closeAnimation(layouts.get(2), currentValue, points[2], 180, (float) 1.1);
                closeAnimation(layouts.get(3), currentValue, points[3], 180, (float) 1.1);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Labels start fading out at the same moment the buttons begin to return.
                for (int i = 0; i < textViews.size(); i++) {
                    textViews.get(i).setAnimation(closealphaAnimation);
                }
                closealphaAnimation.startNow();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * Rotation moves linearly from -angle to 0, e.g. value 50 gives -90 degrees for angle 180.
     * Scale is set only while size/100*value is between 1 and size, so with size 1.1 it grows from
     * 1.0 at value about 90.9 toward 1.1 near 100, and keeps its last value outside that range.
     * Translation follows value/100 toward endP, so an overshoot value of 105 places the view at
     * 1.05 times the target.
     */
    public void openAnimation(View v, float value, PointF endP, float angle, float size) {
        v.setRotation(-angle + (angle / 100) * value);
        if ((size / 100) * value < size && (size / 100) * value >= 1) {
            v.setScaleX((size / 100) * value);
            v.setScaleY((size / 100) * value);
        }
        if (value >= 0) {
            PointF moveP = getPointByPercent(new PointF(0, 0), endP, value / 100);
            v.setTranslationX(moveP.x);
            v.setTranslationY(moveP.y);
        }
    }

    public void closeAnimation(View v, float value, PointF endP, float angle, float size) {
        // The first frame whose value passes 99 finishes the activity with a fade transition, so
        // the last few percent of the return are never drawn.
        if (value > 99) {
            finish();
            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
        } else {
            // Reverses progress so 0 means fully open and 100 means back at the origin; raw value
            // 30 becomes 70, giving rotation -54 degrees and 70 percent of the offset.
            value = 100 - value;
            v.setRotation(-angle + (angle / 100) * value);
            if ((size / 100) * value < size) {
                if ((size / 100) * value >= 1) {
                    v.setScaleX((size / 100) * value);
                    v.setScaleY((size / 100) * value);
                } else {
                    // Once the scaled value drops below 1, the scale is reset to 1 so the button
                    // never shrinks below its normal size.
                    v.setScaleX(1);
                    v.setScaleY(1);
                }
            }
            // At reversed value 100, which is the first frame, the translation is left as the open
            // animation set it.
            if (value < 100 && value > 0) {
                PointF moveP = getPointByPercent(new PointF(0, 0), endP, value / 100);
                v.setTranslationX(moveP.x);
                v.setTranslationY(moveP.y);
            } else if (value < 0) {
                PointF moveP = getPointByPercent(new PointF(0, 0), endP, 0);
                v.setTranslationX(moveP.x);
                v.setTranslationY(moveP.y);
            }
        }
    }

    /**
     * Linear interpolation of each axis between p1 and p2, where percent 0 gives p1 and percent 1
     * gives p2.
     */
    public PointF getPointByPercent(PointF p1, PointF p2, float percent) {
        return new PointF(evaluateValue(percent, p1.x, p2.x), evaluateValue(percent, p1.y, p2.y));
    }

    public float evaluateValue(float fraction, Number startValue, Number endValue) {
        // For example start 0, end -360 and fraction 0.25 give -90; fractions above 1 go past the
        // end value, which is what makes the overshoot visible.
        return startValue.floatValue() + fraction * (endValue.floatValue() - startValue.floatValue());
    }

}
