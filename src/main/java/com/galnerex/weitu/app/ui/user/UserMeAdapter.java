/*
 * Renders a ListView of feed posts (CircleListData), each row showing the author, a caption,
 * either a paged image set with a thumbnail strip or a single video, a like summary and up to six
 * comment lines, and it wires the row actions: like, follow, comment, reply, share, report, edit
 * and delete. mCircleListData is the one list that every part reads and changes. getView stores a
 * row's position in view ids and its data in view tags, and the shared click listeners read them
 * back to find their row. indexPostion marks the single row whose video player is shown.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ui.ChatActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTCircleLike;
import com.galnerex.weitu.app.model.MWTNewCircle;
import com.galnerex.weitu.app.model.MWTNewCircleManager;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CommentSourceData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityDetailData;
import com.galnerex.weitu.app.protocol.service.MWTAssetService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoLoadUtils;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.circle.CicleLikeActivity;
import com.galnerex.weitu.app.ui.circle.CircleCommentListener;
import com.galnerex.weitu.app.ui.circle.CircleInfoActivity;
import com.galnerex.weitu.app.ui.circle.CirclePargeAdapter;
import com.galnerex.weitu.app.ui.common.CircleFramgetUtils;
import com.galnerex.weitu.app.ui.enjoyplaying.OnPresentListener;
import com.galnerex.weitu.app.ui.found.FoundNewFragment;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class UserMeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * A separate list of MWTNewCircle items that only getCircle reads; the rows themselves always
     * come from mCircleListData.
     */
    private List<MWTNewCircle> circleList;
    private OnPresentListener onPresentListener;
    /**
     * The backing list for every row: getCount, getView and all the click handlers index into it
     * by position, so it must match what the ListView shows. When setmCircleListData is called
     * with type 1, this field becomes the caller's own list object, and later edits made here
     * change that caller's list.
     */
    private ArrayList<CircleListData> mCircleListData = new ArrayList<CircleListData>();
    private Map<Integer,TextView> followMap = new HashMap<>();
    /**
     * Square, screen width by screen width, and given to the video container of type 4 rows so a
     * video takes a full-width square.
     */
    private LinearLayout.LayoutParams videoParams;//视屏控件参数

    private boolean hasLiked;
    private UmengShareUtils umengShareUtils;
    /**
     * The current user's id, read once in the constructor. It is compared with post and comment
     * author ids to decide whether delete controls appear and to block replies to oneself. A login
     * change after the adapter is built does not reach this field, whereas isHasLiked asks
     * MWTUserManager again on every call.
     */
    private int myUserId = 0;
    private CircleCommentListener mCircleCommentListener;
    private UserMeFragment mActivity;
    private ListView listView;
    public static final String Tag = "CircleAdapter";
    private int likeitemwidth;
    /**
     * Holds the result of SystemUtils.getDisplayWidth. Only index 0 is read, as the screen width
     * in pixels used to size pager pages, videos and thumbnails.
     */
    private int[] display;
    private Map<Integer,ViewPager> map;
    private Map<Integer,CircleCommentContentData> asstClick;
    private Map<Integer,Integer> selectorMap;

    private ActivityDetailData activityDetailData;
    /**
     * The report popup made on a long press. The row touch listener, bigOnclick and the long-press
     * handler dismiss it before doing anything else, so a new popup replaces the old one instead
     * of stacking on it.
     */
    private PopupWindow pw;
    /**
     * The requested width and height passed to the small-image loader for each thumbnail in the
     * strip.
     */
    private int smallpic = 160;
    /**
     * Position of the row whose video player is visible, or -1 when no row has one. getView keeps
     * the player visible only in that row and closes it in every other row, so setting this and
     * then calling notifyDataSetChanged moves playback to a single row.
     */
    public int indexPostion=-1;
    /**
     * Set to true when playback starts and to false after a post is deleted. It is public, and no
     * code in this class reads it.
     */
    public boolean isPlaying;
    private boolean isMe = true;
    /**
     * Static, so it is shared by every instance of this adapter. The present actions set it to
     * true for type 2 and type 4 posts, and no code here resets it.
     */
    public   static boolean isPresent=false;
    /**
     * The row position saved by the comment button just before the comment hook is called.
     * updateView and updatereplyView fall back to it when they are given position 0.
     */
    private int tempPosition;
    //当前选中的图片位置
    private int asposition = 0;

    /**
     * Builds an adapter without an owning fragment, so deleting a post later has no fragment to
     * ask for a video reload. Both constructors set up the same maps, the cached user id and the
     * square video layout from the screen width.
     */
    public UserMeAdapter(Context context, ListView listView) {

        this.mContext = context;
        this.listView = listView;
        display = SystemUtils.getDisplayWidth(mContext);
        map = new HashMap<>();
        asstClick = new HashMap<>();
        selectorMap = new HashMap<>();
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
        videoParams = new LinearLayout.LayoutParams(display[0],display[0]);
        VideoLoadUtils.getInstall(mContext);
        likeitemwidth = (display[0] - SystemUtils.dip2px(mContext,12))/9- SystemUtils.dip2px(mContext,12);

    }
    /**
     * Same setup as the other constructor, but it keeps the fragment so that deleteCicle can call
     * reloadVideo on it after a post is removed.
     */
    public UserMeAdapter(UserMeFragment mActivity,Context context, ListView listView) {

        this.mContext = context;
        this.mActivity = mActivity;
        this.listView = listView;
        display = SystemUtils.getDisplayWidth(mContext);
        map = new HashMap<>();
        asstClick = new HashMap<>();
        selectorMap = new HashMap<>();
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
        videoParams = new LinearLayout.LayoutParams(display[0],display[0]);
        VideoLoadUtils.getInstall(mContext);
        likeitemwidth = (display[0] - SystemUtils.dip2px(mContext,12))/9- SystemUtils.dip2px(mContext,12);

    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return mCircleListData ==null?0: mCircleListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mCircleListData != null ? mCircleListData.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows can only be told apart by position, which is why all
        // handlers carry positions in view ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {

        // View-holder reuse: a recycled row keeps its Holde in the tag. Every visibility,
        // listener, id and tag below must therefore be set again on each call, or the row shows
        // the previous post's state.
        Holde holde = null;
        if (null == convertview) {
            holde = new Holde();
            convertview = View.inflate(mContext, R.layout.item_usercicle,null);
            holde.iv_userv  = (ImageView) convertview.findViewById(R.id.iv_userv);
            holde.rl_playbtn = (RelativeLayout) convertview.findViewById(R.id.rl_playbtn);
            holde.vsp_video = (VideoSuperPlayer) convertview.findViewById(R.id.vsp_video);
            holde.pb_loadvideo = (ImageView) convertview.findViewById(R.id.pb_loadvideo);
            holde.iv_videoshot = (ImageView) convertview.findViewById(R.id.iv_videoshot);
            holde.rl_videoRl = (RelativeLayout) convertview.findViewById(R.id.rl_videoRl);
            holde.ivAvatar = (ImageView) convertview.findViewById(R.id.iv_avatar);
            holde.tvTitle = (TextView) convertview.findViewById(R.id.tv_title);
            holde.tvTime = (TextView) convertview.findViewById(R.id.tv_time);
            holde.imagePicture = (ImageView) convertview.findViewById(R.id.image_picture);
            holde.idGallery = (LinearLayout) convertview.findViewById(R.id.id_gallery);
            holde.myHorizontalScrollView = (HorizontalScrollView) convertview.findViewById(R.id.id_horizontalScrollView);
            holde.tvPictureTitle = (TextView) convertview.findViewById(R.id.tv_picture_title);
            holde.like = (LinearLayout) convertview.findViewById(R.id.likeButton);
            holde.collect = (LinearLayout) convertview.findViewById(R.id.CollectButton);
            holde.share = (LinearLayout) convertview.findViewById(R.id.ShareButton);
            holde.likeimageView = (ImageView) convertview.findViewById(R.id.btn_favorate);
            holde.common = (LinearLayout) convertview.findViewById(R.id.commonButton);
            holde.likeRL = (RelativeLayout) convertview.findViewById(R.id.click_likeRL);
            holde.LikeImage = (ImageView) convertview.findViewById(R.id.click_likerImage);
            holde.likeText = (TextView)convertview.findViewById(R.id.click_likeText);
            holde.commentList = (ListView) convertview.findViewById(R.id.click_commentList);
            holde.commentLikeBackgrod = (LinearLayout) convertview.findViewById(R.id.comment_like_backgrod);
            holde.linearLayoutCircleFollow = (LinearLayout) convertview.findViewById(R.id.LinearLayoutCircleFollow);
            holde.textCircleFollow = (TextView) convertview.findViewById(R.id.textCircleFollow);
            holde.circleViewPager = (ViewPager) convertview.findViewById(R.id.circle_heroPager);
            holde.horizontalListView = (HorizontalListView) convertview.findViewById(R.id.listview);
            holde.twFlag = (TextView) convertview.findViewById(R.id.twFlag);
            holde.delCircle = (LinearLayout) convertview.findViewById(R.id.delCircle);
            holde.tv_likesize = (TextView) convertview.findViewById(R.id.tv_likesize);
            holde.PresentButton = (LinearLayout) convertview.findViewById(R.id.PresentButton);
            holde.tv_liketext = (TextView) convertview.findViewById(R.id.tv_liketext);
            holde.DelButton = (LinearLayout) convertview.findViewById(R.id.DelButton);
            holde.tv_commentsize = (TextView) convertview.findViewById(R.id.tv_commentsize);
            convertview.setTag(holde);

        } else {
            holde = (Holde) convertview.getTag();
        }

        // The post type picks the media area. Types 1, 2 and 3 show the image pager. Type 4 shows
        // the video block and hides the pager.
        final CircleListData circleItem = mCircleListData.get(position);
        if(circleItem.type == 1){

            holde.circleViewPager.setVisibility(View.VISIBLE);
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setVisibility(View.GONE);

        }else if(circleItem.type == 2){

            holde.circleViewPager.setVisibility(View.VISIBLE);
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setVisibility(View.GONE);

        }else if(circleItem.type == 3){

            holde.circleViewPager.setVisibility(View.VISIBLE);
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setVisibility(View.GONE);

        }else if(circleItem.type == 4){

            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setLayoutParams(videoParams);

            holde.circleViewPager.setVisibility(View.GONE);
            holde.rl_videoRl.setVisibility(View.VISIBLE);
            // Id 0 and the post as tag let myOnLongClick treat a long press on the video as a
            // press on content entry 0. The touch listener records the press point and arms that
            // long-click handler.
            holde.vsp_video.getSuperVideoView().setId(0);
            holde.vsp_video.getSuperVideoView().setTag(circleItem);
            holde.vsp_video.getSuperVideoView().setOnTouchListener(myOnTouchListener);

            // The first content entry of a type 4 post is the video. Its thumbnail shows until
            // playback starts.
            final CircleCommentContentData videodata = circleItem.circleCommentContentDatas.get(0);
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(videodata.thumbnail, holde.iv_videoshot, -1, -1,ImageLoaderManager.PICTURE);


            // Off Wi-Fi, the user must tap the play button, and VideoOnclick starts playback. On
            // Wi-Fi the button is hidden, and the public wifiVideo method runs the same start
            // sequence without a tap.
            if(!SystemUtils.isWifi(mContext)){
                holde.rl_playbtn.setOnClickListener(new VideoOnclick(videodata.url,holde.pb_loadvideo,holde.iv_videoshot,holde.vsp_video,position));
            }else{
                holde.rl_playbtn.setVisibility(View.GONE);
            }
        }

        //推荐
        if(circleItem.type == 1 || circleItem.type == 2 ||circleItem.type == 4){

            holde.PresentButton.setVisibility(View.GONE);
        }else{
            holde.PresentButton.setVisibility(View.GONE);
        }
        if(circleItem.user!= null){
            // Author type 101 shows the iv_userv marker next to the avatar; any other type hides
            // it, which matters because the view may be recycled.
            if(circleItem.user.type==101){
                holde.iv_userv.setVisibility(View.VISIBLE);
            }else{
                holde.iv_userv.setVisibility(View.GONE);
            }
            //删除
            if(circleItem.user.id == myUserId){
                holde.DelButton.setVisibility(View.VISIBLE);
                holde.PresentButton.setVisibility(View.GONE);
                holde.delCircle.setVisibility(View.VISIBLE);
                holde.delCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initPop(circleItem);
                        View parentView = View.inflate(mContext, R.layout.myvideolayout, null);
                        popView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }
                });
            }else{
                holde.DelButton.setVisibility(View.GONE);
                holde.PresentButton.setVisibility(View.GONE);
                holde.delCircle.setVisibility(View.GONE);
            }
        }
        holde.delCircle.setVisibility(View.GONE);
        //推荐
        holde.PresentButton.setTag(circleItem);
        holde.PresentButton.setId(0);
        holde.PresentButton.setOnClickListener(PresentClick);
        // Delete always goes through a confirmation dialog; showDialog calls deleteCicle only when
        // the positive button is pressed.
        holde.DelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             showDialog(circleItem.id);
            }
        });

        // Player state for each row: the playing row keeps its player visible, and every other row
        // stops its player, clears the loading pulse and falls back to the thumbnail. Off Wi-Fi it
        // also shows the play button again.
        if(indexPostion == position){

            holde.vsp_video.setVisibility(View.VISIBLE);
        }else{

            if(!SystemUtils.isWifi(mContext)){

                holde.pb_loadvideo.clearAnimation();
                holde.pb_loadvideo.setVisibility(View.GONE);
                holde.iv_videoshot.setVisibility(View.VISIBLE);
                holde.rl_playbtn.setVisibility(View.VISIBLE);
                holde.vsp_video.setVisibility(View.GONE);
                holde.vsp_video.close();

            }else{

                holde.pb_loadvideo.clearAnimation();
                holde.pb_loadvideo.setVisibility(View.VISIBLE);
                holde.iv_videoshot.setVisibility(View.VISIBLE);
                holde.vsp_video.setVisibility(View.GONE);
                holde.vsp_video.close();

            }
        }
        //用户信息
        final ImageDetailLikeData user =  circleItem.user;
        if(user!=null){
            // An empty avatar falls back to the default image. This has to be set explicitly
            // because a recycled view can still hold the previous author's avatar.
            if (!TextUtils.isEmpty(user.avatar) && user.avatar.length() > 0) {

                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(user.avatar,
                        holde.ivAvatar, SystemUtils.dip2px(mContext, 52), SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
            } else {
                holde.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
            }
            holde.tvTitle.setText(user.nickName);
            holde.tvTime.setText(SystemUtils.convert2String(circleItem.creatTime));
            holde.ivAvatar.setId(position);
        }
        if(circleItem.userId == myUserId){
            holde.linearLayoutCircleFollow.setVisibility(View.GONE);
        }else{
            holde.linearLayoutCircleFollow.setVisibility(View.GONE);
            followMap.put(position,holde.textCircleFollow);
            boolean hasFollow = circleItem.hasFollowUser;
            updateFollow(holde.textCircleFollow,hasFollow);
        }
        // The follow button carries its text view in the tag and the row position in the id, and
        // followOnclikc reads both back.
        holde.linearLayoutCircleFollow.setTag(holde.textCircleFollow);
        holde.linearLayoutCircleFollow.setId(position);
        holde.linearLayoutCircleFollow.setOnClickListener(followOnclikc);

        //评论适配
        CommentAdapter adapter = new CommentAdapter(mContext,circleItem,circleItem.comment.list,circleItem.id,position);

        holde.commentList.setDivider(null);
        holde.commentList.setAdapter(adapter);

        if(circleItem.comment!= null){
            if (circleItem.comment.list!=null &&  circleItem.comment.list.size() > 0) {
            }
        }

        //评论
        holde.common.setId(position);
        holde.common.setOnClickListener(commonOnclick);

        final ArrayList<ImageDetailLikeData> circleLikes = circleItem.like.list;
        //点赞
        holde.like.setId(position);
        // The like button carries its icon and label views in the tag and the row position in the
        // id, so likeOnclick can update exactly this row's views.
        View[] views = new View[]{
                holde.likeimageView,
                holde.tv_liketext
        };
        holde.like.setTag(views);
        if(circleItem.like == null && circleItem.comment == null){
            holde.commentLikeBackgrod.setVisibility(View.GONE);
        }else{
            holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
        }
        if(circleLikes != null && circleItem.comment != null && circleLikes.size() >0 && circleItem.comment.list.size() >0){

        }else{
            if(circleLikes != null && circleLikes.size() > 0){
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }else{
                if(circleItem.comment != null &&  circleItem.comment.list.size() >0)
                    holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
                else
                    holde.commentLikeBackgrod.setVisibility(View.GONE);
            }
        }
        holde.like.setOnClickListener(likeOnclick);
        // When both the like and the comment objects exist, this last check decides the result and
        // overrides the earlier ones: the shared background shows only if there is at least one
        // comment.
        if(circleItem.like != null && circleItem.comment != null){
            if(circleItem.comment.list.size() >0){
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
            }else{
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }
        }
        // Must run after setAdapter above. It measures every comment row and fixes the nested
        // ListView's height, so the inner list shows all its rows inside the outer row without
        // scrolling on its own.
        setListViewHeightBasedOnChildren(holde.commentList);
        // The id has to be set before setLikeBackgroud, which finds the row by reading this view's
        // id back.
        holde.likeimageView.setId(position);
        setLikeBackgroud(holde.likeimageView,holde.tv_liketext);
        if(circleItem.comment.list.size() == 0){
            holde.tv_commentsize.setText("评论");
        }

        //点赞
        if(circleLikes != null && circleLikes.size() >0){
            holde.likeRL.setVisibility(View.VISIBLE);
            holde.tv_likesize.setText(circleItem.like.total+"次喜欢");

        }else{
            holde.likeRL.setVisibility(View.GONE);
        }
        holde.tv_likesize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CicleLikeActivity.class);
                intent.putExtra("CICLELIKEID",circleItem.id);
                mContext.startActivity(intent);
            }
        });

        holde.ivAvatar.setOnClickListener(HeaderOnclick);
        final ArrayList<CircleCommentContentData> assets = circleItem.getCircleCommentContentDatas();

        // Share starts at page 0. onPageChangeListener rewrites this id to the current page, so
        // shareOnclick shares the image the user is looking at.
        holde.share.setId(0);
        holde.share.setTag(circleItem);
        holde.share.setOnClickListener(shareOnclick);
        //处理Imageview
        if (assets == null || assets.size() == 0) {
            holde.myHorizontalScrollView.setVisibility(View.GONE);//
        } else {
            if(assets.size() == 1){
                holde.myHorizontalScrollView.setVisibility(View.GONE);
            }else{
                holde.myHorizontalScrollView.setVisibility(View.VISIBLE);//
            }
            // Cleared on every bind because a recycled row keeps the children added for an earlier
            // post.
            holde.idGallery.removeAllViews();

            int width = display[0];

            final CircleCommentContentData asset = assets.get(0);

            if (!TextUtils.isEmpty(circleItem.text)) {
                holde.tvPictureTitle.setVisibility(View.VISIBLE);
                holde.tvPictureTitle.setText(circleItem.text);
            }else{
                holde.tvPictureTitle.setVisibility(View.GONE);
            }

            // Pager height is the screen width scaled by the image's aspect ratio. For a single
            // landscape asset the scaled height is kept: 800x600 on a 1080 px screen gives rate
            // 1.35 and height 810. Portrait is capped at 1.2 times the width: 600x1000 gives 1800,
            // which is capped to 1296.
            int imageWidth = asset.width;
            int imageHeight = asset.height;

            float rate = 0.0f;
            RelativeLayout.LayoutParams imgvwMargin;
            LinearLayout.LayoutParams imgvwMargin1;
            if(assets.size() == 1) {

                if (imageWidth >= imageHeight) {
                    rate = width / (float) imageWidth;
                    imageHeight = (int) (imageHeight * rate);
                    imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                    imgvwMargin1 = new LinearLayout.LayoutParams(width, imageHeight);

                } else {
                    rate = width / (float) imageWidth;
                    imageHeight = (int) (imageHeight * rate);
                    if (imageHeight > (int) Math.floor(width * 1.2)) {
                        imageHeight = (int) Math.floor(width * 1.2);
                    }

                    imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                    imgvwMargin1 = new LinearLayout.LayoutParams(width, imageHeight);

                }
            }else{

                // With several assets, the tallest one by raw height sets one pager height for
                // every page, so swiping does not resize the row. The same scaling and 1.2-width
                // cap then apply.
                final CircleCommentContentData assetlist = findbiggestAsset(assets);
                if(assetlist.width>=assetlist.height){
                    rate = width / (float) assetlist.width;
                    imageHeight = (int) (assetlist.height * rate);

                }else{
                    rate = width / (float) assetlist.width;
                    imageHeight = (int) (assetlist.height * rate);
                    if (imageHeight > (int) Math.floor(width * 1.2)) {
                        imageHeight = (int) Math.floor(width * 1.2);
                    }
                }
                imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                imgvwMargin1 = new LinearLayout.LayoutParams(width, imageHeight);
            }

            map.put(position,holde.circleViewPager);
            // Any touch on the row closes an open report popup. The listener returns false, so
            // scrolling and clicks still work.
            convertview.setOnTouchListener(myViewItemOnTouchListener);
            final ArrayList<View> arrayListImagePicture = new ArrayList<>();

            if(assets.size() >= 1){

                for(int i = 0;i < assets.size();i++){

                    // Each asset gets a newly inflated page view with its own HoldeImage. The
                    // views are collected in order and handed to the pager adapter as its pages.
                    View viewBig = null;
                    HoldeImage holdeImageBig;
                    if(null==viewBig){
                        holdeImageBig = new HoldeImage();
                        viewBig = View.inflate(mContext,R.layout.item_scroll_linearlayout,null);

                        holdeImageBig.imageView = (ImageView) viewBig.findViewById(R.id.index_gallery_item_image);

                        holdeImageBig.actvityFlag = (TextView) viewBig.findViewById(R.id.id_activity_flag);

                        holdeImageBig.actvityTwFlag = (TextView) viewBig.findViewById(R.id.id_tw_activity_flag);

                        holdeImageBig.actvityAcFlag = (TextView) viewBig.findViewById(R.id.id_ac_activity_flag);//专题标签
                        viewBig.setTag(holdeImageBig);

                    }else{
                        holdeImageBig = (HoldeImage) viewBig.getTag();
                    }

                    holdeImageBig.imageView.setLayoutParams(imgvwMargin);

                    // A non-empty source tag shows a clickable badge. The listener is attached
                    // only in that case, so actvityFlagOnclick can rely on source being non-null.
                    CommentSourceData sourceData = assets.get(i).source;
                    if (sourceData != null && !TextUtils.isEmpty(sourceData.tag)){
                        holdeImageBig.actvityFlag.setVisibility(View.VISIBLE);
                        holdeImageBig.actvityFlag.setText(sourceData.tag);
                        holdeImageBig.actvityFlag.setTag(assets.get(i));
                        holdeImageBig.actvityFlag.setOnClickListener(actvityFlagOnclick);
                    } else {
                        holdeImageBig.actvityFlag.setVisibility(View.GONE);
                    }

                    // Type 3 shows the ac flag, type 2 the tw flag and other types neither. Both
                    // flags are set on every path because the page view may be shown with either
                    // one.
                    if (circleItem.type == 3){

                        holdeImageBig.actvityAcFlag.setVisibility(View.VISIBLE);
                        holdeImageBig.actvityTwFlag.setVisibility(View.GONE);

                    } else if (circleItem.type == 2){

                        holdeImageBig.actvityTwFlag.setVisibility(View.VISIBLE);
                        holdeImageBig.actvityAcFlag.setVisibility(View.GONE);

                    } else {

                        holdeImageBig.actvityAcFlag.setVisibility(View.GONE);
                        holdeImageBig.actvityTwFlag.setVisibility(View.GONE);

                    }
                    // Asks the server for images 640 wide, with the height scaled to the displayed
                    // ratio. With width 1080 and imageHeight 810, 1080/810 is 1.333 and newheight
                    // is 640/1.333 = 480. For a capped portrait height of 1296, 1296/1080 is 1.2
                    // and newheight is 768. DecimalFormat("0") rounds the value before parseInt.
                    double newheight = 0;
                    if (width >= imageHeight) {
                        double newHerghtMi = (double) width / (double) imageHeight;

                        newheight = 640 / newHerghtMi;
                    } else {
                        double newHerghtMi = (double) imageHeight / (double) width;
                        newheight = 640 * (newHerghtMi);

                    }

                    if (assets.get(i).url.startsWith("\"file://\"")) {

                        Log.e("url",assets.get(i).url);
                        ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(assets.get(i).url, holdeImageBig.imageView, -1, -1,ImageLoaderManager.PICTURE);
                    }else{
                        // RGB_565 decodes without alpha at two bytes per pixel, half of ARGB_8888.
                        // This matters here because every page of a row starts loading as soon as
                        // the row is bound.
                        String imageSrc = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assets.get(i).url, 640, Integer.parseInt(new DecimalFormat("0").format(newheight)));
                        if(!TextUtils.isEmpty(imageSrc)){
                            Picasso.get().load(imageSrc).config(Bitmap.Config.RGB_565).into(holdeImageBig.imageView);
                        }
                    }
                    arrayListImagePicture.add(viewBig);

                    final long userId = circleItem.userId;

                    // The page index as id and the post as tag are read back by bigOnclick to open
                    // the tapped image and by myOnLongClick to report it.
                    holdeImageBig.imageView.setId(i);
                    holdeImageBig.imageView.setTag(circleItem);
                    holdeImageBig.imageView.setOnClickListener(bigOnclick);

                    holdeImageBig.imageView.setOnTouchListener(myOnTouchListener);
                }

                holde.circleViewPager.setLayoutParams(imgvwMargin1);
                // A limit of 999 keeps every page of a post attached once it is created, so the
                // pre-built image views are not detached while swiping.
                holde.circleViewPager.setOffscreenPageLimit(999);
                holde.circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));
            }
            // The thumbnail strip appears only for posts with more than one asset. Tapping a
            // thumbnail moves the pager. Swiping the pager moves the strip highlight and updates
            // the share and present ids.
            if(assets.size() > 1){

                holde.horizontalListView.setVisibility(View.VISIBLE);
                MyAdapter myAdapter = new MyAdapter(assets);
                holde.horizontalListView.setAdapter(myAdapter);
                holde.horizontalListView.setOnItemClickListener(new onItemClickListener(holde.circleViewPager,myAdapter));
                holde.circleViewPager.setOnPageChangeListener(new onPageChangeListener(myAdapter,holde.horizontalListView,holde.share,holde.PresentButton));

            }else{
                holde.horizontalListView.setVisibility(View.GONE);
            }



        }


        return convertview;
    }

    /**
     * Asks for confirmation before deleting. The post id is captured rather than a position, so
     * deleteCicle finds the post by id when the button is pressed.
     */
    private void showDialog(final long circleItemId) {
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setMessage("确定删除吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() { // 确定按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCicle(circleItemId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { // 取消，以及监听

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Inner list of at most six comment lines for one post. It keeps the outer row position it was
     * built for, so reply taps can tell the hook which post they belong to.
     */
    private class CommentAdapter extends BaseAdapter{

        private Context context;
        private CircleListData circleListData;
        private ArrayList<CircleCommentData> commentDataList;
        private int imageType;
        private int mtempPosition;
        private long imageId;
        public CommentAdapter(Context context,CircleListData circleListData,ArrayList<CircleCommentData> commentDataList,long imageId,int p){
            this.context = context;
            this.circleListData = circleListData;
            this.commentDataList = commentDataList;
            this.mtempPosition = p;
            this.imageId = imageId;
        }

        @Override
        public int getCount() {
            // Limits the inner list to six rows and treats a null list as empty. With ten comments
            // it returns 6; with three it returns 3.
            int i = 6;
            if(commentDataList!= null){
                if(commentDataList.size()<6){
                    i = commentDataList.size();
                }
            }else{
                i = 0;
            }
            return i;
        }

        @Override
        public Object getItem(int i) {
            return commentDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            View view = View.inflate(context,R.layout.item_circle_comment,null);
            holder.senderTV = (TextView) view.findViewById(R.id.tv_sender);
            holder.getterTV = (TextView) view.findViewById(R.id.tv_getter);
            holder.contentTextView = (TextView) view.findViewById(R.id.tv_content);
            holder.head = (CircularImageView) view.findViewById(R.id.tv_head);
            holder.iv_userv = (ImageView) view.findViewById(R.id.iv_userv);
            final CircleCommentData commentData = commentDataList.get(position);
            holder.senderTV.setVisibility(View.GONE);
            TextParser fanstextParser = new TextParser();
            // The sixth slot is a summary line, not a comment. With ten comments, rows 0 to 4 show
            // comments and row 5 reads as all ten comments, and tapping it opens the post detail
            // screen. With exactly six comments, the sixth one is replaced by that summary.
            if(position == 5 ){
                fanstextParser.append("所有"+commentDataList.size()+"条评论",14,Color.parseColor("#888888"));
                fanstextParser.parse(holder.getterTV);
            }else{
                // A plain comment renders as the nickname and a colon, then the text. A reply
                // renders the nickname, the reply word, the replied-to nickname in dark blue with
                // a colon, then the text.
                if (TextUtils.isEmpty(commentData.replyNickname)){

                    fanstextParser.append(commentData.nickname + "：",14,Color.parseColor("#1e1e1e"),1);
                    fanstextParser.append(commentData.comment,14,Color.parseColor("#1e1e1e"));

                    fanstextParser.parse(holder.getterTV);

                } else {

                    fanstextParser.append(commentData.nickname,14,Color.parseColor("#1e1e1e"),1);
                    fanstextParser.append("回复",14,Color.BLACK);
                    fanstextParser.append(commentData.replyNickname +"：",14,Color.parseColor("#003569"),1);
                    fanstextParser.append(commentData.comment,14,Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.getterTV);
                }
            }


            holder.getterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position == 5){
                        Intent intent = new Intent();
                        // Passes a fixed string extra, the post id and the whole post object to
                        // the detail screen.
                        intent.putExtra("STRING","InfoMECircleBoardcastString");
                        intent.putExtra(CircleInfoActivity.CIRCILID,circleListData.id);
                        intent.putExtra(CircleInfoActivity.CIRCILData,circleListData);
                        intent.setClass(mContext,CircleInfoActivity.class);
                        mContext.startActivity(intent);
                    }else{
                        // Tapping one's own comment only shows a brief message. Tapping any other
                        // comment asks the hook to open a reply and passes this comment's index,
                        // which updatereplyView later uses to look up the replied-to nickname.
                        if (myUserId == commentData.userId) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "不能回复自己哦", 2000L);
                        } else {
                            if (mCircleCommentListener != null) {
                                mCircleCommentListener.onSuccess("", mCircleListData.get(mtempPosition).type, mtempPosition, mCircleListData.get(mtempPosition).id, position);
                            }
                        }
                    }

                }
            });
            return view;
        }
        private class ViewHolder{
            TextView senderTV;
            TextView getterTV;
            TextView contentTextView;
            CircularImageView head;
            ImageView iv_userv;
        }
    }

    /**
     * Click handler for the play button shown off Wi-Fi. It keeps the views and url of one row so
     * the shared video loader can play into them.
     */
    class VideoOnclick implements View.OnClickListener {
        String url;
        int position;
        ImageView progressBar;
        VideoSuperPlayer mSuperVideoPlayer;
        ImageView mPlayBtnView;
        public VideoOnclick(String url,ImageView progressBar,ImageView mPlayBtnView,VideoSuperPlayer mSuperVideoPlayer,int position){
            this.url = url;
            this.position = position;
            this.progressBar = progressBar;
            this.mSuperVideoPlayer = mSuperVideoPlayer;
            this.mPlayBtnView = mPlayBtnView;

        }

        @Override
        public void onClick(View v) {

            v.setVisibility(View.GONE);
            MediaHelp.release();
            // indexPostion must be set before notifyDataSetChanged below. Otherwise the rebind
            // would see this row as not playing and close its player again.
            indexPostion = position;
            isPlaying = true;
            progressBar.setVisibility(View.VISIBLE);
            setLoadanim(progressBar);
            VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView,mSuperVideoPlayer,progressBar,url);
            VideoLoadUtils.getInstall(mContext).showVideo();
            notifyDataSetChanged();

        }
    }

    /**
     * Holder for one pager page or strip thumbnail, kept in the view's tag.
     */
    class HoldeImage{//图片缓存

        ImageView imageView;
        TextView actvityFlag;
        TextView actvityTwFlag;
        TextView actvityAcFlag;
    }

    /**
     * Holder for one feed row's views, stored in the row's tag so recycled rows skip findViewById.
     */
    class Holde{//标签缓存


        ImageView iv_userv;
        RelativeLayout rl_playbtn;//添加一个播放控件
        VideoSuperPlayer vsp_video;//视屏控件
        ImageView pb_loadvideo,iv_videoshot;//视屏展示图
        RelativeLayout rl_videoRl;//视屏父布局
        ImageView ivAvatar;
        TextView tvTitle;//用户名
        TextView tvTime;//时间
        TextView tvPictureTitle;//照片标题
        ImageView imagePicture;//照片
        LinearLayout idGallery;
        LinearLayout like;
        LinearLayout collect;
        LinearLayout share;
        LinearLayout common;
        LinearLayout commentLikeBackgrod;
        ImageView likeimageView;
        ListView commentList;
        RelativeLayout likeRL;
        ImageView LikeImage;
        TextView likeText;
        HorizontalScrollView myHorizontalScrollView;
        LinearLayout linearLayoutCircleFollow;
        TextView textCircleFollow;
        ViewPager circleViewPager;
        HorizontalListView horizontalListView;
        TextView twFlag;
        TextView tv_commentsize;
        LinearLayout delCircle;
        TextView tv_likesize;
        LinearLayout PresentButton,DelButton;
        TextView tv_liketext;
    }

    private class TextViewURLSpan extends ClickableSpan {
        private String clickString;

        public TextViewURLSpan(String clickString) {
            this.clickString = clickString;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.common_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            intent.putExtra("userID", clickString);
            mContext.startActivity(intent);
        }
    }



    /**
     * Closes the report popup if one has ever been created; both report results call this.
     */
    private void pwdismiss(){
        if(pw!=null){
            pw.dismiss();
        }
    }
    /**
     * Picks the report request by post type. Type 2 reports the article by its first content id,
     * type 4 reports the video by its first content id, and any other type reports the image by
     * the imageId argument. Success and failure both show a short toast and close the report
     * popup; cached results are ignored.
     */
    private void setReport(CircleListData circleItem,long imageId){

        if(circleItem.type == 2){

            CircleManager.getInstall(mContext).setarticleReport(circleItem.circleCommentContentDatas.get(0).id, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String data) {
                    Toast.makeText(mContext,"投诉成功！",Toast.LENGTH_SHORT).show();
                    pwdismiss();

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Toast.makeText(mContext,"投诉失败！",Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onCache(int statusCode, String data) {
                }
            });
        }else if(circleItem.type == 4){

            CircleManager.getInstall(mContext).setVideoReport(circleItem.circleCommentContentDatas.get(0).id, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String data) {
                    Toast.makeText(mContext,"投诉成功！",Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Toast.makeText(mContext,"投诉失败！",Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onCache(int statusCode, String data) {
                }
            });
        }else{

            CircleManager.getInstall(mContext).setReport(imageId, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String data) {

                    Toast.makeText(mContext,"投诉成功！",Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Toast.makeText(mContext,"投诉失败！",Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onCache(int statusCode, String data) {
                }
            });
        }
    }
    private CircleCommentContentData findsmallestAsset(List<CircleCommentContentData> mWTAssets) {
        ArrayList<CircleCommentContentData> mListWTAssets = new ArrayList<CircleCommentContentData>();
        int i = 0;
        for (i = 0; i < mWTAssets.size(); i++) {
            if (mWTAssets.get(i).width > mWTAssets.get(i).height) {
                mListWTAssets.add(mWTAssets.get(i));
            }
        }
        CircleCommentContentData mListWTAsset;
        if (mListWTAssets.size() >= 1) {
            if (mListWTAssets.size() < 2) {
                mListWTAsset = mListWTAssets.get(0);
            } else {
                Comparator<CircleCommentContentData> comparator = new Comparator<CircleCommentContentData>() {
                    @Override
                    public int compare(CircleCommentContentData t, CircleCommentContentData t1) {
                        int returnValue = 0;
                        int resultFirst = t1.height / t1.width;
                        int resultSecond = t.height / t.width;
                        returnValue = resultFirst - resultSecond;
                        return returnValue;
                    }
                };
                Collections.sort(mListWTAssets, comparator);
                mListWTAsset = null;
                for (i = 0; i < mListWTAssets.size(); i++) {
                    mListWTAsset = mListWTAssets.get(i);
                    if (mListWTAsset.height >= mListWTAsset.width / 2) {
                        break;
                    }
                }
                if (mListWTAsset == null) {
                    mListWTAsset = mListWTAssets.get(0);
                }
            }
        } else {
            mListWTAsset = mWTAssets.get(0);
        }
        return mListWTAsset;
    }

    /**
     * Returns the asset with the greatest height, and on a tie keeps the earlier one: heights 600,
     * 900, 900 give index 1. getView calls it only for lists of two or more, so get(0) always
     * exists there.
     */
    private CircleCommentContentData findbiggestAsset(List<CircleCommentContentData> mWTAssets) {
        int biggest = mWTAssets.get(0).height;
        int position = 0;
        int i;
        for (i = 0; i < mWTAssets.size(); i++) {
            if (biggest < mWTAssets.get(i).height) {

                biggest = mWTAssets.get(i).height;
                position = i;

            }
        }
        return mWTAssets.get(position);
    }

    /**
     * Only swaps the background between the followed and follow icons. The follow state itself
     * lives in CircleListData.hasFollowUser.
     */
    private void updateFollow(TextView textView,boolean isFollow){
        if(isFollow){
            textView.setBackgroundResource(R.drawable.icon_followed);
        }else{
            textView.setBackgroundResource(R.drawable.icon_following);
        }

    }

    View.OnClickListener followOnclikc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TextView textView = (TextView) v.getTag();
            final int position = v.getId();
            final CircleListData circleListData = mCircleListData.get(position);
            final long mUserId = circleListData.userId;
            if (circleListData != null) {

                if (circleListData.hasFollowUser == false ){

                    // All rows by the same author get the new follow state, not just the tapped
                    // one. The list is changed here on the UI thread, then the visible views are
                    // updated.
                    new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mCircleListData.size(); i++) {

                                if(mCircleListData.get(i).userId == mUserId){

                                    CircleListData circleListData = mCircleListData.get(i);
                                    circleListData.hasFollowUser = true;
                                    mCircleListData.set(i,circleListData);
                                }
                            }
                        }
                    }.run();

                    int count = listView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        if(listView.getFirstVisiblePosition() >=2){
                            CircleListData listData = mCircleListData.get(listView.getFirstVisiblePosition()-2+i);
                            if (listData.userId == mUserId) {
                                View view = listView.getChildAt(i);
                                TextView followText = (TextView) view.findViewById(R.id.textCircleFollow);
                                updateFollow(followText,true);
                            }
                        }
                    }
                    // The tapped button is updated directly, then the follow request is sent. The
                    // screen is changed before the request, and the callbacks leave it as it is
                    // whatever the result.
                    updateFollow(textView,true);
                    MyFriendManager.getInstall().getFollow(mContext, circleListData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData data) {


                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                        }

                        @Override
                        public void onCache(int statusCode, ImageDetailLikeData data) {

                        }
                    });
                } else {

                    new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 0; i < mCircleListData.size(); i++) {

                                if(mCircleListData.get(i).userId == mUserId){

                                    CircleListData circleListData = mCircleListData.get(i);
                                    circleListData.hasFollowUser = false;
                                    mCircleListData.set(i,circleListData);

                                }
                            }
                        }
                    }.run();

                    int count = listView.getChildCount();

                    for (int i = 0; i < count; i++) {
                        if(listView.getFirstVisiblePosition() >= 2) {
                            CircleListData listData = mCircleListData.get(listView.getFirstVisiblePosition()-2+i);
                            if (listData.userId == mUserId) {
                                View view = listView.getChildAt(i);
                                TextView followText = (TextView) view.findViewById(R.id.textCircleFollow);
                                updateFollow(followText, false);
                            }
                        }
                    }
                    // Mirror of the follow path: the tapped button shows unfollowed before the
                    // cancel request is sent, and the result does not change the screen.
                    updateFollow(textView, false);

                    MyFriendManager.getInstall().getCacelFollow(mContext, circleListData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData data) {

                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                        }

                        @Override
                        public void onCache(int statusCode, ImageDetailLikeData data) {

                        }
                    });
                }
            }

        }
    };

    //点赞、取消点赞
    View.OnClickListener likeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastDoubleClick drops rapid repeat taps. Then a guest is prompted to log in, and a
            // user without a username is sent to set one, before any like state changes.
            if (!SystemUtils.isFastDoubleClick()) {
                if (!MWTUserManager.getInstance().isLoaded()) {
                    TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));
                } else if (!MWTUserManager.getInstance().isUserName()) {
                    TiplandingDialogUtil.CheckUserName(mContext);
                } else {
                    View[] views = (View[]) v.getTag();
                    int position = v.getId();
                    final CircleListData circleListData = mCircleListData.get(position);
                    if (circleListData != null) {
                        // The local list is changed and the row redrawn first, and only then is
                        // the server told. The new like, built from the current user, goes to the
                        // front of the list, and total rises by one so the count label moves with
                        // it.
                        boolean isLiked = isHasLiked(circleListData);
                        long activityId = circleListData.id;
                        if (!isLiked) {
                            setLikeBackgroud(circleListData, views[0], views[1], true);
                            ImageDetailLikeData detailLikeData = new ImageDetailLikeData();
                            detailLikeData.id = MWTUserManager.getInstance().getmCurrentUser().id;
                            if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().avatar)) {
                                detailLikeData.avatar = MWTUserManager.getInstance().getmCurrentUser().avatar;
                            }
                            if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().nickName)) {
                                detailLikeData.nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
                            }
                            detailLikeData.type = MWTUserManager.getInstance().getmCurrentUser().type;
                            if (circleListData.like == null) {
                                circleListData.like.list = new ArrayList<>();
                            }
                            circleListData.like.list.add(0, detailLikeData);
                            circleListData.like.total++;
                            SVProgressHUD.dismiss(mContext);
                            notifyDataSetChanged();
                            CircleManager.getInstall(mContext).getLike(activityId, new OnAsyncHttpResultListener() {
                                @Override
                                public void onSuccess(String data) {
                                    Gson gson = new Gson();
                                    try {
                                        SmsCodeData smsCodeData = gson.fromJson(data, SmsCodeData.class);
                                        // The response is parsed as SmsCodeData and its code is
                                        // handed to ResetTicketService. A parse error is caught
                                        // and printed and only dismisses the progress overlay, so
                                        // the local like stays in place.
                                        ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                            @Override
                                            public void success() {
                                            }

                                            @Override
                                            public void failure(MWTError error) {
                                            }
                                        });
                                        if (!smsCodeData.success) {
                                            SVProgressHUD.dismiss(mContext);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SVProgressHUD.dismiss(mContext);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    SVProgressHUD.dismiss(mContext);
                                }

                                @Override
                                public void onCache(int statusCode, String data) {
                                }
                            });
                        } else {
                            SVProgressHUD.dismiss(mContext);
                            // Unlike: removes the current user's entries from the like list,
                            // lowers total by one and redraws before sending the cancel request.
                            // The response is handled the same way as for a like.
                            setLikeBackgroud(circleListData, views[0], views[1], false);
                            for (int i = 0; i < circleListData.like.list.size(); i++) {
                                if (circleListData.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
                                    circleListData.like.list.remove(i);
                                }
                            }
                            circleListData.like.total--;
                            notifyDataSetChanged();
                            CircleManager.getInstall(mContext).getCacelLike(activityId, new OnAsyncHttpResultListener() {
                                @Override
                                public void onSuccess(String data) {
                                    Gson gson = new Gson();
                                    try {
                                        SmsCodeData smsCodeData = gson.fromJson(data, SmsCodeData.class);
                                        ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                            @Override
                                            public void success() {
                                            }

                                            @Override
                                            public void failure(MWTError error) {
                                            }
                                        });
                                        if (!smsCodeData.success) {
                                            SVProgressHUD.dismiss(mContext);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SVProgressHUD.dismiss(mContext);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    SVProgressHUD.dismiss(mContext);
                                }

                                @Override
                                public void onCache(int statusCode, String data) {
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Downloads the image at the asset index held in the view id, from the post in the tag. Video
     * posts (type 4) and empty urls are skipped.
     */
    View.OnClickListener downloadOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CircleListData circleItem = (CircleListData) v.getTag();
            if (circleItem != null && circleItem.getCircleCommentContentDatas() != null
                    && circleItem.getCircleCommentContentDatas().get(id) != null && circleItem.type != 4) {
                String imageUri = circleItem.getCircleCommentContentDatas().get(id).url;
                if (!TextUtils.isEmpty(imageUri)) {
                    ImageDownload.performDownload(mContext, imageUri);
                }
            }
        }
    };

    View.OnClickListener collectionOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CircleCommentContentData contentData = (CircleCommentContentData) v.getTag();
            performCollect(contentData);
        }
    };

    //分享
    View.OnClickListener shareOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares through the helper passed to setUmengShareUtils; without one, a tap does
            // nothing. The view id is the current page index and the tag is the post. Any
            // exception is caught and printed, so a bad index or a missing field only cancels the
            // share.
            try {
                int id = v.getId();
                if (umengShareUtils != null) {
                    CircleListData circleItem = (CircleListData) v.getTag();
                    // Type 1 shares the image at the current page and uses fallback title and text
                    // when the author name or caption is empty. Type 2 shares the article link
                    // with showDownload=1 added, type 3 shares the activity link titled with the
                    // current user's name when one is logged in, and type 4 shares the video's
                    // thumbnail.
                    if (circleItem.type == 1) {
                        String title = circleItem.user.nickName;
                        if (TextUtils.isEmpty(title)) {
                            title = "示例用户";
                        }
                        String content = circleItem.text;
                        if (TextUtils.isEmpty(content)) {
                            content = "暂无";
                        }
                        if (circleItem.getCircleCommentContentDatas() != null) {
                            String imageUri = circleItem.getCircleCommentContentDatas().get(id).url;
                            String targetUri = UmengShareUtils.getTargetUrl(0, "" + circleItem.id, "",
                                    "" + circleItem.getCircleCommentContentDatas().get(id).id);
                            umengShareUtils.shareContentImageUri(title, content, imageUri, targetUri);
                        }
                    } else if (circleItem.type == 2) {
                        if (circleItem.circleCommentContentDatas != null && circleItem.circleCommentContentDatas.size() > 0) {
                            String shareUrl = NetRequestParams.NetUr.articleSys + "?id=" + circleItem.circleCommentContentDatas.get(0).id;
                            String caption = circleItem.circleCommentContentDatas.get(0).summary;
                            String content = circleItem.circleCommentContentDatas.get(0).subtitle;
                            String imageUrl = circleItem.circleCommentContentDatas.get(0).url;
                            shareUrl = shareUrl + "&showDownload=1";
                            umengShareUtils.shareContentImageUri(-1, caption, content, imageUrl, shareUrl);
                        }
                    } else if (circleItem.type == 3) {
                        if (circleItem.circleCommentContentDatas != null && circleItem.circleCommentContentDatas.size() > 0) {
                            CircleCommentContentData circleCommentContentData = circleItem.circleCommentContentDatas.get(0);
                            String url = circleCommentContentData.url;
                            String title;
                            if (MWTUserManager.getInstance().getmCurrentUser() != null) {
                                title = MWTUserManager.getInstance().getmCurrentUser().nickName;
                            } else {
                                title = "示例壁纸:";
                            }
                            title = title + circleCommentContentData.subtitle;
                            String activityId = String.valueOf(circleCommentContentData.id);
                            String targetUrl = UmengShareUtils.getTargetUrl(1, "", activityId, "");
                            if (mContext != null) {
                                umengShareUtils.shareContentImageUri(title, circleCommentContentData.summary, url, targetUrl);
                            }
                        }
                    } else if (circleItem.type == 4) {
                        String title = circleItem.user.nickName;
                        if (TextUtils.isEmpty(title)) {
                            title = "示例用户";
                        }
                        String content = circleItem.text;
                        if (TextUtils.isEmpty(content)) {
                            content = "暂无";
                        }
                        if (circleItem.getCircleCommentContentDatas() != null) {
                            String imageUri = circleItem.getCircleCommentContentDatas().get(0).thumbnail;
                            String targetUri = UmengShareUtils.getTargetUrl(0, "" + circleItem.id, "",
                                    "" + circleItem.getCircleCommentContentDatas().get(0).id);
                            umengShareUtils.shareContentImageUri(4, title, content, imageUri, targetUri);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener HeaderOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    //点击大图
    View.OnClickListener bigOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a post when one of its images is tapped, closing any report popup first.
            // Nothing happens unless the post, its content list and its author are all present.
            if (pw != null) {
                pw.dismiss();
            }
            final int position = v.getId();
            final CircleListData data = (CircleListData) v.getTag();
            if (data != null && data.getCircleCommentContentDatas() != null && data.user != null) {
                // Type 1 opens the image viewer with all of the post's images. Each image gets the
                // author's id stamped on it, the author goes in a map keyed by that id, and the
                // tapped page index is sent as the start position. The sum loop runs exactly once.
                if (data.type == 1) {
                    final int userId = data.user.id;
                    if (data != null) {
                        int p = data.getCircleCommentContentDatas().size();
                        int i;
                        for (i = 0; i < p; i++) {
                            final CircleCommentContentData circleCommentContentData = data.getCircleCommentContentDatas().get(i);
                            circleCommentContentData.userId = userId;
                        }

                        final ImageInfoModel imageInfoModel = new ImageInfoModel();
                        final ArrayList<CircleCommentContentData> infoFragments = new ArrayList<>();
                        final HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                        imageInfoModel.setDatas(infoFragments);
                        imageInfoModel.setUsers(users);
                        imageInfoModel.setSourceType(0);
                        final int sum = 1;
                        for (i = 0; i < sum; i++) {
                            final ArrayList<CircleCommentContentData> contentDatas = data.getCircleCommentContentDatas();
                            if (!TextUtils.isEmpty(userId + "") && data.user != null) {
                                users.put(Long.parseLong(userId + ""), data.user);
                            }
                            infoFragments.addAll(contentDatas);
                        }
                        Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                        intent.putExtra("DATAINFO", imageInfoModel);
                        intent.putExtra("postion", position);
                        mContext.startActivity(intent);
                    }
                } else if (data.type == 2) {
                    // Type 2 opens the article screen; its content and share links both carry the
                    // article id and the author id as query parameters. Type 3 opens the activity
                    // screen by the first content id.
                    if (data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
                        FoundNewFragment.isAPPOpen = true;
                        Intent intent = new Intent(mContext, MWTContentActivity.class);
                        intent.putExtra("content", data.circleCommentContentDatas.get(0).summary);
                        intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "?id="
                                + data.circleCommentContentDatas.get(0).id + "&userid=" + data.user.id);
                        intent.putExtra("imageUrl", data.circleCommentContentDatas.get(0).url);
                        intent.putExtra("caption", data.circleCommentContentDatas.get(0).subtitle);
                        intent.putExtra("SOURCE", 3);
                        String shareUrl = NetRequestParams.NetUr.articleSys + "?id="
                                + data.circleCommentContentDatas.get(0).id + "&userid=" + data.user.id;
                        intent.putExtra("shareUrl", shareUrl);
                        mContext.startActivity(intent);
                    }
                } else if (data.type == 3 && data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
                    Intent intent = new Intent(mContext, Activity_Info.class);
                    intent.putExtra(Activity_Info.ACTIVITY_ID, data.circleCommentContentDatas.get(0).id + "");
                    mContext.startActivity(intent);
                }
            }
        }
    };

    //评论
    View.OnClickListener commonOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same login and username checks as liking. The row is saved in tempPosition
            // before the hook runs, because updateView later adds the sent comment to that row.
            // The final -1 takes the place of the comment index that CommentAdapter passes for
            // replies.
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, "请登录使用评论功能！");
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
            } else {
                tempPosition = v.getId();
                if (mCircleCommentListener != null) {
                    mCircleCommentListener.onSuccess("", mCircleListData.get(tempPosition).type, tempPosition,
                            mCircleListData.get(tempPosition).id, -1);
                }
            }
        }
    };

    View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the bottom more-actions sheet for the post in the tag. The view id is passed
            // on as the asset index that the sheet's actions use.
            int id = v.getId();
            CircleListData circleItem = (CircleListData) v.getTag();
            initmorepop(id, circleItem);
            showmorePop();
        }
    };

    /**
     * Reads circleList, not the row list, and returns null while circleList has never been filled.
     */
    public MWTNewCircle getCircle(int index){
        return circleList != null ? circleList.get(index) : null;
    }

    /**
     * Draws a thin highlight frame: 1 dp of padding over a light yellow background shows as a
     * border around the image. setNoPaddingt undoes it.
     */
    public void setBackgroudPaddingt(ImageView iv){

        iv.setPadding(SystemUtils.dip2px(mContext,1),SystemUtils.dip2px(mContext,1),SystemUtils.dip2px(mContext,1),SystemUtils.dip2px(mContext,1));
        iv.setBackgroundResource(R.color.new_light_yellow);
    }
    public void setNoPaddingt(ImageView iv){
        iv.setPadding(SystemUtils.dip2px(mContext,0),SystemUtils.dip2px(mContext,0),SystemUtils.dip2px(mContext,0),SystemUtils.dip2px(mContext,0));
        iv.setBackgroundResource(R.color.transparent);
    }
    /**
     * Fixes a ListView's height to the sum of all its rows, plus top and bottom padding and the
     * dividers between rows. Rows of 60, 80 and 60 px with no padding or divider give 200. With no
     * rows the height works out to the padding minus one divider height, which is just the padding
     * after setDivider(null).
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        // Children are measured AT_MOST the list's current width, or the screen width before the
        // list has been laid out, so text wraps at that width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : display[0],
                View.MeasureSpec.AT_MOST);
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if(listItem != null){
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A height spec of 0 is UNSPECIFIED, so each row reports its full natural height.
                listItem.measure(width, 0); // 计算子项View的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() -1)) ;

        listView.setLayoutParams(params);
        listView.requestLayout();

    }
    private void updatePresentingTalents(int type) {
        if (type == 1) {
            circleList = new ArrayList<>();
            circleList.addAll(MWTNewCircleManager.getInstance().getCircles());
        } else {
            circleList.addAll(MWTNewCircleManager.getInstance().getCircles());
        }
    }

    //判断当前用户是否点过赞
    private boolean isHasLiked(CircleListData circleListData){
        // True only if the like list holds an entry whose id is the current user's id, which is
        // asked of MWTUserManager on each call. A missing like object, a logged-out user (id 0 or
        // less) or an empty list give false.
        boolean hasLiked = false;
        if(circleListData.like!= null){

            if(MWTUserManager.getInstance().getmCurrentUserId() > 0){
                ArrayList<ImageDetailLikeData> circleLikes = circleListData.like.list;
                //点赞信息
                if(circleLikes != null){
                    for (int i = 0;i < circleLikes.size();i++){

                        if(circleLikes.get(i).id == MWTUserManager.getInstance().getmCurrentUserId()){
                            hasLiked = true;
                            break;
                        }else {
                            hasLiked = false;
                        }
                    }
                }
            }
        }
        return hasLiked;

    }
    /**
     * Static icon and label colour for a bind: red when the current user has liked the post, grey
     * otherwise. The row is found through the image view's id, so the caller must set that id
     * first. The label is set to the plain like word only when the like list is empty.
     */
    private void setLikeBackgroud(ImageView imageView,TextView tv_liketext){

        int position = imageView.getId();
        final CircleListData circleItem = mCircleListData.get(position);

        boolean isLiked = isHasLiked(circleItem);
        if (isLiked) {

            imageView.setImageResource(R.drawable.ic_cicle_liket);
            tv_liketext.setTextColor(Color.parseColor("#ed4956"));
        } else {

            imageView.setImageResource(R.drawable.ic_cicle_likef);
            tv_liketext.setTextColor(Color.parseColor("#666666"));

        }
        if(circleItem.like.list.size() == 0){
            tv_liketext.setText("赞");
        }

    }

    /**
     * Animated version used on a tap. The target icon is set before the animation, at its start
     * and at its end, so the new state shows whenever the animation is cut short. The colours
     * match the static version.
     */
    private void setLikeBackgroud(CircleListData circleItem,View imageView,View tv_liketext,boolean isHasLiked){

        final ImageView iv = (ImageView) imageView;
        final TextView tv = (TextView)tv_liketext;

        if (isHasLiked) {
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_ciclelike);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    iv.setImageResource(R.drawable.ic_cicle_liket);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv.setImageResource(R.drawable.ic_cicle_liket);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            iv.startAnimation(anim);
            iv.setImageResource(R.drawable.ic_cicle_liket);
            tv.setTextColor(Color.parseColor("#ed4956"));

        } else {
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_ciclelike);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    iv.setImageResource(R.drawable.ic_cicle_likef);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv.setImageResource(R.drawable.ic_cicle_likef);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            iv.startAnimation(anim);
            iv.setImageResource(R.drawable.ic_cicle_likef);
            tv.setTextColor(Color.parseColor("#666666"));
        }
        if(circleItem.like.list.size() == 0){
            tv.setText("赞");
        }

    }
    private void performCollect(CircleCommentContentData contentData) {

        if (!MWTUserManager.getInstance().isLoaded()) {
            TiplandingDialogUtil.loadMessage(mContext, mContext.getString(R.string.loaded_is_collect));
            return;
        }
        if (contentData == null || contentData.url == null) {
            return;
        }
        MWTRestManager restManager = MWTRestManager.getInstance();
        MWTAssetService service = restManager.create(MWTAssetService.class);
        SVProgressHUD.showInView(mContext, "请稍后...", true);
    }

    private void performShare(CircleCommentContentData contentData) {
        if (contentData == null || contentData.url == null) {
            return;
        }

        String imageInfoUrl = contentData.url;
    }

    public void likeButton(final MWTNewCircle asset, final ImageView imageView) {


        // Sets a like icon for an MWTNewCircle, true if any of its likes carries the current
        // user's string id. Does nothing when there is no current user or no user id.
        MWTUserManager userManager = MWTUserManager.getInstance();
        if ((userManager.getCurrentUser()) != null) {
            String userID = userManager.getCurrentUser().getUserID();
            if (userID != null) {
                List<MWTCircleLike> likeInfo = asset.getCircleLikes();
                boolean isLiked = false;
                for (int i = 0; i < likeInfo.size(); ++i) {
                    if (likeInfo.get(i).getLikeUserid().equals(userID)) {
                        isLiked = true;
                    }
                }


                if (isLiked) {
                    imageView.setImageResource(R.drawable.plaza_like_true);
                } else {
                    imageView.setImageResource(R.drawable.plaza_like_false);
                }

            }
        }
    }

    private boolean isContain(List<String> ids) {

        MWTUserManager userManager = MWTUserManager.getInstance();
        if (((userManager.getCurrentUser()) == null) || userManager.getCurrentUser().getUserID().equals(""))
            return false;

        for (int i = 0; i < ids.size(); ++i) {
            if (ids.get(i).equals(userManager.getCurrentUser().getUserID())) {
                return true;
            }
        }
        return false;
    }
    public void updateView(String content,String atusername, long aimageid,int position) {

        // Puts the current user's just-sent comment at the top of the post's comment list, raises
        // total and redraws; the server call is made elsewhere. The author fields come from the
        // current user, with the no-nickname string when the name is empty.
        CircleCommentData circleCommentData = new CircleCommentData();
        circleCommentData.comment = content;
        UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        if(userInfoData !=null){

            if(!TextUtils.isEmpty(userInfoData.avatar)){
                circleCommentData.avatar = userInfoData.avatar;
            }
            if(TextUtils.isEmpty(userInfoData.nickName)){
                circleCommentData.nickname = mContext.getString(R.string.no_nickName);
            }else{
                circleCommentData.nickname = userInfoData.nickName;
            }
            circleCommentData.userId = userInfoData.id;
            circleCommentData.type = userInfoData.type;
        }

        // Position 0 stands for tempPosition, the row saved by the comment button. After tapping
        // comment on row 4, updateView(..., 0) adds to row 4, and a call meant for row 0 is
        // redirected there too.
        if(position == 0)
            position = tempPosition;

        if(mCircleListData.get(position).comment == null){
            mCircleListData.get(position).comment.list = new ArrayList<>();
        }
        mCircleListData.get(position).comment.list.add(0,circleCommentData);
        mCircleListData.get(position).comment.total ++;
        this.notifyDataSetChanged();
    }

    public void updatereplyView(String content,String atusername, long aimageid,int position,int replypostion){

        // Same as updateView for a reply. It also records the replied-to author's nickname, taken
        // from comment replypostion of the target row.
        try{
            final CircleListData circleListData = mCircleListData.get(position == 0 ? tempPosition : position);
            CircleCommentData circleCommentData = new CircleCommentData();
            // replyNickname is read from the row the reply belongs to, with 0 standing for
            // tempPosition as below. Any exception, including an out-of-range reply index, is
            // swallowed and nothing is added.
            circleCommentData.replyNickname = circleListData.comment.list.get(replypostion).nickname;
            circleCommentData.comment = content;
            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            if(userInfoData !=null){
                if(!TextUtils.isEmpty(userInfoData.avatar)){
                    circleCommentData.avatar = userInfoData.avatar;
                }
                if(TextUtils.isEmpty(userInfoData.nickName)){
                    circleCommentData.nickname = mContext.getString(R.string.no_nickName);
                }else{
                    circleCommentData.nickname = userInfoData.nickName;
                }
                circleCommentData.userId = userInfoData.id;
                circleCommentData.type = userInfoData.type;
            }

            if(position == 0){
                position = tempPosition;
            }

            if(mCircleListData.get(position).comment == null){
                mCircleListData.get(position).comment.list = new ArrayList<>();
            }
            mCircleListData.get(position).comment.list.add(0,circleCommentData);
            mCircleListData.get(position).comment.total++;
            this.notifyDataSetChanged();

        }catch (Exception e){
        }
    }

    /**
     * Type 1 replaces the list with the caller's object; any other type appends. With three rows
     * shown, type 2 with two more gives five, and type 1 with two gives two. The list is redrawn
     * in both cases.
     */
    public void setmCircleListData(int type,ArrayList<CircleListData> circleListData) {
        if(type == 1){
            this.mCircleListData =circleListData;
        }else{
            if(this.mCircleListData == null)
                this.mCircleListData = new ArrayList<>();
            this.mCircleListData.addAll(circleListData);
        }
        this.notifyDataSetChanged();
    }

    public ArrayList<CircleListData> getmCircleListData() {
        // Returns the live list itself, not a copy, so a caller that changes it must call
        // notifyDataSetChanged.
        return mCircleListData != null ? mCircleListData:null;
    }

    public void setUmengShareUtils(UmengShareUtils utils) {
        // Without this, shareOnclick ignores taps.
        this.umengShareUtils = utils;
    }


    public PopupWindow getPw()
    {
        return this.pw;
    }
    public void setCommentListener(CircleCommentListener listener) {
        // The hook used by comment and reply taps. While it is unset, those taps do nothing after
        // the login checks.
        this.mCircleCommentListener = listener;
    }

    /**
     * Last press point inside the pressed view, written by the touch listeners and read by
     * myOnLongClick to place the report popup.
     */
    int motionX;
    int motionY;
    View.OnClickListener actvityFlagOnclick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A badge whose source has a sourcePage goes to CircleFramgetUtils.startAdActivity;
            // any other badge opens the activity screen by sourceId.
            CircleCommentContentData contentData = (CircleCommentContentData) v.getTag();
            if(contentData.source != null && !TextUtils.isEmpty(contentData.source.sourcePage)) {
                CircleFramgetUtils.startAdActivity(mContext, contentData);
            }else {
                Intent intent = new Intent();
                intent.setClass(mContext,Activity_Info.class);
                intent.putExtra(Activity_Info.ACTIVITY_ID,""+contentData.source.sourceId);
                mContext.startActivity(intent);
            }
         }
    };
    View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Closes an open report popup on any touch of a row. Returning false leaves the touch
            // for scrolling and clicks.
            if(pw != null)
                pw.dismiss();
            return false;
        }

    };
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Records where the finger went down, in view coordinates, and arms the long-click
            // handler. It returns false so the press still reaches click and long-click handling,
            // which is how myOnLongClick gets motionX and motionY.
            motionX = (int) event.getX();
            motionY = (int) event.getY();

            v.setOnLongClickListener(myOnLongClick);

            return false;
        }
    };

    View.OnGenericMotionListener myOnGenericMotion = new View.OnGenericMotionListener() {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {

            // Stores pointer coordinates from generic motion events, such as hover, in the same
            // fields the long-press handler reads.
            motionX = (int) event.getX();
            motionY = (int) event.getY();

            return false;
        }
    };
    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Shows a report button above the press point for the long-pressed image or video,
            // replacing any earlier popup. The view id picks the asset and the tag gives the post.
            // An exception is printed and the press still counts as handled.
            if(pw != null)
                pw.dismiss();
            try{
                int position = v.getId();
                final CircleListData circleItem = (CircleListData) v.getTag();
                final CircleCommentContentData contentData = circleItem.getCircleCommentContentDatas().get(position);
                final long imageId = contentData.id;
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                iv.setImageResource(R.drawable.ic_report);
                pw = new PopupWindow(iv, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);

                int height =  v.getHeight();
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(R.style.PopupAnimation);
                iv.measure(0, 0);

                int measuredWidth = iv.getMeasuredWidth();
                int measuredHeight = iv.getMeasuredHeight();
                int off = SystemUtils.px2dp(mContext,1);
                // 举报按钮显示在触摸点上方
                int offX = motionX - (measuredWidth/2)+off;
                // showAsDropDown places the popup below the view's bottom edge. Subtracting the
                // view height moves the origin to the view's top, and two popup heights lift it
                // above the finger. For a view 1080 high, a press at y 400 and a popup 60 high,
                // the offset is 400 - 1080 - 120 = -800, so the top lands 280 px below the view's
                // top, 120 px above the press.
                int offY = motionY - height  - measuredHeight*2;

                // For type 3 posts the popup is built but never shown.
                if(circleItem.type != 3){
                    pw.showAsDropDown(v, offX,offY);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setReport(circleItem,imageId);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returning true consumes the long press, so the image's click handler does not also
            // fire.
            return true;
        }
    };



    /**
     * Thumbnail strip adapter for a post with several assets. currentId is the highlighted page.
     */
    class MyAdapter extends BaseAdapter {

        ArrayList<CircleCommentContentData> assets;
        int currentId = 0;
        public MyAdapter(ArrayList<CircleCommentContentData> assets){
            this.assets = assets;
        }
        @Override
        public int getCount() {
            return assets != null ? assets.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            View view = null;
            HoldeImage holdeImage = null;
            if(null==view){

                holdeImage = new HoldeImage();
                view = View.inflate(mContext,R.layout.item_scroll_linearlayout,null);

                holdeImage.imageView = (ImageView) view.findViewById(R.id.index_gallery_item_image);

                holdeImage.actvityFlag = (TextView) view.findViewById(R.id.id_activity_flag);
                holdeImage.actvityTwFlag = (TextView) view.findViewById(R.id.id_tw_activity_flag);
                view.setTag(holdeImage);

            }else{
                holdeImage = (HoldeImage) view.getTag();
            }

            holdeImage.actvityFlag.setVisibility(View.GONE);
            holdeImage.actvityTwFlag.setVisibility(View.GONE);
            // Four thumbnails fit across the screen. At 3 px per dp on a 1080 px screen, (1080 -
            // 30) / 4 - 30 = 232 px square. The first and last items get a 5 dp margin only on
            // their inner side, and middle items get it on both sides.
            int width = (display[0]-SystemUtils.dip2px(mContext,10))/4 - SystemUtils.dip2px(mContext,10);
            int imageWidth = assets.get(position).width;
            float rate = width / (float) imageWidth;
            RelativeLayout.LayoutParams imgvwMargin = new RelativeLayout.LayoutParams(width, width);

            if(position == 0){
                imgvwMargin.setMargins(0, 0, SystemUtils.dip2px(mContext,5), 0);
            }else if(position == assets.size() - 1){
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext,5), 0, 0, 0);
            }else{
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext,5), 0, SystemUtils.dip2px(mContext,5), 0);
            }

            // Only the current item gets the frame. A new view is inflated on every call, so the
            // other items keep the layout's plain look without an explicit reset.
            if(position == currentId){
                setBackgroudPaddingt(holdeImage.imageView);
            }

            holdeImage.imageView.setLayoutParams(imgvwMargin);

            if (assets.get(position).url.startsWith("\"file://\"")) {
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(assets.get(position).url, holdeImage.imageView, -1, -1,ImageLoaderManager.PICTURE);
            }else{
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(assets.get(position).url, holdeImage.imageView, smallpic, smallpic,ImageLoaderManager.PICTURE);
            }

            return view;
        }
        public void setCurrentId(int currentId){
            // Moves the highlight and redraws the strip.
            this.currentId = currentId;
            notifyDataSetChanged();
        }
    }
    class onPageChangeListener implements ViewPager.OnPageChangeListener {
        MyAdapter myAdapter;
        HorizontalListView horizontalListView;
        LinearLayout share,present;
        public onPageChangeListener(MyAdapter myAdapter,HorizontalListView horizontalListView,LinearLayout share,LinearLayout rl_cicle_more){
            this.myAdapter =myAdapter;
            this.horizontalListView = horizontalListView;
            this.share = share;
            this.present = rl_cicle_more;
        }


        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

            // asposition is one field for the whole adapter, so it holds the page last selected in
            // any row, and the edit action in initPop reads it. The share and present views take
            // the page as their id so their handlers act on the image being shown.
            asposition=i;
            myAdapter.setCurrentId(i);
            horizontalListView.setSelection(i);
            share.setId(i);
            present.setId(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    class onItemClickListener implements AdapterView.OnItemClickListener {
        ViewPager myViewPager;
        MyAdapter myAdapter;
        public onItemClickListener(ViewPager myViewPager,MyAdapter myAdapter) {
            this.myViewPager = myViewPager;
            this.myAdapter = myAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Tapping a thumbnail moves the pager and the highlight. When the page changes, the
            // pager's own callback also updates the share id and asposition.
            myViewPager.setCurrentItem(i);
            myAdapter.setCurrentId(i);
        }
    }


    public ActivityDetailData Json2Activity(String json) {
        // Parses the JSON with a default Gson; malformed input throws Gson's exception to the
        // caller.
        Gson gson = new Gson();
        return gson.fromJson(json, ActivityDetailData.class);
    }

    public void wifiVideo(String url,ImageView progressBar,ImageView mPlayBtnView,VideoSuperPlayer mSuperVideoPlayer,int postion){

        // Starts playback in the given row without a button tap. The steps match VideoOnclick:
        // release, mark the row, start the pulse, hand over the views and url, and redraw so other
        // rows close their players.
        MediaHelp.release();//先销毁再创建
        this.indexPostion = postion;
        isPlaying = true;
        progressBar.setVisibility(View.VISIBLE);
        setLoadanim(progressBar);
        VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
        VideoLoadUtils.getInstall(mContext).showVideo();
        this.notifyDataSetChanged();
    }

    private void setLoadanim(ImageView view){
        // 加载动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(500);// 设置动画显示时间
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }
    private PopupWindow pop;
    private View popView;

    private void initPop(final CircleListData circleItem) {
        // Builds the author's bottom sheet for a post. The first button is relabelled as edit, and
        // tapping the backdrop or cancel closes the sheet. Being focusable, it also takes back
        // presses and outside touches.
        popView = View.inflate(mContext, R.layout.deletepciclepop, null);
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(popView);
        RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
        Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_del);
        bt1.setText("编辑");
        Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(circleItem!= null){
                    // Edit opens the editor for the asset at asposition, the page last selected in
                    // any row. If that index is past this post's list, nothing opens and the sheet
                    // just closes.
                    if(asposition<circleItem.getCircleCommentContentDatas().size()){
                        long assetId = circleItem.getCircleCommentContentDatas().get(asposition).id;
                        String url =circleItem.getCircleCommentContentDatas().get(asposition).url;
                        editorMyImageInfo(2, assetId, url);
                    }
                    pop.dismiss();
                }else{
                    pop.dismiss();
                }
            }
        });


        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    private void editorMyImageInfo( int assertType, long assertId, String url) {
        // Opens the upload screen in edit mode with the asset id as text and the image url; any
        // other type does nothing.
        if (assertType == 2) { //自己的图片 可进行编辑
            Intent editorIntent = new Intent(mContext, UpLoadPictureActivity.class);
            editorIntent.putExtra("ARG_ASSETID", "" + assertId);
            editorIntent.putExtra("ARG_PARAM_TYPE", assertType);
            editorIntent.putExtra("imageEditor", true);
            editorIntent.putExtra("IMAGEURL", url);
            mContext.startActivity(editorIntent);
        }
    }

    private void deleteCicle(final long id){
        // Deletes on the server. On success it removes rows with that id, clears the playing
        // state, redraws, releases the player and asks the fragment, if there is one, to reload
        // video. indexPostion is reset before the redraw so no row keeps a player. Either result
        // closes the author's sheet.
        CircleManager.getInstall(mContext).deletecicle(id,new OnAsyncHttpResultListener(){

            @Override
            public void onSuccess(String data) {
                for (int i = 0; i < mCircleListData.size(); i++){

                    if(mCircleListData.get(i).id  == id){

                        mCircleListData.remove(i);
                    }

                }
                indexPostion = -1;
                isPlaying = false;
                UserMeAdapter.this.notifyDataSetChanged();
                MediaHelp.release();
                if(mActivity!=null){
                    mActivity.reloadVideo();
                }
                if(pop!=null){
                    pop.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if(pop!=null){
                    pop.dismiss();
                }
            }

            @Override
            public void onCache(int statusCode, String data) {

            }
        });
    }

    public void delpic(long ID){

        // Removes content entries with the given id from every post, drops posts left with no
        // content and redraws.
        if(mCircleListData!=null){
            if(mCircleListData.size()>0){
                for (int i = 0; i < mCircleListData.size(); i++){
                    if(i<mCircleListData.size()){
                        for(int j = 0 ;j<mCircleListData.get(i).getCircleCommentContentDatas().size() ; j++){

                            if( mCircleListData.get(i).getCircleCommentContentDatas().get(j).id == ID){

                                mCircleListData.get(i).getCircleCommentContentDatas().remove(j);

                            }
                            if(mCircleListData.get(i).getCircleCommentContentDatas().size()==0){
                                mCircleListData.remove(i);
                            }
                        }
                    }

                }
            }
            notifyDataSetChanged();
        }
    }
    private PopupWindow morePop;
    private View popmoreView;


    private void initmorepop(final int id,final CircleListData circleItem) {
        // Builds the more-actions sheet, with rows chosen by viewer. For the post's author, only
        // delete is shown among the optional rows. For others, the present row shows for types 1,
        // 2 and 4, the chat row is shown, and report and delete keep the layout's setting.
        // Download is always hidden.
        popmoreView = View.inflate(mContext, R.layout.cicle_morepop, null);
        morePop = new PopupWindow(popmoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout ll_popup = (LinearLayout) popmoreView.findViewById(R.id.ll_popup);

        morePop.setBackgroundDrawable(new BitmapDrawable());
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        RelativeLayout parent = (RelativeLayout) popmoreView.findViewById(R.id.parent);
        Button bt1 = (Button) popmoreView.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) popmoreView.findViewById(R.id.item_popupwindows_Photo);
        Button bt4 = (Button) popmoreView.findViewById(R.id.bt_down);
        Button bt3 = (Button) popmoreView.findViewById(R.id.item_popupwindows_cancel);
        Button bt5 = (Button) popmoreView.findViewById(R.id.bt_del);
        Button bt_talk = (Button) popmoreView.findViewById(R.id.bt_talk);

        LinearLayout ll_takeimg = (LinearLayout) popmoreView.findViewById(R.id.ll_takeimg);
        LinearLayout ll_down = (LinearLayout) popmoreView.findViewById(R.id.ll_down);
        LinearLayout ll_report = (LinearLayout) popmoreView.findViewById(R.id.ll_report);
        LinearLayout ll_del = (LinearLayout) popmoreView.findViewById(R.id.ll_del);
        LinearLayout ll_talk = (LinearLayout) popmoreView.findViewById(R.id.ll_talk);

        if(circleItem.type == 1 || circleItem.type == 2 || circleItem.type == 4){
            ll_takeimg.setVisibility(View.VISIBLE);
        }else{
            ll_takeimg.setVisibility(View.GONE);
        }
        if(circleItem.userId == MWTUserManager.getInstance().getmCurrentUserId()) {
            ll_takeimg.setVisibility(View.GONE);
            ll_report.setVisibility(View.GONE);
            ll_del.setVisibility(View.VISIBLE);
            ll_talk.setVisibility(View.GONE);
        }else{
            ll_talk.setVisibility(View.VISIBLE);
        }
        ll_down.setVisibility(View.GONE);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (morePop != null) {
                    morePop.dismiss();
                }
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Present action: types 2 and 4 set isPresent and pass the author id to the
                // present hook. Type 1 opens the image viewer as bigOnclick does, but with the
                // Present flag and the sheet's asset index as start position.
                if (circleItem != null && circleItem.getCircleCommentContentDatas()!= null && circleItem.user!= null) {

                    //推荐
                    if ((circleItem.type == 2 || circleItem.type == 4) && onPresentListener != null) {
                        isPresent = true;
                        onPresentListener.onPresentListener(circleItem.user.id);
                    }

                    if (circleItem.type == 1) {
                        final int userId = circleItem.user.id;
                        if (circleItem != null) {
                            int p = circleItem.getCircleCommentContentDatas().size();
                            int i;
                            for (i = 0; i < p; i++) {
                                final CircleCommentContentData circleCommentContentData = circleItem.getCircleCommentContentDatas().get(i);
                                circleCommentContentData.userId = userId;

                            }

                            final ImageInfoModel imageInfoModel = new ImageInfoModel();
                            final ArrayList<CircleCommentContentData> infoFragments = new ArrayList<>();
                            final HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                            imageInfoModel.setDatas(infoFragments);
                            imageInfoModel.setUsers(users);
                            imageInfoModel.setSourceType(0);
                            final int sum = 1;
                            for (i = 0; i < sum; i++) {
                                final ArrayList<CircleCommentContentData> contentDatas = circleItem.getCircleCommentContentDatas();
                                if (!TextUtils.isEmpty(userId + "") && circleItem.user != null) {
                                    users.put(Long.parseLong(userId + ""), circleItem.user);
                                }
                                infoFragments.addAll(contentDatas);
                            }
                            Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                            intent.putExtra("DATAINFO", imageInfoModel);
                            intent.putExtra("Present", true);//详情页面取每个item所以需要一个标识
                            intent.putExtra("postion", id);
                            mContext.startActivity(intent);
                        }
                    }
                    morePop.dismiss();
                }


            }
        });


        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the post through setReport, passing the sheet's id as the imageId
                // argument.
                setReport(circleItem, id);
                morePop.dismiss();
            }
        });

        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePop.dismiss();

            }
        });

        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the asset at the sheet's index unless the post is a video, then closes
                // the sheet.
                if(circleItem.getCircleCommentContentDatas()!= null && circleItem.getCircleCommentContentDatas().get(id)!= null && circleItem.type != 4){

                    String imageUri = circleItem.getCircleCommentContentDatas().get(id).url;
                    if(!TextUtils.isEmpty(imageUri)){
                        ImageDownload.performDownload(mContext,imageUri);
                    }

                }

                morePop.dismiss();
            }
        });
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes delete through the same confirmation dialog as the row's delete button.
                showDialog(circleItem.id);
                morePop.dismiss();
            }
        });

        bt_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat screen with the author's id as text; with no author, it opens
                // without an id.
                Intent intent = new Intent(mContext, ChatActivity.class);
                ImageDetailLikeData user =circleItem.user;
                if(user!= null){
                    intent.putExtra("userId", user.id+"");
                }
                mContext.startActivity(intent);
                morePop.dismiss();
            }
        });

    }
    private void showmorePop() {
        View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
        // Slides the sheet in from the bottom using the translate-in animation.
        popmoreView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.activity_translate_in));
        morePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    View.OnClickListener PresentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same present flow as the sheet's first button, driven by the present button's tag
            // and id. onPageChangeListener keeps that id equal to the current page.
            final CircleListData circleItem = (CircleListData) v.getTag();
            final int id = v.getId();
            if(circleItem!= null && circleItem.getCircleCommentContentDatas()!= null && circleItem.user!= null){
                //推荐
                if((circleItem.type == 2 || circleItem.type == 4)&& onPresentListener!= null ){
                    isPresent=true;
                    onPresentListener.onPresentListener(circleItem.user.id);
                }

                if(circleItem.type == 1){
                    final int userId = circleItem.user.id;
                    if (circleItem != null) {
                        int p = circleItem.getCircleCommentContentDatas().size();
                        int i;
                        for (i = 0; i < p; i++) {
                            final CircleCommentContentData circleCommentContentData = circleItem.getCircleCommentContentDatas().get(i);
                            circleCommentContentData.userId = userId;

                        }

                        final ImageInfoModel imageInfoModel = new ImageInfoModel();
                        final ArrayList<CircleCommentContentData> infoFragments = new ArrayList<>();
                        final HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                        imageInfoModel.setDatas(infoFragments);
                        imageInfoModel.setUsers(users);
                        imageInfoModel.setSourceType(0);
                        final int sum = 1;
                        for (i = 0; i < sum; i++) {
                            final ArrayList<CircleCommentContentData> contentDatas = circleItem.getCircleCommentContentDatas();
                            if(!TextUtils.isEmpty(userId+"") && circleItem.user!= null) {
                                users.put(Long.parseLong(userId+""), circleItem.user);
                            }
                            infoFragments.addAll(contentDatas);
                        }
                        Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                        intent.putExtra("DATAINFO",imageInfoModel);
                        intent.putExtra("Present",true);//详情页面取每个item所以需要一个标识
                        intent.putExtra("postion",id);
                        mContext.startActivity(intent);
                    }
                }


            }


        }
    };

    public void setPresentListener(OnPresentListener listener){

        this.onPresentListener=listener;
    }

    public void changeCircleData(CircleListData circleData) {

        // Replaces every row whose id matches with the given object, and redraws even when nothing
        // matched.
        if(mCircleListData!= null && mCircleListData.size()>0){
            for (int i = 0;i < mCircleListData.size();i++){
                if(mCircleListData.get(i).id == circleData.id){
                    mCircleListData.set(i,circleData);
                }
            }
        }
        this.notifyDataSetChanged();
    }
}
