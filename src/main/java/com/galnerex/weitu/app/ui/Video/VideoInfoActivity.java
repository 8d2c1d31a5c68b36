/*
 * Shows one video post passed in by Intent: a screen-wide square player area with a cover image,
 * the author's avatar, name, time and title, a follow toggle and a button that opens the present
 * screen. onCreate binds the views, reads the post and, when it exists, fills the author row and
 * starts loading the video through the shared VideoLoadUtils instance. onResume loads the video
 * again and onPause releases playback via MediaHelp. The isPresent flag, set when the present
 * screen opens, lets both hooks skip that work so playback survives the round trip. The follow
 * state comes from an asynchronous user-info request and is changed on tap before the server
 * answers.
 */
package com.galnerex.weitu.app.ui.Video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RCImageDetailData;
import com.galnerex.weitu.app.protocol.UserOtherInfoData;
import com.galnerex.weitu.app.protocol.UserOtherInfoResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

/**
 * 视频加载以及播放
 */
public class VideoInfoActivity extends MWTBase2Activity {

    /**
     * Set to the activity itself in onCreate before initView runs, because initView needs it to
     * read the display size.
     */
    private Context mContext;

    private RelativeLayout rl_videoRl;
    private VideoSuperPlayer vsp_video;
    private ImageView iv_videoshot;
    private ImageView pb_loadvideo;
    private RelativeLayout rl_playbtn;


    private ImageView iv_avatar;
    private LinearLayout LinearLayoutCircleFollow;
    private TextView textCircleFollow;
    private TextView tv_userName;
    private TextView tv_time;
    private TextView SerialTextView;
    /**
     * Null when the Intent lacks the extra; setUser and setData are then skipped and only the
     * static layout and title remain.
     */
    private RCImageDetailData videoData;// 传过来的对象

    private RelativeLayout rl_sendpresent;//打赏
    /**
     * True only between a tap on the present button and the next onResume. Example: the tap sets
     * it to true, onPause skips the release, and on return onResume skips the reload and sets it
     * back to false.
     */
    private boolean isPresent = false;
    /**
     * Author info filled by the asynchronous request in setUser; it stays null until that request
     * succeeds, and until then a tap on the follow button does nothing.
     */
    private UserOtherInfoData userdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoinfoaclayout);
        setTitleText("视频详情");
        mContext = this;
        // The order matters: initView needs mContext, and setUser and setData both dereference
        // videoData, hence the null check after initIntent.
        initView();
        initIntent();
        if (videoData != null) {
            setUser();
            setData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each ordinary resume releases the previous playback and loads again; on first start this
        // follows the loadVideo already called from setData, so loading is started twice.
        if (!isPresent) {
            MediaHelp.release();
            loadVideo();
        }
        isPresent = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while the present screen is open, so the player keeps its state for the return.
        if (!isPresent) {
            MediaHelp.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "animation" and "animationSeconds" extras go to PresentAnimWindow, with 0 when the
        // latter is missing; data is assumed non-null when RESULT_OK comes back with this request
        // code.
        if (resultCode == RESULT_OK && requestCode == SendPresentActivity.SendPresentResult) {
            String animation = data.getStringExtra("animation");
            double animationSeconds = data.getDoubleExtra("animationSeconds", 0);
            PresentAnimWindow temp = new PresentAnimWindow(mContext, R.layout.videoinfoaclayout, animation, animationSeconds);
            temp.showmPopWindow();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView() {
        rl_sendpresent = (RelativeLayout) findViewById(R.id.rl_sendpresent);
        rl_videoRl = (RelativeLayout) findViewById(R.id.rl_videoRl);
        vsp_video = (VideoSuperPlayer) findViewById(R.id.vsp_video);
        iv_videoshot = (ImageView) findViewById(R.id.iv_videoshot);
        pb_loadvideo = (ImageView) findViewById(R.id.pb_loadvideo);//loading界面
        rl_playbtn = (RelativeLayout) findViewById(R.id.rl_playbtn);//非wifi下点击进行播放

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        textCircleFollow = (TextView) findViewById(R.id.textCircleFollow);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_time = (TextView) findViewById(R.id.tv_time);
        SerialTextView = (TextView) findViewById(R.id.SerialTextView);
        LinearLayoutCircleFollow = (LinearLayout) findViewById(R.id.LinearLayoutCircleFollow);
        // Width and height both take element 0 of getDisplayWidth, so the video area is a square
        // as wide as that value.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(SystemUtils.getDisplayWidth(mContext)[0], SystemUtils.getDisplayWidth(mContext)[0]);
        rl_videoRl.setLayoutParams(linearParams);//调整大小
        iv_avatar.setOnClickListener(otheruserclick);
        LinearLayoutCircleFollow.setOnClickListener(followOnclikc);
        rl_sendpresent.setOnClickListener(sendpresent);
    }

    private void initIntent() {
        // Null when the caller did not put this extra.
        videoData = (RCImageDetailData) getIntent().getSerializableExtra("VideoFoundData");


    }


    private void setUser() {
        if (videoData.user != null) {
            // The present button is hidden on the viewer's own posts and shown on everyone else's.
            if (videoData.user.id == MWTUserManager.getInstance().getmCurrentUserId()) {
                rl_sendpresent.setVisibility(View.GONE);
            } else {
                rl_sendpresent.setVisibility(View.VISIBLE);
            }
            // The reply is parsed with Gson and, whatever its success flag, its code goes to
            // ResetTicketService, whose callbacks do nothing here. Only a successful reply stores
            // userdata and sets the follow icon; a parse error is printed and leaves userdata
            // null.
            HttpUserManager.getInstall(mContext).getOtherUserInfo(videoData.user.id, new OnAsyncHttpResultListener() {
                @Override
                public void onCache(int requestCode, String reustlt) {

                }

                @Override
                public void onSuccess(String reustlt) {
                    Gson gson = new Gson();
                    try {
                        UserOtherInfoResult tempData = gson.fromJson(reustlt, UserOtherInfoResult.class);
                        if (tempData != null) {
                            ResetTicketService.getInstall(mContext).getResetTicket(tempData.code, new MWTCallback() {
                                @Override
                                public void success() {
                                }

                                @Override
                                public void failure(MWTError error) {
                                }
                            });
                            if (tempData.success == true) {
                                userdata = tempData.data;
                                updateFollow(textCircleFollow, tempData.data.followed);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorno, String strMsg) {

                }
            });
        }
    }

    private void setData() {
        if (videoData.user != null) {
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(videoData.user.avatar, iv_avatar, -1, -1, ImageLoaderManager.AVATAR);
            tv_userName.setText(videoData.user.nickName);
        }
        tv_time.setText(SystemUtils.convert2String(videoData.creatTime));

        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(videoData.title)) {
            SerialTextView.setText(videoData.title);
        }
        // The thumbnail is the cover shown until playback starts; VideoLoadUtils hides it later.
        ImageLoaderManager.getImageLoaderManager(mContext).
                setDisplayImage(videoData.thumbnail, iv_videoshot, -1, -1, ImageLoaderManager.PICTURE);
        loadVideo();

    }

    private void loadVideo() {
        try {
            // On wifi the video starts at once. Otherwise the play button waits for a tap. Any
            // exception is logged and the loading view is hidden.
            if (SystemUtils.isWifi(mContext)) {// 如果是wifi的情况
                rl_playbtn.setVisibility(View.GONE);
                pb_loadvideo.setVisibility(View.VISIBLE);
                setLoadanim(pb_loadvideo);
                // VideoLoadUtils is a singleton, so its views and URL must be rebound with setView
                // before every showVideo, or it would use the ones from the last screen that
                // called it.
                VideoLoadUtils.getInstall(mContext).setView(iv_videoshot, vsp_video, pb_loadvideo, videoData.url);
                VideoLoadUtils.getInstall(mContext).showVideo();
            } else {// 如果不是wifi的情况下，播放按钮出现，点击后loading加载视频下载，
                rl_playbtn.setVisibility(View.VISIBLE);
                // setOnClickListener replaces the listener set by any earlier call, so repeated
                // resumes do not stack handlers.
                rl_playbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rl_playbtn.setVisibility(View.GONE);
                        pb_loadvideo.setVisibility(View.VISIBLE);
                        setLoadanim(pb_loadvideo);
                        VideoLoadUtils.getInstall(mContext).setView(iv_videoshot, vsp_video, pb_loadvideo, videoData.url);
                        VideoLoadUtils.getInstall(mContext).showVideo();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            pb_loadvideo.clearAnimation();
            pb_loadvideo.setVisibility(View.GONE);
        }

    }

    View.OnClickListener sendpresent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isPresent is set before launching so the coming onPause and onResume leave the
            // player alone; the result arrives in onActivityResult.
            if (videoData != null && videoData.user != null) {
                isPresent = true;
                Intent intent = new Intent();
                intent.setClass(mContext, SendPresentActivity.class);
                intent.putExtra(SendPresentActivity.USERID, "" + videoData.user.id);
                startActivityForResult(intent, SendPresentActivity.SendPresentResult);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            }
        }
    };

    View.OnClickListener otheruserclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent is only started when the post has a user; the id is passed as a string.
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            if (videoData != null && videoData.user != null) {
                intent.putExtra("userID", "" + videoData.user.id);
                mContext.startActivity(intent);

            }
        }
    };

    View.OnClickListener followOnclikc = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Quick repeat taps are dropped, and users who are not logged in or have no user name
            // get a prompt instead of a request.
            if (SystemUtils.isFastDoubleClick()) {
                return;
            }

            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
                return;
            }
            if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }
            // Nothing happens until the request in setUser has filled userdata.
            if (userdata != null) {
                if (userdata.followed == false) {
                    // The icon and local flag change before the request and are restored if
                    // the request fails.
                    updateFollow(textCircleFollow, true);
                    // The ternary negates the flag, so in this branch it always becomes true;
                    // onFailure below puts back the unfollowed icon and false. onSuccess changes
                    // nothing, since the state is already set.
                    userdata.followed = (userdata.followed) ? false : true;
                    MyFriendManager.getInstall().getFollow(mContext, videoData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData reustlt) {

                        }

                        @Override
                        public void onFailure(int errorno, String strMsg) {
                            updateFollow(textCircleFollow, false);
                            userdata.followed = false;
                        }

                        @Override
                        public void onCache(int requestCode, ImageDetailLikeData reustlt) {

                        }
                    });
                } else {
                    updateFollow(textCircleFollow, false);
                    // Negation makes the flag false in this branch; if the cancel request fails,
                    // the followed icon and true are restored.
                    userdata.followed = (userdata.followed) ? false : true;
                    MyFriendManager.getInstall().getCacelFollow(mContext, videoData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData reustlt) {

                        }

                        @Override
                        public void onFailure(int errorno, String strMsg) {
                            updateFollow(textCircleFollow, true);
                            userdata.followed = true;
                        }

                        @Override
                        public void onCache(int requestCode, ImageDetailLikeData reustlt) {

                        }
                    });
                }
            }

        }
    };


    /**
     * 更新状态
     */
    private void updateFollow(TextView textview, boolean FollowState) {
        // The state lives only in userdata.followed; this method just picks the background,
        // icon_followed for true and icon_following for false.
        if (FollowState) {
            textview.setBackgroundResource(R.drawable.icon_followed);
        } else {
            textview.setBackgroundResource(R.drawable.icon_following);
        }
    }

    private void setLoadanim(ImageView pb_loadvideo) {
        // Alpha runs from 0.1 to 1.0 in 500 ms and back again in reverse, forever, so the loader
        // pulses with a 1000 ms full cycle until clearAnimation is called.
        AlphaAnimation mAnimation = new AlphaAnimation(0.1f, 1.0f);
        mAnimation.setDuration(500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        pb_loadvideo.setAnimation(mAnimation);
        mAnimation.start();
    }


}
