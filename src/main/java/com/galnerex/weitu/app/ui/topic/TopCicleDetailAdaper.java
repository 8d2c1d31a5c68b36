/*
 * Binds a list of circle posts (CircleListData) to ListView rows. Each row shows an author header,
 * an image pager or a video player, a like and comment summary, and action buttons.
 * setmCircleListData replaces or appends the shared list mCircleListData, and getView reads it by
 * position. The click listeners are shared by all rows and find their row through the view id or
 * tag set during binding. Like, follow, comment and reply handlers change the list in place,
 * usually before any server answer, then call notifyDataSetChanged to rebind. A nested
 * CommentAdapter lists a post's first comments, MyAdapter keeps a thumbnail strip in step with the
 * image pager, and indexPostion marks the one row whose video player stays visible.
 */
package com.galnerex.weitu.app.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ui.ChatActivity;
import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.StatisticsManger;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

/**
 * Description: 圈子动态列表的适配器
 */

public class TopCicleDetailAdaper extends BaseAdapter {
    public static final String Tag = "CircleAdapter";
    /**
     * Static, so every adapter uses the statistics instance fetched by the most recently
     * constructed adapter.
     */
    public static StatisticsManger mStatisticsManger;

    private boolean isEvent;
    private Activity mActivity;
    /**
     * The report popup created on long press. Any touch on a row, a tap on a big image, or a
     * finished report request dismisses it; getPw exposes it to callers.
     */
    private PopupWindow pw;
    private View popView;
    private LinearLayout.LayoutParams videoParams;
    /**
     * Set to true whenever a present broadcast is sent from PresentClick or the more popup.
     * Nothing in this class sets it back to false.
     */
    public static boolean isPresent = false;
    /**
     * When true, every bound row shows its distance text built by latlng; when false the distance
     * view is hidden.
     */
    public static boolean isGps = false;
    /**
     * Last touch coordinates, in the touched view's own space. myOnTouchListener records them and
     * myOnLongClick uses them to place the report icon near the finger.
     */
    int motionX;
    int motionY;
    private PopupWindow morePop;
    private View canclepopView;
    private OnPresentListener onPresentListener;
    private boolean hasLiked;

    private PopupWindow canclemorePop;

    /**
     * Lists the comments of one post inside its row, at most six entries. The sixth entry is
     * replaced by a link that shows the total comment count and opens the full post.
     */
    private class CommentAdapter extends BaseAdapter {
        //评论数据
        private Context context;

        private long imageId;
        private int imageType;

        private ArrayList<CircleCommentData> commentDataList;
        private int mtempPosition;
        private CircleListData circleListData;

        /**
         * Holds the post's own comment list rather than a copy, so comments prepended by
         * updateView or updatereplyView show after the next rebind. circleListData.comment must be
         * non-null here.
         */
        public CommentAdapter(Context context, CircleListData circleListData, int p) {
            this.context = context;
            this.circleListData = circleListData;
            this.imageId = circleListData.id;
            this.commentDataList = circleListData.comment.list;
            mtempPosition = p;
        }

        @Override
        public int getCount() {
            // Caps the visible entries at six: a list of 10 comments gives 6 rows, a list of 3
            // gives 3, and a null list gives 0.
            int count = 0;
            if (commentDataList != null) {
                count = commentDataList.size() < 6 ? commentDataList.size() : 6;
            }
            return count;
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
            // A new row is inflated on every call and convertView is ignored.
            // setListViewHeightBasedOnChildren passes null as convertView anyway when it measures
            // the rows.
            ViewHolder holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_circle_comment, null);
            holder.senderTV = (TextView) convertView.findViewById(R.id.tv_sender);
            holder.getterTV = (TextView) convertView.findViewById(R.id.tv_getter);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_userv = (ImageView) convertView.findViewById(R.id.iv_userv);

            final CircleCommentData commentData = commentDataList.get(position);
            holder.senderTV.setVisibility(View.GONE);
            TextParser fanstextParser = new TextParser();
            // Index 5 is the last allowed slot, so the comment stored there is not shown. The slot
            // reads as a summary built from comment.total instead; with a total of 23 it shows the
            // count 23 in grey.
            if (position == 5) {
                fanstextParser.append("所有" + circleListData.comment.total + "条评论", 14,
                        Color.parseColor("#888888"));
                fanstextParser.parse(holder.getterTV);
            } else {
                // A plain comment renders as "nickname：text". A reply inserts the replied-to
                // nickname in a darker blue between the author and the text.
                if (TextUtils.isEmpty(commentData.replyNickname)) {
                    fanstextParser.append(commentData.nickname + "：", 14, Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append(commentData.comment, 14, Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.getterTV);
                } else {
                    fanstextParser.append(commentData.nickname, 14, Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append("回复", 14, Color.BLACK);
                    fanstextParser.append(commentData.replyNickname + "：", 14,
                            Color.parseColor("#003569"), 1);
                    fanstextParser.append(commentData.comment, 14, Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.getterTV);
                }

            }

            holder.getterTV.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Tapping the summary slot opens CircleInfoActivity and passes the post id and
                    // the whole post object as extras.
                    if (position == 5) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("STRING", "InfoTopicBoardcastString");
                        intent1.putExtra(CircleInfoActivity.CIRCILID, circleListData.id);
                        intent1.putExtra(CircleInfoActivity.CIRCILData, circleListData);
                        intent1.setClass(mContext, CircleInfoActivity.class);
                        mContext.startActivity(intent1);
                    } else {
                        // Replying to one's own comment only flashes a notice for 2000 ms.
                        // Otherwise the listener gets the post type, row index, post id and the
                        // tapped comment index; updatereplyView takes that comment index as ix.
                        if (myUserId == commentData.userId) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "不能回复自己哦", 2000);
                        } else {
                            if (mCircleCommentListener != null) {
                                mCircleCommentListener.onSuccess("", mCircleListData.get(mtempPosition).type,
                                        mtempPosition, mCircleListData.get(mtempPosition).id, position);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView contentTextView;
            TextView senderTV;
            TextView getterTV;
            ImageView iv_userv;
        }

    }

    /**
     * Cached id of the logged-in user. It hides follow controls on one's own posts, blocks replies
     * to oneself and trims the more popup. upMyUserId refreshes it when data is set or a follow
     * state is pushed in.
     */
    private int myUserId = 0;
    /**
     * The list every row, listener and update method works on. setmCircleListData either adopts
     * the caller's list or appends to it.
     */
    private ArrayList<CircleListData> mCircleListData;//圈子数据
    //活动数据
    private ActivityDetailData activityDetailData;
    //上下文管理器
    private Context mContext;
    /**
     * Pixel edge requested for strip thumbnails from smallImageSrc, so each thumbnail is fetched
     * as a 160 by 160 image.
     */
    private int smallpic = 160;
    /**
     * Row whose video player stays visible on rebind; -1 means no row is playing. VideoOnclick and
     * wifiVideo set it.
     */
    public int indexPostion = -1;
    private UmengShareUtils umengShareUtils;
    /**
     * A second log tag; myOnTouchListener and commonOnclick log under this one.
     */
    private final static String TAG = TopCicleDetailAdaper.class.getSimpleName();

    private ListView listView;
    private CircleCommentListener mCircleCommentListener;
    /**
     * Row of the last comment-button tap. updateView and updatereplyView fall back to it when they
     * are given position 0.
     */
    private int tempPosition;

    /**
     * The ListView is kept so the follow handlers can reach visible children directly. display
     * holds the screen size, and display[0], the width, sizes the pagers, the square video area
     * and the thumbnails.
     */
    public TopCicleDetailAdaper(Activity mActivity, Context context, boolean isEvent, ListView listView) {
        mContext = context;
        this.listView = listView;
        mStatisticsManger = StatisticsManger.getInstall(mContext);
        this.isEvent = isEvent;
        this.mActivity = mActivity;
        display = SystemUtils.getDisplayWidth(context);
        map = new HashMap<>();//记录位置和对应的ViewPager
        asstClick = new HashMap<Integer, CircleCommentContentData>();//记录点击的下标和数据
        selectorMap = new HashMap<Integer, Integer>();

        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
        videoParams = new LinearLayout.LayoutParams(display[0], display[0]);
        VideoLoadUtils.getInstall(mContext);
        // Nine like avatars across the width less 12 dp gaps. For example, with a 1080 px screen
        // and 12 dp equal to 36 px, the result is (1080 - 36) / 9 - 36 = 116 - 36 = 80 px.
        likeitemwidth = (display[0] - SystemUtils.dip2px(mContext, 12)) / 9 - SystemUtils.dip2px(mContext, 12);
    }

    @Override
    public int getCount() {
        // An adapter that has never been given data reports zero rows, so getView never runs
        // before setmCircleListData.
        return mCircleListData == null ? 0 : mCircleListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mCircleListData != null ? mCircleListData.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Reads circleList, which only updatePresentingTalents fills; it is null until then, and then
     * this returns null.
     */
    public MWTNewCircle getCircle(int index) {
        return circleList != null ? circleList.get(index) : null;
    }

    private List<MWTNewCircle> circleList;//主题推介的ifream
    /**
     * 1-based index of the row bound last, used as the position field in statistics keys.
     */
    private int cursorIndex;//统计的坐标

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Each bind logs four show events for the row, slots 1 to 4 of its 1-based index; row 0
        // produces "h|2|1|1|1" through "h|2|1|1|4". Scrolling back to a row logs it again. The
        // click handlers reuse slot 1 for the avatar, 2 for follow and 4 for like.
        cursorIndex = position + 1;
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|1", null);
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|2", null);
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|3", null);
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|4", null);
        final Holde holde;

        // Inflated rows carry their Holde as tag and are recycled. Every branch below must
        // therefore set each visibility and listener it depends on, or a value from the row's
        // previous post shows through.
        if (convertView == null) {
            holde = new Holde();
            convertView = View.inflate(mContext, R.layout.item_adapter_circle, null);
            holde.iv_userv = (ImageView) convertView.findViewById(R.id.iv_userv);
            holde.rl_playbtn = (RelativeLayout) convertView.findViewById(R.id.rl_playbtn);
            holde.vsp_video = (VideoSuperPlayer) convertView.findViewById(R.id.vsp_video);
            holde.pb_loadvideo = (ImageView) convertView.findViewById(R.id.pb_loadvideo);
            holde.iv_videoshot = (ImageView) convertView.findViewById(R.id.iv_videoshot);
            holde.rl_videoRl = (RelativeLayout) convertView.findViewById(R.id.rl_videoRl);
            holde.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holde.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holde.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holde.imagePicture = (ImageView) convertView.findViewById(R.id.image_picture);
            holde.idGallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);
            holde.myHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.id_horizontalScrollView);
            holde.tvPictureTitle = (TextView) convertView.findViewById(R.id.tv_picture_title);
            holde.like = (LinearLayout) convertView.findViewById(R.id.likeButton);
            holde.collect = (LinearLayout) convertView.findViewById(R.id.CollectButton);
            holde.share = (LinearLayout) convertView.findViewById(R.id.ShareButton);
            holde.likeimageView = (ImageView) convertView.findViewById(R.id.btn_favorate);
            holde.common = (LinearLayout) convertView.findViewById(R.id.commonButton);
            holde.likeRL = (RelativeLayout) convertView.findViewById(R.id.click_likeRL);
            holde.LikeImage = (ImageView) convertView.findViewById(R.id.click_likerImage);
            holde.commentList = (ListView) convertView.findViewById(R.id.click_commentList);
            holde.commentLikeBackgrod = (LinearLayout) convertView.findViewById(R.id.comment_like_backgrod);
            holde.linearLayoutCircleFollow = (LinearLayout) convertView.findViewById(R.id.LinearLayoutCircleFollow);
            holde.textCircleFollow = (TextView) convertView.findViewById(R.id.textCircleFollow);
            holde.circleViewPager = (ViewPager) convertView.findViewById(R.id.circle_heroPager);
            holde.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.listview);
            holde.twFlag = (TextView) convertView.findViewById(R.id.twFlag);
            holde.LinearLayouttg = (LinearLayout) convertView.findViewById(R.id.LinearLayouttg);
            holde.ll_bar = (RelativeLayout) convertView.findViewById(R.id.ll_bar);
            holde.rl_ad = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holde.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
            holde.tv_likesize = (TextView) convertView.findViewById(R.id.tv_likesize);
            holde.PresentButton = (LinearLayout) convertView.findViewById(R.id.PresentButton);
            holde.tv_liketext = (TextView) convertView.findViewById(R.id.tv_liketext);
            holde.tv_commentsize = (TextView) convertView.findViewById(R.id.tv_commentsize);
            convertView.setTag(holde);
        } else {
            holde = (Holde) convertView.getTag();
        }

        final CircleListData circleItem = mCircleListData.get(position);
        // Types 1, 2 and 3 get the same layout: image pager and follow area shown, video and
        // promotion areas hidden.
        if (circleItem.type == 1) {
            holde.circleViewPager.setVisibility(View.VISIBLE);
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setVisibility(View.GONE);
            holde.LinearLayouttg.setVisibility(View.GONE);
            holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
            holde.rl_ad.setVisibility(View.GONE);
        } else if (circleItem.type == 2) {//如果是图文放标志
            holde.circleViewPager.setVisibility(View.VISIBLE);
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setVisibility(View.GONE);
            holde.LinearLayouttg.setVisibility(View.GONE);
            holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
            holde.rl_ad.setVisibility(View.GONE);
        } else if (circleItem.type == 3) {
            holde.circleViewPager.setVisibility(View.VISIBLE);
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setVisibility(View.GONE);
            holde.LinearLayouttg.setVisibility(View.GONE);
            holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
            holde.rl_ad.setVisibility(View.GONE);
        } else if (circleItem.type == 4) {//如果是视频则显示
            holde.twFlag.setVisibility(View.INVISIBLE);
            holde.rl_videoRl.setLayoutParams(videoParams);
            holde.circleViewPager.setVisibility(View.GONE);
            holde.rl_videoRl.setVisibility(View.VISIBLE);
            holde.LinearLayouttg.setVisibility(View.GONE);
            holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
            holde.rl_ad.setVisibility(View.GONE);
            // Id 0 plus the post as tag lets myOnLongClick read the first content item when the
            // video surface is long-pressed.
            holde.vsp_video.getSuperVideoView().setId(0);
            holde.vsp_video.getSuperVideoView().setTag(circleItem);
            holde.vsp_video.getSuperVideoView().setOnTouchListener(myOnTouchListener);
            final CircleCommentContentData videodata = circleItem.circleCommentContentDatas.get(0);
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(videodata.thumbnail, holde.iv_videoshot, -1, -1, ImageLoaderManager.PICTURE);
            // Off Wi-Fi a play button starts playback on tap. On Wi-Fi the button is hidden, and
            // setmCircleListData has already handed the video URLs to VideoLoadUtils.
            if (!SystemUtils.isWifi(mContext)) {
                holde.rl_playbtn.setOnClickListener(new VideoOnclick(videodata.url, holde.pb_loadvideo, holde.iv_videoshot, holde.vsp_video, position));
            } else {
                holde.rl_playbtn.setVisibility(View.GONE);
            }
        } else if (circleItem.type == 5) {//推广内容
            holde.linearLayoutCircleFollow.setVisibility(View.GONE);
            holde.LinearLayouttg.setVisibility(View.VISIBLE);
            holde.rl_ad.setVisibility(View.GONE);
            holde.LinearLayouttg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final View view = View.inflate(mContext, R.layout.cicle_adpop, null);//更多选项的VIew
                    final PopupWindow adpop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adpop.setBackgroundDrawable(new BitmapDrawable());
                    adpop.setFocusable(true);
                    adpop.setOutsideTouchable(true);
                    Button item_delad = (Button) view.findViewById(R.id.item_delad);
                    Button item_cancel = (Button) view.findViewById(R.id.item_cancel);
                    item_delad.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Removes the row at the position captured when this row was bound,
                            // then rebinds. The delete only changes the local list.
                            mCircleListData.remove(position);
                            if (adpop != null) {
                                adpop.dismiss();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    item_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (adpop != null) {
                                adpop.dismiss();
                            }
                        }
                    });
                    // The sheet is shown with bottom gravity against a freshly inflated layout
                    // with no parent. showcanclePop and showmorePop anchor their sheets the same
                    // way.
                    View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                    adpop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            });

        }
        if (isGps) {
            holde.tv_loc.setVisibility(View.VISIBLE);
            holde.tv_loc.setText(latlng(circleItem.distance));
        } else {
            holde.tv_loc.setVisibility(View.GONE);
        }
        // An author type equal to 101 shows the badge icon; a row whose post has no user keeps the
        // badge state of the recycled view.
        if (circleItem.user != null) {
            if (circleItem.user.type == 101) {
                holde.iv_userv.setVisibility(View.VISIBLE);
            } else {
                holde.iv_userv.setVisibility(View.GONE);
            }
        }
        // Runs for every post type. All rows other than indexPostion reset their player: the
        // animation is cleared, the snapshot is shown, and the player is hidden and closed. Off
        // Wi-Fi the play button comes back and the loading image hides; on Wi-Fi the loading image
        // stays up with no play button.
        if (indexPostion == position) {
            holde.vsp_video.setVisibility(View.VISIBLE);
        } else {
            if (!SystemUtils.isWifi(mContext)) {
                holde.pb_loadvideo.clearAnimation();
                holde.pb_loadvideo.setVisibility(View.GONE);
                holde.iv_videoshot.setVisibility(View.VISIBLE);
                holde.rl_playbtn.setVisibility(View.VISIBLE);
                holde.vsp_video.setVisibility(View.GONE);
                holde.vsp_video.close();
            } else {
                holde.pb_loadvideo.clearAnimation();
                holde.pb_loadvideo.setVisibility(View.VISIBLE);
                holde.iv_videoshot.setVisibility(View.VISIBLE);
                holde.vsp_video.setVisibility(View.GONE);
                holde.vsp_video.close();
            }
        }

        // The avatar loads at 52 dp square, or the default icon is used when the URL is empty. The
        // avatar's id becomes the row position, which HeaderOnclick reads.
        final ImageDetailLikeData user = circleItem.user;//用户数据
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatar) && user.avatar.length() > 0) {
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(user.avatar,
                        holde.ivAvatar, SystemUtils.dip2px(mContext, 52), SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
            } else {
                holde.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
            }
            holde.tvTitle.setText(user.nickName);
            String str_time = SystemUtils.convert2String(circleItem.creatTime);
            holde.tvTime.setText(str_time);
            holde.ivAvatar.setId(position);
        }
        if (circleItem.type == 1 || circleItem.type == 2 || circleItem.type == 4) {
            holde.PresentButton.setVisibility(View.GONE);
        } else {
            holde.PresentButton.setVisibility(View.GONE);
        }
        // Own posts hide the follow control. Other rows record their follow label in followMap by
        // position and draw the label from the post's hasFollowUser flag.
        if (circleItem.userId == myUserId) {
            holde.linearLayoutCircleFollow.setVisibility(View.GONE);
            holde.PresentButton.setVisibility(View.GONE);
        } else {
            holde.PresentButton.setVisibility(View.GONE);
            holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);

            followMap.put(position, holde.textCircleFollow);
            boolean hasFollowUser = circleItem.hasFollowUser;
            updateFollow(holde.textCircleFollow, hasFollowUser);

        }
        // The present button starts at page 0; onPageChangeListener moves its id to the page in
        // view.
        holde.PresentButton.setTag(circleItem);
        holde.PresentButton.setId(0);
        holde.PresentButton.setOnClickListener(PresentClick);
        // followOnclikc reads the row from the container id and the label to redraw from its tag.
        holde.linearLayoutCircleFollow.setTag(holde.textCircleFollow);
        holde.linearLayoutCircleFollow.setId(position);
        holde.linearLayoutCircleFollow.setOnClickListener(followOnclikc);
        // A new comment adapter per bind. Setting a null divider also makes getDividerHeight 0, so
        // the height calculation below adds nothing for dividers.
        CommentAdapter adapter = new CommentAdapter(mContext, circleItem, position);
        holde.commentList.setDivider(null);
        holde.commentList.setAdapter(adapter);
        holde.common.setId(position);
        holde.common.setOnClickListener(commonOnclick);
        // circleItem.like must be non-null here, and comment must be non-null further down, where
        // comment.list.size() is read.
        final ArrayList<ImageDetailLikeData> circleLikes = circleItem.like.list;
        // likeOnclick reads the row from this id and the icon and text to animate from the tag
        // array, icon first.
        holde.like.setId(position);
        View[] views = new View[]{holde.likeimageView, holde.tv_liketext};
        holde.like.setTag(views);
        // Three passes settle whether the like and comment area is shown. When both like and
        // comment are non-null, the last pass wins: shown only if there is at least one comment.
        // For example, 3 likes and 0 comments gives GONE, and 0 likes and 2 comments gives
        // VISIBLE.
        if (circleItem.like == null && circleItem.comment == null) {
            holde.commentLikeBackgrod.setVisibility(View.GONE);
        } else {
            holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
        }
        if (circleLikes == null || circleItem.comment == null || circleLikes.size() <= 0
                || circleItem.comment.list.size() <= 0) {
            if (circleLikes != null && circleLikes.size() > 0) {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            } else if (circleItem.comment != null && circleItem.comment.list.size() > 0) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
            } else {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }
        }

        holde.like.setOnClickListener(likeOnclick);
        if (circleItem.like != null && circleItem.comment != null) {
            if (circleItem.comment.list.size() > 0) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
            } else {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }
        }
        // Gives the nested comment list a fixed height equal to the sum of its rows, so all of its
        // entries fit inside the outer row.
        setListViewHeightBasedOnChildren(holde.commentList);
        // setLikeBackgroud finds the row through this id.
        holde.likeimageView.setId(position);
        setLikeBackgroud(holde.likeimageView, holde.tv_liketext);

        if (circleItem.comment.list.size() == 0) {
            holde.tv_commentsize.setText("评论");
        }
        // The like summary uses like.total, not the list size, so a server total larger than the
        // list still shows in full. Tapping it opens CicleLikeActivity with the post id.
        if (circleLikes != null && circleLikes.size() > 0) { // 判断点赞列表布局高度
            holde.likeRL.setVisibility(View.VISIBLE);
            holde.tv_likesize.setText(circleItem.like.total + "次喜欢");
        } else {
            holde.likeRL.setVisibility(View.GONE);
        }
        holde.tv_likesize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, CicleLikeActivity.class);
                intent.putExtra("CICLELIKEID", circleItem.id);
                mContext.startActivity(intent);
            }
        });
        holde.ivAvatar.setOnClickListener(HeaderOnclick);
        final ArrayList<CircleCommentContentData> assets = circleItem.getCircleCommentContentDatas();
        // Share starts at page 0. onPageChangeListener rewrites this id, and shareOnclick uses it
        // to pick the image of a type 1 post.
        holde.share.setId(0);
        holde.share.setTag(circleItem);
        holde.share.setOnClickListener(shareOnclick);
        if (circleItem.type == 5) {
            holde.linearLayoutCircleFollow.setVisibility(View.GONE);
            holde.LinearLayouttg.setVisibility(View.VISIBLE);
            holde.rl_ad.setVisibility(View.GONE);
        } else {
            holde.ll_bar.setVisibility(View.VISIBLE);
        }
        // Without content items the pager section is skipped entirely and keeps whatever a
        // recycled row left in it.
        if (assets == null || assets.size() == 0) {
            holde.myHorizontalScrollView.setVisibility(View.GONE);
        } else {
            // The gallery strip hides for a single item; MyAdapter's strip below handles
            // multi-image rows.
            if (assets.size() == 1) {
                holde.myHorizontalScrollView.setVisibility(View.GONE);
            } else {
                holde.myHorizontalScrollView.setVisibility(View.VISIBLE);
            }

            holde.idGallery.removeAllViews();
            int width = display[0];
            CircleCommentContentData asset = assets.get(0);
            if (!TextUtils.isEmpty(circleItem.text)) {
                holde.tvPictureTitle.setVisibility(View.VISIBLE);
                holde.tvPictureTitle.setText(circleItem.text);
            } else {
                holde.tvPictureTitle.setVisibility(View.GONE);
            }
            // Single item: a landscape image fills the width at its own aspect. For example, a
            // 2000x1000 image on a 1080 px screen gives 1080 / 2000 = 0.54, so the height is 540.
            // A portrait image scales the same way, but its height is capped at 1.2 times the
            // width: 1000x2000 would be 2160 and is cut to 1296.
            int imageWidth1 = asset.width;
            int imageHeight1 = asset.height;
            RelativeLayout.LayoutParams imgvwMargin1 = null;
            LayoutParams imgvwMargin2 = null;
            if (assets.size() == 1) {
                if (imageWidth1 >= imageHeight1) {
                    float scale = width / (float) imageWidth1;
                    imageHeight1 = (int) (imageHeight1 * scale);
                    imgvwMargin1 = new RelativeLayout.LayoutParams(width, imageHeight1);
                    imgvwMargin2 = new LayoutParams(width, imageHeight1);
                } else {
                    float scale = width / (float) imageWidth1;
                    imageHeight1 = (int) (imageHeight1 * scale);
                    if (imageHeight1 > (int) (Math.floor(width * 1.2))) {
                        imageHeight1 = (int) (Math.floor(width * 1.2));
                    }
                    imgvwMargin1 = new RelativeLayout.LayoutParams(width, imageHeight1);
                    imgvwMargin2 = new LayoutParams(width, imageHeight1);
                }
            } else {
                // Several items: the pager height comes from the item with the largest raw pixel
                // height, using the same scale and cap. With items of 800x1200 and 1000x900, the
                // 1200-high one is used: 1080 / 800 = 1.35 gives 1620, capped at 1296. Every page
                // then shares that size.
                CircleCommentContentData assetlist = findbiggestAsset(assets);
                if (assetlist.width >= assetlist.height) {
                    float scale = width / (float) assetlist.width;
                    imageHeight1 = (int) (assetlist.height * scale);
                } else {
                    float scale = width / (float) assetlist.width;
                    imageHeight1 = (int) (assetlist.height * scale);
                    if (imageHeight1 > (int) (Math.floor(width * 1.2))) {
                        imageHeight1 = (int) (Math.floor(width * 1.2));
                    }

                }
                imgvwMargin1 = new RelativeLayout.LayoutParams(width, imageHeight1);
                imgvwMargin2 = new LayoutParams(width, imageHeight1);
            }
            // Remembers which pager belongs to which row position.
            map.put(position, holde.circleViewPager);

            // A touch anywhere on the row dismisses an open report popup.
            convertView.setOnTouchListener(myViewItemOnTouchListener);
            ArrayList<View> arrayListImagePicture = new ArrayList<View>();

            if (assets.size() >= 1) {
                for (int i = 0; i < assets.size(); i++) {
                    View viewBig = null;
                    HoldeImage holdeImageBig = null;
                    // Each page is inflated new, so a holder is always created here.
                    if (viewBig == null) {
                        holdeImageBig = new HoldeImage();
                        viewBig = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                        holdeImageBig.imageView = (ImageView) viewBig.findViewById(R.id.index_gallery_item_image);
                        holdeImageBig.actvityFlag = (TextView) viewBig.findViewById(R.id.id_activity_flag);
                        holdeImageBig.actvityTwFlag = (TextView) viewBig.findViewById(R.id.id_tw_activity_flag);
                        holdeImageBig.actvityAcFlag = (TextView) viewBig.findViewById(R.id.id_ac_activity_flag);
                        viewBig.setTag(holdeImageBig);
                    } else {
                        holdeImageBig = (HoldeImage) viewBig.getTag();
                    }
                    holdeImageBig.imageView.setLayoutParams(imgvwMargin1);
                    CommentSourceData sourceData = assets.get(i).source;
                    if (sourceData != null && !TextUtils.isEmpty(sourceData.tag)) {
                        holdeImageBig.actvityFlag.setVisibility(View.GONE);
                        holdeImageBig.actvityFlag.setText(sourceData.tag);
                        holdeImageBig.actvityFlag.setTag(assets.get(i));
                        holdeImageBig.actvityFlag.setOnClickListener(actvityFlagOnclick);
                    } else {
                        holdeImageBig.actvityFlag.setVisibility(View.GONE);
                    }

                    // Type 3 pages show the activity flag and type 2 pages the article flag; other
                    // types show neither.
                    if (circleItem.type == 3) {

                        holdeImageBig.actvityAcFlag.setVisibility(View.VISIBLE);
                        holdeImageBig.actvityTwFlag.setVisibility(View.GONE);
                    } else if (circleItem.type == 2) {
                        holdeImageBig.actvityTwFlag.setVisibility(View.VISIBLE);
                        holdeImageBig.actvityAcFlag.setVisibility(View.GONE);
                    } else {
                        holdeImageBig.actvityAcFlag.setVisibility(View.GONE);
                        holdeImageBig.actvityTwFlag.setVisibility(View.GONE);
                    }
                    // The server image is requested 640 px wide, with the height matched to the
                    // pager's aspect. A 1080x540 pager gives scale 2.0 and 320 px; a 1080x1296
                    // pager gives scale 1.2 and 768 px. DecimalFormat rounds the height to a whole
                    // number for parseInt.
                    double newheight = 0;
                    if (width >= imageHeight1) {//看宽
                        double scale = width / (double) imageHeight1;
                        newheight = 640 / scale;
                    } else {
                        double scale = imageHeight1 / (double) width;
                        newheight = 640 * scale;
                    }
                    // Local file URLs, such as a post still being uploaded, load directly. Remote
                    // ones go through smallImageSrc at the computed size. RGB_565 stores 2 bytes
                    // per pixel instead of the 4 of ARGB_8888.
                    if (assets.get(i).url.contains("file://")) {
                        Log.e("url", assets.get(i).url);
                        Picasso.get().load(assets.get(i).url).config(Bitmap.Config.RGB_565).into(holdeImageBig.imageView);
                    } else {
                        String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assets.get(i).url, 640, Integer.parseInt(new DecimalFormat("0").format(newheight)));
                        Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(holdeImageBig.imageView);
                    }
                    arrayListImagePicture.add(viewBig);
                    long userId = -1;
                    if (circleItem != null) {
                        userId = circleItem.userId;
                    }
                    // The page image's id is the content index and its tag the post. bigOnclick
                    // and myOnLongClick use both to find the tapped image.
                    holdeImageBig.imageView.setId(i);
                    holdeImageBig.imageView.setTag(circleItem);
                    holdeImageBig.imageView.setOnClickListener(bigOnclick);
                    // For type 5 the ad area opens the same detail path; its id ends up at the
                    // last content index.
                    if (circleItem.type == 5) {
                        holde.rl_ad.setId(i);
                        holde.rl_ad.setTag(circleItem);
                        holde.rl_ad.setOnClickListener(bigOnclick);
                    }
                    holdeImageBig.imageView.setOnTouchListener(myOnTouchListener);
                }

                holde.circleViewPager.setLayoutParams(imgvwMargin2);
                // A limit of 999 keeps every page of the post alive instead of recreating pages on
                // swipe.
                holde.circleViewPager.setOffscreenPageLimit(999);

                holde.circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));
            }
            // The thumbnail strip and the pager drive each other: a tapped thumbnail moves the
            // pager, and a swipe moves the strip's highlight.
            if (assets.size() > 1) {
                holde.horizontalListView.setVisibility(View.VISIBLE);
                MyAdapter myAdapter = new MyAdapter(assets);
                holde.horizontalListView.setAdapter(myAdapter);
                holde.horizontalListView.setOnItemClickListener(new onItemClickListener(holde.circleViewPager, myAdapter));
                //监听
                holde.circleViewPager.setOnPageChangeListener(new onPageChangeListener(myAdapter, holde.horizontalListView, holde.share, holde.PresentButton));
            } else {
                holde.horizontalListView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * View references for one pager page or thumbnail.
     */
    class HoldeImage {
        ImageView imageView;
        TextView actvityFlag;
        TextView actvityTwFlag;
        TextView actvityAcFlag;
    }


    private void pwdismiss() {
        if (pw != null) {
            pw.dismiss();
        }
    }

    /**
     * Type 2 and 4 posts report their first content item through setarticleReport and
     * setVideoReport. Other types report imageId: myOnLongClick passes the pressed image's id, and
     * the more popup passes its own id1. Success and failure both show a toast and close the
     * report popup.
     */
    private void setReport(CircleListData circleItem, long imageId) {
        if (circleItem.type == 2) {
            CircleManager.getInstall(mContext).setarticleReport(circleItem.circleCommentContentDatas.get(0).id, new OnAsyncHttpResultListener() {
                @Override
                public void onCache(int code, String result) {
                }

                @Override
                public void onSuccess(String json) {
                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                    pwdismiss();

                }
            });
        } else if (circleItem.type == 4) {
            CircleManager.getInstall(mContext).setVideoReport(circleItem.circleCommentContentDatas.get(0).id, new OnAsyncHttpResultListener() {
                @Override
                public void onCache(int code, String result) {
                }

                @Override
                public void onSuccess(String json) {
                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                    pwdismiss();

                }
            });
        } else {
            CircleManager.getInstall(mContext).setReport(imageId, new OnAsyncHttpResultListener() {
                @Override
                public void onCache(int code, String result) {
                }

                @Override
                public void onSuccess(String json) {
                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                    pwdismiss();

                }
            });
        }
    }

    /**
     * Linear scan for the tallest item by raw height. The strict comparison keeps the first one on
     * ties, so heights 900, 1200, 1200 return index 1. An empty list throws on the first get.
     */
    private CircleCommentContentData findbiggestAsset(List<CircleCommentContentData> mWTAssets) {
        List<CircleCommentContentData> mListWTAssets = new ArrayList<CircleCommentContentData>();

        int big = mWTAssets.get(0).height;
        int type = 0;
        for (int i = 0; i < mWTAssets.size(); i++) {
            if (big < mWTAssets.get(i).height) {
                big = mWTAssets.get(i).height;
                type = i;
            }

        }
        return mWTAssets.get(type);
    }

    /**
     * Keeps only items wider than tall. With one such item it returns that item, and with none the
     * first item overall. With two or more it sorts them and stops at the first whose height is at
     * least half its width, or ends on the last one examined.
     */
    private CircleCommentContentData findsmallestAsset(List<CircleCommentContentData> mWTAssets) {
        List<CircleCommentContentData> mListWTAssets = new ArrayList<CircleCommentContentData>();
        for (int i = 0; i < mWTAssets.size(); i++) {
            if (mWTAssets.get(i).width > mWTAssets.get(i).height) {
                mListWTAssets.add(mWTAssets.get(i));
            }
        }
        CircleCommentContentData mListWTAsset = null;
        if (mListWTAssets.size() >= 1) {
            if (mListWTAssets.size() >= 2) {
                Comparator<CircleCommentContentData> comparator = new Comparator<CircleCommentContentData>() {

                    @Override
                    public int compare(CircleCommentContentData a, CircleCommentContentData b) {
                        return b.height / b.width - a.height / a.width;
                    }

                };
                Collections.sort(mListWTAssets, comparator);
                for (int i = 0; i < mListWTAssets.size(); i++) {
                    mListWTAsset = mListWTAssets.get(i);
                    if (mListWTAsset.height >= mListWTAsset.width / 2) {
                        break;
                    }
                }
                if (mListWTAsset == null) {
                    mListWTAsset = mListWTAssets.get(0);
                }
            } else {
                mListWTAsset = mListWTAssets.get(0);
            }
        } else {
            mListWTAsset = mWTAssets.get(0);
        }
        return mListWTAsset;
    }

    /**
     * 更新followUser的状态
     *
     * @param textView
     * @param isFollow
     */
    private void updateFollow(TextView textView, boolean isFollow) {
        if (isFollow) {
            textView.setBackgroundResource(R.drawable.icon_canclemore);
        } else {
            textView.setBackgroundResource(R.drawable.icon_following);
        }
    }


    /**
     * 活动标签的点击
     */
    View.OnClickListener actvityFlagOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CircleCommentContentData contentData = (CircleCommentContentData) view.getTag();
            if (contentData.source != null && !TextUtils.isEmpty(contentData.source.sourcePage)) {
                CircleFramgetUtils.startAdActivity(mContext, contentData);
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, Activity_Info.class);
                intent.putExtra(Activity_Info.ACTIVITY_ID, "" + contentData.source.sourceId);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * 触摸列表项时关闭举报弹窗
     */
    View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (pw != null) {
                pw.dismiss();
            }
            // Returning false leaves the touch to the row's normal click and scroll handling.
            return false;
        }
    };

    /**
     * 记录触摸位置，供长按举报弹窗定位
     */
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {

        // Records the press point and attaches the long-click handler on every touch. Returning
        // false keeps normal click and long-click detection running, and that detection fires
        // myOnLongClick.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int width = view.getWidth();
            int height = view.getHeight();
            motionX = (int) motionEvent.getX();
            motionY = (int) motionEvent.getY();
            view.setOnLongClickListener(myOnLongClick);
            Log.i(TAG, "在x轴上的距离:" + width + ",在y：" + height + ",手势X：" + motionX + ",手势Y：" + motionY);
            return false;
        }
    };

    /**
     * 长按图片弹出举报按钮
     */
    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            // Only one report popup exists at a time; a new long press closes the previous one
            // first.
            if (pw != null) {
                pw.dismiss();
            }
            try {
                // For pager images the id is the content index. For the video surface it was set
                // to 0, so the first item is used.
                int index = view.getId();
                final CircleListData circleItem = (CircleListData) view.getTag();
                CircleCommentContentData contentData = circleItem.getCircleCommentContentDatas().get(index);
                final long imageId = contentData.id;
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.drawable.ic_report);
                pw = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                int viewHeight = view.getHeight();
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(R.style.PopupAnimation);
                // Measuring with 0 specs means UNSPECIFIED in both directions, which yields the
                // icon's natural size.
                imageView.measure(0, 0);
                int imageWidth = imageView.getMeasuredWidth();
                int imageHeight = imageView.getMeasuredHeight();
                // Centers the icon on the touch X: a touch at x = 500 with an 80 px icon gives
                // 460, plus a small px2dp offset.
                int dropX = motionX - imageWidth / 2 + SystemUtils.px2dp(mContext, 1.0f);
                // showAsDropDown places the popup below the anchor, so subtracting the view height
                // moves it back to the anchor's top. Two icon heights then lift it above the
                // finger. For example, a 1000 px view touched at y = 400 with a 60 px icon gives
                // 400 - 1000 - 120 = -720, so the popup's top is 120 px above the touch.
                int dropY = motionY - viewHeight - imageHeight * 2;
                // Type 3 posts get no report popup, but the long press still returns true and is
                // consumed.
                if (circleItem.type != 3) {
                    pw.showAsDropDown(view, dropX, dropY);
                }
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setReport(circleItem, imageId);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Row position to its image pager, filled in getView.
     */
    private Map<Integer, ViewPager> map;
    private int likeitemwidth;
    /**
     * Screen size from SystemUtils.getDisplayWidth; only index 0, the width, is read here.
     */
    private int[] display;
    private Map<Integer, CircleCommentContentData> asstClick;
    private Map<Integer, Integer> selectorMap;
    /**
     * Row position to follow label, filled for rows that are not the current user's.
     */
    private Map<Integer, TextView> followMap = new HashMap<Integer, TextView>();

    /**
     * Fixes a list's height to the sum of its measured rows plus padding and dividers, so the list
     * can sit inside another scrolling row. A list without an adapter is left alone. For example,
     * three 48 px rows with 8 px top and bottom padding and no divider give 160 px; an empty
     * adapter gives just the padding.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom(); // 总列高
        int i = 0;
        int len = 0;
        int itemheight = 0;
        // Children are measured no wider than the ListView, or the screen if the ListView has not
        // been laid out yet.
        int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : display[0], MeasureSpec.AT_MOST);

        // 计算子项View 的宽高
        for (i = 0, len = listAdapter.getCount(); i < len; i++) {

            View listItem = listAdapter.getView(i, null, listView);

            if (listItem != null) {
                // Rows inflated without a parent have no layout params, so each gets wrap-content
                // params before measuring. The height spec of 0 means UNSPECIFIED, so each row
                // reports its full natural height.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                listItem.measure(desiredWidth, 0);//子项的宽，高
                itemheight = listItem.getMeasuredHeight();  //子项的高度
                totalHeight += itemheight;// 统计所有子项的总高度
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Dividers sit only between rows, hence count - 1. The comment lists use a null divider,
        // which makes this term 0.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * A 1 dp padding over a yellow background draws a frame around the selected thumbnail.
     * MyAdapter inflates a new view on every call, so no other thumbnail keeps the frame.
     */
    public void setBackgroudPaddingt(ImageView imageView) {
        imageView.setPadding(SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1));
        imageView.setBackgroundResource(R.color.new_light_yellow);
    }

    /**
     * 关注按钮的点击
     */
    View.OnClickListener followOnclikc = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Fast repeat taps are dropped. Guests get a login prompt, and users without a user
            // name get the name check, before anything changes.
            if (!SystemUtils.isFastDoubleClick()) {
                if (!MWTUserManager.getInstance().isLoaded()) {
                    TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
                } else if (!MWTUserManager.getInstance().isUserName()) {
                    TiplandingDialogUtil.CheckUserName(mContext);
                } else {
                    final TextView mTextView = (TextView) view.getTag();
                    // The container id is the row position; its tag, set in getView, is the label
                    // to redraw.
                    int postion = view.getId();
                    int clickIndex = postion + 1;
                    mStatisticsManger.addStatist("click", "h|2|1|" + clickIndex + "|2", null);
                    CircleListData circleListData = mCircleListData.get(postion);
                    final long mUserId = circleListData.userId;
                    if (circleListData != null) {
                        // A tap on a user who is not followed follows them at once; a tap on a
                        // followed user opens the unfollow sheet instead.
                        if (!circleListData.hasFollowUser) {
                            // Every post by the same user is marked followed, not only the tapped
                            // one. The flag then survives rebinding of rows that are off screen.
                            // This runs on the UI thread before the visible rows are updated.
                            new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Any exception while marking posts is swallowed, so the
                                        // visible updates below still run.
                                        for (int i = 0; i < mCircleListData.size(); i++) {
                                            if (mCircleListData.get(i).userId == mUserId) {
                                                CircleListData circleListData = mCircleListData.get(i);
                                                circleListData.hasFollowUser = true;
                                                mCircleListData.set(i, circleListData);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }.run();

                            int count = listView.getChildCount();
                            TextView textCircleFollow = null;
                            CircleListData data = null;
                            int index = -1;
                            // Visible child i is matched to data index getFirstVisiblePosition() -
                            // 2 + i, so two list positions are taken to come before this adapter's
                            // first row. For example, with first visible position 5, child 0 is
                            // data row 3. While the first visible position is below 2 no child is
                            // touched here, and only the tapped label is redrawn.
                            for (int i = 0; i < count; i++) {
                                if (listView.getFirstVisiblePosition() >= 2) {
                                    data = mCircleListData.get(listView.getFirstVisiblePosition() - 2 + i);
                                    if (data.userId == mUserId) {
                                        index = i;
                                        View view1 = listView.getChildAt(i);
                                        textCircleFollow = (TextView) view1.findViewById(R.id.textCircleFollow);
                                        updateFollow(textCircleFollow, true);
                                    }
                                }
                            }
                            // The UI is changed before the request goes out. A failed follow
                            // request clears the follow flag again and rebinds the rows.
                            updateFollow(mTextView, true);
                            // A successful follow needs no further work because the UI already
                            // shows it. On failure every post by that user is set back to not
                            // followed and all rows rebind.
                            MyFriendManager.getInstall().getFollow(mContext, circleListData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
                                @Override
                                public void onCache(int code, ImageDetailLikeData result) {

                                }

                                @Override
                                public void onSuccess(ImageDetailLikeData reustlt) {
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    for (int i = 0; i < mCircleListData.size(); i++) {
                                        if (mCircleListData.get(i).userId == mUserId) {
                                            mCircleListData.get(i).hasFollowUser = false;
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            // A followed user gets a bottom sheet whose actions call cancleFlow or
                            // the present listener.
                            initcanclefllowpop(mTextView, circleListData);
                            showcanclePop();
                        }
                    }
                }
            }
        }
    };

    /**
     * 点赞和取消点赞
     */
    View.OnClickListener likeOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same guards as follow. The tap is logged in statistics slot 4 for the row.
            if (!SystemUtils.isFastDoubleClick()) {
                if (!MWTUserManager.getInstance().isLoaded()) {
                    TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));
                } else if (!MWTUserManager.getInstance().isUserName()) {
                    TiplandingDialogUtil.CheckUserName(mContext);
                } else {
                    View[] views = (View[]) view.getTag();
                    int postion = view.getId();
                    int clickIndex = postion + 1;
                    mStatisticsManger.addStatist("click", "h|2|1|" + clickIndex + "|4", null);
                    CircleListData circleListData = mCircleListData.get(postion);
                    if (circleListData != null) {
                        ArrayList<ImageDetailLikeData> likeList = circleListData.like.list;
                        boolean isLiked = isHasLiked(circleListData);
                        long activitId = circleListData.id;
                        // Likes are applied locally before the request: the icon animates, the
                        // current user is prepended to the like list, the total rises by 1, and
                        // rows rebind. The request's result never undoes this local change.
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
                                circleListData.like.list = new ArrayList<ImageDetailLikeData>();
                            }
                            circleListData.like.total += 1;
                            circleListData.like.list.add(0, detailLikeData);
                            SVProgressHUD.dismiss(mContext);
                            notifyDataSetChanged();
                            CircleManager.getInstall(mContext).getLike(activitId, new OnAsyncHttpResultListener() {
                                @Override
                                public void onSuccess(String json) {
                                    Gson gson = new Gson();
                                    try {
                                        // The response is read as SmsCodeData, and its code is
                                        // always passed to getResetTicket with empty callbacks. A
                                        // false success flag or a parse error only dismisses the
                                        // progress HUD.
                                        SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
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
                                public void onFailure(int code, String message) {
                                    SVProgressHUD.dismiss(mContext);
                                }

                                @Override
                                public void onCache(int code, String json) {
                                }
                            });
                        } else {
                            // Unliking removes the list entries whose id matches the current user,
                            // lowers the total by 1 and rebinds before the cancel request goes
                            // out.
                            SVProgressHUD.dismiss(mContext);
                            setLikeBackgroud(circleListData, views[0], views[1], false);
                            for (int i = 0; i < circleListData.like.list.size(); i++) {
                                if (circleListData.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
                                    circleListData.like.list.remove(i);
                                }
                            }
                            circleListData.like.total -= 1;
                            notifyDataSetChanged();
                            CircleManager.getInstall(mContext).getCacelLike(activitId, new OnAsyncHttpResultListener() {
                                @Override
                                public void onSuccess(String json) {
                                    Gson gson = new Gson();
                                    try {
                                        SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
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
                                public void onFailure(int code, String message) {
                                    SVProgressHUD.dismiss(mContext);
                                }

                                @Override
                                public void onCache(int code, String json) {
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * 下载图片
     */
    View.OnClickListener downloadOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The view id is the content index and the tag is the post. Videos, type 4, are never
            // downloaded, and an empty URL is skipped.
            int id = view.getId();
            CircleListData circleItem = (CircleListData) view.getTag();
            if (circleItem != null && circleItem.getCircleCommentContentDatas() != null
                    && circleItem.getCircleCommentContentDatas().get(id) != null && circleItem.type != 4) {
                String imageUri = circleItem.getCircleCommentContentDatas().get(id).url;
                if (!TextUtils.isEmpty(imageUri)) {
                    ImageDownload.performDownload(mContext, imageUri);
                }
            }
        }
    };

    /**
     * 收藏
     */
    View.OnClickListener collectionOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CircleCommentContentData contentData = (CircleCommentContentData) view.getTag();
            // The tag holds the content item, which goes straight to performCollect.
            performCollect(contentData);
        }
    };

    /**
     * 分享
     */
    View.OnClickListener shareOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                // Does nothing until a share helper is set through setUmengShareUtils. Any
                // exception while building the share is printed and the share is dropped.
                if (umengShareUtils != null) {
                    CircleListData circleItem = (CircleListData) view.getTag();
                    // Type 1 shares the image on the current page: the id comes from
                    // onPageChangeListener. An empty nickname or text falls back to fixed strings,
                    // and the target URL is built from the post id and that image's id.
                    if (circleItem.type == 1) {
                        String title = circleItem.user.nickName;
                        if (TextUtils.isEmpty(title)) {
                            title = "星图用户";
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
                        // Type 2 shares the article page for the first content item, using its
                        // summary as caption and subtitle as text. The showDownload parameter is
                        // appended to the share URL.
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
                            // Type 3 titles the share with the current user's nickname, or a fixed
                            // prefix when no user is loaded, followed by the item's subtitle. The
                            // target URL carries the item id as the activity id.
                            if (MWTUserManager.getInstance().getmCurrentUser() != null) {
                                title = MWTUserManager.getInstance().getmCurrentUser().nickName;
                            } else {
                                title = "星图壁纸:";
                            }
                            title = title + circleCommentContentData.subtitle;
                            String activityId = String.valueOf(circleCommentContentData.id);
                            String targetUrl = UmengShareUtils.getTargetUrl(1, "", activityId, "");
                            if (mContext != null) {
                                umengShareUtils.shareContentImageUri(title, circleCommentContentData.summary, url, targetUrl);
                            }
                        }
                    } else if (circleItem.type == 4) {
                        // Type 4 shares the video post with the first item's thumbnail as image
                        // and the same fallbacks as type 1.
                        String title = circleItem.user.nickName;
                        if (TextUtils.isEmpty(title)) {
                            title = "星图用户";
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

    /**
     * 头像点击，进入用户主页
     */
    View.OnClickListener HeaderOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The avatar id was set to the row position in getView. The click is logged in slot 1
            // with the extra value "w", then the author's page opens with the user id as a string.
            int postion = view.getId();
            int clickIndex = postion + 1;
            mStatisticsManger.addStatist("click", "h|2|1|" + clickIndex + "|1", "w");
            CircleListData circleItem = mCircleListData.get(postion);
            long userId = -1;
            if (circleItem != null) {
                userId = circleItem.userId;
            }
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            intent.putExtra("userID", String.valueOf(userId));
            mContext.startActivity(intent);
        }
    };

    /**
     * 大图点击，按类型打开详情
     */
    View.OnClickListener bigOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tapped image's id is its content index and its tag the post. Nothing opens
            // unless the post has content, a user and a non-zero id.
            if (pw != null) {
                pw.dismiss();
            }
            int position = view.getId();
            CircleListData data = (CircleListData) view.getTag();
            if (data != null && data.getCircleCommentContentDatas() != null && data.user != null && data.id != 0) {
                if (data.type == 1) {
                    // Type 1 stamps every item with the author id and builds an ImageInfoModel
                    // with all items and an author-id-to-user map. The viewer opens at the tapped
                    // index; the one-pass loop fills the model once.
                    int userId = data.user.id;
                    if (data != null) {
                        int p = data.getCircleCommentContentDatas().size();
                        for (int i = 0; i < p; i++) {
                            CircleCommentContentData contentData = data.getCircleCommentContentDatas().get(i);
                            contentData.userId = userId;
                        }
                        ImageInfoModel model = new ImageInfoModel();
                        ArrayList<CircleCommentContentData> infoFragments = new ArrayList<CircleCommentContentData>();
                        HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                        model.setDatas(infoFragments);
                        model.setUsers(users);
                        model.setSourceType(0);
                        for (int i = 0; i < 1; i++) {
                            ArrayList<CircleCommentContentData> contentDatas = data.getCircleCommentContentDatas();
                            if (!TextUtils.isEmpty(userId + "") && data.user != null) {
                                users.put(Long.parseLong(userId + ""), data.user);
                            }
                            infoFragments.addAll(contentDatas);
                        }
                        Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                        intent.putExtra("DATAINFO", model);
                        intent.putExtra("postion", position);
                        mContext.startActivity(intent);
                    }
                } else if (data.type == 2) {
                    if (data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
                        // Type 2 opens the article page built from the first item's id and the
                        // author id. The same URL is passed again as the share URL.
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
                } else if (data.type == 3) {
                    // Type 3 opens Activity_Info for the first item's id.
                    if (data.circleCommentContentDatas != null && data.circleCommentContentDatas.size() > 0) {
                        Intent intent = new Intent(mContext, Activity_Info.class);
                        intent.putExtra(Activity_Info.ACTIVITY_ID, data.circleCommentContentDatas.get(0).id + "");
                        mContext.startActivity(intent);
                    }
                } else if (data.type == 5 && data.circleCommentContentDatas != null
                        && data.circleCommentContentDatas.size() > 0) {
                    // Type 5 opens the first item's thumbnail field as the page and share URL, and
                    // its url field as the image.
                    Intent intent = new Intent(mContext, MWTContentActivity.class);
                    intent.putExtra("contentUrl", data.circleCommentContentDatas.get(0).thumbnail);
                    intent.putExtra("imageUrl", data.circleCommentContentDatas.get(0).url);
                    intent.putExtra("shareUrl", data.circleCommentContentDatas.get(0).thumbnail);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    /**
     * 评论按钮点击
     */
    View.OnClickListener commonOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, "请登录后使用评论功能！");
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
            } else {
                Log.i(TAG, "" + MWTUserManager.getInstance().getmCurrentUserId());
                // The row is stored in tempPosition before the listener is called, so updateView
                // can fall back to it. The comment index -1 marks a new comment rather than a
                // reply.
                tempPosition = view.getId();
                if (mCircleCommentListener != null) {
                    mCircleCommentListener.onSuccess("", mCircleListData.get(tempPosition).type, tempPosition,
                            mCircleListData.get(tempPosition).id, -1);
                }
            }
        }
    };

    /**
     * 更多按钮点击
     */
    View.OnClickListener moreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id and tag carried by the clicked view become the content index and post for the
            // more sheet; the sheet is built before it is shown.
            int id = v.getId();
            CircleListData circleItem = (CircleListData) v.getTag();
            initmorepop(id, circleItem);
            showmorePop();
        }
    };

    /**
     * 赠送按钮点击
     */
    View.OnClickListener PresentClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Type 2 and 4 posts send a present broadcast with the author's user id and set
            // isPresent. Type 1 posts open the image viewer with the Present extra at the index
            // held in this button's id, which onPageChangeListener keeps on the current page.
            CircleListData circleItem = (CircleListData) v.getTag();
            int id = v.getId();
            if (circleItem != null && circleItem.getCircleCommentContentDatas() != null && circleItem.user != null && circleItem.id != 0) {
                if (circleItem.type == 2 || circleItem.type == 4) {
                    isPresent = true;
                    Intent intent = new Intent();
                    intent.setAction("com.galnerex.galnerex.wallpager.ui.MQJMainActivity.PresentBoardcast");
                    intent.putExtra("userId", circleItem.user.id);
                    mContext.sendBroadcast(intent);
                }
                if (circleItem.type == 1) {
                    int userId = circleItem.user.id;
                    if (circleItem != null) {
                        int p = circleItem.getCircleCommentContentDatas().size();
                        for (int i = 0; i < p; i++) {
                            CircleCommentContentData contentData = circleItem.getCircleCommentContentDatas().get(i);
                            contentData.userId = userId;
                        }
                        ImageInfoModel model = new ImageInfoModel();
                        ArrayList<CircleCommentContentData> infoFragments = new ArrayList<CircleCommentContentData>();
                        HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                        model.setDatas(infoFragments);
                        model.setUsers(users);
                        model.setSourceType(0);
                        for (int i = 0; i < 1; i++) {
                            ArrayList<CircleCommentContentData> contentDatas = circleItem.getCircleCommentContentDatas();
                            if (!TextUtils.isEmpty("" + userId) && circleItem.user != null) {
                                users.put(Long.parseLong("" + userId), circleItem.user);
                            }
                            infoFragments.addAll(contentDatas);
                        }
                        Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                        intent.putExtra("Present", true);
                        intent.putExtra("DATAINFO", model);
                        intent.putExtra("postion", id);
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Uses canclepopView and canclemorePop, so initcanclefllowpop must run first; followOnclikc
     * calls the two in that order.
     */
    private void showcanclePop() {
        View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
        canclepopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
        canclemorePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A new sheet is built on every call. Tapping the background or cancel closes it, unfollow
     * calls cancleFlow, and present passes the author's id to onPresentListener. That listener
     * must be set through setPresentListener before present is tapped.
     */
    private void initcanclefllowpop(TextView textView, CircleListData circleItem) {
        canclepopView = View.inflate(mContext, R.layout.ciclecanclefloow, null);//更多选项的VIew
        canclemorePop = new PopupWindow(canclepopView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        canclemorePop.setBackgroundDrawable(new BitmapDrawable());
        canclemorePop.setFocusable(true);
        canclemorePop.setOutsideTouchable(true);
        RelativeLayout parent = (RelativeLayout) canclepopView.findViewById(R.id.parent);
        final Button item_popupwindows_cancle = (Button) canclepopView.findViewById(R.id.item_popupwindows_cancle);
        final Button item_popupwindows_present = (Button) canclepopView.findViewById(R.id.item_popupwindows_present);
        Button item_popupwindows_cancel = (Button) canclepopView.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                canclemorePop.dismiss();
            }
        });

        item_popupwindows_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                canclemorePop.dismiss();
            }
        });
        item_popupwindows_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancleFlow(circleItem, textView);
                canclemorePop.dismiss();
            }
        });

        item_popupwindows_present.setTag(circleItem);
        item_popupwindows_present.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                canclemorePop.dismiss();
                onPresentListener.onPresentListener(circleItem.user.id);
            }
        });
    }

    public void setPresentListener(OnPresentListener onPresentListener) {
        this.onPresentListener = onPresentListener;
    }

    /**
     * 取消关注这个人
     *
     * @param circleListData
     * @param mTextView
     */
    private void cancleFlow(CircleListData circleListData, final TextView mTextView) {
        // Unfollow mirrors follow: every post by the user is cleared and the visible labels are
        // redrawn before the request. The request's result changes nothing locally.
        final long mUserId = circleListData.userId;
        // As with follow, every post by this user is cleared here, then the visible rows are
        // updated.
        new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCircleListData.size(); i++) {
                    if (mCircleListData.get(i).userId == mUserId) {
                        CircleListData circleListData = mCircleListData.get(i);
                        circleListData.hasFollowUser = false;
                        mCircleListData.set(i, circleListData);
                    }
                }
            }
        }.run();

        // Matches visible children to data rows with the same offset of 2 used in followOnclikc.
        int count = listView.getChildCount();
        TextView textCircleFollow = null;
        CircleListData data = null;
        int index = -1;
        for (int i = 0; i < count; i++) {
            if (listView.getFirstVisiblePosition() >= 2) {
                data = mCircleListData.get(listView.getFirstVisiblePosition() - 2 + i);
                if (data.userId == mUserId) {
                    index = i;
                    View view1 = listView.getChildAt(i);
                    textCircleFollow = (TextView) view1.findViewById(R.id.textCircleFollow);
                    updateFollow(textCircleFollow, false);
                }
            }
        }
        updateFollow(mTextView, false);
        MyFriendManager.getInstall().getCacelFollow(mContext, circleListData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
            @Override
            public void onCache(int code, ImageDetailLikeData result) {

            }

            @Override
            public void onSuccess(ImageDetailLikeData reustlt) {
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * Type 1 starts circleList over from the circle manager's list; any other type appends to it.
     * A call with type 1 must come first, since circleList starts out null.
     */
    private void updatePresentingTalents(int type) {
        if (type == 1) {
            circleList = new ArrayList<MWTNewCircle>();
            circleList.addAll(MWTNewCircleManager.getInstance().getCircles());
        } else {
            circleList.addAll(MWTNewCircleManager.getInstance().getCircles());

        }
    }

    /**
     * Returns false when the post has no like data or no user is logged in (id 0 or less).
     * Otherwise it scans the like list for the current user's id and stops at the first match.
     */
    private boolean isHasLiked(CircleListData circleListData) {
        boolean isLiked = false;
        if (circleListData.like != null && MWTUserManager.getInstance().getmCurrentUserId() > 0) {
            ArrayList<ImageDetailLikeData> circleLikes = circleListData.like.list;
            if (circleLikes != null) {
                for (int i = 0; i < circleLikes.size(); i++) {
                    if (circleLikes.get(i).id == MWTUserManager.getInstance().getmCurrentUserId()) {
                        isLiked = true;
                        break;
                    } else {
                        isLiked = false;
                    }
                }
            }
        }
        return isLiked;
    }

    /**
     * Finds the row through the icon's id, which getView set to the position. Liked posts get the
     * filled icon and red text, others the outline icon and grey text. With an empty like list the
     * label reads "赞"; otherwise its text is left as it is.
     */
    private void setLikeBackgroud(ImageView imageView, TextView tv_liketext) {
        int position = imageView.getId();
        CircleListData circleItem = mCircleListData.get(position);
        boolean isLiked = isHasLiked(circleItem);
        if (isLiked) {
            imageView.setImageResource(R.drawable.ic_cicle_liket);
            tv_liketext.setTextColor(Color.parseColor("#ed4956"));
        } else {
            imageView.setImageResource(R.drawable.ic_cicle_likef);
            tv_liketext.setTextColor(Color.parseColor("#666666"));
        }
        if (circleItem.like.list.size() == 0) {
            tv_liketext.setText("赞");
        }
    }

    /**
     * Draws the new like state with a scale animation. The icon is set right away as well as at
     * the animation's start and end, so it is correct even if the animation never runs.
     */
    private void setLikeBackgroud(final CircleListData circleItem, View imageView, View tv_liketext, boolean hasLiked) {
        final ImageView iv = (ImageView) imageView;
        final TextView tv = (TextView) tv_liketext;
        if (hasLiked) {
            Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.anim_ciclelike);
            scale.setAnimationListener(new Animation.AnimationListener() {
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
            iv.startAnimation(scale);
            iv.setImageResource(R.drawable.ic_cicle_liket);
            tv.setTextColor(Color.parseColor("#ed4956"));
        } else {
            Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.anim_ciclelike);
            scale.setAnimationListener(new Animation.AnimationListener() {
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
            iv.startAnimation(scale);
            iv.setImageResource(R.drawable.ic_cicle_likef);
            tv.setTextColor(Color.parseColor("#666666"));
        }
        if (circleItem.like.list.size() == 0) {
            tv.setText("赞");
        }
    }

    /**
     * 收藏
     *
     * @param contentData
     */
    private void performCollect(CircleCommentContentData contentData) {

        // A guest sees the login prompt and nothing else happens; a missing item or URL also stops
        // here.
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

    /**
     * 分享功能
     *
     * @param contentData
     */
    private void performShare(CircleCommentContentData contentData) {


        if (contentData == null || contentData.url == null) {
            return;
        }

        String imageId = contentData.url;
    }


    /**
     * Sets the like icon for an MWTNewCircle by scanning its likes for the current user's id
     * string. With no user, or a user with a null id, the icon is left unchanged.
     */
    public void likeButton(MWTNewCircle asset, ImageView imageView) {
        if (MWTUserManager.getInstance().getCurrentUser() != null) {
            String userId = MWTUserManager.getInstance().getCurrentUser().getUserID();
            if (userId == null) {
                return;
            }
            List<MWTCircleLike> circleLikes = asset.getCircleLikes();
            boolean isLike = false;
            for (int i = 0; i < circleLikes.size(); i++) {
                if (circleLikes.get(i).getLikeUserid().equals(userId)) {
                    isLike = true;
                }
            }

            if (isLike) {
                imageView.setImageResource(R.drawable.plaza_like_true);
            } else {
                imageView.setImageResource(R.drawable.plaza_like_false);
            }

        }
    }


    /**
     * True when any id in the list equals the current user's id. False when no user is loaded or
     * the id is an empty string.
     */
    private boolean isContain(List<String> ids) {
        MWTUserManager userManager = MWTUserManager.getInstance();
        if (userManager.getCurrentUser() == null || userManager.getCurrentUser().getUserID().equals("")) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(userManager.getCurrentUser().getUserID())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * <p/>
     * 评论
     *
     * @param commentText
     */

    public void updateView(String commentText, String replyuserid,
                           long activityId, int position) {
        //更新view
        CircleCommentData circleCommentData = new CircleCommentData();
        circleCommentData.comment = commentText;
        // The comment is built locally from the current user, with a string resource used when the
        // nickname is empty, and is never sent anywhere from this method.
        circleCommentData.time = System.currentTimeMillis();
        UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        if (userInfoData != null) {
            if (!TextUtils.isEmpty(userInfoData.avatar)) {
                circleCommentData.avatar = userInfoData.avatar;
            }
            if (TextUtils.isEmpty(userInfoData.nickName)) {
                circleCommentData.nickname = mContext.getString(R.string.no_nickName);
            } else {
                circleCommentData.nickname = userInfoData.nickName;
            }
            circleCommentData.userId = userInfoData.id;
            circleCommentData.type = userInfoData.type;
        }

        // Position 0 means "use tempPosition", so row 0 is targeted only when tempPosition is also
        // 0. For example, a comment tap on row 4 followed by updateView with position 0 adds the
        // comment to row 4.
        if (position == 0) {
            position = tempPosition;
        }
        if (mCircleListData.get(position).comment == null) {
            mCircleListData.get(position).comment.list = new ArrayList<CircleCommentData>();
        }
        // Added at the head of the list, so it appears first among the up to six comments
        // CommentAdapter shows; the total rises by 1 for the summary slot.
        mCircleListData.get(position).comment.list.add(0, circleCommentData);
        mCircleListData.get(position).comment.total += 1;
        notifyDataSetChanged();
    }


    /**
     * <p/>
     * 回复别人的评论
     *
     * @param ix
     */

    public void updatereplyView(String commentText, String replyuserid,
                                long activityId, int position, int ix) {

        // Any failure, including an ix outside the comment list, is swallowed and nothing changes.
        try {
            final CircleListData data = mCircleListData.get(position == 0 ? tempPosition : position);
            CircleCommentData circleCommentData = new CircleCommentData();
            // The replied-to nickname is read from the row the reply belongs to, with 0 standing
            // for tempPosition as below.
            circleCommentData.replyNickname = data.comment.list.get(ix).nickname;
            circleCommentData.comment = commentText;
            circleCommentData.time = System.currentTimeMillis();
            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            if (userInfoData != null) {
                if (!TextUtils.isEmpty(userInfoData.avatar)) {
                    circleCommentData.avatar = userInfoData.avatar;
                }
                if (TextUtils.isEmpty(userInfoData.nickName)) {
                    circleCommentData.nickname = mContext.getString(R.string.no_nickName);
                } else {
                    circleCommentData.nickname = userInfoData.nickName;
                }
                circleCommentData.userId = userInfoData.id;
                circleCommentData.type = userInfoData.type;
            }
            if (position == 0) {
                position = tempPosition;
            }
            if (mCircleListData.get(position).comment == null) {
                mCircleListData.get(position).comment.list = new ArrayList<CircleCommentData>();
            }
            mCircleListData.get(position).comment.list.add(0, circleCommentData);
            mCircleListData.get(position).comment.total += 1;
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }


    public void setmCircleListData(int state, ArrayList<CircleListData> datas) {
        // The user id is refreshed first, so own-post checks in the next bind use whoever is
        // logged in now.
        upMyUserId();
        // State 1 adopts the caller's list itself; any other state appends to the current list,
        // creating it if needed. On Wi-Fi only the newly passed batch is handed to VideoLoadUtils.
        if (state == 1) {
            mCircleListData = datas;
        } else {
            if (mCircleListData == null) {
                mCircleListData = new ArrayList<CircleListData>();
            }
            mCircleListData.addAll(datas);
        }
        notifyDataSetChanged();
        if (SystemUtils.isWifi(mContext)) {
            VideoLoadUtils.getInstall(mContext).setURLlist(datas);
        }
    }

    /**
     * Returns the live list, not a copy, and null before any data is set.
     */
    public ArrayList<CircleListData> getmCircleListData() {
        return mCircleListData != null ? mCircleListData : null;
    }

    public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
        this.umengShareUtils = umengShareUtils;
    }

    public PopupWindow getPw() {
        return pw;
    }

    /**
     * Keeps a row's strip and buttons in step with its pager. Selecting a page highlights and
     * scrolls to that thumbnail, and moves the share and present button ids to the page index so
     * those handlers act on the image in view.
     */
    class onPageChangeListener implements OnPageChangeListener {
        MyAdapter myAdapter;
        HorizontalListView horizontalListView;
        LinearLayout shareLinear;
        LinearLayout PresentButton;

        public onPageChangeListener(MyAdapter myAdapter, HorizontalListView horizontalListView, LinearLayout shareLinear, LinearLayout PresentButton) {
            this.myAdapter = myAdapter;
            this.horizontalListView = horizontalListView;
            this.shareLinear = shareLinear;
            this.PresentButton = PresentButton;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            myAdapter.setCurrentId(position);
            horizontalListView.setSelection(position);
            shareLinear.setId(position);
            PresentButton.setId(position);
        }
    }

    /**
     * A thumbnail tap moves the pager and the highlight. The pager then fires onPageSelected,
     * which sets the same index again.
     */
    class onItemClickListener implements OnItemClickListener {
        ViewPager myViewPager;
        MyAdapter myAdapter;

        public onItemClickListener(ViewPager myViewPager, MyAdapter myAdapter) {
            this.myViewPager = myViewPager;
            this.myAdapter = myAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            myViewPager.setCurrentItem(position);
            myAdapter.setCurrentId(position);
        }
    }

    /**
     * Thumbnail strip for a multi-image post; currentId is the highlighted index and starts at 0.
     */
    class MyAdapter extends BaseAdapter {
        int currentId = 0;
        ArrayList<CircleCommentContentData> assets;

        public MyAdapter(ArrayList<CircleCommentContentData> assets) {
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
        public View getView(final int position, View converView, ViewGroup parent) {
            // The view starts as null, so a new thumbnail is inflated on every call and
            // convertView is not reused.
            View view = null;
            HoldeImage holdeImage = null;
            if (view == null) {
                holdeImage = new HoldeImage();
                view = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                holdeImage.imageView = (ImageView) view.findViewById(R.id.index_gallery_item_image);
                holdeImage.actvityFlag = (TextView) view.findViewById(R.id.id_activity_flag);
                holdeImage.actvityTwFlag = (TextView) view.findViewById(R.id.id_tw_activity_flag);
                view.setTag(holdeImage);
            } else {
                holdeImage = (HoldeImage) view.getTag();
            }
            holdeImage.actvityFlag.setVisibility(View.GONE);
            holdeImage.actvityTwFlag.setVisibility(View.GONE);
            // Square thumbnails about a quarter of the screen width. For example, with 1080 px and
            // 10 dp equal to 30 px, (1080 - 30) / 4 - 30 = 262 - 30 = 232 px, after integer
            // division drops the half.
            int width = (display[0] - SystemUtils.dip2px(mContext, 10)) / 4 - SystemUtils.dip2px(mContext, 10);
            int imageWidth = assets.get(position).width;
            float scale = width / (float) imageWidth;
            int imageHeight = width;
            RelativeLayout.LayoutParams imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
            // The first thumbnail gets only a right margin and the last only a left one, so
            // adjacent thumbnails sit 10 dp apart and the ends stay flush.
            if (position == 0) {
                imgvwMargin.setMargins(0, 0, SystemUtils.dip2px(mContext, 5), 0);
            } else if (position == assets.size() - 1) {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, 0, 0);
            } else {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, SystemUtils.dip2px(mContext, 5), 0);
            }
            if (position == currentId) {
                setBackgroudPaddingt(holdeImage.imageView);
            }

            holdeImage.imageView.setLayoutParams(imgvwMargin);
            // Local files load directly; remote images are fetched at 160 by 160 through
            // smallImageSrc.
            if (assets.get(position).url.contains("file://")) {
                Picasso.get().load(assets.get(position).url).config(Bitmap.Config.RGB_565)
                        .into(holdeImage.imageView);
            } else {
                String url = ImageLoaderManager.getImageLoaderManager(mContext)
                        .smallImageSrc(assets.get(position).url, smallpic, smallpic);
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(url,
                        holdeImage.imageView, -1, -1, ImageLoaderManager.PICTURE);
            }

            return view;
        }

        /**
         * Stores the new index and rebinds the strip so only that thumbnail draws the frame.
         */
        public void setCurrentId(int currentid) {
            currentId = currentid;
            notifyDataSetChanged();
        }

    }

    /**
     * View references looked up once per inflated row and kept as the row's tag.
     */
    class Holde {
        TextView tvTitle;
        TextView tvTime;
        LinearLayout listviewLayout;
        ListView commentList;
        ImageView imagePicture;
        TextView tvPictureTitle;
        LinearLayout idGallery;
        HorizontalScrollView myHorizontalScrollView;

        LinearLayout like;
        LinearLayout collect;
        LinearLayout share;
        LinearLayout common;
        ImageView likeimageView;
        TextView tv_commentsize;
        ImageView iv_videoshot;
        ImageView pb_loadvideo;
        VideoSuperPlayer vsp_video;
        RelativeLayout rl_playbtn;
        RelativeLayout rl_videoRl;
        RelativeLayout ll_bar;
        RelativeLayout rl_ad;
        TextView tv_loc;
        LinearLayout commentLikeBackgrod;
        RelativeLayout likeRL;
        ImageView LikeImage;
        TextView tv_likesize;
        LinearLayout linearLayoutCircleFollow;
        TextView textCircleFollow;
        ViewPager circleViewPager;
        TextView twFlag;
        HorizontalListView horizontalListView;
        LinearLayout LinearLayouttg;
        LinearLayout PresentButton;
        ImageView ivAvatar;
        ImageView iv_userv;
        TextView tv_liketext;
    }

    public void setCommentListener(CircleCommentListener commentListener) {
        mCircleCommentListener = commentListener;
    }

    /**
     * Applies a follow change made elsewhere to every post by that user, then rebinds. A failure,
     * such as a list that was never set, is printed and nothing is rebound.
     */
    public void updateCircle(int userId, boolean hasFollow) {
        upMyUserId();
        try {
            for (int i = 0; i < mCircleListData.size(); i++) {
                if (mCircleListData.get(i).userId == userId) {
                    CircleListData circleListData = mCircleListData.get(i);
                    circleListData.hasFollowUser = hasFollow;
                    mCircleListData.set(i, circleListData);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void upMyUserId() {
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
    }

    /**
     * Parses the JSON with Gson; malformed input throws.
     */
    public ActivityDetailData Json2Activity(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, ActivityDetailData.class);
    }

    /**
     * Does the same work as VideoOnclick except hiding the tapped button. The current media is
     * released before the new row is marked, and the rebind resets every other row's player.
     */
    public void wifiVideo(String url, ImageView progressBar, ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int pos) {
        MediaHelp.release();
        indexPostion = pos;
        isPlaying = true;
        progressBar.setVisibility(View.VISIBLE);
        setLoadanim(progressBar);
        VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
        VideoLoadUtils.getInstall(mContext).showVideo();
        notifyDataSetChanged();
    }

    /**
     * 设置loading
     *
     * @param progressbar
     */
    private void setLoadanim(ImageView progressbar) {
        // The loading image fades between 10% and full opacity every 500 ms and reverses
        // endlessly. getView clears it on rows that are not playing.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        progressbar.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * Set to true when playback starts; nothing in this class sets it back.
     */
    public boolean isPlaying = false;


    /**
     * Rounds half up to two decimals and adds the km unit and a separator. For example, 3.14159
     * becomes "3.14km · " and 1.5 becomes "1.5km · ", since the double drops trailing zeros. new
     * BigDecimal(double) takes the exact binary value, so 2.675 rounds to 2.67.
     */
    private String latlng(double km) {
        BigDecimal b = new BigDecimal(km);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String s1 = f1 + "km";
        return s1 + " · ";
    }


    /**
     * 举报和喜爱
     *
     * @param id1
     * @param circleItem
     */

    private void initmorepop(final int id1, final CircleListData circleItem) {
        // A new sheet is built per call. Types 1, 2 and 4 offer the favourite action. On one's own
        // post the favourite, report and chat actions are hidden, and the download row is always
        // hidden.
        popView = View.inflate(mContext, R.layout.cicle_morepop, null);//更多选项的VIew
        morePop = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout1 = (LinearLayout) popView.findViewById(R.id.ll_popup);
        morePop.setBackgroundDrawable(new BitmapDrawable());
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
        Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_Photo);
        Button bt4 = (Button) popView.findViewById(R.id.bt_down);
        Button bt3 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);
        final Button bt_talk = (Button) popView.findViewById(R.id.bt_talk);
        LinearLayout ll_takeimg = (LinearLayout) popView.findViewById(R.id.ll_takeimg);
        LinearLayout ll_down = (LinearLayout) popView.findViewById(R.id.ll_down);
        LinearLayout ll_report = (LinearLayout) popView.findViewById(R.id.ll_report);
        LinearLayout ll_talk = (LinearLayout) popView.findViewById(R.id.ll_talk);
        if (circleItem.type == 1 || circleItem.type == 2 || circleItem.type == 4) {
            ll_takeimg.setVisibility(View.VISIBLE);
        } else {
            ll_takeimg.setVisibility(View.GONE);
        }
        if (circleItem.userId == myUserId) {
            ll_takeimg.setVisibility(View.GONE);
            ll_report.setVisibility(View.GONE);
            ll_talk.setVisibility(View.GONE);
        } else {
            ll_talk.setVisibility(View.VISIBLE);
        }
        ll_down.setVisibility(View.GONE);
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                morePop.dismiss();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {//喜爱

            @Override
            public void onClick(View view) {
                // Type 2 and 4 send the present broadcast, and type 1 opens the viewer with the
                // Present flag at index id1. The sheet closes only when the post passes the guard.
                if (circleItem != null && circleItem.getCircleCommentContentDatas() != null && circleItem.user != null && circleItem.id != 0) {
                    if (circleItem.type == 2 || circleItem.type == 4) {
                        isPresent = true;
                        Intent intent = new Intent();
                        intent.setAction("com.galnerex.galnerex.wallpager.ui.MQJMainActivity.PresentBoardcast");
                        intent.putExtra("userId", circleItem.user.id);
                        mContext.sendBroadcast(intent);
                    }
                    if (circleItem.type == 1) {//如果是图片类型就打开
                        final int userId = circleItem.user.id;
                        if (circleItem != null) { //查看图片逻辑
                            int p = circleItem.getCircleCommentContentDatas().size();
                            for (int i = 0; i < p; i++) {
                                CircleCommentContentData contentData = circleItem.getCircleCommentContentDatas().get(i);
                                contentData.userId = userId;
                            }
                            //查看circileinfo
                            ImageInfoModel model = new ImageInfoModel();
                            ArrayList<CircleCommentContentData> infoFragments = new ArrayList<CircleCommentContentData>();
                            HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                            model.setDatas(infoFragments);
                            model.setUsers(users);
                            model.setSourceType(0);
                            for (int i = 0; i < 1; i++) {
                                ArrayList<CircleCommentContentData> contentDatas = circleItem.getCircleCommentContentDatas();
                                if (!TextUtils.isEmpty(userId + "") && circleItem.user != null) {
                                    users.put(Long.parseLong(userId + ""), circleItem.user);
                                }
                                infoFragments.addAll(contentDatas);
                            }
                            Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                            intent.putExtra("Present", true);
                            intent.putExtra("DATAINFO", model);
                            intent.putExtra("postion", id1);
                            mContext.startActivity(intent);
                        }
                    }
                    morePop.dismiss();
                }
            }
        });
        bt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports with id1 as the image id; for type 2 and 4 posts setReport uses the
                // first content item instead.
                setReport(circleItem, id1);
                morePop.dismiss();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                morePop.dismiss();
            }
        });
        bt4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // id1 is used as the content index; videos are not downloaded.
                if (circleItem.getCircleCommentContentDatas() != null && circleItem.getCircleCommentContentDatas().get(id1) != null && circleItem.type != 4) {
                    String imageUri = circleItem.getCircleCommentContentDatas().get(id1).url;
                    if (!TextUtils.isEmpty(imageUri)) {
                        ImageDownload.performDownload(mContext, imageUri);
                    }
                }
                morePop.dismiss();
            }
        });
        bt_talk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat opens even without a user, just without the userId extra.
                Intent intent = new Intent(mContext, ChatActivity.class);
                ImageDetailLikeData user = circleItem.user;
                if (user != null) {
                    intent.putExtra("userId", user.id + "");
                }
                mContext.startActivity(intent);
                morePop.dismiss();
            }
        });
    }

    /**
     * Uses popView and morePop, so initmorepop must run first, as in moreClick.
     */
    private void showmorePop() {
        View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
        popView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
        morePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Replaces every entry with the same post id by the given object and rebinds, even when there
     * is no data.
     */
    public void changeCircleData(CircleListData circleData) {
        if (mCircleListData != null && mCircleListData.size() > 0) {
            for (int i = 0; i < mCircleListData.size(); i++) {
                if (mCircleListData.get(i).id == circleData.id) {
                    mCircleListData.set(i, circleData);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Captures a row's views, video URL and position at bind time. A tap hides the play button and
     * starts that row's video the same way wifiVideo does.
     */
    class VideoOnclick implements OnClickListener {
        String url;
        ImageView progressBar;
        VideoSuperPlayer mSuperVideoPlayer;
        ImageView mPlayBtnView;
        int position;

        public VideoOnclick(String url, ImageView progressBar, ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int position) {
            super();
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
            indexPostion = position;
            isPlaying = true;
            progressBar.setVisibility(View.VISIBLE);
            setLoadanim(progressBar);
            VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
            VideoLoadUtils.getInstall(mContext).showVideo();
            notifyDataSetChanged();
        }

    }

}
