/*
 * Shows the detail screen for one activity image. onCreate reads an ActivityImageInfo and an
 * optional list of them from the intent, and initData fetches the full record through
 * ActivityService. That record is stored in imageInfoDetailResult and fills the author header, the
 * picture, the caption, the likes and the comments. imageInfoDetailResult is the shared state that
 * most later handlers read and change, and several of them return early until it has arrived.
 * Like, collect, comment and reply requests go through CircleManager, and their JSON replies are
 * parsed with Gson into SmsCodeData. Comments are kept in mCommentDatas and rebuilt into
 * commentDataList for CommentAdapter. A receiver registered in onCreate and removed in onDestroy
 * re-fetches the comments, and changeLike broadcasts like changes back to the list screen.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ui.ChatActivity;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.MWTCommentData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.asset.AssertCommentMoreActivity;
import com.galnerex.weitu.app.ui.asset.AssertLikeActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * State is filled in two stages: setupViews binds views and installs listeners, then the initData
 * callback fills the data fields. Listeners can fire before that callback has run, which is why
 * many of them first check imageInfoDetailResult.
 */
public class Activity_Image_Info extends MWTBase2Activity {

    /**
     * Action string that RefreshCommentBroadCast is registered for. Any broadcast with this action
     * makes the screen fetch the whole image record again and rebuild its comment list.
     */
    public static final String RECOMMENTCAST = "weitu.app.ui.activity.Activity_Image_Info.refreshComment";
    /**
     * Intent extra key for the single ActivityImageInfo, which is required: initData and the
     * like_area listener read imageInfo.imageId without a null check.
     */
    public static String IMAGEINFO = "IMAGEINFO";
    /**
     * Intent extra key for the optional ArrayList of ActivityImageInfo. Because this field has the
     * same name as the imported type, the bare name in onCreate's getSerializableExtra call
     * resolves to this String field, while the cast on the same line still names the type.
     */
    public static String ActivityImageInfo = "ActivityImageInfo";
    public static String COMMENTFRUSHCAST = "COMMENTFRUSHCAST";
    private RefreshCommentBroadCast refreshCommentBroadCast;
    private DynamicHeightImageView _imageView;
    private Context mContext;
    private ImageInfoDetailResult imageInfoDetailResult;
    private TextView _serialTextView, _captionTextView, _likeTextView,
            textCircleFollow;
    private RelativeLayout like_area, comment_area;
    private ListView _commentListView;
    private CommentAdapter mCommentAdapter;
    private TextView tv_liketext, tv_likesizeinfo;
    private ImageView btn_likeimg;
    private LinearLayout LinearLayoutCircleFollow, commonButton, newlikeButton,
            newShareButton;
    private CircularImageView iv_avatar;
    private TextView tv_userName, tv_time;
    private ImageView iv_userv;
    private RelativeLayout ll_popup;
    private LinearLayout like_comment_background;
    private List<String> images = new ArrayList<String>();
    /**
     * Source list for the comment rows. updateComment walks it from the last element to the first,
     * so the rows appear in reverse order, and a comment appended after a successful post becomes
     * the first row.
     */
    private List<ImageDetailCommentData> mCommentDatas = new ArrayList<ImageDetailCommentData>();
    private RelativeLayout giftRL;
    private RelativeLayout likeRL;
    private RelativeLayout commentRL;
    private LinearLayout _commentButton;
    private PreImeEditText tv_common;
    private CircleCommentContentData mContentData;
    private ListViewForScrollView commonList;
    private ImageView iv_like;
    private String mUserName;
    private RelativeLayout rl_add, rl_talk;
    private ActivityImageInfo imageInfo;
    /**
     * Image category sent with the like, unlike, collect and comment requests, with the like list
     * intent, and when building the share URL. No line in this class reassigns it.
     */
    private int imageType = 2;
    /**
     * The list CommentAdapter displays. updateComment replaces it with a new ArrayList on every
     * call, and the adapter's summary row and click handler read this field rather than the
     * adapter's own reference.
     */
    private ArrayList<MWTCommentData> commentDataList = new ArrayList<MWTCommentData>();
    /**
     * Nickname of the comment being replied to. refreshCommentContent copies it into replyNickname
     * only when replryid is nonzero, then clears it.
     */
    private String replyname = "";
    private boolean isFrist = true;
    private ScrollView sv1;
    /**
     * Defaults to false and is not assigned in this class, so CommentAdapter.getCount always takes
     * its capped branch of at most ten rows.
     */
    private boolean isMore;
    private ArrayList<ImageDetailCommentData> moreCommentDatas;
    private ImageView iv_info_like;
    private RelativeLayout rl_info_present;
    private RelativeLayout rl_sendPresent;
    private RelativeLayout rl_info_like;
    private RelativeLayout rl_info_share;
    private int[] display;
    /**
     * Author id of the loaded image, set in the initData callback. It is 0 until then, and
     * sendPersentClick sends it as a string to SendPresentActivity.
     */
    private int otherUserID;
    /**
     * Taken from imageInfo.id, not imageInfo.imageId. changeLike uses this value to find matching
     * entries in imageInfolist, while the network calls use imageId.
     */
    private int imageid;
    /**
     * Whether the current user has liked the image. performLike uses it to choose between the like
     * and the unlike request. Only setmHavelikes writes it, and that method also switches every
     * like icon to match.
     */
    private boolean mHavelikes;
    private boolean mHaveComment;
    private ArrayList<ActivityImageInfo> imageInfolist;
    /**
     * Reply target. A value of 0 sends the text through addComment, and any other value sends it
     * through addreplyComment. preOnclick sets it back to 0 whenever the input field is empty.
     */
    private int replryid;

    /**
     * The extras must be read before setupViews and initData, because the request and the
     * like_area listener depend on imageInfo. The receiver is registered last, once the views it
     * updates are bound.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_viewinfo);
        setTitleText("图 片");
        mContext = this;
        Intent intent = getIntent();
        // If this extra is missing, imageInfo stays null and imageid keeps its default of 0.
        imageInfo = (ActivityImageInfo) intent
                .getSerializableExtra(IMAGEINFO);
        // Unchecked cast of an optional extra. When it is absent, imageInfolist is null and
        // changeLike skips both its update and its broadcast.
        imageInfolist = (ArrayList<ActivityImageInfo>) intent.getSerializableExtra(ActivityImageInfo);
        if (imageInfo != null) {
            imageid = imageInfo.id;
        }
        // initData is asynchronous, so the views must already be bound when its callback fills
        // them.
        setupViews();
        initData();
        receiveBroadCast();
        // 滚动到顶部
        sv1.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Pairs with the registerReceiver call in receiveBroadCast, which onCreate runs, so the
     * receiver is registered by the time the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshCommentBroadCast);
    }

    //点赞成功后，改变数据状态logic
    private void changeLike() {

        // Flips voted on every entry whose id equals imageid, then sends the modified list back
        // through Activity_Info.RELIKECAST. Both are skipped when the screen was opened without
        // the list.
        if (imageInfolist != null) {
            // Every matching entry toggles its flag and moves its count by one. For example, voted
            // true with voteAmount 5 becomes voted false with voteAmount 4.
            for (int i = 0; i < imageInfolist.size(); i++) {
                if (imageInfolist.get(i).id == imageid) {
                    if (imageInfolist.get(i).voted) {
                        imageInfolist.get(i).voted = false;
                        imageInfolist.get(i).voteAmount = imageInfolist.get(i).voteAmount - 1;
                    } else {
                        imageInfolist.get(i).voted = true;
                        imageInfolist.get(i).voteAmount = imageInfolist.get(i).voteAmount + 1;
                    }
                }
            }
            // 通知点赞状态改变
            Intent mBroadcastIntent = new Intent(Activity_Info.RELIKECAST);
            mBroadcastIntent.putExtra("imageInfolist", imageInfolist);
            sendBroadcast(mBroadcastIntent);
        }
    }

    /**
     * Binds every view by id and wires the click handlers. Three like controls (likeRL,
     * rl_info_like, newlikeButton) all call performLike. Three controls call performShare: giftRL,
     * rl_info_share and newShareButton.
     */
    private void setupViews() {

        ll_popup = (RelativeLayout) findViewById(R.id.ll_popup);

        tv_liketext = (TextView) findViewById(R.id.tv_liketext);
        btn_likeimg = (ImageView) findViewById(R.id.btn_likeimg);

        newShareButton = (LinearLayout) findViewById(R.id.newShareButton);
        commonButton = (LinearLayout) findViewById(R.id.commonButton);
        newlikeButton = (LinearLayout) findViewById(R.id.newlikeButton);

        rl_talk = (RelativeLayout) findViewById(R.id.rl_talk);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        // 送礼物
        rl_sendPresent = (RelativeLayout) findViewById(R.id.rl_sendPresent);
        textCircleFollow = (TextView) findViewById(R.id.textCircleFollow);
        LinearLayoutCircleFollow = (LinearLayout) findViewById(R.id.LinearLayoutCircleFollow);
        sv1 = (ScrollView) findViewById(R.id.sv1);
        iv_avatar = (CircularImageView) findViewById(R.id.iv_avatar);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_userv = (ImageView) findViewById(R.id.iv_userv);
        _imageView = (DynamicHeightImageView) findViewById(R.id.iv_pic);
        tv_likesizeinfo = (TextView) findViewById(R.id.tv_likesizeinfo);
        _commentButton = (LinearLayout) findViewById(R.id.CommentButton);

        like_comment_background = (LinearLayout) findViewById(R.id.like_comment_background);
        _serialTextView = (TextView) findViewById(R.id.SerialTextView);
        _captionTextView = (TextView) findViewById(R.id.CaptionTextView);
        _commentListView = (ListView) findViewById(R.id.commentList);
        _likeTextView = (TextView) findViewById(R.id.likenum);
        like_area = (RelativeLayout) findViewById(R.id.like_area);
        comment_area = (RelativeLayout) findViewById(R.id.comment_area);
        commonList = (ListViewForScrollView) findViewById(R.id.click_commentList);


        rl_info_like = (RelativeLayout) findViewById(R.id.rl_info_like);

        rl_info_present = (RelativeLayout) findViewById(R.id.rl_info_present);

        rl_info_share = (RelativeLayout) findViewById(R.id.rl_info_share);

        iv_info_like = (ImageView) findViewById(R.id.iv_info_like);

        // Both present controls share sendPersentClick, so both open SendPresentActivity for the
        // same user.
        rl_info_present.setOnClickListener(sendPersentClick);
        rl_sendPresent.setOnClickListener(sendPersentClick);

        display = SystemUtils.getDisplayWidth(mContext);
        commonList.setDivider(null);

        commentRL = (RelativeLayout) findViewById(R.id.commentRL);
        // Opens the full comment list for the loaded image id. It does nothing until the detail
        // has arrived, because the id comes from imageInfoDetailResult.data.
        commentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageInfoDetailResult == null || imageInfoDetailResult.data == null) {
                    return;
                }
                Intent intent = new Intent(mContext, AssertCommentMoreActivity.class);
                intent.putExtra("FROMWHERE", 1);
                intent.putExtra("IMAGEID", imageInfoDetailResult.data.id);
                intent.putExtra("IMAGETYPE", 2);
                startActivity(intent);
            }
        });

        likeRL = (RelativeLayout) findViewById(R.id.likeRL);
        likeRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                performLike();
            }
        });

        giftRL = (RelativeLayout) findViewById(R.id.giftRL);
        giftRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare();
            }
        });
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_common = (PreImeEditText) findViewById(R.id.tv_common);
        // Focusability is decided once, here. A visitor who is not logged in, or has no user name,
        // cannot type in the field, but a tap still reaches preOnclick, which shows the login or
        // user-name prompt.
        if (!MWTUserManager.getInstance().isLoaded() || !MWTUserManager.getInstance().isUserName()) {
            tv_common.setFocusable(false);
        }
        // Enter submits the comment through EnteyKey, so no separate send button is needed to
        // post.
        tv_common.setOnKeyListener(EnteyKey);

        tv_common.setOnClickListener(preOnclick);
        tv_common.setOnFocusChangeListener(preOnFoucusChage);

        iv_avatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the author's profile, passing userId as a string. The intent is built
                // before the null check, but it is only started once the detail has loaded.
                Intent i = new Intent(mContext, NewOtherUserActivity.class);
                if (imageInfoDetailResult == null || imageInfoDetailResult.data == null) {
                    return;
                }
                i.putExtra("userID", String.valueOf(imageInfoDetailResult.data.userId));
                mContext.startActivity(i);
            }
        });

        rl_info_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                performLike();
            }
        });
        rl_talk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (imageInfoDetailResult == null || imageInfoDetailResult.data == null) {
                    return;
                }
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The chat target is the author's numeric id with the prefix "qj" added in front.
                intent.putExtra("userId", "qj" + imageInfoDetailResult.data.userId);
                intent.putExtra("isAppStart", 1);
                mContext.startActivity(intent);
            }
        });
        rl_info_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                performShare();
            }
        });

        _imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // performShowPic reads width, height and url from the loaded data, so taps made
                // before the load are ignored.
                if (imageInfoDetailResult != null) {
                    performShowPic();
                }
            }
        });

        // 点赞
        newlikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLike();
            }
        });

        // 分享
        newShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare();
            }
        });

        // 下载
        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performDownload();
            }
        });

        // The collect button is never kept in a field; it is only looked up to attach its
        // listener.
        findViewById(R.id.CollectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCollect();
            }
        });

        // Uses imageInfo.imageId from the intent rather than the loaded data, so this works even
        // before the detail request returns.
        like_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                intent = new Intent(mContext,
                        AssertLikeActivity.class);
                intent.putExtra("IMAGEID", imageInfo.imageId);
                intent.putExtra("IMAGETYPE", imageType);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs the one detail request made at startup. onFailure and onCache are empty, so after a
        // failure the screen keeps its layout defaults and the null-guarded handlers stay
        // inactive.
        ActivityService.getInstall(mContext).getActivityImageDetail(
                imageInfo.imageId,
                new OnAsyncResultListener<ImageInfoDetailResult>() {

                    @Override
                    public void onSuccess(ImageInfoDetailResult result) {
                        imageInfoDetailResult = result;
                        // An empty avatar URL shows the default drawable. Otherwise the avatar is
                        // loaded as a 52dp square.
                        if (result.data != null && result.data.user != null) {
                            if (TextUtils.isEmpty(result.data.user.avatar)) {
                                iv_avatar
                                        .setImageResource(R.drawable.icon_default_avatar);
                            } else {
                                ImageLoaderManager.getImageLoaderManager(mContext)
                                        .setloadImageSmall(
                                                result.data.user.avatar,
                                                iv_avatar,
                                                SystemUtils.dip2px(mContext, 52),
                                                SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
                            }
                            // Both follow controls carry the same ImageInfoDetailData as their
                            // tag. followOnclikc changes user.hasFollowed on that shared object,
                            // so tapping either control keeps the state consistent.
                            LinearLayoutCircleFollow.setTag(result.data);
                            LinearLayoutCircleFollow
                                    .setOnClickListener(followOnclikc);

                            rl_add.setTag(result.data);
                            rl_add.setOnClickListener(followOnclikc);

                            // Sets the initial follow state, which decides whether rl_add or
                            // rl_talk is shown.
                            updateFollow(textCircleFollow,
                                    result.data.user.hasFollowed);
                        }

                        if (result.data != null && result.data.user != null) {
                            if (!TextUtils.isEmpty(result.data.user.nickName)) {
                                tv_userName.setText(result.data.user.nickName);
                            } else {
                                tv_userName.setText("");
                            }
                            otherUserID = result.data.userId;

                            // On the user's own image, the scroll view fills its parent and both
                            // the present button and ll_popup are hidden. For other users' images,
                            // ll_popup is shown and the scroll view keeps a 48dp bottom margin.
                            if (otherUserID == MWTUserManager.getInstance().getmCurrentUserId()) {
                                LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);
                                sv1.setLayoutParams(rl);
                                rl_info_present.setVisibility(View.GONE);
                                ll_popup.setVisibility(View.GONE);
                            } else {
                                LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);
                                rl.bottomMargin = SystemUtils.dip2px(mContext, 48);
                                sv1.setLayoutParams(rl);

                                rl_info_present.setVisibility(View.VISIBLE);
                                ll_popup.setVisibility(View.VISIBLE);
                            }

                            // A user type of exactly 101 shows the iv_userv badge; every other
                            // value hides it.
                            if (result.data.user.type == 101) {
                                iv_userv.setVisibility(View.VISIBLE);
                            } else {
                                iv_userv.setVisibility(View.GONE);
                            }
                        }
                        // Unlike the guarded blocks above, these lines and the ones below read
                        // result.data directly, so they expect it to be present.
                        tv_time.setText(""
                                + SystemUtils.convert2String(result.data.creatTime));
                        _serialTextView.setText("NO." + result.data.id);
                        if (result.data.title == null
                                || result.data.title.isEmpty()) {
                            _captionTextView.setVisibility(View.GONE);
                        } else {
                            _captionTextView.setVisibility(View.VISIBLE);
                            _captionTextView.setText("描述：" + result.data.title);
                        }
                        updateImageView();


                        // The order matters. Likes are applied first, which sets mHavelikes. Then
                        // the comment list is reversed in place and copied into mCommentDatas.
                        // Finally the areas are shown or hidden from the list sizes. For example,
                        // a server list [c3, c2, c1] is reversed to [c1, c2, c3], and
                        // updateComment then shows c3, c2, c1, which is the server's own order.
                        updataImageLike(imageInfoDetailResult.data.like.list);
                        Collections
                                .reverse(imageInfoDetailResult.data.comment.list);
                        updataCommentData(imageInfoDetailResult.data.comment.list);
                        updatelikeCommentVisible();

                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {

                    }

                    @Override
                    public void onCache(int arg0, ImageInfoDetailResult arg1) {

                    }
                });
    }

    /**
     * Opens ImagePagerActivity with single-entry lists at index 0. The display entry is a resized
     * URL, and the raw url goes under "webs". For example, a 2160x1440 image on a screen 1080 wide
     * gives a scale of 0.5 and a height of 720.
     */
    private void performShowPic() {

        ArrayList<String> imgList = new ArrayList<String>();
        ArrayList<String> webList = new ArrayList<String>();
        ArrayList<String> captionList = new ArrayList<String>();
        if (isFrist) {
            isFrist = false;
        }

        int width = imageInfoDetailResult.data.width;
        int height = imageInfoDetailResult.data.height;
        int disWidht = SystemUtils.getDisplayWidth(mContext)[0];

        // 屏幕宽度与图片宽度的比例
        float scale = (float) disWidht / (float) width;
        // 图片显示的高度
        int disHeight = (int) (height * scale);

        String picsrc = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(imageInfoDetailResult.data.url, disWidht, disHeight);

        imgList.add(picsrc);
        webList.add(imageInfoDetailResult.data.url);
        captionList.add(imageInfoDetailResult.data.tag);
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", imgList);
        intent.putExtra("captions", captionList);
        intent.putExtra("webs", webList);
        intent.putExtra("image_index", 0);
        mContext.startActivity(intent);
    }

    OnFocusChangeListener preOnFoucusChage = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean arg1) {
        }
    };
    // 获取评论焦点
    View.OnClickListener preOnclick = new OnClickListener() {
        // An empty field clears the reply target and restores the default hint before the login
        // check, so the reset happens even for visitors. The keyboard opens only for a logged-in
        // user who has a user name.
        public void onClick(View view) {
            if (TextUtils.isEmpty(tv_common.getText().toString())) {
                replryid = 0;
                tv_common.setHint("写评论...");
            }
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
                return;
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            } else {
                SystemUtils.showKey(tv_common);
            }


        }
    };
    /**
     * 发布评论
     */
    View.OnClickListener myOnclick = new OnClickListener() {

        // Blank input returns without feedback. Otherwise the field is cleared as soon as the
        // request is sent. The text survives only in content, which the success callback passes to
        // refreshCommentContent.
        @Override
        public void onClick(View arg0) {
            //1.发布评论提交数据
            final String content = tv_common.getText().toString();
            if (content.equals("")) {
                return;
            } else {
                if (replryid != 0) {
                    addreplyComment(content);

                } else {
                    addComment(content);
                }
                tv_common.setText("");
                SystemUtils.hideKeyboard(mContext, tv_common);
            }
        }
    };
    /**
     * 监听press on Android  软键盘
     */
    View.OnKeyListener EnteyKey = new View.OnKeyListener() {

        // Every Enter press delivers both a down and an up event. Posting only on ACTION_DOWN
        // sends one comment per press, and returning true for the up event keeps the field from
        // acting on Enter itself. Other keys return false, so the EditText handles them normally.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                //1.发布评论提交数据
                final String content = tv_common.getText().toString();
                // Unlike myOnclick, empty input here shows a toast instead of returning silently.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (replryid != 0) {
                        addreplyComment(content);

                    } else {
                        addComment(content);
                    }
                    tv_common.setText("");
                    SystemUtils.hideKeyboard(mContext, tv_common);
                }
                return true;
            }
            return false;
        }
    };
    /**
     * The listener is guarded first against fast double taps and then by the login and user-name
     * checks. The tag set in initData supplies the record, so a view without a tag is ignored.
     */
    OnClickListener followOnclikc = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (SystemUtils.isFastDoubleClick()) {
                return;
            }
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
                return;
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }

            ImageInfoDetailData imageInfoDetailData = (ImageInfoDetailData) v.getTag();
            if (imageInfoDetailData == null) {
                return;
            }

            // The button and hasFollowed change before the request completes. The callbacks are
            // empty, so those values stay as set whatever the outcome of the request.
            if (!imageInfoDetailData.user.hasFollowed) {
                updateFollow(textCircleFollow, true);
                // toImageDetailLikeData turns the author record into the like-data type that
                // MyFriendManager's follow and unfollow calls take.
                MyFriendManager.getInstall().getFollow(mContext, toImageDetailLikeData(imageInfoDetailData.user),
                        new OnAsyncResultListener<ImageDetailLikeData>() {

                            @Override
                            public void onSuccess(ImageDetailLikeData reustlt) {

                            }

                            @Override
                            public void onFailure(int code, String message) {

                            }

                            @Override
                            public void onCache(int code, ImageDetailLikeData reustlt) {

                            }
                        });
                imageInfoDetailData.user.hasFollowed = true;
            } else {
                updateFollow(textCircleFollow, false);
                MyFriendManager.getInstall().getCacelFollow(mContext, toImageDetailLikeData(imageInfoDetailData.user),
                        new OnAsyncResultListener<ImageDetailLikeData>() {

                            @Override
                            public void onSuccess(ImageDetailLikeData reustlt) {

                            }

                            @Override
                            public void onFailure(int code, String message) {

                            }

                            @Override
                            public void onCache(int code, ImageDetailLikeData reustlt) {

                            }
                        });
                imageInfoDetailData.user.hasFollowed = false;
            }

        }
    };
    /**
     * Opens the present screen from the bottom with a slide animation. The request code
     * SendPresentResult is the one onActivityResult checks for before it plays the returned
     * animation.
     */
    View.OnClickListener sendPersentClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            intent.setClass(mContext, SendPresentActivity.class);
            intent.putExtra(SendPresentActivity.USERID, "" + otherUserID);
            startActivityForResult(intent, SendPresentActivity.SendPresentResult);
            overridePendingTransition(R.anim.slide_in_from_bottom,
                    R.anim.slide_out_to_bottom);
        }
    };


    /**
     * 点击点赞触发的事件
     */
    public void performLike() {
        // 检查登陆状态
        if (!MWTUserManager.getInstance().isLoaded()) {
            TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_like));
            return;
        } else if (!MWTUserManager.getInstance().isUserName()) {
            TiplandingDialogUtil.CheckUserName(mContext);
            return;
        }

        // Past the login and user-name checks, nothing happens until the detail is loaded. The id
        // is parsed to a long, and mHavelikes picks the like request or the unlike request.
        if (imageInfoDetailResult == null) {
            return;
        }

        String assetid = imageInfoDetailResult.data.id + "";
        if (TextUtils.isEmpty(assetid)) {
            return;
        }
        long ida = Long.parseLong(assetid);

        if (!mHavelikes) {
            CircleManager.getInstall(mContext).getImageLike(ida, imageType,
                    new OnAsyncHttpResultListener() {

                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();

                            try {
                                SmsCodeData smsCodeData = gson.fromJson(result,
                                        SmsCodeData.class);
                                // The reply's code goes to ResetTicketService, whose success
                                // callback runs performLike again. That rerun checks mHavelikes
                                // afresh, so it may send the opposite request if the state has
                                // changed in the meantime.
                                ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code,
                                        new MWTCallback() {

                                            @Override
                                            public void success() {
                                                performLike();
                                            }

                                            @Override
                                            public void failure(MWTError error) {

                                            }
                                        });

                                // Only a success flag of true changes local state. The list
                                // broadcast, the label and the like list are updated together, in
                                // that order.
                                if (smsCodeData.success) {
                                    // 点赞，改变列表状态
                                    changeLike();
                                    // The post-increment shows the old total, then adds one.
                                    // refreshImageLike then calls updataImageLike, which writes
                                    // the new total. For example, a total of 5 shows 5 briefly,
                                    // then 6.
                                    tv_likesizeinfo
                                            .setText(imageInfoDetailResult.data.like.total++
                                                    + "次喜欢");
                                    refreshImageLike(true);
                                }

                            } catch (Exception e) {
                                // Catches any parse or null error, such as a malformed body, and
                                // reports a failed like in a toast.
                                e.printStackTrace();
                                Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onCache(int arg0, String arg1) {

                        }
                    });
        } else if (mHavelikes) {
            CircleManager.getInstall(mContext).getCacleImageLike(ida, imageType,
                    new OnAsyncHttpResultListener() {

                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();

                            try {
                                SmsCodeData smsCodeData = gson.fromJson(result,
                                        SmsCodeData.class);
                                ResetTicketService.getInstall(mContext)
                                        .getResetTicket(smsCodeData.code,
                                                new MWTCallback() {

                                                    @Override
                                                    public void success() {
                                                        performLike();
                                                    }

                                                    @Override
                                                    public void failure(MWTError error) {

                                                    }
                                                });
                                // Mirror of the like branch. A total of 6 is shown, then
                                // decremented, and refreshImageLike(false) rewrites the label as
                                // 5.
                                if (smsCodeData.success) {
                                    changeLike();
                                    // 更新喜欢状态
                                    tv_likesizeinfo
                                            .setText(imageInfoDetailResult.data.like.total--
                                                    + "次喜欢");
                                    refreshImageLike(false);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "取消赞失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            Toast.makeText(mContext, "取消赞失败", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onCache(int arg0, String arg1) {

                        }
                    });
        }
    }

    /**
     * 更新喜欢信息
     */
    private void refreshImageLike(boolean like) {
        // Edits the loaded like list in place. Liking puts a new entry built from the current user
        // at index 0. Unliking removes entries whose id equals the current user id. Both paths
        // then re-render through updataImageLike.
        List<ImageDetailLikeData> likeDatas = imageInfoDetailResult.data.like.list;
        if (imageInfoDetailResult == null) {
            return;
        }

        if (likeDatas == null) {
            likeDatas = new ArrayList<ImageDetailLikeData>();
        }


        if (like) {
            if (imageInfoDetailResult == null || likeDatas == null) {
                return;
            }
            // The flag is set before the list changes, so the icons switch at once. The scan in
            // updataImageLike can only set it back to true.
            setmHavelikes(like);
            ImageDetailLikeData imageDetailLikeData = new ImageDetailLikeData();
            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            imageDetailLikeData.id = userInfoData.id;
            imageDetailLikeData.nickName = userInfoData.nickName;
            imageDetailLikeData.avatar = userInfoData.avatar;
            imageDetailLikeData.type = userInfoData.type;
            likeDatas.add(0, imageDetailLikeData);
            updataImageLike(likeDatas);

        } else {
            if (imageInfoDetailResult == null || likeDatas == null) {
                return;
            }
            setmHavelikes(like);
            for (int i = 0; i < likeDatas.size(); i++) {
                if (likeDatas.get(i).id == MWTUserManager.getInstance()
                        .getmCurrentUserId()) {
                    likeDatas.remove(i);
                }
            }
            updataImageLike(likeDatas);
        }

    }

    /**
     * Keeps the icons, the image and the like text color in step with the flag, then recomputes
     * which areas are visible.
     */
    private void setmHavelikes(boolean mHavelike) {
        mHavelikes = mHavelike;
        if (mHavelike) {
            iv_info_like.setImageResource(R.drawable.ic_info_liket);
            btn_likeimg.setImageResource(R.drawable.ic_cicle_liket);
            //颜色修改
            tv_liketext.setTextColor(Color.parseColor("#ed4956"));
            iv_like.setImageResource(R.drawable.img_like_detial);

        } else {
            iv_info_like.setImageResource(R.drawable.ic_info_likef);
            btn_likeimg.setImageResource(R.drawable.ic_cicle_likef);
            tv_liketext.setTextColor(Color.parseColor("#666666"));

            iv_like.setImageResource(R.drawable.img_like_undetial);
        }
        showbackground();
    }

    /**
     * Uses the like list together with commentDataList, the displayed list, to decide visibility.
     * For example, with no likes and one comment, the background and comment_area show and
     * like_area is hidden.
     */
    private void showbackground() {
        if (imageInfoDetailResult.data != null
                && (imageInfoDetailResult.data.like.list.size() > 0 || commentDataList.size() > 0)) {
            like_comment_background.setVisibility(View.VISIBLE);
            if (commentDataList.size() <= 0) {
                comment_area.setVisibility(View.GONE);
            } else {
                comment_area.setVisibility(View.VISIBLE);
            }

            if (imageInfoDetailResult.data.like.list.size() <= 0) {
                like_area.setVisibility(View.GONE);
            } else {
                like_area.setVisibility(View.VISIBLE);
            }

        } else {
            like_comment_background.setVisibility(View.GONE);
        }
    }

    /**
     * 更新喜欢信息
     *
     * @param likeDatas
     */
    private void updataImageLike(List<ImageDetailLikeData> likeDatas) {

        // Treats a missing result or list as not liked, and an empty list as not liked. For a
        // non-empty list, updataIsMyLike only ever sets the flag to true. In each non-null case,
        // the label is redrawn from like.total.
        if (imageInfoDetailResult == null || likeDatas == null) {
            setmHavelikes(false);

        } else {
            if (likeDatas.size() > 0) {
                updataIsMyLike(likeDatas);
            } else {
                setmHavelikes(false);

            }
            tv_likesizeinfo.setText(imageInfoDetailResult.data.like.total + "次喜欢");
        }

    }

    /**
     * 当前用户是否喜欢
     *
     * @param likeDatas
     */
    private void updataIsMyLike(List<ImageDetailLikeData> likeDatas) {
        // Scans the whole list without stopping at the first match. A match sets the flag to true;
        // no match leaves the earlier value unchanged.
        for (int i = 0; i < likeDatas.size(); i++) {
            if (likeDatas.get(i).id == MWTUserManager.getInstance()
                    .getmCurrentUserId()) {
                setmHavelikes(true);
            }
        }

    }

    /**
     * Runs once after the first load and reads the server's comment list. It differs from
     * showbackground, which reads the rebuilt display list.
     */
    private void updatelikeCommentVisible() {

        if (imageInfoDetailResult.data != null
                && (imageInfoDetailResult.data.like.list.size() > 0
                || imageInfoDetailResult.data.comment.list.size() > 0)) {
            like_comment_background.setVisibility(View.VISIBLE);
            if (imageInfoDetailResult.data.comment.list.size() <= 0) {
                comment_area.setVisibility(View.GONE);
            } else {
                comment_area.setVisibility(View.VISIBLE);
            }

            if (imageInfoDetailResult.data.like.list.size() <= 0) {
                like_area.setVisibility(View.GONE);
            } else {
                like_area.setVisibility(View.VISIBLE);
            }

        } else {
            like_comment_background.setVisibility(View.GONE);
        }
    }

    /**
     * 点击下载图片，下载原尺寸图片到本地
     */
    private void performDownload() {
        // Downloads the full-size url rather than the resized display URL. It returns early when
        // the result, its data or the url is missing.
        if (imageInfoDetailResult == null) {
            return;
        }
        if (imageInfoDetailResult.data == null) {
            return;
        }
        String imageURL = imageInfoDetailResult.data.url;
        if (TextUtils.isEmpty(imageURL)) {
            return;
        }
        ImageDownload.performDownload(mContext, imageURL);
    }

    /**
     * 收藏图片
     */
    private void performCollect() {
        // Stops when TiplandingDialogUtil.pleaseLoad returns true. After that, it follows the same
        // pattern as performLike: the ticket-reset success runs performCollect again, and only a
        // success flag of true shows the confirmation toast.
        if (TiplandingDialogUtil.pleaseLoad(mContext, "请在登录后使用收藏功能")) {
            return;
        }

        if (imageInfoDetailResult == null) {
            return;
        }
        if (imageInfoDetailResult.data == null) {
            return;
        }
        String imageURL = imageInfoDetailResult.data.url;
        if (imageURL == null) {
            return;
        }

        CircleManager.getInstall(mContext).getImageCollect(imageInfoDetailResult.data.id, imageType,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();

                        try {
                            SmsCodeData smsCodeData = gson.fromJson(result,
                                    SmsCodeData.class);
                            ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code,
                                    new MWTCallback() {

                                        @Override
                                        public void success() {
                                            performCollect();
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                            if (smsCodeData.success) {
                                Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }

                    // A transport failure shows nothing here. Only a parse error reaches the
                    // failure toast.
                    @Override
                    public void onFailure(int arg0, String arg1) {
                    }

                    @Override
                    public void onCache(int arg0, String arg1) {

                    }
                });

    }

    /**
     * 分享执行分享操作
     */
    private void performShare() {
        // Falls back to fixed text when the nickname or tag is empty. The share link is built from
        // imageType, an empty string, the activityId from the intent and the loaded image id.
        UmengShareUtils umengShareUtils = UmengShareUtils.getInstall(this);
        if (imageInfoDetailResult == null) {
            return;
        }
        if (imageInfoDetailResult.data == null) {
            return;
        }
        String url = imageInfoDetailResult.data.url;
        String title = imageInfoDetailResult.data.user.nickName;
        String content = imageInfoDetailResult.data.tag;
        if (TextUtils.isEmpty(title)) {
            title = "全景用户";
        }
        if (TextUtils.isEmpty(content)) {
            content = "暂无";
        }

        String imageId = String.valueOf(imageInfoDetailResult.data.id);
        String activityId = String.valueOf(imageInfo.activityId);
        String shareUrl = UmengShareUtils.getTargetUrl(imageType, "", activityId, imageId);
        if (mContext != null) {
            umengShareUtils.shareContentImageUri(2, title, content, url, shareUrl);
        }

    }

    /**
     * Sends the reply with replryid as its target. A true success flag adds the comment locally. A
     * false flag with a message shows that message in the HUD for 2000 ms. Only
     * NullPointerException is caught here, whereas performLike catches every Exception.
     */
    private void addreplyComment(final String content) {

        CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getImagereplyComment(imageInfoDetailResult.data.id, imageType, content, replryid,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        try {
                            SmsCodeData data = gson.fromJson(result, SmsCodeData.class);
                            if (data.success) {
                                refreshCommentContent(content);
                            } else {
                                if (!TextUtils.isEmpty(data.msg)) {
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);
                                }
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCache(int arg0, String arg1) {

                    }
                });

    }

    /**
     * 提交评论数据
     */
    private void addComment(final String content) {

        // Same flow as addreplyComment but without a reply target. Success adds the new text
        // through refreshCommentContent.
        CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getImageComment(imageInfoDetailResult.data.id, imageType, content,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        try {
                            SmsCodeData data = gson.fromJson(result, SmsCodeData.class);
                            if (data.success) {
                                refreshCommentContent(content);

                            } else {
                                if (!TextUtils.isEmpty(data.msg)) {
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);

                                }
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCache(int arg0, String arg1) {

                    }
                });

    }

    /**
     * 更新评论内容
     *
     * @param content
     */
    private void refreshCommentContent(String content) {
        // Builds a local comment from the current user without waiting for the server's copy. The
        // time is the current epoch milliseconds as a string. The comment is appended both to the
        // detail's comment list and, through refreshCommentData, to mCommentDatas. replyname is
        // cleared at the end.
        ImageDetailCommentData commentData = new ImageDetailCommentData();
        commentData.comment = content;
        UserInfoData userInfoData = MWTUserManager.getInstance()
                .getmCurrentUser();
        commentData.avatar = userInfoData.avatar;
        commentData.nickname = userInfoData.nickName;
        commentData.userId = String
                .valueOf(userInfoData.id);
        commentData.time = System.currentTimeMillis() + "";
        commentData.type = userInfoData.type;

        if (replryid != 0) {
            commentData.replyNickname = replyname;
        }

        imageInfoDetailResult.data.comment.list.add(commentData);
        refreshCommentData(commentData);
        replyname = "";

    }

    /**
     * 评论成功后添加对应的数据用于更新视图
     *
     * @param commentData
     */
    public void refreshCommentData(ImageDetailCommentData commentData) {
        // A null comment changes nothing. Otherwise the server total goes up by one before the
        // list is rebuilt.
        if (commentData == null) {
            return;
        }
        imageInfoDetailResult.data.comment.total += 1;
        mCommentDatas.add(commentData);
        updateComment();
    }

    // 评论的内容
    private void updateComment() {
        // Rebuilds commentDataList from scratch, from the last element down to the first. For
        // example, mCommentDatas [a, b, c] becomes rows c, b, a. commentID takes the author's
        // userId, the same value as userID.
        commentDataList = new ArrayList<MWTCommentData>();
        if (mCommentDatas == null) {
            return;
        }
        try {
            for (int i = mCommentDatas.size(); i > 0; i--) {
                if (mCommentDatas.size() > 0) {
                    ImageDetailCommentData imageDetailCommentData = mCommentDatas
                            .get(i - 1);
                    MWTCommentData comentData = new MWTCommentData();
                    comentData.commentID = imageDetailCommentData.userId;
                    comentData.content = imageDetailCommentData.comment;
                    comentData.userID = imageDetailCommentData.userId;
                    comentData.avatar = imageDetailCommentData.avatar;
                    comentData.nickName = imageDetailCommentData.nickname;
                    comentData.type = imageDetailCommentData.type;
                    comentData.replyNickname = imageDetailCommentData.replyNickname;
                    commentDataList.add(comentData);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // setHaveComment updates visibility before the new adapter is built, and the adapter's
        // constructor adjusts it again. A new adapter is set on every rebuild instead of calling
        // updateCommentList.
        if (commentDataList.size() > 0) {
            setHaveComment(true);
        } else {
            setHaveComment(false);
        }
        mCommentAdapter = new CommentAdapter(mContext, commentDataList);
        commonList.setAdapter(mCommentAdapter);

    }

    // 评论的内容
    private void setHaveComment(boolean mHaveComment) {
        // Stores the flag, then recomputes visibility from the current lists.
        this.mHaveComment = mHaveComment;
        showbackground();
    }

    /***
     * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Sums the measured height of every row, the top and bottom padding, and one divider
        // between each pair of rows. For example, 3 rows of 60px, padding of 10 and 10, and a 2px
        // divider give 180 + 20 + 4 = 204. With an empty adapter, the divider term subtracts one
        // divider height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();

        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                listView.getWidth(), MeasureSpec.AT_MOST);
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 给子项设置布局参数后再测量
            if (null != listItem) {
                // Rows are inflated without a parent and so carry no layout params. Wrap-content
                // params are set before each row is measured at most the list's width with
                // unbounded height.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                listItem.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        }
        totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // 评论的内容
    private void updataCommentData(List<ImageDetailCommentData> comment) {
        // Appends to mCommentDatas rather than replacing it. The receiver clears the list first so
        // that it does not double up.
        if (comment == null) {
            return;
        }
        mCommentDatas.addAll(comment);
        updateComment();
    }

    /**
     * 更新图片视图
     */
    private void updateImageView() {
        // The ratio is height divided by width, so 1440/2160 gives about 0.667, and the image is
        // loaded at screen width with a proportional height. Loading errors are swallowed. Missing
        // data shows a placeholder color at a 2:3 ratio. The view scrolls back to the top once its
        // height is set.
        if (imageInfoDetailResult.data != null) {
            float ratio = (float) imageInfoDetailResult.data.height / imageInfoDetailResult.data.width;
            _imageView.setHeightRatio(ratio);
            if (ratio > 0) {
                try {
                    int width = imageInfoDetailResult.data.width;
                    int height = imageInfoDetailResult.data.height;
                    int disWidht = SystemUtils.getDisplayWidth(mContext)[0];

                    // 屏幕宽度与图片宽度的比例
                    float scale = (float) disWidht / (float) width;
                    // 图片显示的高度
                    int disHeight = (int) (height * scale);

                    ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(
                            imageInfoDetailResult.data.url, _imageView,
                            disWidht, disHeight, ImageLoaderManager.PICTURE);
                } catch (Exception e) {
                }

            }
        } else {
            _imageView.setImageResource(R.color.ClearImageViewColor);
            _imageView.setHeightRatio(2.0 / 3);
        }
        sv1.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * The only registration of the receiver. onDestroy removes it.
     */
    private void receiveBroadCast() {
        refreshCommentBroadCast = new RefreshCommentBroadCast();
        // 设置匹配的频道
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Activity_Image_Info.RECOMMENTCAST);
        // 注册广播，并实时更新
        registerReceiver(refreshCommentBroadCast, intentFilter);
    }

    // 刷新评论的广播
    public class RefreshCommentBroadCast extends BroadcastReceiver {

        /**
         * Re-fetches the whole record but uses only its comments. mCommentDatas is cleared, the
         * list is reversed as in initData and added back, and the total is synced. The like list
         * and the header are left unchanged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityService.getInstall(mContext).getActivityImageDetail(
                    imageInfo.imageId,
                    new OnAsyncResultListener<ImageInfoDetailResult>() {

                        @Override
                        public void onSuccess(ImageInfoDetailResult reustlt) {
                            if (reustlt != null) {
                                mCommentDatas.clear();
                                Collections.reverse(reustlt.data.comment.list);
                                updataCommentData(reustlt.data.comment.list);
                                imageInfoDetailResult.data.comment.total = reustlt.data.comment.total;
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                        }

                        @Override
                        public void onCache(int code, ImageInfoDetailResult reustlt) {
                        }
                    });
        }

    }

    // 评论的适配器
    private class CommentAdapter extends BaseAdapter {

        /**
         * List given to the constructor. It is also the list that updateCommentList replaces.
         */
        private List<MWTCommentData> commentDataLists;

        private Context context;

        /**
         * The constructor also toggles the like, comment and background areas, so creating an
         * adapter changes what is visible.
         */
        public CommentAdapter(Context context, List<MWTCommentData> commentDataList) {
            super();
            this.context = context;
            this.commentDataLists = commentDataList;
            if (commentDataLists.size() > 0) {
                like_comment_background.setVisibility(View.VISIBLE);
                if (imageInfoDetailResult.data.like.list.size() <= 0) {
                    like_area.setVisibility(View.GONE);
                } else {
                    like_area.setVisibility(View.VISIBLE);
                }
                comment_area.setVisibility(View.VISIBLE);
            } else {
                comment_area.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            // Shows at most ten rows unless isMore is set. For example, 15 comments give 10 rows
            // and 4 comments give 4.
            int conut = 0;
            if (isMore) {
                conut = commentDataLists.size();
            } else {
                if (commentDataLists.size() >= 10) {
                    conut = 10;
                } else {
                    conut = commentDataLists.size();
                }
            }

            return conut;
        }

        @Override
        public Object getItem(int position) {
            return commentDataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row is
            // built anew.
            ViewHolder holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.item_comment_activity,
                    null);
            holder.tv_nickName = (TextView) convertView
                    .findViewById(R.id.tv_title);

            holder.rl_r = (RelativeLayout) convertView.findViewById(R.id.rl_r);

            holder.tv_nickName.setVisibility(View.VISIBLE);

            MWTCommentData commentData = commentDataLists.get(position);

            TextParser fanstextParser = new TextParser();

            // The tenth row, at position 9, shows a summary with the full commentDataList size in
            // place of a comment. With 15 comments, rows 0 to 8 show comments and row 9 reads the
            // total of 15. The same happens with exactly 10 comments.
            if (position == 9) {
                fanstextParser.append("所有" + commentDataList.size() + "条评论", 14,
                        Color.parseColor("#888888"));
                fanstextParser.parse(holder.tv_nickName);
            } else {
                // A plain comment reads nickname, colon, text. A reply inserts a fixed word and
                // the replied-to nickname in a different color between the nickname and the text.
                if (TextUtils.isEmpty(commentData.replyNickname)) {
                    fanstextParser.append(commentData.nickName + "：", 14,
                            Color.parseColor("#1e1e1e"), 1);

                    String replytext = commentData.content;
                    fanstextParser.append(replytext, 14,
                            Color.parseColor("#1e1e1e"));

                    fanstextParser.parse(holder.tv_nickName);
                } else {
                    fanstextParser.append(commentData.nickName, 14,
                            Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append("回复", 14,
                            Color.parseColor("#000000"));

                    fanstextParser.append(commentData.replyNickname + "：", 14,
                            Color.parseColor("#003596"), 1);


                    String replytext = commentData.content;
                    fanstextParser.append(replytext, 14,
                            Color.parseColor("#1e1e1e"));

                    fanstextParser.parse(holder.tv_nickName);
                }
            }


            holder.tv_nickName.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MWTCommentData data = commentDataList.get(position);
                    // Only the summary row responds to a tap, opening the full comment screen for
                    // this image.
                    if (position == 9) {

                        Intent intent = new Intent(mContext, AssertCommentMoreActivity.class);
                        intent.putExtra("FROMWHERE", 1);
                        intent.putExtra("IMAGEID", imageInfoDetailResult.data.id);
                        intent.putExtra("IMAGETYPE", 2);
                        startActivity(intent);


                    }

                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tv_nickName;
            RelativeLayout rl_r;
        }

        /**
         * Swaps in a new list, notifies the view, then recalculates commonList's height so the
         * list fits inside the scroll view.
         */
        public void updateCommentList(
                List<MWTCommentData> commentList) {
            commentDataLists = commentList;
            notifyDataSetChanged();
            setListViewHeightBasedOnChildren(commonList);
        }
    }

    /**
     * 将评论中的用户数据转换为喜欢数据
     *
     * @param user
     */
    private ImageDetailLikeData toImageDetailLikeData(ImageDetailCommentData user) {
        // Copies the identity and display fields of the author record, including both nickName and
        // nickname, into the like-data type that the follow calls take.
        ImageDetailLikeData userInfoData = new ImageDetailLikeData();
        userInfoData.type = user.type;
        userInfoData.id = user.id;
        userInfoData.hasFollowed = user.hasFollowed;
        userInfoData.nickName = user.nickName;
        userInfoData.avatar = user.avatar;
        userInfoData.creatTime = user.creatTime;
        userInfoData.nickname = user.nickname;
        return userInfoData;
    }

    /**
     * A followed author hides rl_add and shows rl_talk; otherwise the two swap. The text view's
     * background changes to match.
     */
    private void updateFollow(TextView textView, boolean hasFollow) {
        if (hasFollow) {
            textView
                    .setBackgroundResource(R.drawable.icon_followed);
            rl_add.setVisibility(View.GONE);
            rl_talk.setVisibility(View.VISIBLE);
        } else {
            textView
                    .setBackgroundResource(R.drawable.icon_following);
            rl_add.setVisibility(View.VISIBLE);
            rl_talk.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the present screen plays an animation. The animation is named by
        // the "animation" extra and lasts animationSeconds, which defaults to 0. A result with
        // RESULT_OK is expected to carry its data intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == SendPresentActivity.SendPresentResult) {
                String animation = data.getStringExtra("animation");
                double animationSeconds = data.getDoubleExtra("animationSeconds",
                        0);

                PresentAnimWindow mPresentAnimPopupWindow = new PresentAnimWindow(
                        mContext, R.layout.activity_newother_user, animation,
                        animationSeconds);

                mPresentAnimPopupWindow.showmPopWindow();
            }
        }

    }
}
