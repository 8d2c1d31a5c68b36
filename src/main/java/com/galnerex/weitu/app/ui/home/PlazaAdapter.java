/*
 * Binds a feed of posts (CircleListData) to list rows, each showing the author, a relative time, a
 * follow button, a paged image area, a like grid and an inline comment list. setmCircleListData
 * replaces or extends the backing list, and getView rebuilds a row from it, putting the row
 * position into child view ids and the post or a peer view into tags so the shared click listeners
 * can find their item again. Follow, like and report actions go through CircleManager callbacks,
 * then change the in-memory posts and call notifyDataSetChanged so rows redraw from the changed
 * data. Comment entry is handed to a CircleCommentListener or a broadcast, and the host adds the
 * sent text back through updateView. A single report popup is kept in pw and closed by touches on
 * rows and image taps.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTNewCircle;
import com.galnerex.weitu.app.model.MWTNewCircleManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CommentSourceData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.asset.AssertLikeAdapter;
import com.galnerex.weitu.app.ui.circle.CircleCommentListener;
import com.galnerex.weitu.app.ui.circle.CirclePargeAdapter;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.galnerex.weitu.app.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

/**
 * Rows come from mCircleListData, which stays null until setmCircleListData is called, so getCount
 * reports zero before that.
 */
public class PlazaAdapter extends BaseAdapter {

    /**
     * Log tag constant; the logging calls in this class use TAG instead.
     */
    public final static String Tag = "CircleAdapter";
    /**
     * Static, so every adapter instance shares the manager assigned by the most recent
     * constructor; getView and the click listeners record statistics through it.
     */
    public static StatisticsManger mStatisticsManger;
    private static String TAG = PlazaAdapter.class.getSimpleName();
    /**
     * getView records here the follow label bound for each position whose post is by another user.
     */
    private Map<Integer, TextView> followMap = new HashMap<Integer, TextView>();
    private Context mContext;
    private Activity mActivity;
    /**
     * Screen size from SystemUtils.getDisplayWidth; only index 0 is read, as the pixel width of
     * every image page and the base for thumbnail size.
     */
    private int[] display;
    /**
     * Separate MWTNewCircle list filled by updatePresentingTalents and read by getCircle; the rows
     * themselves come from mCircleListData.
     */
    private List<MWTNewCircle> circleList;
    /**
     * Row of the last comment button tap; updateView falls back to it when given position 0.
     */
    private int tempPosition;
    private boolean isEvent;
    /**
     * Posts shown in the list. Follow, like and comment actions change these objects in place and
     * then call notifyDataSetChanged.
     */
    private ArrayList<CircleListData> mCircleListData;
    private CircleCommentListener mCircleCommentListener;
    /**
     * One-based row number of the latest getView call, used in the statistics keys.
     */
    private int cursorIndex;
    /**
     * Position-to-ViewPager map for rows with images, written in getView.
     */
    private Map<Integer, ViewPager> map;
    private Map<Integer, CircleCommentContentData> asstClick;
    private Map<Integer, Integer> selectorMap;
    private UmengShareUtils umengShareUtils;
    /**
     * The one report popup, replaced on each long press and dismissed by row touches, image taps
     * and the next long press.
     */
    private PopupWindow pw;
    /**
     * Current user id, read once in the constructor; getView hides the follow button on posts
     * whose userId equals it.
     */
    private int myUserId = 0;
    private boolean hasLiked;

    /**
     * Needs both an Activity and a Context; the Context drives inflation, image loading and
     * starting screens, and it also reassigns the shared static statistics manager.
     */
    public PlazaAdapter(Activity activity, Context mContext) {
        this.mContext = mContext;
        this.isEvent = isEvent;
        this.mActivity = activity;
        mStatisticsManger = StatisticsManger.getInstall(mContext);
        display = SystemUtils.getDisplayWidth(mContext);
        map = new HashMap<Integer, ViewPager>();
        asstClick = new HashMap<Integer, CircleCommentContentData>();
        selectorMap = new HashMap<Integer, Integer>();
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
    }

    @Override
    public int getCount() {
        // Zero until setmCircleListData supplies a list.
        return this.mCircleListData == null ? 0 : mCircleListData.size();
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
     * Turns a millisecond timestamp into a relative label by whole-unit truncation: under 60 s
     * gives 刚刚 (just now), under an hour N分钟前, under a day N小时前, otherwise N天前. For example
     * 150,000 ms ago is 150 s, which is 2 minutes, so 2分钟前; 90,000,000 ms ago is 90,000 s, past
     * 86,400, so 1天前. A future timestamp gives a negative gap and falls in the first case.
     */
    private String convert2String(long timelong) {
        long time = timelong;
        long currentTime = System.currentTimeMillis();
        String nickName = null;
        if ((currentTime - time) / 1000 < 60) {
            nickName = "刚刚";
        } else if ((currentTime - time) / 1000 >= 60
                && (currentTime - time) / 1000 < 60 * 60) {
            nickName = (currentTime - time) / 1000 / 60 + "分钟前";
        } else if ((currentTime - time) / 1000 >= (60 * 60)
                && (currentTime - time) / 1000 < (60 * 60 * 24)) {
            nickName = (currentTime - time) / 1000 / (60 * 60) + "小时前";
        } else {
            nickName = (currentTime - time) / 1000 / (60 * 60 * 24) + "天前";
        }
        return nickName;
    }


    /**
     * Builds or reuses a row view, then rebinds its parts from the post at position. Child views
     * get the row position as their id and the post or a peer view as their tag, which is how the
     * shared listeners defined below find the post on click.
     */
    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        Holde holde = null;
        cursorIndex = position + 1;
        // Each bind logs four show events keyed by the one-based row, so a row scrolled back into
        // view is logged again.
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|1", null);
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|2", null);
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|3", null);
        /*点赞*/
        mStatisticsManger.addStatist("show", "h|2|1|" + cursorIndex + "|4", null);
        // Holder pattern: the first inflation looks up the children once and stores them in the
        // tag; a recycled row reads them back.
        if (convertview == null) {
            holde = new Holde();
            convertview = View.inflate(mContext, R.layout.plaza_item, null);
            holde.ivAvatar = (CircularImageView) convertview.findViewById(R.id.iv_avatar);
            holde.tvTitle = (TextView) convertview.findViewById(R.id.tv_title);
            holde.tvTime = (TextView) convertview.findViewById(R.id.tv_time);
            holde.imagePicture = (ImageView) convertview.findViewById(R.id.image_picture_plaze);
            holde.idGallery = (LinearLayout) convertview.findViewById(R.id.id_gallery);
            holde.myHorizontalScrollView = (HorizontalScrollView) convertview.findViewById(R.id.id_horizontalScrollView_plaze);
            holde.tvPictureTitle = (TextView) convertview.findViewById(R.id.tv_picture_title);
            holde.like = (LinearLayout) convertview.findViewById(R.id.plaza_like);
            holde.download = (LinearLayout) convertview.findViewById(R.id.plaza_down);
            holde.collect = (LinearLayout) convertview.findViewById(R.id.CollectButton);
            holde.share = (LinearLayout) convertview.findViewById(R.id.plaza_share);
            holde.likeimageView = (ImageView) convertview.findViewById(R.id.likeimageViewpla);
            holde.common = (LinearLayout) convertview.findViewById(R.id.plaza_common);
            holde.likeRL = (RelativeLayout) convertview.findViewById(R.id.click_likeRL);
            holde.likeText = (TextView) convertview.findViewById(R.id.click_likeText);
            holde.commentList = (ListView) convertview.findViewById(R.id.click_commentList);
            holde.line = (TextView) convertview.findViewById(R.id.adapter_circl_line);
            holde.likeGridView = (ScrollGridView) convertview.findViewById(R.id.like_gride);
            holde.commentSmallImage = (ImageView) convertview.findViewById(R.id.circk_commentImage);
            holde.commentLikeBackgrod = (LinearLayout) convertview.findViewById(R.id.comment_like_backgrod);
            holde.linearLayoutCircleFollow = (LinearLayout) convertview
                    .findViewById(R.id.LinearLayoutCircleFollow);
            holde.textCircleFollow = (TextView) convertview.findViewById(R.id.textCircleFollow);
            holde.circleViewPager = (ViewPager) convertview.findViewById(R.id.circle_heroPager_r);
            holde.tag_listview = (HorizontalListView) convertview.findViewById(R.id.tag_listview);
            holde.plaza_rl_tag = (LinearLayout) convertview.findViewById(R.id.plaza_rl_tag);
            convertview.setTag(holde);
        } else {
            holde = (Holde) convertview.getTag();
        }
        // Assumes position is within mCircleListData, which holds while the list has not changed
        // since the last notifyDataSetChanged.
        CircleListData circleItem = mCircleListData.get(position);
        ImageDetailLikeData user = circleItem.user;
        if (user != null) {
            // Loads the avatar at 52 dp square; a post with no avatar URL gets the default icon so
            // a recycled row does not keep the previous author's picture.
            if (!TextUtils.isEmpty(user.avatar) && user.avatar.length() > 0) {
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(
                        user.avatar, holde.ivAvatar, SystemUtils.dip2px(mContext, 52),
                        SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
            } else {
                //处理头像
                holde.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
            }
            holde.tvTitle.setText(user.nickName);
            holde.tvTime.setText(convert2String(circleItem.creatTime));
            // HeaderOnclick reads this id back as the row position.
            holde.ivAvatar.setId(position);
        }
        // Own posts get no follow button; for other authors the button image reflects
        // hasFollowUser through updateFollow.
        if (circleItem.userId == myUserId) {
            holde.linearLayoutCircleFollow.setVisibility(View.GONE);
        } else {
            holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
            followMap.put(position, holde.textCircleFollow);
            boolean hasFollowUser = circleItem.hasFollowUser;
            updateFollow(holde.textCircleFollow, hasFollowUser);
        }
        // The follow click handler gets the label through the tag so it can restyle it, and the
        // row position through the id.
        holde.linearLayoutCircleFollow.setTag(holde.textCircleFollow);
        holde.linearLayoutCircleFollow.setId(position);
        holde.linearLayoutCircleFollow.setOnClickListener(followOnclikc);
        // A fresh CommentAdapter per bind; a post without a comment block passes a null list,
        // which CommentAdapter counts as zero rows.
        final CommentAdapter adapter = new CommentAdapter(mContext, circleItem.comment != null ? circleItem.comment.list : null);

        holde.commentList.setDivider(null);
        holde.commentList.setAdapter(adapter);
        // The small comment icon shows only when there is at least one comment.
        if (circleItem.comment != null && circleItem.comment.list != null && circleItem.comment.list.size() > 0) {
            holde.commentSmallImage.setVisibility(View.VISIBLE);
        } else {
            holde.commentSmallImage.setVisibility(View.GONE);
        }

        // commonOnclick reads this id as the row that receives the new comment.
        holde.common.setId(position);
        holde.common.setOnClickListener(commonOnclick);
        //点赞列表
        final ArrayList<ImageDetailLikeData> circleLikes = circleItem.like != null ? circleItem.like.list : null;

        // likeOnclick reads the row from the id and the like icon from the tag, so it can restyle
        // the icon once the server answers.
        holde.like.setId(position);
        holde.like.setTag(holde.likeimageView);
        //设置点赞
        if (circleItem.like == null && circleItem.comment == null) {
            holde.commentLikeBackgrod.setVisibility(View.GONE);

        } else {
            holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
        }
        //判断并设置线条
        if (circleLikes != null && circleItem.comment != null && circleLikes.size() > 0
                && circleItem.comment.list != null && circleItem.comment.list.size() > 0) {
            holde.line.setVisibility(View.VISIBLE);

        } else {
            holde.line.setVisibility(View.GONE);
            if (circleLikes != null && circleLikes.size() > 0) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);

            } else if (circleItem.comment != null && circleItem.comment.list.size() > 0) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);

            } else {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }
        }

        holde.like.setOnClickListener(likeOnclick);

        if (circleItem.like != null && circleItem.comment != null) {
            if ((circleItem.comment.list != null && circleItem.comment.list.size() > 0) || circleLikes.size() > 0) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
            } else {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }
        }
        // The comment ListView sits inside a list row, so its height is fixed here to the sum of
        // its children instead of leaving it to scroll.
        setListViewHeightBasedOnChildren(holde.commentList);
        // setLikeBackgroud(ImageView) looks up the post through this id, so the id has to be set
        // before that call.
        holde.likeimageView.setId(position);
        setLikeBackgroud(holde.likeimageView);
        // Likes go to a grid of avatars; with none, the whole like section is hidden.
        if (circleLikes != null && circleLikes.size() > 0) {
            holde.likeGridView.setVisibility(View.VISIBLE);
            holde.likeRL.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            AssertLikeAdapter likeadapter = new AssertLikeAdapter(mContext, circleLikes, 0, "" + circleItem.id, 2);
            holde.likeGridView.setAdapter(likeadapter);
        } else {
            holde.likeRL.setVisibility(View.GONE);
        }

        holde.ivAvatar.setOnClickListener(HeaderOnclick);
        final ArrayList<CircleCommentContentData> assets = circleItem.getCircleCommentContentDatas();
        // Share and download start on image index 0; onPageChangeListener sets these ids to the
        // selected page when it is attached to a pager.
        holde.share.setId(0);
        holde.share.setTag(circleItem);
        holde.share.setOnClickListener(shareOnclick);
        holde.download.setTag(circleItem);
        holde.download.setId(0);
        holde.download.setOnClickListener(downloadOnclick);
        // With no images the scroll view is hidden; otherwise the pager is sized and filled with
        // one page per image.
        if (assets == null || assets.size() == 0) {
            holde.myHorizontalScrollView.setVisibility(View.GONE);
        } else {
            if (assets.size() == 1) {
                //如果只有一张图
                holde.myHorizontalScrollView.setVisibility(View.GONE);
            }
            holde.idGallery.removeAllViews();

            // Pages fill the screen width and take their height from an image's aspect ratio,
            // capped at 1.2 times the width for portrait images. With a 1080 px width, an 800x600
            // image scales by 1.35 to 1080x810; a 600x1200 image scales by 1.8 to 2160 tall, which
            // is cut to floor(1296.0) = 1296.
            int width1 = display[0];
            final CircleCommentContentData asset = assets.get(0);
            if (!TextUtils.isEmpty(circleItem.text)) {
                holde.tvPictureTitle.setVisibility(View.VISIBLE);
                holde.tvPictureTitle.setText(circleItem.text);
            } else {
                holde.tvPictureTitle.setVisibility(View.GONE);
            }
            float scale = 0.0f;
            RelativeLayout.LayoutParams imgvwMargin = null;
            LinearLayout.LayoutParams imgvwMargin1 = null;
            int imageWidth1 = asset.width;
            int imageHeight1 = asset.height;
            // A single image is sized from itself; with several, the tallest one sets one shared
            // height so every page of the pager is the same size.
            if (assets.size() == 1) {
                // Landscape and square images need no cap, because scaling their width to the
                // screen width cannot make the height exceed it.
                if (imageWidth1 >= imageHeight1) {
                    scale = width1 / (float) imageWidth1;
                    imageHeight1 = (int) (imageHeight1 * scale);
                    imgvwMargin = new RelativeLayout.LayoutParams(width1,
                            imageHeight1);
                    imgvwMargin1 = new LinearLayout.LayoutParams(width1,
                            imageHeight1);
                } else {
                    scale = width1 / (float) imageWidth1;
                    imageHeight1 = (int) (imageHeight1 * scale);
                    if (imageHeight1 > (int) Math.floor(width1 * 1.2)) {
                        imageHeight1 = (int) Math.floor(width1 * 1.2);
                    }
                    imgvwMargin = new RelativeLayout.LayoutParams(width1,
                            imageHeight1);
                    imgvwMargin1 = new LinearLayout.LayoutParams(width1,
                            imageHeight1);
                }
            } else {
                CircleCommentContentData assetlist = findbiggestAsset(assets);
                if (assetlist.width >= assetlist.height) {
                    scale = width1 / (float) assetlist.width;
                    imageHeight1 = (int) (assetlist.height * scale);
                } else {
                    scale = width1 / (float) assetlist.width;
                    imageHeight1 = (int) (assetlist.height * scale);
                    if (imageHeight1 > (int) Math.floor(width1 * 1.2)) {
                        imageHeight1 = (int) Math.floor(width1 * 1.2);
                    }
                }
                imgvwMargin = new RelativeLayout.LayoutParams(width1, imageHeight1);
                imgvwMargin1 = new LinearLayout.LayoutParams(width1, imageHeight1);
            }

            map.put(position, holde.circleViewPager);
            // Touching anywhere in the row closes an open report popup.
            convertview.setOnTouchListener(myViewItemOnTouchListener);
            // A new page view is inflated for every image on every bind and collected for
            // CirclePargeAdapter.
            ArrayList<View> arrayListImagePicture = new ArrayList<View>();
            if (assets.size() >= 1) {
                for (int i = 0; i < assets.size(); i++) {
                    View view = null;
                    HoldeImage holdeImageBig = null;
                    if (view == null) {
                        holdeImageBig = new HoldeImage();
                        view = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);

                        holdeImageBig.imageView = (ImageView) view.findViewById(R.id.index_gallery_item_image);
                        holdeImageBig.actvityFlag = (TextView) view.findViewById(R.id.id_activity_flag);
                        holdeImageBig.imagecount = (TextView) view.findViewById(R.id.image_count);
                        view.setTag(holdeImageBig);
                    } else {
                        holdeImageBig = (HoldeImage) view.getTag();
                    }

                    // Every page uses the shared size computed above, and the image loader is
                    // asked for the same width and height.
                    holdeImageBig.imageView.setLayoutParams(imgvwMargin);

                    CommentSourceData sourceData = assets.get(i).source;
                    // An image that carries a source tag shows it as a clickable label that opens
                    // Activity_Info for that source.
                    if (sourceData == null || TextUtils.isEmpty(sourceData.tag)) {
                        holdeImageBig.actvityFlag.setVisibility(View.GONE);
                    } else {
                        holdeImageBig.actvityFlag.setText(sourceData.tag);
                        holdeImageBig.actvityFlag.setTag(assets.get(i));
                        holdeImageBig.actvityFlag.setOnClickListener(actvityFlagOnclick);
                    }

                    ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(assets.get(i).url,
                            holdeImageBig.imageView, width1, imageHeight1, ImageLoaderManager.PICTURE);
                    arrayListImagePicture.add(view);
                    // Multi-image posts label each page with the count, such as 3张 for three
                    // images.
                    if (assets.size() > 1) {
                        holdeImageBig.imagecount.setVisibility(View.VISIBLE);
                        holdeImageBig.imagecount.setText(assets.size() + "张");
                    } else {
                        holdeImageBig.imagecount.setVisibility(View.GONE);
                    }

                    final long userId = circleItem.userId;

                    // The image index goes in the id and the post in the tag; bigOnclick and
                    // myOnLongClick read both back, and myOnTouchListener records the touch point
                    // and installs the long-press handler.
                    holdeImageBig.imageView.setId(i);

                    holdeImageBig.imageView.setTag(circleItem);
                    holdeImageBig.imageView.setOnClickListener(bigOnclick);
                    holdeImageBig.imageView.setOnTouchListener(myOnTouchListener);

                }
                // The pager takes the shared size, so its height matches that of each page.
                holde.circleViewPager.setLayoutParams(imgvwMargin1);
                // Keeps all prebuilt page views attached so swiping through them does not tear any
                // down.
                holde.circleViewPager.setOffscreenPageLimit(999);
                holde.circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));
            }

        }
        return convertview;
    }

    /**
     * Picks a landscape image. With no landscape image it returns the first asset, with one it
     * returns that one. With several, they are sorted by the integer ratio height/width, which is
     * 0 for every landscape image, so the stable sort keeps the given order and the first image no
     * wider than 2:1 wins; if all are wider, the loop ends on the last one. For 1000x400 then
     * 800x600, 1000x400 is skipped (400 < 500) and 800x600 is returned.
     */
    private CircleCommentContentData findsmallestAsset(List<CircleCommentContentData> mWTAssets) {
        List<CircleCommentContentData> mListWTAssets = new ArrayList<>();
        for (int i = 0; i < mWTAssets.size(); i++) {
            if (mWTAssets.get(i).width > mWTAssets.get(i).height) {
                mListWTAssets.add(mWTAssets.get(i));
            }
        }
        CircleCommentContentData mListWTAsset = null;
        if (mListWTAssets.size() < 1) {
            mListWTAsset = mWTAssets.get(0);
        } else if (mListWTAssets.size() < 2) {
            mListWTAsset = mListWTAssets.get(0);
        } else {
            Comparator<CircleCommentContentData> comp = new Comparator<CircleCommentContentData>() {

                @Override
                public int compare(CircleCommentContentData p1, CircleCommentContentData p2) {
                    return p2.height / p2.width - p1.height / p1.width;
                }
            };
            Collections.sort(mListWTAssets, comp);
            mListWTAsset = null;
            int i;
            for (i = 0; i < mListWTAssets.size(); i++) {
                mListWTAsset = mListWTAssets.get(i);
                if (mListWTAsset.height < mListWTAsset.width / 2) {
                    continue;
                } else {
                    break;
                }
            }
            if (mListWTAsset == null) {
                mListWTAsset = mListWTAssets.get(0);
            }
        }
        return mListWTAsset;
    }

    /**
     * Returns the tallest asset by raw pixel height; ties keep the earliest because the comparison
     * is strict. The list must be non-empty, which getView ensures by calling this only with more
     * than one image. For heights 600, 900, 900 it returns index 1.
     */
    private CircleCommentContentData findbiggestAsset(List<CircleCommentContentData> mWTAssets) {
        List<CircleCommentContentData> mListWTAssets = new ArrayList<>();

        int height = mWTAssets.get(0).height;
        int index = 0;
        for (int i = 0; i < mWTAssets.size(); i++) {
            if (height < mWTAssets.get(i).height) {
                height = mWTAssets.get(i).height;
                index = i;
            }
        }
        return mWTAssets.get(index);
    }

    /**
     * The label's tag is the image data set in getView; its source id is passed as a string extra
     * under Activity_Info.ACTIVITY_ID.
     */
    View.OnClickListener actvityFlagOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CircleCommentContentData contentData = (CircleCommentContentData) view.getTag();
            //activity_flag
            Intent intent = new Intent();
            intent.setClass(mContext, Activity_Info.class);
            intent.putExtra(Activity_Info.ACTIVITY_ID, "" + contentData.source.sourceId);
            mContext.startActivity(intent);
        }
    };

    /**
     * Swaps the follow label's background between the followed and not-followed drawables.
     */
    private void updateFollow(TextView textView, boolean isFollow) {
        if (isFollow) {
            textView.setBackgroundResource(R.drawable.plaza_add_true);
        } else {
            textView.setBackgroundResource(R.drawable.plaza_add_false);
        }
    }

    /**
     * Reads from circleList, not from the rows, and returns null until updatePresentingTalents has
     * run.
     */
    public MWTNewCircle getCircle(int index) {
        return circleList != null ? circleList.get(index) : null;
    }


    /**
     * Marks a thumbnail as selected: 1 dp padding on all sides lets the yellow background show as
     * a frame.
     */
    public void setBackgroudPaddingt(ImageView imageView) {
        imageView.setPadding(SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1));
        imageView.setBackgroundResource(R.color.new_light_yellow);
    }

    /**
     * Clears the selection frame by dropping the padding and using a transparent background.
     */
    public void setNoPaddingt(ImageView imageView) {
        imageView.setPadding(SystemUtils.dip2px(mContext, 0), SystemUtils.dip2px(mContext, 0), SystemUtils.dip2px(mContext, 0), SystemUtils.dip2px(mContext, 0));
        imageView.setBackgroundResource(R.color.transparent);
    }

    /**
     * Views of one image page: the picture, its source tag label and the image count.
     */
    class HoldeImage {
        ImageView imageView;
        TextView actvityFlag;
        TextView imagecount;

    }

    /**
     * Child views of a feed row, looked up once per inflation and kept in the row's tag.
     */
    class Holde {

        CircularImageView ivAvatar;
        TextView tvTitle;
        TextView tvTime;
        HorizontalScrollView myHorizontalScrollView;
        ImageView imagePicture;
        LinearLayout idGallery;
        TextView tvPictureTitle;
        EditText tv_picture_tag;
        LinearLayout download;
        LinearLayout collect;
        LinearLayout share;
        LinearLayout like;
        ImageView likeimageView;
        LinearLayout common;
        RelativeLayout likeRL;
        TextView likeText;
        ListView commentList;
        LinearLayout listviewLayout;
        TextView line;
        ScrollGridView likeGridView;
        ImageView commentSmallImage;
        LinearLayout commentLikeBackgrod;
        LinearLayout linearLayoutCircleFollow;
        TextView textCircleFollow;
        ViewPager circleViewPager;
        HorizontalListView tag_listview;
        LinearLayout plaza_rl_tag;
    }


    /**
     * Attached to rows with images; returns false so the touch still reaches the row's normal
     * handling.
     */
    View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (pw != null) {
                pw.dismiss();
            }
            return false;
        }
    };

    /**
     * 记录触摸位置，用于定位举报弹窗
     */
    int motionX;
    int motionY;

    /**
     * Saves the touch point relative to the image, which myOnLongClick uses to place the popup,
     * and installs the long-press handler on touch. Returning false leaves the gesture to the
     * view, so long press and click still fire.
     */
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int viewX = v.getWidth();
            int viewY = v.getHeight();
            motionX = (int) (event.getX());
            motionY = (int) (event.getY());
            v.setOnLongClickListener(myOnLongClick);
            float y = event.getY();
            Log.i(TAG, "在x轴上的距离:" + viewX + "," + "在y：" + viewY + ",手势X：" + motionX + ",手势Y：" + motionY);
            return false;
        }
    };

    /**
     * Same coordinate bookkeeping as myOnTouchListener for generic motion events such as hover,
     * without installing the long-press handler.
     */
    View.OnGenericMotionListener myOnGenericMotion = new View.OnGenericMotionListener() {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            int viewX = v.getWidth();
            int viewY = v.getHeight();
            motionX = (int) (event.getX());
            motionY = (int) (event.getY());
            float y = event.getY();
            Log.i(TAG, "在Long的x轴上的距离:" + viewX + "," + "在Long的y：" + viewY + ",在Long手势X：" + motionX + ",在Long手势Y：" + motionY);
            return false;
        }
    };

    /**
     * Shows a report button above the pressed point of an image. The image's id is its index in
     * the post's image list and its tag is the post; any exception during lookup or display is
     * printed and swallowed. Returning true consumes the press, so no click follows it.
     */
    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (pw != null) {
                pw.dismiss();
            }

            try {

                int id = v.getId();
                CircleListData circleItem = (CircleListData) v.getTag();
                CircleCommentContentData circleCommentContentData = circleItem.getCircleCommentContentDatas().get(id);
                long imageId = circleCommentContentData.id;


                ImageView popupwindow_imageview = new ImageView(mContext);
                popupwindow_imageview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                popupwindow_imageview
                        .setImageResource(R.drawable.ic_report);
                pw = new PopupWindow(popupwindow_imageview,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // The report callbacks dismiss this captured popup rather than pw, so a later long
                // press that replaces pw does not change which popup they close.
                final PopupWindow reportPopup = pw;
                float x = v.getX();
                int w = v.getWidth();
                int h = v.getHeight();

                // A background drawable together with outside-touchable lets a tap outside the
                // popup close it.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setOutsideTouchable(true);

                pw.setAnimationStyle(R.style.PopupAnimation);

                // Measures with unspecified specs so the popup's size is known before it is shown.
                popupwindow_imageview.measure(0, 0);
                int measuredWidth = popupwindow_imageview.getMeasuredWidth();
                int measuredHeight = popupwindow_imageview.getMeasuredHeight();

                // 弹窗显示在触摸点上方
                int xoff = motionX - measuredWidth / 2 + SystemUtils.px2dp(mContext, 1);
                // showAsDropDown offsets from the anchor's bottom-left, so subtracting h moves
                // back to the image top; the popup then sits two popup heights above the touch,
                // centred on its x. For h = 800, touch y = 300 and popup height 60, yoff = 300 -
                // 800 - 120 = -620, which puts the popup's top 180 px below the image top, 120 px
                // above the touch.
                int yoff = motionY - h - measuredHeight * 2;

                pw.showAsDropDown(v, xoff, yoff);

                popupwindow_imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends the report for this image id; success and failure each show a
                        // toast and close the popup, and cached replies are ignored.
                        CircleManager.getInstall(mContext).setReport(imageId, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String json) {
                                Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                                reportPopup.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, String content) {
                                Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                                reportPopup.dismiss();
                            }

                            @Override
                            public void onCache(int statusCode, String content) {

                            }
                        });
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();

            }
            return true;
        }
    };


    /***
     * 根据子项的高度设置ListView的高度，使其显示全部选项
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // Nothing to size when no adapter is set.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        int width = listView.getWidth();
        // Children are measured at most as wide as the list, whose width can be 0 before layout.
        // The height spec of 0 is UNSPECIFIED, so each child reports its full height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

        for (int size = 0; size < listAdapter.getCount(); size++) {
            // Each row is created fresh from the adapter just to measure it.
            View listItem = listAdapter.getView(size, null, listView);
            if (listItem != null) {
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                listItem.measure(desiredWidth, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider gap between each pair of rows. getView clears the divider first, which
        // makes getDividerHeight 0, so there the total is padding plus row heights; rows of 60 and
        // 90 px with 8 px padding top and bottom give 166.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Follows or unfollows the row's author, chosen by hasFollowUser. Requires a logged-in user
     * with a user name; otherwise it shows a prompt and stops. On success every post by that
     * author gets the new flag, since the same author can appear in several rows, and the tapped
     * label is restyled at once.
     */
    View.OnClickListener followOnclikc = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final TextView mTextView = (TextView) view.getTag();
            final int position = view.getId();
            int a = position;
            a++;
            // Logs the click with the one-based row and the suffix 2.
            mStatisticsManger.addStatist("click", "h|2|1|" + a + "|2", null);
            final CircleListData circleListData = mCircleListData.get(position);
            final long mUserId = circleListData.userId;
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_add));
                return;
            }
            if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }
            if (circleListData != null) {
                if (!circleListData.hasFollowUser) {
                    //关注用户
                    CircleManager.getInstall(mContext).getFollow(mUserId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData result = gson.fromJson(json, SmsCodeData.class);
                                if (result.success) {
                                    for (int i = 0; i < mCircleListData.size(); i++) {
                                        if (mCircleListData.get(i).userId == mUserId) {
                                            CircleListData circleListData1 = mCircleListData.get(i);
                                            circleListData1.hasFollowUser = true;
                                            mCircleListData.set(i, circleListData1);
                                        }
                                    }
                                    updateFollow(mTextView, true);
                                } else {
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "关注失败！", 1000);
                                }
                                // Runs after both a successful and an unsuccessful reply, so rows
                                // are rebound from the stored flags either way.
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                // A reply that cannot be parsed is reported as a failed follow.
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "关注失败！", 1000);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "关注失败！", 1000);
                        }

                        @Override
                        public void onCache(int statusCode, String content) {
                        }
                    });
                } else {
                    // Unfollow mirrors the follow branch, clearing hasFollowUser on every post by
                    // this author.
                    CircleManager.getInstall(mContext).getCacelFollow(circleListData.userId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData result = gson.fromJson(json, SmsCodeData.class);
                                if (result.success) {
                                    for (int i = 0; i < mCircleListData.size(); i++) {
                                        if (mCircleListData.get(i).userId == mUserId) {
                                            CircleListData circleListData1 = mCircleListData.get(i);
                                            circleListData1.hasFollowUser = false;
                                            mCircleListData.set(i, circleListData1);
                                        }
                                    }
                                    updateFollow(mTextView, false);
                                } else {
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "取消关注失败！", 1000);
                                }
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "取消关注失败！", 1000);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "取消关注失败！", 1000);
                        }

                        @Override
                        public void onCache(int statusCode, String content) {

                        }
                    });
                }

            }
        }
    };

    /**
     * Toggles the current user's like on the row's post, with isHasLiked choosing between like and
     * unlike. Requires a logged-in user with a user name. Both paths show a progress overlay,
     * which every outcome of the reply dismisses.
     */
    View.OnClickListener likeOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));
                return;
            }
            if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }
            final ImageView mImageView = (ImageView) view.getTag();
            final int postion = view.getId();
            int a = postion;
            a++;
            mStatisticsManger.addStatist("click", "h|2|1|" + a + "|4", null);
            final CircleListData circleListData = mCircleListData.get(postion);
            if (circleListData != null) {
                ArrayList<ImageDetailLikeData> circleLikes = circleListData.like.list;
                boolean hasLiked = isHasLiked(circleListData);
                final long activitId = circleListData.id;
                if (!hasLiked) {
                    SVProgressHUD.showInView(mContext, "点赞中...", true);
                    CircleManager.getInstall(mContext).getLike(activitId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData result = gson.fromJson(json, SmsCodeData.class);
                                // The reply's code goes to ResetTicketService before the success
                                // check, on success and failure alike; its callbacks do nothing
                                // here.
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {

                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    // On success the icon switches at once and the current user is
                                    // inserted at the front of the like list, so after
                                    // notifyDataSetChanged they appear first in the grid.
                                    setLikeBackgroud(mImageView, true);
                                    ImageDetailLikeData detailLikeData = new ImageDetailLikeData();
                                    detailLikeData.id = MWTUserManager.getInstance().getmCurrentUser().id;
                                    if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().avatar)) {
                                        detailLikeData.avatar = MWTUserManager.getInstance().getmCurrentUser().avatar;
                                    }
                                    if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().nickName)) {
                                        detailLikeData.nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
                                    }
                                    // A like block without a list gets an empty one before the
                                    // insert.
                                    if (circleListData.like.list == null) {
                                        circleListData.like.list = new ArrayList<ImageDetailLikeData>();
                                    }
                                    circleListData.like.list.add(0, detailLikeData);
                                    SVProgressHUD.dismiss(mContext);
                                    notifyDataSetChanged();
                                } else {
                                    SVProgressHUD.dismiss(mContext);
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                SVProgressHUD.dismiss(mContext);
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            SVProgressHUD.dismiss(mContext);
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000);
                        }

                        @Override
                        public void onCache(int statusCode, String content) {

                        }
                    });
                } else if (hasLiked) {
                    SVProgressHUD.showInView(mContext, "取消点赞中...", true);
                    CircleManager.getInstall(mContext).getCacelLike(activitId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData result = gson.fromJson(json, SmsCodeData.class);
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {

                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    SVProgressHUD.dismiss(mContext);
                                    setLikeBackgroud(mImageView, false);
                                    // Removes entries whose id matches the current user's id from
                                    // the like list before the row is rebound.
                                    for (int i = 0; i < circleListData.like.list.size(); i++) {
                                        if (circleListData.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
                                            circleListData.like.list.remove(i);
                                        }
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    SVProgressHUD.dismiss(mContext);
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SVProgressHUD.dismiss(mContext);
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            SVProgressHUD.dismiss(mContext);
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000);
                        }

                        @Override
                        public void onCache(int statusCode, String content) {

                        }
                    });
                }
            }
        }
    };
    /**
     * Downloads the image at the index held in the view's id; a missing post, missing image list,
     * out-of-range index, null entry or empty URL does nothing.
     */
    View.OnClickListener downloadOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            CircleListData circleItem = (CircleListData) view.getTag();
            if (circleItem == null || circleItem.getCircleCommentContentDatas() == null || id >= circleItem.getCircleCommentContentDatas().size() || circleItem.getCircleCommentContentDatas().get(id) == null) {
                return;
            } else {
                String imageUrl = circleItem.getCircleCommentContentDatas().get(id).url;
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageDownload.performDownload(mContext, imageUrl);
                }
            }

        }
    };
    /**
     * Shares the image at the id's index only after setUmengShareUtils has supplied a helper. An
     * empty nickname becomes 全景用户 and empty text becomes 暂无; the target link is built from the
     * post id and the image id. Exceptions, such as a post without a user, are printed and the
     * share is dropped.
     */
    View.OnClickListener shareOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                if (umengShareUtils != null) {
                    CircleListData circleItem = (CircleListData) view.getTag();
                    String title = circleItem.user.nickName;
                    if (TextUtils.isEmpty(title)) {
                        title = "全景用户";
                    }
                    String content = circleItem.text;
                    if (TextUtils.isEmpty(content)) {
                        content = "暂无";
                    }
                    if (circleItem.getCircleCommentContentDatas() != null) {
                        String imageUri = circleItem.getCircleCommentContentDatas().get(id).url;
                        String targetUrl = UmengShareUtils.getTargetUrl(0, circleItem.id + "", "", circleItem.getCircleCommentContentDatas().get(id).id + "");
                        umengShareUtils.shareContentImageUri(title, content, imageUri, targetUrl);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Type 1 rebuilds circleList from MWTNewCircleManager; any other type appends to it, which
     * requires circleList to exist already from a type 1 call.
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
     * True only when a user is logged in (id above 0) and that id appears in the post's like list;
     * a missing like block or list counts as not liked.
     */
    private boolean isHasLiked(CircleListData circleListData) {
        boolean hasLiked = false;
        if (circleListData.like == null || MWTUserManager.getInstance().getmCurrentUserId() <= 0) {
            hasLiked = false;
        } else {
            ArrayList<ImageDetailLikeData> circleLikes = circleListData.like.list;
            if (circleLikes == null) {
                hasLiked = false;
            } else {
                for (int i = 0; i < circleLikes.size(); i++) {
                    if (circleLikes.get(i).id == MWTUserManager.getInstance().getmCurrentUserId()) {
                        hasLiked = true;
                        break;
                    } else {
                        hasLiked = false;
                    }
                }
            }
        }
        return hasLiked;
    }

    /**
     * Sets the like icon from the stored data; the view's id must already hold the row position.
     */
    private void setLikeBackgroud(ImageView imageView) {
        int postion = imageView.getId();
        CircleListData circleItem = mCircleListData.get(postion);
        boolean state = isHasLiked(circleItem);
        if (state) {
            imageView.setImageResource(R.drawable.plaza_like_true);
        } else {
            imageView.setImageResource(R.drawable.plaza_like_false);
        }
    }

    /**
     * Sets the like icon directly, used when the server confirms a change before the row redraws.
     */
    private void setLikeBackgroud(ImageView imageView, boolean state) {
        if (state) {
            imageView.setImageResource(R.drawable.plaza_like_true);
        } else {
            imageView.setImageResource(R.drawable.plaza_like_false);
        }
    }

    /**
     * Opens the author's profile, with the row taken from the avatar's id; if the post is missing
     * the extra carries -1.
     */
    View.OnClickListener HeaderOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int postion = view.getId();
            int a = postion;
            a++;
            mStatisticsManger.addStatist("click", "h|2|1|" + a + "|1", "w");
            long userID = -1;

            CircleListData circleItem = mCircleListData.get(postion);
            if (circleItem != null) {
                userID = circleItem.userId;
            }
            Intent mintent = new Intent(mContext, NewOtherUserActivity.class);
            // The id travels as a string, as it does for the profile opens in CommentAdapter and
            // TextViewURLSpan.
            mintent.putExtra("userID", String.valueOf(userID));
            mContext.startActivity(mintent);
        }
    };

    /**
     * Opens comment input for the tapped row. A registered CircleCommentListener takes priority.
     * Otherwise a "com.galnerex.sendComment" broadcast carries the row position, the post id and
     * an empty reply user id.
     */
    View.OnClickListener commonOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_comment));
                return;
            }
            if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }

            Log.i(TAG, "" + MWTUserManager.getInstance().getmCurrentUserId());
            // Saved so updateView can find the row when the sent comment comes back with position
            // 0.
            tempPosition = view.getId();
            if (mCircleCommentListener != null) {
                mCircleCommentListener.onSuccess("", tempPosition, 0, mCircleListData.get(tempPosition).id, 1);
            } else {
                Intent intent = new Intent("com.galnerex.sendComment");

                String replyUserid = "";
                intent.putExtra("replyuserid", replyUserid);

                intent.putExtra("position", tempPosition);
                intent.putExtra("activityId", mCircleListData.get(tempPosition).id);
                mContext.sendBroadcast(intent);
            }
        }
    };

    /**
     * Opens the full image viewer for the post. Every image is stamped with the author's id, and
     * the viewer receives all images plus a map from that id to the author. The postion extra is
     * fixed at 0.
     */
    View.OnClickListener bigOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A tap closes any open report popup first.
            if (pw != null) {
                pw.dismiss();
            }
            int position = view.getId();

            CircleListData circleListData = (CircleListData) view.getTag();
            // Posts without images or without a user are ignored.
            if (circleListData == null
                    || circleListData.getCircleCommentContentDatas() == null
                    || circleListData.user == null) {
                return;
            }
            int userIds = circleListData.user.id;
            String nickNames = circleListData.user.nickName;
            int width = circleListData.getCircleCommentContentDatas().size();
            for (int i = 0; i < width; i++) {
                CircleCommentContentData circle = circleListData.getCircleCommentContentDatas().get(i);
                circle.userId = userIds;
            }
            ImageInfoModel imageInfoModel = new ImageInfoModel();
            ArrayList<CircleCommentContentData> information = new ArrayList<CircleCommentContentData>();
            HashMap<Long, ImageDetailLikeData> resultMap = new HashMap<Long, ImageDetailLikeData>();
            imageInfoModel.setDatas(information);
            imageInfoModel.setUsers(resultMap);
            imageInfoModel.setSourceType(0);
            // The loop body runs once, adding the author to resultMap and all the post's images to
            // information.
            for (int i = 0; i < 1; i++) {
                ArrayList<CircleCommentContentData> circleCommentContentDatas = circleListData.getCircleCommentContentDatas();

                if (!TextUtils.isEmpty(userIds + "") && circleListData.user != null) {
                    resultMap.put(Long.parseLong(userIds + ""), circleListData.user);
                }
                information.addAll(circleCommentContentDatas);
            }
            Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
            intent.putExtra("DATAINFO", imageInfoModel);
            intent.putExtra("postion", 0);
            mContext.startActivity(intent);
        }
    };

    /**
     * Adds the sent comment locally at the top of a post's comments, filled from the current user;
     * an empty nickname shows the no_nickName string. Position 0 falls back to tempPosition: after
     * a tap on row 3, updateView(text, id, postId, 0) adds to row 3. The post's comment block must
     * exist; a null list inside it is created.
     */
    public void updateView(String type, String userId, long activitID, int postion) {
        String data = type;
        CircleCommentData dataem = new CircleCommentData();
        dataem.comment = data;
        UserInfoData currentUser = MWTUserManager.getInstance().getmCurrentUser();
        if (currentUser != null) {
            if (!TextUtils.isEmpty(currentUser.avatar)) {
                dataem.avatar = currentUser.avatar;
            }
            if (TextUtils.isEmpty(currentUser.nickName)) {
                dataem.nickname = mContext.getString(R.string.no_nickName);
            } else {
                dataem.nickname = currentUser.nickName;
            }
            dataem.userId = currentUser.id;
        }
        if (postion == 0) {
            postion = tempPosition;
        }

        if (mCircleListData.get(postion).comment.list == null) {
            mCircleListData.get(postion).comment.list = new ArrayList<CircleCommentData>();
        }

        mCircleListData.get(postion).comment.list.add(0, dataem);
        notifyDataSetChanged();
    }


    /**
     * cursorId 1 replaces the data with the given list object, as for a first page; any other
     * value appends its entries, creating the list if needed, as for later pages. Both end with
     * notifyDataSetChanged.
     */
    public void setmCircleListData(int cursorId,
                                   ArrayList<CircleListData> mCircleListData) {
        if (cursorId == 1) {
            this.mCircleListData = mCircleListData;

        } else {
            if (this.mCircleListData == null) {
                this.mCircleListData = new ArrayList<CircleListData>();
            }
            this.mCircleListData.addAll(mCircleListData);
        }
        notifyDataSetChanged();
    }

    public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
        this.umengShareUtils = umengShareUtils;
    }

    /**
     * Thumbnail strip for a post's images, with the image at currentId framed as selected. A new
     * view is inflated on every call, so no frame carries over from another position.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldeImage holdeImage = null;
            View inflate = null;
            if (inflate == null) {
                holdeImage = new HoldeImage();
                View view = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                holdeImage.imageView = (ImageView) view.findViewById(R.id.index_gallery_item_image);
                holdeImage.actvityFlag = (TextView) view.findViewById(R.id.id_activity_flag);
                inflate = view;
                inflate.setTag(holdeImage);
            } else {
                holdeImage = (HoldeImage) inflate.getTag();
            }
            holdeImage.actvityFlag.setVisibility(View.GONE);
            //为每个item应用相同的参数
            int width = (display[0] - SystemUtils.dip2px(mContext, 10)) / 4 - SystemUtils.dip2px(mContext, 10);

            RelativeLayout.LayoutParams imgvwMargin = null;
            int imageWidth = assets.get(position).width;
            float f = width / (float) imageWidth;
            imgvwMargin = new RelativeLayout.LayoutParams(width, width);

            // The first thumbnail gets only a right margin, the last only a left one, and the
            // others get 5dp on both sides.
            if (position == 0) {
                imgvwMargin.setMargins(0, 0, SystemUtils.dip2px(mContext, 5), 0);
            } else if (position == assets.size() - 1) {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, 0, 0);
            } else {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, SystemUtils.dip2px(mContext, 5), 0);
            }

            //选中当前图片添加背景
            if (position == currentId) {
                setBackgroudPaddingt(holdeImage.imageView);
            }
            holdeImage.imageView.setLayoutParams(imgvwMargin);
            // Shows the default icon until the loader delivers the thumbnail.
            holdeImage.imageView.setImageResource(R.drawable.icon_default_avatar);
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(assets.get(position).url,
                    holdeImage.imageView, width, width, ImageLoaderManager.PICTURE);
            return inflate;
        }

        /**
         * Moves the selection frame and redraws the strip.
         */
        public void setCurrentId(int position) {
            this.currentId = position;
            notifyDataSetChanged();
        }
    }

    /**
     * A thumbnail tap shows that page in the pager and frames the thumbnail.
     */
    class onItemClickListener implements AdapterView.OnItemClickListener {
        ViewPager myViewPager;
        MyAdapter myAdapter;

        public onItemClickListener(ViewPager myViewPager, MyAdapter myAdapter) {
            this.myViewPager = myViewPager;
            this.myAdapter = myAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            myViewPager.setCurrentItem(position);
            myAdapter.setCurrentId(position);
        }
    }

    /**
     * Keeps the strip's frame, its scroll position and the share and download ids in step with the
     * visible page, so share and download act on the image being shown.
     */
    class onPageChangeListener implements ViewPager.OnPageChangeListener {
        MyAdapter myAdapter;
        HorizontalListView horizontalListView;
        LinearLayout shareLinear;
        LinearLayout downLoadLinear;

        public onPageChangeListener(MyAdapter myAdapter, HorizontalListView horizontalListView, LinearLayout shareLinear, LinearLayout downLoadLinear) {
            this.myAdapter = myAdapter;
            this.horizontalListView = horizontalListView;
            this.shareLinear = shareLinear;
            this.downLoadLinear = downLoadLinear;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            myAdapter.setCurrentId(arg0);
            horizontalListView.setSelection(arg0);
            shareLinear.setId(arg0);
            downLoadLinear.setId(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    public PopupWindow getPw() {
        return pw;
    }

    /**
     * When set, commonOnclick calls this listener instead of sending the comment broadcast.
     */
    public void setCommentListener(CircleCommentListener commentListener) {
        mCircleCommentListener = commentListener;
    }

    /**
     * Applies a follow change made elsewhere to every post by userId and redraws. Exceptions, such
     * as a null list before data arrives, are printed.
     */
    public void updateCircle(int userId, boolean isFollow) {
        try {

            for (int i = 0; i < mCircleListData.size(); i++) {
                if (mCircleListData.get(i).userId == userId) {
                    CircleListData circleListData1 = mCircleListData.get(i);
                    circleListData1.hasFollowUser = isFollow;
                    mCircleListData.set(i, circleListData1);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inline comment rows for one post; every getView inflates a new row and ignores convertView.
     */
    private class CommentAdapter extends BaseAdapter {

        private Context context;
        private List<CircleCommentData> commentDataList;

        public CommentAdapter(Context context, List<CircleCommentData> commentDataList) {
            this.context = context;
            this.commentDataList = commentDataList;
        }

        @Override
        public int getCount() {
            return commentDataList != null ? commentDataList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Unlike getCount, this assumes a non-null list.
            return commentDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_circle_comment, null);
            holder.senderTV = (TextView) convertView.findViewById(R.id.tv_sender);
            holder.getterTV = (TextView) convertView.findViewById(R.id.tv_getter);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.head = (CircularImageView) convertView.findViewById(R.id.tv_head);
            final CircleCommentData commentData = commentDataList.get(position);
            // Tapping the commenter's avatar opens their profile.
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewOtherUserActivity.class);
                    intent.putExtra("userID", String.valueOf(commentData.userId));
                    context.startActivity(intent);

                }
            });
            if (!TextUtils.isEmpty(commentData.avatar) && commentData.avatar.length() > 0) {
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(commentData.avatar
                        , holder.head, -1, -1, ImageLoaderManager.AVATAR);
            } else {
                holder.head.setImageResource(R.drawable.icon_default_avatar);
            }

            // The sender view stays hidden; name and text are shown together in the getter view.
            holder.senderTV.setVisibility(View.GONE);
            // Builds nickname, a full-width colon and the comment, and colours only the nickname:
            // nickname xy with comment hi gives xy：hi with characters 0 to 2 coloured. A null
            // nickname is concatenated as the text null and left uncoloured.
            SpannableString ss = new SpannableString(commentData.nickname + "\uFF1A" + commentData.comment);
            if (!TextUtils.isEmpty(commentData.nickname)) {
                ss.setSpan(new ForegroundColorSpan(Color.rgb(76, 92, 141)), 0, commentData.nickname.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.getterTV.setText(ss);
            return convertView;
        }

        private class ViewHolder {
            TextView senderTV;// 评论人
            TextView getterTV;// 被评论人
            TextView contentTextView;
            CircularImageView head;
        }
    }

    /**
     * Splits on commas; String.split drops trailing empty pieces, so a,b, yields two elements. A
     * null input throws.
     */
    public static String[] convertStrToArray(String str) {
        String[] strArray = null;

        strArray = str.split(",");

        return strArray;
    }

    /**
     * Clickable span drawn in common_blue without underline; a tap opens the profile with the
     * stored string as the userID extra.
     */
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
        public void onClick(View view) {
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            intent.putExtra("userID", clickString);
            mContext.startActivity(intent);
        }
    }

}
