/*
 * Binds a feed ListView in which each row shows one CircleListData post (image set, article,
 * activity, video or type 5) with an author header, follow toggle, likes, up to six comment lines
 * and a share button. Positions that are nonzero multiples of addFriendCount show a strip of
 * suggested users instead. The host fills the feed through setmCircleListData, and sharing and
 * commenting only act once a share helper and a CircleCommentListener are set. getView tags child
 * views with the row position or the post, and shared listener fields read those tags back.
 * Follow, like and comment changes edit mCircleListData at once and redraw with
 * notifyDataSetChanged while the server request runs.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.galnerex.weitu.app.protocol.FriendCicleAddData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RcUserResult;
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
import com.galnerex.weitu.app.ui.common.CircleFramgetUtils;
import com.galnerex.weitu.app.ui.found.FoundNewFragment;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.user.NewFoundUsersActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

/**
 * Every row reads mCircleListData at its own adapter position, suggestion rows included, though
 * the suggestion branch never reads the post stored there. Row views are recycled per view type,
 * so a visibility or listener set in getView carries over to the next post bound into the same
 * view unless that bind sets it again.
 */
public class CircleAdapter extends BaseAdapter {
    public static final String Tag = "CircleAdapter";
    /**
     * Set to true by PresentClick and by the first button of the more popup, right before each
     * present broadcast is sent.
     */
    public static boolean isPresent = false;
    /**
     * Static, so it applies to every instance: when true, each post row shows its distance
     * formatted by latlng, and when false the distance label is hidden.
     */
    public static boolean isGps = false;
    private static String TAG = CircleAdapter.class.getSimpleName();
    /**
     * Spacing of suggested-user rows: getItemViewType puts one at every nonzero multiple of this
     * value. It is used as a modulo divisor, so it must stay positive, since zero would throw
     * ArithmeticException on the first bind.
     */
    public static int addFriendCount = 10;
    private Context mContext;
    private ListView listView;
    private List<MWTNewCircle> circleList;
    private Activity mActivity;
    /**
     * Result of SystemUtils.getDisplayWidth. Only element 0 is read, as the width in pixels for
     * full-width images, the square video area, the like-item width and the thumbnail sizes.
     */
    private int[] display;
    private PopupWindow morePop, canclemorePop;
    private View popView, canclepopView;
    private boolean isEvent;
    /**
     * Row position to the image pager bound for it. An entry is written on each bind of a post
     * that has assets and is never removed in this class.
     */
    private Map<Integer, ViewPager> map;
    private Map<Integer, CircleCommentContentData> asstClick;
    private Map<Integer, Integer> selectorMap;
    /**
     * Report popup opened by a long press on an image. A new long press, any touch on a row, a tap
     * on a big image and every report result dismiss it, and getPw hands it to the host.
     */
    private PopupWindow pw;
    /**
     * Receives taps on the comment button and on comment lines; while it is null those taps do
     * nothing.
     */
    private CircleCommentListener mCircleCommentListener;
    /**
     * The feed. Index here equals adapter position, and several click handlers find their post by
     * indexing this list with a view id set in getView.
     */
    private ArrayList<CircleListData> mCircleListData;
    private boolean hasLiked;

    private UmengShareUtils umengShareUtils;
    private int cursorIndex;
    private ActivityDetailData activityDetailData;
    /**
     * Row of the last comment-button tap. updateView and updatereplyView fall back to it whenever
     * they are passed position 0.
     */
    private int tempPosition;
    private LinearLayout.LayoutParams videoParams;
    /**
     * Set to true when playback starts through VideoOnclick or wifiVideo; no code in this class
     * sets it back.
     */
    public boolean isPlaying;
    /**
     * Follow label of each bound row by position, written every time a row for someone else's post
     * is bound.
     */
    private Map<Integer, TextView> followMap = new HashMap<>();
    /**
     * Cached id of the signed-in user. It hides the follow button and the report and chat menu
     * entries on one's own posts and blocks replies to one's own comments, and upMyUserId
     * refreshes it before each data load and follow update.
     */
    private int myUserId = 0;
    /**
     * Edge length passed to smallImageSrc for remote thumbnails in the strip under a multi-image
     * post.
     */
    private int smallpic = 160;
    /**
     * Position of the one row whose video player is shown, or -1 for none; getView closes the
     * player and shows the thumbnail in every other row.
     */
    public int indexPostion = -1;
    private boolean timeVisible = true;
    /**
     * View type values for post rows and suggestion rows. The adapter contract needs them within 0
     * and getViewTypeCount() - 1, which is why getViewTypeCount returns 2.
     */
    private int Cicle = 0;
    private int AddFriend = 1;
    /**
     * Worked example from the constructor: a 1080 px screen where 12 dp is 36 px gives (1080 - 36)
     * / 9 = 116, then 116 - 36 = 80 px.
     */
    private int likeitemwidth;

    /**
     * Bound only to the source label of an image whose source has a non-empty tag, and the tag of
     * the clicked view is that image's CircleCommentContentData. A non-empty sourcePage goes to
     * the page chosen by startAdActivity, otherwise Activity_Info opens with sourceId as a string.
     */
    View.OnClickListener actvityFlagOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CircleCommentContentData contentData = (CircleCommentContentData) (v.getTag());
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
     * Set on every post row that has assets. Any touch on the row closes an open report popup;
     * returning false lets the row keep its normal click and scroll handling.
     */
    View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (pw != null) {
                pw.dismiss();
            }
            return false;
        }
    };
    /**
     * Attached to each image and to the video surface. It stores the touch point, relative to the
     * touched view, in motionX and motionY for the report popup and installs myOnLongClick on that
     * view. Returning false leaves click and long-click detection to the view.
     */
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = v.getWidth();
            int y = v.getHeight();
            motionX = (int) event.getX();
            motionY = (int) event.getY();
            v.setOnLongClickListener(myOnLongClick);
            float RawX = event.getY();

            Log.i(TAG, "在x轴上的距离:" + x + ",在y：" + y + ",手势X：" + motionX + ",手势Y：" + motionY);
            return false;
        }
    };
    /**
     * Last touch point in the touched view's own coordinates, shared by myOnTouchListener, which
     * writes it, and myOnLongClick, which places the popup from it.
     */
    int motionX;
    int motionY;
    /**
     * The view id is the index of the pressed image in the post's content list (0 for the video
     * surface) and the tag is the post. It builds a report icon popup above the finger, and
     * tapping the icon calls setReport with that image's id. Returning true consumes the long
     * press, so no click follows it. Any exception, such as an index out of range, is printed and
     * the press is still consumed.
     */
    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (pw != null) {
                pw.dismiss();
            }
            try {

                int id = v.getId();
                final CircleListData circleItem = (CircleListData) v.getTag();
                CircleCommentContentData cice = circleItem.getCircleCommentContentDatas().get(id);
                final long imageId = cice.id;
                final ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.drawable.ic_report);
                pw = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                float x = v.getX();
                int width = v.getWidth();
                int height = v.getHeight();
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(R.style.PopupAnimation);
                // measure(0, 0) passes MeasureSpec value 0, which is UNSPECIFIED on both axes, so
                // the icon reports its natural drawable size before it has ever been laid out.
                imageView.measure(0, 0);
                int imgWidth = imageView.getMeasuredWidth();
                int imgHeight = imageView.getMeasuredHeight();
                // showAsDropDown offsets from the anchor's bottom-left corner. Subtracting the
                // view height moves up to its top, motionY moves down to the finger, and two icon
                // heights lift it above. Example: motionY 200, height 600, icon 80×50 gives
                // offsetY 200 - 600 - 100 = -500, so the popup top sits 100 px above the touch.
                // With motionX 300, offsetX is 300 - 40 plus one unit from px2dp, which centres
                // the icon on the finger.
                int offsetX = motionX - imgWidth / 2 + SystemUtils.px2dp(mContext, 1);
                int offsetY = motionY - height - imgHeight * 2;

                // Type 3 posts still build the popup and its click handler, but it is never shown
                // for them.
                if (circleItem.type != 3) {
                    pw.showAsDropDown(v, offsetX, offsetY);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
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
     * Bound to each row's follow area; its tag is the row's follow TextView and its id the row
     * position, both set in getView. Adding one to the id and then subtracting it again yields
     * that same index.
     */
    View.OnClickListener followOnclikc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap within the fast-click window is dropped. A signed-out user gets a login
            // prompt, and a user without a user name gets the user-name check, before anything
            // changes.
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
            final TextView mTextView = (TextView) v.getTag();
            final int position = v.getId() + 1;
            final CircleListData circleListData = mCircleListData.get(position - 1);
            final long mUserId = circleListData.userId;
            if (circleListData == null) {
                return;
            }
            if (!circleListData.hasFollowUser) {//没有关注

                // Every item by the same author is flagged as followed here on the UI thread, not
                // just the tapped one. Each of those rows then shows the same state once it is
                // rebound. Any exception during the scan is swallowed.
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < mCircleListData.size(); i++) {
                                if (mCircleListData.get(i).userId == mUserId) {
                                    CircleListData circleListData2 = mCircleListData.get(i);
                                    circleListData2.hasFollowUser = true;
                                    mCircleListData.set(i, circleListData2);
                                }
                            }
                        } catch (Exception use) {
                        }
                    }
                }.run();
                // Only on-screen rows are repainted here, and the rest show the new flag when next
                // bound. Child i is mapped to data index firstVisiblePosition - 2 + i, so list
                // position p is read as item p - 2, and the loop does nothing while the first
                // visible position is below 2.
                int count = listView.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (listView.getFirstVisiblePosition() >= 2) {
                        CircleListData data = mCircleListData.get(listView.getFirstVisiblePosition() - 2 + i);

                        if (data.userId == mUserId) {
                            View view = listView.getChildAt(i);
                            TextView textCircleFollow = (TextView) view.findViewById(R.id.textCircleFollow);
                            updateFollow(textCircleFollow, true);
                        }
                    }
                }
                // The button is switched before the request is sent. A failed request clears the
                // follow flag again and rebinds the rows.
                updateFollow(mTextView, true);
                // Success needs no work because the UI already shows the follow; onCache results
                // are ignored.
                MyFriendManager.getInstall().getFollow(mContext, circleListData.user, new OnAsyncResultListener<ImageDetailLikeData>() {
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

                    @Override
                    public void onCache(int code, ImageDetailLikeData reustlt) {

                    }
                });
            } else {
                // Tapping an already-followed author opens the bottom sheet offering unfollow
                // instead of sending a request.
                initcanclefllowpop(mTextView, circleListData);
                showcanclePop();


            }
        }
    };
    /**
     * Toggles the like on a post with the same login and user-name checks as follow. The view
     * state and the local like list change first, and the server call runs afterwards.
     */
    View.OnClickListener likeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemUtils.isFastDoubleClick()) {
                return;
            }
            if (!MWTUserManager.getInstance().isLoaded()) {

                TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));
                return;
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }
            // The tag is the two-view array of heart icon and like label, and the id is the row
            // position, both set in getView.
            View view[] = (View[]) v.getTag();
            int position = v.getId() + 1;
            final CircleListData circleListData = mCircleListData.get(position - 1);
            if (circleListData != null) {
                final ArrayList<ImageDetailLikeData> likes = circleListData.like.list;
                boolean hasLiked = isHasLiked(circleListData);
                final long activitId = circleListData.id;
                // Not yet liked: animate to the liked state and add a like entry built from the
                // current profile. Avatar and nickname are copied only when non-empty, so the new
                // entry keeps its own defaults for missing values.
                if (!hasLiked) {
                    setLikeBackgroud(circleListData, view[0], view[1], true);
                    ImageDetailLikeData imageDetailLikeData = new ImageDetailLikeData();
                    imageDetailLikeData.id = MWTUserManager.getInstance().getmCurrentUser().id;
                    if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().avatar)) {
                        imageDetailLikeData.avatar = MWTUserManager.getInstance().getmCurrentUser().avatar;
                    }
                    if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().nickName)) {
                        imageDetailLikeData.nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
                    }
                    imageDetailLikeData.type = MWTUserManager.getInstance().getmCurrentUser().type;
                    if (circleListData.like == null) circleListData.like.list = new ArrayList<ImageDetailLikeData>();
                    // The new entry goes to the front so the current user appears first, and total
                    // rises by one; e.g. total 4 becomes 5 and the label reads "5次喜欢".
                    circleListData.like.total += 1;
                    circleListData.like.list.add(0, imageDetailLikeData);
                    SVProgressHUD.dismiss(mContext);
                    notifyDataSetChanged();
                    // Success responses are parsed as SmsCodeData and the code is handed to
                    // ResetTicketService with empty callbacks. A failed request or an unparsable
                    // response only dismisses the HUD and leaves the local like in place.
                    CircleManager.getInstall(mContext).getLike(activitId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String content) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData maSmsCodeData = gson.fromJson(content, SmsCodeData.class);
                                ResetTicketService.getInstall(mContext).getResetTicket(maSmsCodeData.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (!maSmsCodeData.success) {
                                    SVProgressHUD.dismiss(mContext);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SVProgressHUD.dismiss(mContext);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            SVProgressHUD.dismiss(mContext);
                        }

                        @Override
                        public void onCache(int errorCode, String resultCache) {

                        }
                    });
                } else if (hasLiked) {
                    // Already liked: animate back to the unliked icon, take the current user's
                    // entry out of the list and lower total by one before the cancel request is
                    // sent.
                    SVProgressHUD.dismiss(mContext);
                    setLikeBackgroud(circleListData, view[0], view[1], false);
                    for (int i = 0; i < circleListData.like.list.size(); i++) {
                        if (circleListData.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
                            circleListData.like.list.remove(i);
                        }
                    }
                    circleListData.like.total -= 1;
                    notifyDataSetChanged();
                    CircleManager.getInstall(mContext).getCacelLike(activitId, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String content) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData maSmsCodeData = gson.fromJson(content, SmsCodeData.class);
                                ResetTicketService.getInstall(mContext).getResetTicket(maSmsCodeData.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });


                                if (!maSmsCodeData.success) {
                                    SVProgressHUD.dismiss(mContext);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SVProgressHUD.dismiss(mContext);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            SVProgressHUD.dismiss(mContext);
                        }

                        @Override
                        public void onCache(int errorCode, String resultCache) {

                        }
                    });
                }
            }
        }
    };
    /**
     * The view id is the content index and the tag the post. Video posts (type 4) return at once;
     * otherwise a non-empty url of that item is passed to ImageDownload.performDownload.
     */
    View.OnClickListener downloadOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CircleListData circleItem = (CircleListData) v.getTag();
            if (circleItem != null && circleItem.getCircleCommentContentDatas() != null && circleItem.getCircleCommentContentDatas().get(id) != null) {
                if (circleItem.type == 4) {
                    return;
                }
                String resolutionImage = circleItem.getCircleCommentContentDatas().get(id).url;

                if (!TextUtils.isEmpty(resolutionImage)) {
                    ImageDownload.performDownload(mContext, resolutionImage);
                }
            }
        }
    };
    /**
     * The clicked view's tag must be the CircleCommentContentData to collect; performCollect
     * handles the login check and a missing url.
     */
    View.OnClickListener collectionOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CircleCommentContentData circleCommentContentData = (CircleCommentContentData) v.getTag();

            performCollect(circleCommentContentData);
        }
    };
    /**
     * Shares the post through the helper set by setUmengShareUtils and does nothing while it is
     * null. The share button's id is the page index, reset to 0 on each bind and moved by
     * onPageSelected, so type 1 shares the image on screen. Any exception, such as a missing user
     * or an index out of range, is printed and the share is skipped.
     */
    View.OnClickListener shareOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (umengShareUtils != null) {
                    CircleListData circleItem = (CircleListData) v.getTag();

                    // Image posts fall back to a default nickname and to placeholder text when
                    // those are empty; the target URL carries the post id and the chosen image id.
                    if (circleItem.type == 1) {//图圈

                        String nickName = circleItem.user.nickName;
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = "全景用户";
                        }
                        String text = circleItem.text;
                        if (TextUtils.isEmpty(text)) {
                            text = "暂无";
                        }
                        if (circleItem.getCircleCommentContentDatas() != null) {
                            String resolutionImage = circleItem.getCircleCommentContentDatas().get(id).url;
                            String targetUrl = UmengShareUtils.getTargetUrl(0, circleItem.id + "", "", circleItem.getCircleCommentContentDatas().get(id).id + "");
                            umengShareUtils.shareContentImageUri(nickName, text, resolutionImage, targetUrl);
                        }

                    } else if (circleItem.type == 2) {//第三方
                        // Article posts share the first content item: the article URL with id and
                        // "&showDownload=1" serves as both the text and the link, with the post
                        // text as title.
                        if (circleItem.circleCommentContentDatas != null && circleItem.circleCommentContentDatas.size() > 0) {
                            String shareUrl = NetRequestParams.NetUr.articleSys + "?id=" + circleItem.circleCommentContentDatas.get(0).id;
                            String title = circleItem.text;
                            String subTitle = circleItem.circleCommentContentDatas.get(0).subtitle;
                            String resolutionImage = circleItem.circleCommentContentDatas.get(0).url;
                            shareUrl +="&showDownload=1";
                            umengShareUtils.shareContentImageUri(title, shareUrl, resolutionImage, shareUrl);
                        }
                    } else if (circleItem.type == 3) {//活动
                        // Activity posts build the title from the signed-in user's nickname (a
                        // fixed label when nobody is signed in) plus the item subtitle, and link
                        // through getTargetUrl with type 1 and the activity id.
                        if (circleItem.circleCommentContentDatas != null && circleItem.circleCommentContentDatas.size() > 0) {
                            CircleCommentContentData circleCommentContentData = circleItem.circleCommentContentDatas.get(0);
                            String resolutionImage = circleCommentContentData.url;
                            String nickName = "全景壁纸:";
                            if (MWTUserManager.getInstance().getmCurrentUser() != null) {
                                nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
                            }
                            nickName = nickName + "" + circleCommentContentData.subtitle;
                            String text = circleCommentContentData.summary;
                            if (TextUtils.isEmpty(text)) {
                            }
                            String activityId = circleCommentContentData.id + "";
                            String targetUrl = UmengShareUtils.getTargetUrl(1, "", activityId, "");
                            if (mContext != null) {
                                umengShareUtils.shareContentImageUri(nickName, circleCommentContentData.summary, resolutionImage, targetUrl);
                            }
                        }
                    } else if (circleItem.type == 4) {//视频
                        // Video posts share the first item's thumbnail rather than its url,
                        // through the overload that takes 4 as its first argument.
                        String nickName = circleItem.user.nickName;
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = "全景用户";
                        }
                        String text = circleItem.text;
                        if (TextUtils.isEmpty(text)) {
                            text = "暂无";
                        }
                        if (circleItem.getCircleCommentContentDatas() != null) {
                            String resolutionImage = circleItem.getCircleCommentContentDatas().get(0).thumbnail;
                            String targetUrl = UmengShareUtils.getTargetUrl(0, circleItem.id + "", "", circleItem.getCircleCommentContentDatas().get(0).id + "");
                            umengShareUtils.shareContentImageUri(4, nickName, text, resolutionImage, targetUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The avatar's id is the row position, set in getView. userID stays -1 only when the item at
     * that index is null, and it is sent as a string.
     */
    View.OnClickListener HeaderOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = v.getId() + 1;
            long userID = -1;
            CircleListData circleListData = mCircleListData.get(position - 1);
            if (circleListData != null) {
                userID = circleListData.userId;
            }
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            intent.putExtra("userID", userID + "");
            mContext.startActivity(intent);


        }

    };

    /**
     * The image view's id is its content index and its tag the post. Posts with no content, no
     * user or id 0 are ignored, and type 4 has no branch here, so tapping a video frame opens
     * nothing.
     */
    View.OnClickListener bigOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pw != null) {
                pw.dismiss();
            }
            int position = v.getId();
            CircleListData circleListData = (CircleListData) v.getTag();
            if (circleListData == null || circleListData.getCircleCommentContentDatas() == null || circleListData.user == null || circleListData.id == 0) {
                return;
            }
            // Image posts open the pager viewer at the tapped index. Each item is stamped with the
            // author's id, and the author goes into the users map keyed by that id; the loop
            // bounded by 1 runs exactly once.
            if (circleListData.type == 1) {//图圈
                int userId = circleListData.user.id;
                if (circleListData != null) {
                    int p = circleListData.getCircleCommentContentDatas().size();
                    String activityId;
                    for (int i = 0; i < p; i++) {
                        CircleCommentContentData mWTAssetv2Base = circleListData.getCircleCommentContentDatas().get(i);
                        mWTAssetv2Base.userId = userId;
                    }
                    ImageInfoModel infoModel = new ImageInfoModel();
                    ArrayList<CircleCommentContentData> mWTAssetv2s = new ArrayList<CircleCommentContentData>();
                    HashMap<Long, ImageDetailLikeData> loveUsers = new HashMap<Long, ImageDetailLikeData>();
                    infoModel.setDatas(mWTAssetv2s);
                    infoModel.setUsers(loveUsers);
                    infoModel.setSourceType(0);
                    for (int i = 0; i < 1; i++) {
                        ArrayList<CircleCommentContentData> datas = circleListData.getCircleCommentContentDatas();
                        activityId = userId + "";
                        if (!TextUtils.isEmpty(activityId) && circleListData.user != null) {
                            loveUsers.put(Long.parseLong(userId + ""), circleListData.user);
                        }
                        mWTAssetv2s.addAll(datas);
                    }
                    Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);

                    intent.putExtra("DATAINFO", infoModel);
                    intent.putExtra("postion", position);
                    mContext.startActivity(intent);
                }
            } else if (circleListData.type == 2) {//第三方
                // Article posts open MWTContentActivity with the article URL, including the
                // author's id, as both content and share URL, and FoundNewFragment.isAPPOpen is
                // raised first.
                if (circleListData.circleCommentContentDatas != null && circleListData.circleCommentContentDatas.size() > 0) {
                    FoundNewFragment.isAPPOpen = true;
                    Intent intent = new Intent(mContext, MWTContentActivity.class);
                    intent.putExtra("content", circleListData.circleCommentContentDatas.get(0).summary);
                    intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "?id=" + circleListData.circleCommentContentDatas.get(0).id + "&userid=" + circleListData.user.id);
                    intent.putExtra("imageUrl", circleListData.circleCommentContentDatas.get(0).url);
                    intent.putExtra("caption", circleListData.circleCommentContentDatas.get(0).subtitle);
                    intent.putExtra("SOURCE", 3);
                    String shareUrl = NetRequestParams.NetUr.articleSys + "?id=" + circleListData.circleCommentContentDatas.get(0).id + "&userid=" + circleListData.user.id;
                    intent.putExtra("shareUrl", shareUrl);
                    mContext.startActivity(intent);
                }
            } else if (circleListData.type == 3) {//活动
                // Activity posts open Activity_Info with the first content item's id as the
                // activity id.
                if (circleListData.circleCommentContentDatas != null && circleListData.circleCommentContentDatas.size() > 0) {
                    Intent intent = new Intent(mContext, Activity_Info.class);
                    intent.putExtra(Activity_Info.ACTIVITY_ID, circleListData.circleCommentContentDatas.get(0).id + "");
                    mContext.startActivity(intent);
                }
            } else if (circleListData.type == 5) {
                // Type 5 posts open MWTContentActivity, using the first item's thumbnail field as
                // both the page URL and the share URL.
                if (circleListData.circleCommentContentDatas != null && circleListData.circleCommentContentDatas.size() > 0) {
                    Intent intent = new Intent(mContext, MWTContentActivity.class);
                    intent.putExtra("contentUrl", circleListData.circleCommentContentDatas.get(0).thumbnail);
                    intent.putExtra("imageUrl", circleListData.circleCommentContentDatas.get(0).url);
                    intent.putExtra("shareUrl", circleListData.circleCommentContentDatas.get(0).thumbnail);
                    mContext.startActivity(intent);
                }
            }
        }
    };
    /**
     * The button's id is the row position. It is stored in tempPosition before the listener is
     * called, so a later updateView with position 0 adds the comment to this row.
     */
    View.OnClickListener commonOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, "请登录后使用评论功能！");

            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
            } else {
                Log.i(TAG, MWTUserManager.getInstance().getmCurrentUserId() + "");
                tempPosition = v.getId();
                if (mCircleCommentListener != null) {


                    // The last argument -1 marks a comment on the post itself; comment lines pass
                    // their own index there to mark a reply.
                    mCircleCommentListener.onSuccess("", mCircleListData.get(tempPosition).type, tempPosition, mCircleListData.get(tempPosition).id, -1);
                }
            }
        }
    };
    /**
     * Its tag must be the post and its id the content index that the menu actions use. initmorepop
     * must run before showmorePop, because showmorePop uses the popup fields it creates.
     */
    View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CircleListData circleItem = (CircleListData) v.getTag();
            initmorepop(id, circleItem);
            showmorePop();
        }
    };
    /**
     * Shared by the hidden present button and the unfollow sheet, and it first dismisses
     * canclemorePop. For complete type 1, 2 or 4 posts it raises isPresent and broadcasts the
     * author's id.
     */
    View.OnClickListener PresentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            canclemorePop.dismiss();

            int id = v.getId();
            final CircleListData circleItem = (CircleListData) v.getTag();
            if (circleItem != null && circleItem.getCircleCommentContentDatas() != null && circleItem.user != null && circleItem.id != 0 && (circleItem.type == 1 || circleItem.type == 2 || circleItem.type == 4)) {
                isPresent = true;
                Intent intent = new Intent();
                intent.setAction("com.galnerex.galnerex.wallpager.ui.MQJMainActivity.PresentBoardcast");
                intent.putExtra("userId", circleItem.user.id);
                mContext.sendBroadcast(intent);
            }

        }
    };

    /**
     * Sizes are fixed at construction from the current display width, so a later rotation does not
     * update the video area or the like-item width.
     */
    public CircleAdapter(Activity activity, Context context, boolean isEvent, ListView listView) {
        mContext = context;
        this.listView = listView;
        this.isEvent = isEvent;
        mActivity = activity;
        display = SystemUtils.getDisplayWidth(context);
        map = new HashMap<>();
        asstClick = new HashMap<>();
        selectorMap = new HashMap<>();
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();

        // Video rows use a square area as wide as the screen, e.g. 1080×1080 px.
        videoParams = new LinearLayout.LayoutParams(display[0], display[0]);
        // Called here only to create the shared VideoLoadUtils instance early; the result is
        // discarded.
        VideoLoadUtils.getInstall(mContext);
        int padding = SystemUtils.dip2px(context, 12);
        likeitemwidth = (display[0] - padding) / 9;

        likeitemwidth = likeitemwidth - SystemUtils.dip2px(context, 12);
    }


    @Override
    public int getCount() {
        // Counts every item, including the ones at suggestion positions, so those items are
        // covered by a suggestion strip rather than shown.
        return mCircleListData == null ? 0 : mCircleListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mCircleListData == null ? null : mCircleListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * With addFriendCount 10: position 0 and 5 are post rows, while 10 and 20 are suggestion rows.
     * Position 0 is excluded, so the feed never opens with suggestions.
     */
    @Override
    public int getItemViewType(int position) {
        if (position % addFriendCount == 0) {
            if (position == 0) {
                return Cicle;
            } else {
                return AddFriend;
            }
        }
        return Cicle;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Every bind overwrites cursorIndex with position + 1, so it holds the last bound row plus
        // one.
        cursorIndex = position + 1;
        int type = getItemViewType(position);
        RelativeLayout.LayoutParams itemMargin;
        LinearLayout.LayoutParams imgvwMargin;
        Holde holde;
        if (type == Cicle) {

            // A new view is inflated only when none is recycled. Its child lookups are cached in a
            // Holde stored as the view's tag, so a recycled view only rebinds data.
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
            // Types 1 to 3 share one layout: pager shown, video, flag and type 5 area hidden,
            // follow area shown.
            if (circleItem.type == 1) {
                holde.circleViewPager.setVisibility(View.VISIBLE);
                holde.twFlag.setVisibility(View.GONE);
                holde.rl_videoRl.setVisibility(View.GONE);
                holde.LinearLayouttg.setVisibility(View.GONE);
                holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
                holde.rl_ad.setVisibility(View.GONE);
            } else if (circleItem.type == 2) {
                holde.circleViewPager.setVisibility(View.VISIBLE);
                holde.twFlag.setVisibility(View.GONE);
                holde.rl_videoRl.setVisibility(View.GONE);
                holde.LinearLayouttg.setVisibility(View.GONE);
                holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
                holde.rl_ad.setVisibility(View.GONE);
            } else if (circleItem.type == 3) {
                holde.circleViewPager.setVisibility(View.VISIBLE);
                holde.twFlag.setVisibility(View.GONE);
                holde.rl_videoRl.setVisibility(View.GONE);
                holde.LinearLayouttg.setVisibility(View.GONE);
                holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
                holde.rl_ad.setVisibility(View.GONE);
            } else if (circleItem.type == 4) {
                holde.twFlag.setVisibility(View.INVISIBLE);
                holde.rl_videoRl.setLayoutParams(videoParams);
                holde.circleViewPager.setVisibility(View.GONE);
                holde.rl_videoRl.setVisibility(View.VISIBLE);
                holde.LinearLayouttg.setVisibility(View.GONE);
                holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
                holde.rl_ad.setVisibility(View.GONE);
                holde.vsp_video.getSuperVideoView().setId(0);
                holde.vsp_video.getSuperVideoView().setTag(circleItem);
                holde.vsp_video.getSuperVideoView().setOnTouchListener(myOnTouchListener);

                final CircleCommentContentData videodata = circleItem.circleCommentContentDatas.get(0);
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(videodata.thumbnail, holde.iv_videoshot, -1, -1, ImageLoaderManager.PICTURE);
                // Off Wi-Fi the play button starts playback through VideoOnclick. On Wi-Fi the
                // button is hidden and gets no handler here; wifiVideo runs the same start
                // sequence.
                if (!SystemUtils.isWifi(mContext)) {
                    final ImageView pb_loadvideo = holde.pb_loadvideo;
                    final ImageView iv_videoshot = holde.iv_videoshot;
                    final VideoSuperPlayer vsp_video = holde.vsp_video;
                    holde.rl_playbtn.setOnClickListener(new VideoOnclick(videodata.url, pb_loadvideo, iv_videoshot, vsp_video, position));
                } else {
                    holde.rl_playbtn.setVisibility(View.GONE);
                }
            } else if (circleItem.type == 5) {
                // Type 5 hides follow and shows its own area, whose click opens a bottom sheet
                // with delete and cancel.
                holde.linearLayoutCircleFollow.setVisibility(View.GONE);
                holde.LinearLayouttg.setVisibility(View.VISIBLE);
                holde.rl_ad.setVisibility(View.GONE);
                holde.LinearLayouttg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View view = View.inflate(mContext, R.layout.cicle_adpop, null);
                        final PopupWindow adpop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        //  在popwidow上先设背景
                        adpop.setBackgroundDrawable(new BitmapDrawable());
                        adpop.setFocusable(true);
                        adpop.setOutsideTouchable(true);
                        Button item_delad = (Button) view.findViewById(R.id.item_delad);
                        Button item_cancel = (Button) view.findViewById(R.id.item_cancel);

                        item_delad.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the item at the position captured when the row was
                                // bound, then redraws the list; the popup is dismissed in between.
                                mCircleListData.remove(position);
                                if (adpop != null) {
                                    adpop.dismiss();
                                }
                                notifyDataSetChanged();
                            }
                        });
                        item_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adpop != null) {
                                    adpop.dismiss();
                                }
                            }
                        });
                        View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in);
                        view.startAnimation(animation);
                        adpop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }
                });


            }
            // Distance comes from circleItem.distance, formatted by latlng, e.g. 3.14159 shows
            // "3.14km · ".
            if (isGps) {
                holde.tv_loc.setVisibility(View.VISIBLE);
                holde.tv_loc.setText(latlng(circleItem.distance));
            } else {
                holde.tv_loc.setVisibility(View.GONE);
            }
            if (circleItem.user != null) {
                // The iv_userv badge shows only for authors whose type is 101. When the post has
                // no user, the badge keeps its state from the recycled view.
                if (circleItem.user.type == 101) {
                    holde.iv_userv.setVisibility(View.VISIBLE);
                } else {
                    holde.iv_userv.setVisibility(View.GONE);
                }
            }
            // Only the row at indexPostion keeps its player visible. Every other row closes its
            // player and shows the thumbnail again, which also resets a recycled view that was
            // playing for another post.
            if (indexPostion == position) {//代表点击了
                holde.vsp_video.setVisibility(View.VISIBLE);

            } else {
                // Off Wi-Fi the play button comes back and the loading icon is hidden; on Wi-Fi
                // the loading icon shows and the play button keeps whatever state it had.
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
            // The author header is filled only when the post has a user. The avatar's id becomes
            // the row position so HeaderOnclick can find the post again.
            ImageDetailLikeData likeData = circleItem.user;
            if (likeData != null) {
                if (!TextUtils.isEmpty(likeData.avatar) && likeData.avatar.length() > 0) {
                    ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(likeData.avatar, holde.ivAvatar, SystemUtils.dip2px(mContext, 52), SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR);
                } else {
                    holde.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
                }
                holde.tvTitle.setText(likeData.nickName);
                holde.tvTime.setText(SystemUtils.convert2String(circleItem.creatTime));
                holde.ivAvatar.setId(position);
            }
            // The present button is hidden whatever the type or owner.
            if (circleItem.type == 1 || circleItem.type == 2 || circleItem.type == 4) {
                holde.PresentButton.setVisibility(View.GONE);
            } else {
                holde.PresentButton.setVisibility(View.GONE);
            }
            // One's own posts get no follow button. For others the label is recorded in followMap
            // and drawn from hasFollowUser, so each rebind repaints the follow state from the
            // data.
            if (circleItem.userId == myUserId) {
                holde.linearLayoutCircleFollow.setVisibility(View.GONE);
                holde.PresentButton.setVisibility(View.GONE);
            } else {
                holde.PresentButton.setVisibility(View.GONE);
                holde.linearLayoutCircleFollow.setVisibility(View.VISIBLE);
                followMap.put(position, holde.textCircleFollow);
                boolean b = circleItem.hasFollowUser;
                updateFollow(holde.textCircleFollow, b);
            }
            holde.PresentButton.setTag(circleItem);
            holde.PresentButton.setId(0);
            holde.PresentButton.setOnClickListener(PresentClick);
            // The follow area carries its label as tag and the position as id; followOnclikc needs
            // both.
            holde.linearLayoutCircleFollow.setTag(holde.textCircleFollow);
            holde.linearLayoutCircleFollow.setId(position);
            holde.linearLayoutCircleFollow.setOnClickListener(followOnclikc);
            // A new CommentAdapter is built for every bind, so the comment lines always reflect
            // the current list.
            CommentAdapter commentAdapter = new CommentAdapter(mContext, circleItem, position);
            holde.commentList.setDivider(null);

            holde.commentList.setAdapter(commentAdapter);
            holde.common.setId(position);
            holde.common.setOnClickListener(commonOnclick);
            ArrayList<ImageDetailLikeData> likes = circleItem.like.list;


            // The like button's id is the row position, and its tag the icon and label pair that
            // likeOnclick animates.
            holde.like.setId(position);

            View views[] = new View[2];
            views[0] = holde.likeimageView;
            views[1] = holde.tv_liketext;

            holde.like.setTag(views);
            // Both like and comment are dereferenced unconditionally in this method, so they are
            // non-null whenever binding gets this far, and the last check below decides. The
            // comment panel shows only when there is at least one comment; e.g. 3 likes and 0
            // comments leave it hidden.
            if (circleItem.like == null && circleItem.comment == null) {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            } else {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
            }

            if (likes != null && circleItem.comment != null && likes.size() > 0 && circleItem.comment.list.size() > 0) {

            } else {
                if ((likes != null && likes.size() > 0)) {
                    holde.commentLikeBackgrod.setVisibility(View.GONE);
                } else if ((circleItem.comment != null && circleItem.comment.list.size() > 0)) {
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

            // The nested comment list cannot size itself inside a list row, so it is given a fixed
            // height equal to all its lines.
            setListViewHeightBasedOnChildren(holde.commentList);
            // The heart icon's id must be set before setLikeBackgroud, which reads the row
            // position back from it.
            holde.likeimageView.setId(position);

            setLikeBackgroud(holde.likeimageView, holde.tv_liketext);
            // With no comments the counter shows the plain "评论" label, and with comments it keeps
            // whatever text it already had.
            if (circleItem.comment.list.size() == 0) {
                holde.tv_commentsize.setText("评论");
            }
            // The like strip and its count show only when the list is non-empty; the count uses
            // like.total, not the list size. Tapping the count opens CicleLikeActivity with the
            // post id.
            if (likes != null && likes.size() > 0) {
                holde.likeRL.setVisibility(View.VISIBLE);

                holde.tv_likesize.setText(circleItem.like.total + "次喜欢");

            } else {
                holde.likeRL.setVisibility(View.GONE);
            }
            holde.tv_likesize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(mContext, CicleLikeActivity.class);
                    intent.putExtra("CICLELIKEID", circleItem.id);
                    mContext.startActivity(intent);
                }
            });

            holde.ivAvatar.setOnClickListener(HeaderOnclick);
            final ArrayList<CircleCommentContentData> assets = circleItem.getCircleCommentContentDatas();

            // The share id is reset to page 0 on every bind, so a recycled view does not share a
            // page index left over from another post.
            holde.share.setId(0);
            holde.share.setTag(circleItem);
            holde.share.setOnClickListener(shareOnclick);

            // Type 5 posts repeat their area setup here; other types make the bottom bar visible.
            if (circleItem.type == 5) {
                holde.linearLayoutCircleFollow.setVisibility(View.GONE);
                holde.LinearLayouttg.setVisibility(View.VISIBLE);
                holde.rl_ad.setVisibility(View.GONE);
            } else {
                holde.ll_bar.setVisibility(View.VISIBLE);
            }


            // A post without assets only hides the scroll view; the pager keeps whatever adapter
            // the recycled view held.
            if (assets == null || assets.size() == 0) {
                holde.myHorizontalScrollView.setVisibility(View.GONE);
            } else {
                if (assets.size() == 1) {
                    holde.myHorizontalScrollView.setVisibility(View.GONE);
                } else {
                    holde.myHorizontalScrollView.setVisibility(View.VISIBLE);
                }
                // Clears the gallery so a recycled view does not keep another post's images.
                holde.idGallery.removeAllViews();
                int width = display[0];
                CircleCommentContentData asset = assets.get(0);
                if (!TextUtils.isEmpty(circleItem.text)) {
                    holde.tvPictureTitle.setVisibility(View.VISIBLE);
                    holde.tvPictureTitle.setText(circleItem.text);
                } else {
                    holde.tvPictureTitle.setVisibility(View.GONE);
                }


                // A single image fills the screen width, and its height scales by width /
                // imageWidth. Example on a 1080 px screen: 2000×1000 gives 540 px; 1000×2000 gives
                // 2160, capped at floor(1080 × 1.2) = 1296. A width of 0 yields an infinite scale:
                // a non-zero height then goes to the capped branch, while 0×0 ends as height 0.
                int imageWidth = asset.width;
                int imageHeight = asset.height;

                if (assets.size() == 1) {//1张

                    if (imageWidth >= imageHeight) {
                        float one = (float) width / (float) imageWidth;
                        imageHeight = (int) (imageHeight * one);
                        itemMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                        imgvwMargin = new LinearLayout.LayoutParams(width, imageHeight);
                    } else {
                        float one = (float) width / (float) imageWidth;
                        imageHeight = (int) (imageHeight * one);
                        if (imageHeight > (int) Math.floor(width * 1.2)) {
                            imageHeight = (int) Math.floor(width * 1.2);
                        }
                        itemMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                        imgvwMargin = new LinearLayout.LayoutParams(width, imageHeight);
                    }
                } else {

                    // Several images all use one frame size, taken from the image with the largest
                    // stored height, with the same scaling and 1.2× cap, so the pager does not
                    // change height between pages.
                    CircleCommentContentData mAsset = findbiggestAsset(assets);

                    if (mAsset.width >= mAsset.height) {
                        float one = (float) width / (float) mAsset.width;
                        imageHeight = (int) (mAsset.height * one);
                    } else {
                        float one = (float) width / (float) mAsset.width;
                        imageHeight = (int) (mAsset.height * one);
                        if (imageHeight > (int) Math.floor(width * 1.2)) {
                            imageHeight = (int) Math.floor(width * 1.2);
                        }
                    }
                    itemMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                    imgvwMargin = new LinearLayout.LayoutParams(width, imageHeight);
                }
                ArrayList<View> arrayListImagePicture = new ArrayList<>();
                map.put(position, holde.circleViewPager);
                // Touching anywhere on the row closes an open report popup.
                convertView.setOnTouchListener(myViewItemOnTouchListener);
                if (assets.size() >= 1) {

                    // A fresh page view is inflated for every asset on each bind, because itemView
                    // starts as null.
                    for (int i = 0; i < assets.size(); i++) {
                        View itemView = null;
                        HoldeImage holdeImageBig;
                        if (itemView == null) {
                            holdeImageBig = new HoldeImage();
                            itemView = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                            holdeImageBig.imageView = (ImageView) itemView.findViewById(R.id.index_gallery_item_image);
                            holdeImageBig.actvityFlag = (TextView) itemView.findViewById(R.id.id_activity_flag);
                            holdeImageBig.actvityTwFlag = (TextView) itemView.findViewById(R.id.id_tw_activity_flag);
                            holdeImageBig.actvityAcFlag = (TextView) itemView.findViewById(R.id.id_ac_activity_flag);
                            itemView.setTag(holdeImageBig);
                        } else {
                            holdeImageBig = (HoldeImage) itemView.getTag();
                        }
                        holdeImageBig.imageView.setLayoutParams(itemMargin);
                        // An image whose source has a non-empty tag shows that tag as a label that
                        // opens the source through actvityFlagOnclick.
                        final CommentSourceData sourceData = assets.get(i).source;
                        if (sourceData != null && !TextUtils.isEmpty(sourceData.tag)) {
                            holdeImageBig.actvityFlag.setVisibility(View.VISIBLE);
                            holdeImageBig.actvityFlag.setText(sourceData.tag);
                            holdeImageBig.actvityFlag.setTag(assets.get(i));
                            holdeImageBig.actvityFlag.setOnClickListener(actvityFlagOnclick);
                        } else {
                            holdeImageBig.actvityFlag.setVisibility(View.GONE);
                        }
                        // Activity posts show the activity flag on every image and article posts
                        // the article flag; all other types show neither.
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
                        // Local files are decoded by Picasso within a 1280×1280 box. Remote URLs
                        // go through smallImageSrc with 1280×1280 first. RGB_565 stores 2 bytes
                        // per pixel instead of the 4 of ARGB_8888.
                        if (assets.get(i).url.contains("file://")) {
                            Log.e("url", assets.get(i).url);
                            Picasso.get().load(assets.get(i).url).config(Bitmap.Config.RGB_565).resize(1280, 1280).centerInside().into(holdeImageBig.imageView);
                        } else {

                            String activityId = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assets.get(i).url, 1280, 1280);
                            Picasso.get().load(activityId).config(Bitmap.Config.RGB_565).into(holdeImageBig.imageView);
                        }
                        arrayListImagePicture.add(itemView);
                        final long userId = circleItem.userId;
                        // The image's id is its index in the post's content list; bigOnclick and
                        // myOnLongClick read it back together with the post tag.
                        holdeImageBig.imageView.setId(i);
                        holdeImageBig.imageView.setTag(circleItem);
                        holdeImageBig.imageView.setOnClickListener(bigOnclick);

                        // For type 5 the whole area opens bigOnclick too; after the loop its id is
                        // the last asset index.
                        if (circleItem.type == 5) {
                            holde.rl_ad.setId(i);
                            holde.rl_ad.setTag(circleItem);
                            holde.rl_ad.setOnClickListener(bigOnclick);
                        }
                        holdeImageBig.imageView.setOnTouchListener(myOnTouchListener);
                    }

                    holde.circleViewPager.setLayoutParams(imgvwMargin);
                    // A limit of 999 keeps every page of the post alive instead of letting the
                    // pager destroy off-screen pages.
                    holde.circleViewPager.setOffscreenPageLimit(999);
                    holde.circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));
                }

                // With two or more images a thumbnail strip is shown and kept in step both ways: a
                // thumbnail tap moves the pager, and a page change highlights the thumbnail and
                // moves the share and present ids.
                if (assets.size() > 1) {
                    holde.horizontalListView.setVisibility(View.VISIBLE);
                    MyAdapter myAdapter = new MyAdapter(assets);
                    holde.horizontalListView.setAdapter(myAdapter);
                    holde.horizontalListView.setOnItemClickListener(new onItemClickListener(holde.circleViewPager, myAdapter));
                    holde.circleViewPager.setOnPageChangeListener(new onPageChangeListener(myAdapter, holde.horizontalListView, holde.share, holde.PresentButton));
                } else {
                    holde.horizontalListView.setVisibility(View.GONE);
                }

            }
            // Applies the flag from setTimeVisible to every post row on each bind.
            if (timeVisible) {
                holde.tvTime.setVisibility(View.VISIBLE);
            } else {
                holde.tvTime.setVisibility(View.GONE);
            }

        } else if (type == AddFriend) {
            final AddFriendHolder addFriendHolder;
            if (convertView == null) {
                addFriendHolder = new AddFriendHolder();
                convertView = View.inflate(mContext, R.layout.friendaddheadlayout, null);
                addFriendHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
                addFriendHolder.hlv_horizontalListView = (HorizontalListView) convertView.findViewById(R.id.hlv_horizontalListView);
                convertView.setTag(addFriendHolder);
            } else {
                addFriendHolder = (AddFriendHolder) convertView.getTag();
            }
            // The adapter is cleared first so a recycled strip never shows another position's
            // users while the new one is picked.
            addFriendHolder.hlv_horizontalListView.setAdapter(null);
            FriendCicleAddAdapter friendCicleAddAdapter;
            // With nothing cached for this position, an empty adapter is shown and addFriends
            // fetches users. Its result is only cached, so the strip fills on a later bind of this
            // row.
            if (FriendCicleAddData.getInstance().gethashmap(position) == null) {
                friendCicleAddAdapter = new FriendCicleAddAdapter(mContext);
                addFriends(position);
            } else {
                friendCicleAddAdapter = new FriendCicleAddAdapter(mContext, position);
            }
            addFriendHolder.hlv_horizontalListView.setAdapter(friendCicleAddAdapter);


            addFriendHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FriendCircleFragment.DontNotify is raised before the user list opens, with a
                    // flag telling it the feed is the caller.
                    FriendCircleFragment.DontNotify = true;
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewFoundUsersActivity.class);
                    intent.putExtra("FROMCICLE", true);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Fetches suggested users and caches the list under this row position in FriendCicleAddData. A
     * failure caches nothing, so the next bind of the row requests again.
     */
    private void addFriends(final int position) {

        MyFriendManager service = MyFriendManager.getInstall();

        service.getRcUser(mContext, 1, 80, new OnAsyncResultListener<RcUserResult>() {
            @Override
            public void onSuccess(RcUserResult reustlt) {
                // A result whose list is null is dropped, so that position stays uncached.
                if (reustlt != null && reustlt.data.list != null) {
                    FriendCicleAddData.getInstance().addHashMap(position, reustlt.data.list);
                }

            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, RcUserResult reustlt) {

            }
        });


    }

    /**
     * Redraws every row at once so the time labels follow the new setting.
     */
    public void setTimeVisible(boolean visible) {
        timeVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Shows at most six lines of one post's comments. The sixth slot (index 5) is always a link
     * naming the full total, so the sixth comment itself is never drawn: e.g. 9 comments give
     * comments 0 to 4 plus "所有9条评论".
     */
    private class CommentAdapter extends BaseAdapter {

        private Context context;
        private CircleListData circleListData;
        private ArrayList<CircleCommentData> commentDataList;
        private long imageId;
        private int imageType;
        private int mtempPosition;

        public CommentAdapter(Context context, CircleListData circleListData, int temPosions) {
            this.context = context;
            this.circleListData = circleListData;
            this.imageId = circleListData.id;
            // The adapter keeps the post's own list reference, so comments added through
            // updateView appear on the next rebind.
            this.commentDataList = circleListData.comment.list;
            mtempPosition = temPosions;
        }

        @Override
        public int getCount() {
            // Caps the row count at 6; e.g. 2 comments give 2 rows and 40 give 6.
            return commentDataList == null ? 0 : commentDataList.size() < 6 ? commentDataList.size() : 6;
        }

        @Override
        public Object getItem(int i) {
            return commentDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A new line view is inflated on every call; setListViewHeightBasedOnChildren also calls
         * this with a null view to measure the lines.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_circle_comment, null);
            holder.senderTV = (TextView) view.findViewById(R.id.tv_sender);
            holder.getterTV = (TextView) view.findViewById(R.id.tv_getter);
            holder.contentTextView = (TextView) view.findViewById(R.id.tv_content);
            holder.iv_userv = (ImageView) view.findViewById(R.id.iv_userv);
            final CircleCommentData circlecommondata = commentDataList.get(i);
            holder.senderTV.setVisibility(View.GONE);
            TextParser fanstextParser = new TextParser();
            // Index 5 is the "all N comments" link in grey, using comment.total rather than the
            // list size.
            if (i == 5) {
                fanstextParser.append("所有" + circleListData.comment.total + "条评论", 14, Color.parseColor("#888888"));
                fanstextParser.parse(holder.getterTV);
            } else {
                // A plain comment reads "nickname：comment". A reply reads "nickname 回复
                // replyNickname：comment", with the replied-to name in a different colour.
                if (TextUtils.isEmpty(circlecommondata.replyNickname)) {
                    fanstextParser.append(circlecommondata.nickname + "：", 14, Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append(circlecommondata.comment, 14, Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.getterTV);
                } else {
                    fanstextParser.append(circlecommondata.nickname, 14, Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append("回复", 14, Color.BLACK);
                    fanstextParser.append(circlecommondata.replyNickname + "：", 14, Color.parseColor("#003569"), 1);
                    fanstextParser.append(circlecommondata.comment, 14, Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.getterTV);
                }
            }

            holder.getterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link opens CircleInfoActivity with the post id and the whole post
                    // object.
                    if (i == 5) {
                        Intent intent = new Intent();
                        intent.putExtra("STRING", "InfoCircleBoardcastString");
                        intent.putExtra(CircleInfoActivity.CIRCILID, circleListData.id);
                        intent.putExtra(CircleInfoActivity.CIRCILData, circleListData);
                        intent.setClass(mContext, CircleInfoActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // Replying to one's own comment only shows a short message for 2000 ms.
                        if (myUserId == circlecommondata.userId) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "不能回复自己哦", 2000L);
                            return;
                        }
                        if (mCircleCommentListener != null) {
                            // The reply index i goes to the listener with the row position
                            // captured when this adapter was built, so the host can call
                            // updatereplyView with the same values.
                            mCircleCommentListener.onSuccess("", mCircleListData.get(mtempPosition).type, mtempPosition, mCircleListData.get(mtempPosition).id, i);
                        }


                    }
                }

            });
            return view;
        }

        private class ViewHolder {
            TextView senderTV, getterTV, contentTextView;
            ImageView iv_userv;
        }
    }

    /**
     * A 1 dp padding over a yellow background draws as a thin frame around the selected thumbnail.
     * Thumbnails are inflated fresh on each bind, so no code needs to remove the frame.
     */
    public void setBackgroudPaddingt(ImageView imageView) {
        imageView.setPadding(SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1));
        imageView.setBackgroundResource(R.color.new_light_yellow);
    }

    /**
     * Returns false when nobody is signed in or the user id is empty, and otherwise true only if
     * some id in the list equals the current user id string.
     */
    private boolean isContain(List<String> ids) {
        MWTUserManager mwtUserManager = MWTUserManager.getInstance();
        if (mwtUserManager.getCurrentUser() == null || mwtUserManager.getCurrentUser().getUserID().equals("")) {
            return false;
        }


        for (int i = 0; i < ids.size(); i++) {

            if (ids.get(i).equals(mwtUserManager.getCurrentUser().getUserID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cached child views of a post row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    class Holde {
        TextView tv_commentsize;
        ImageView iv_userv;
        RelativeLayout rl_videoRl;
        VideoSuperPlayer vsp_video;
        ImageView pb_loadvideo;
        ImageView iv_videoshot;
        RelativeLayout rl_playbtn;
        LinearLayout LinearLayouttg;
        LinearLayout linearLayoutCircleFollow;
        TextView textCircleFollow;
        ImageView ivAvatar;
        ImageView imagePicture;
        TextView tvTitle;
        TextView tvTime;
        ListView commentList;
        LinearLayout common;
        LinearLayout idGallery;
        HorizontalScrollView myHorizontalScrollView;
        LinearLayout share;
        LinearLayout PresentButton;
        LinearLayout like;
        LinearLayout collect;
        TextView tvPictureTitle;
        ViewPager circleViewPager;
        ImageView likeimageView;
        RelativeLayout ll_bar;
        LinearLayout commentLikeBackgrod;
        RelativeLayout likeRL, rl_ad;
        ImageView LikeImage;
        LinearLayout listviewLayout;
        TextView twFlag;
        HorizontalListView horizontalListView;
        TextView tv_likesize, tv_liketext;
        TextView tv_loc;
    }

    /**
     * Child views of one pager page or thumbnail. Thumbnails leave actvityAcFlag unset.
     */
    class HoldeImage {
        ImageView imageView;
        TextView actvityFlag;
        TextView actvityTwFlag;
        TextView actvityAcFlag;

    }

    /**
     * Child views of a suggested-user row.
     */
    class AddFriendHolder {
        HorizontalListView hlv_horizontalListView;
        TextView tv_more;

    }


    /**
     * Gives a ListView nested in a row a fixed height equal to its content. Example: items of 40,
     * 60 and 40 px with 8 px padding top and bottom and divider height 0 give 8 + 8 + 140 = 156
     * px. An adapter-less list is left as it is.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        // The list's current width, or the screen width before the list has been laid out, is used
        // as an AT_MOST bound, so long comments wrap to that width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : display[0], View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                // Each detached item gets wrap-content params so it can be measured on its own.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Height spec 0 is UNSPECIFIED, so each item takes its full natural height at the
                // bounded width.
                listItem.measure(width, 0);
                totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
            }

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items, hence count - 1; e.g. 3 items with 2 px dividers add 4
        // px.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * 1 replaces circleList with a fresh copy of the manager's circles, and any other value
     * appends them. The append path needs an earlier refresh, since circleList starts as null.
     */
    private void updatePresentingTalents(final int isRefresh) {
        if (isRefresh == 1) {
            circleList = new ArrayList<MWTNewCircle>();
            circleList.addAll(MWTNewCircleManager.getInstance().getCircles());
        } else {
            circleList.addAll(MWTNewCircleManager.getInstance().getCircles());

        }
    }

    /**
     * Returns null until updatePresentingTalents has filled circleList; an index out of range
     * throws.
     */
    public MWTNewCircle getCircle(int index) {
        return circleList == null ? null : circleList.get(index);
    }


    /**
     * Returns false when the post has no like data or the current user id is 0 or less, and
     * otherwise whether any like entry carries the current user's id.
     */
    private boolean isHasLiked(CircleListData circleItem) {
        boolean hasLiked = false;
        if (circleItem.like == null || MWTUserManager.getInstance().getmCurrentUserId() <= 0) {
            return hasLiked;
        }
        ArrayList<ImageDetailLikeData> lMWTUserAssetLikes = circleItem.like.list;

        if (lMWTUserAssetLikes != null) {
            for (int j = 0; j < lMWTUserAssetLikes.size(); j++) {
                if (lMWTUserAssetLikes.get(j).id == MWTUserManager.getInstance().getmCurrentUserId()) {
                    hasLiked = true;
                    break;
                }
                hasLiked = false;
            }
        }
        return hasLiked;
    }

    /**
     * The icon's id must already hold the row position. Liked draws the filled heart and red
     * label, otherwise the outline heart and grey label; an empty like list also sets the plain
     * "赞" text.
     */
    private void setLikeBackgroud(ImageView imageView, TextView tv_liketext) {
        int id = imageView.getId();
        CircleListData circleItem = mCircleListData.get(id);

        boolean hasLiked = isHasLiked(circleItem);

        if (hasLiked) {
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
     * Animated form used by likeOnclick. The image is set at once and again at animation start and
     * end, so the final icon shows whatever the animation does; the label colour follows hasLike.
     */
    private void setLikeBackgroud(final CircleListData circleListData, View imageView, View tvLike, boolean hasLike) {

        final ImageView iv = (ImageView) imageView;
        final TextView tv = (TextView) tvLike;


        if (hasLike) {
            Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_ciclelike);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            iv.startAnimation(mAnimation);
            iv.setImageResource(R.drawable.ic_cicle_liket);
            tv.setTextColor(Color.parseColor("#ed4956"));
        } else {

            Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_ciclelike);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            iv.startAnimation(mAnimation);

            iv.setImageResource(R.drawable.ic_cicle_likef);
            tv.setTextColor(Color.parseColor("#666666"));
        }
        if (circleListData.like.list.size() == 0) {
            tv.setText("赞");

        }
    }


    /**
     * Signed-out users get the collect login prompt. A null item or url returns silently;
     * otherwise the asset service is created and the progress HUD is shown.
     */
    private void performCollect(CircleCommentContentData mWTAssetv2) {
        if (!MWTUserManager.getInstance().isLoaded()) {
            TiplandingDialogUtil.loadMessage(mContext, mContext.getString(R.string.loaded_is_collect));
            return;
        } else if (mWTAssetv2 == null || mWTAssetv2.url == null) {
            return;
        } else {
            MWTRestManager restManager = MWTRestManager.getInstance();
            MWTAssetService service = restManager.create(MWTAssetService.class);
            SVProgressHUD.showInView(mContext, "请稍后...", true);
        }
    }

    private void performShare(CircleCommentContentData mWTAsset) {
        if (mWTAsset == null || mWTAsset.url == null) {
            return;
        } else {
            final String url = mWTAsset.url;
        }
    }

    /**
     * Draws the like icon for an MWTNewCircle by comparing each like's user id string with the
     * current user's. No signed-in user or no id leaves the icon untouched.
     */
    public void likeButton(MWTNewCircle asset, ImageView likeButton) {
        if (MWTUserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        String currentUserId = MWTUserManager.getInstance().getCurrentUser().getUserID();
        if (currentUserId == null) {
            return;
        }
        List<MWTCircleLike> likeUserids = asset.getCircleLikes();
        boolean like = false;

        for (int i = 0; i < likeUserids.size(); i++) {
            if (likeUserids.get(i).getLikeUserid().equals(currentUserId)) {
                like = true;
            }
        }
        if (like) {
            likeButton.setImageResource(R.drawable.plaza_like_true);
        } else {
            likeButton.setImageResource(R.drawable.plaza_like_false);
        }
    }

    /**
     * Adds the current user's new comment locally, with the fallback nickname resource when the
     * profile has none, then redraws. It goes to the front, so it is among the five lines shown,
     * and total rises by one.
     */
    public void updateView(final String comment, final String replyid, final long activityId, int position) {
        final CircleCommentData circleCommentData = new CircleCommentData();
        circleCommentData.comment = comment;
        circleCommentData.time = System.currentTimeMillis();
        final UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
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

        // Position 0 counts as not given and is replaced by tempPosition. The first post is
        // therefore reached only when tempPosition is 0, e.g. after a comment tap on row 0; after
        // a tap on row 7, position 0 adds to row 7.
        if (position == 0) {
            position = tempPosition;
        }
        if (mCircleListData.get(position).comment == null) {
            mCircleListData.get(position).comment.list = new ArrayList<>();
        }
        mCircleListData.get(position).comment.list.add(0, circleCommentData);
        mCircleListData.get(position).comment.total = mCircleListData.get(position).comment.total + 1;
        notifyDataSetChanged();
    }

    /**
     * Adds the current user's reply locally. reply is an index into the post's comment list, and
     * the comment there supplies replyNickname.
     */
    public void updatereplyView(final String comment, final String replyid, final long activityId, int position, final int reply) {

        try {
            if (position == 0) {
                position = tempPosition;
            }
            final CircleListData circleListData = mCircleListData.get(position);
            final CircleCommentData circleCommentData = new CircleCommentData();
            // An out-of-range reply index throws here, before anything changes, and the catch
            // below leaves the feed as it was.
            circleCommentData.replyNickname = circleListData.comment.list.get(reply).nickname;
            circleCommentData.comment = comment;
            circleCommentData.time = System.currentTimeMillis();

            final UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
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
                mCircleListData.get(position).comment.list = new ArrayList<>();
            }
            mCircleListData.get(position).comment.list.add(0, circleCommentData);
            mCircleListData.get(position).comment.total = mCircleListData.get(position).comment.total + 1;
            notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * The current user id is refreshed first, so follow buttons on one's own posts are right after
     * a sign-in change. 1 adopts the caller's list itself, so later edits by this adapter show in
     * the caller's list; any other value appends, creating the list when needed.
     */
    public void setmCircleListData(int isRefresh, ArrayList<CircleListData> mCircleListData) {
        upMyUserId();
        if (isRefresh == 1) {
            this.mCircleListData = mCircleListData;
        } else {
            if (this.mCircleListData == null) {
                this.mCircleListData = new ArrayList<>();
            }
            this.mCircleListData.addAll(mCircleListData);

        }

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller show on the next
     * redraw.
     */
    public ArrayList<CircleListData> getmCircleListData() {
        return mCircleListData == null ? null : mCircleListData;
    }

    public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
        this.umengShareUtils = umengShareUtils;
    }

    public PopupWindow getPw() {
        return pw;
    }

    public void setCommentListener(CircleCommentListener circleCommentListener) {
        mCircleCommentListener = circleCommentListener;
    }

    /**
     * Sets the follow flag on every post by userId and redraws, e.g. when a follow changed on
     * another screen. Errors such as no data yet are printed and skipped.
     */
    public void updateCircle(int userId, boolean hasFollowUser) {
        upMyUserId();
        try {
            for (int i = 0; i < mCircleListData.size(); i++) {
                if (mCircleListData.get(i).userId == userId) {
                    CircleListData circleListData = mCircleListData.get(i);
                    circleListData.hasFollowUser = hasFollowUser;
                    mCircleListData.set(i, circleListData);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the signed-in user's id; callers run it before rebinding so own-post checks use the
     * current account.
     */
    public void upMyUserId() {
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
    }

    /**
     * Parses an ActivityDetailData with Gson; malformed JSON throws JsonSyntaxException to the
     * caller.
     */
    public ActivityDetailData Json2Activity(String json) {
        Gson gson = new Gson();
        ActivityDetailData ActivityDetailData = gson.fromJson(json, ActivityDetailData.class);
        return ActivityDetailData;
    }

    /**
     * A thumbnail tap moves the pager to that image and moves the frame to that thumbnail.
     */
    class onItemClickListener implements AdapterView.OnItemClickListener {

        ViewPager myViewPager;
        MyAdapter myAdapter;

        public onItemClickListener(ViewPager myViewPager, MyAdapter myAdapter) {
            this.myViewPager = myViewPager;
            this.myAdapter = myAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            myViewPager.setCurrentItem(i);
            myAdapter.setCurrentId(i);
        }
    }

    /**
     * Keeps the strip, the share button id and the present button id on the visible page, so
     * shareOnclick shares the image on screen.
     */
    class onPageChangeListener implements ViewPager.OnPageChangeListener {
        MyAdapter myAdapter;
        HorizontalListView horizontalListView;
        LinearLayout shareLinear;
        LinearLayout PresentButton;

        public onPageChangeListener(MyAdapter myAdapter, HorizontalListView horizontalListView, LinearLayout Share, LinearLayout Present) {
            this.myAdapter = myAdapter;
            this.horizontalListView = horizontalListView;
            this.shareLinear = Share;
            this.PresentButton = Present;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            myAdapter.setCurrentId(i);
            horizontalListView.setSelection(i);
            shareLinear.setId(i);
            PresentButton.setId(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Thumbnail strip for a multi-image post; currentId is the framed thumbnail and starts at 0,
     * the pager's first page.
     */
    class MyAdapter extends BaseAdapter {
        ArrayList<CircleCommentContentData> assets;
        int currentId = 0;

        public MyAdapter(ArrayList<CircleCommentContentData> assets) {
            this.assets = assets;
        }

        @Override
        public int getCount() {
            return assets == null ? 0 : assets.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Thumbnails are inflated fresh each time, so the frame from setBackgroudPaddingt never
         * reaches an unselected item.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final HoldeImage holdeImageBig;
            View itemView = null;
            if (itemView == null) {
                holdeImageBig = new HoldeImage();
                itemView = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                holdeImageBig.imageView = (ImageView) itemView.findViewById(R.id.index_gallery_item_image);
                holdeImageBig.actvityFlag = (TextView) itemView.findViewById(R.id.id_activity_flag);
                holdeImageBig.actvityTwFlag = (TextView) itemView.findViewById(R.id.id_tw_activity_flag);
                itemView.setTag(holdeImageBig);
            } else {
                holdeImageBig = (HoldeImage) itemView.getTag();
            }
            holdeImageBig.actvityFlag.setVisibility(View.GONE);
            holdeImageBig.actvityTwFlag.setVisibility(View.GONE);
            int padding = SystemUtils.dip2px(mContext, 10);
            // Four square thumbnails per screen width: on 1080 px where 10 dp is 30 px, (1080 -
            // 30) / 4 = 262, then 262 - 30 = 232 px each.
            int width = (display[0] - padding) / 4;
            width = width - SystemUtils.dip2px(mContext, 10);


            int imageWidth = assets.get(position).width;
            float one = (float) width / (float) imageWidth;

            RelativeLayout.LayoutParams imgvwMargin = new RelativeLayout.LayoutParams(width, width);

            // The first item has only a right margin and the last only a left one, giving 5 dp
            // outer edges and 10 dp gaps; a single thumbnail takes the first branch.
            if (position == 0) {
                imgvwMargin.setMargins(0, 0, SystemUtils.dip2px(mContext, 5), 0);
            } else if (position == assets.size() - 1) {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, 0, 0);
            } else {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, SystemUtils.dip2px(mContext, 5), 0);
            }
            if (position == currentId) {
                setBackgroudPaddingt(holdeImageBig.imageView);
            }
            holdeImageBig.imageView.setLayoutParams(imgvwMargin);
            // Local files are cropped to 60×60 px by Picasso; remote URLs go through smallImageSrc
            // at smallpic (160) and load through the shared image loader.
            if (assets.get(position).url.contains("file://")) {
                Picasso.get().load(assets.get(position).url).config(Bitmap.Config.RGB_565).resize(60, 60).centerCrop().into(holdeImageBig.imageView);
            } else {
                String activityId = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assets.get(position).url, smallpic, smallpic);
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(activityId, holdeImageBig.imageView, -1, -1, ImageLoaderManager.PICTURE);
            }
            return itemView;
        }

        /**
         * Moves the frame and redraws the strip.
         */
        public void setCurrentId(int id) {
            currentId = id;
            notifyDataSetChanged();
        }
    }

    /**
     * Play handler used off Wi-Fi, holding one video row's url, views and position.
     */
    class VideoOnclick implements View.OnClickListener {
        String url;
        int position;
        ImageView progressBar, mPlayBtnView;
        VideoSuperPlayer mSuperVideoPlayer;

        public VideoOnclick(String url, ImageView progressBar, ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int position) {
            this.url = url;
            this.position = position;
            this.progressBar = progressBar;
            this.mSuperVideoPlayer = mSuperVideoPlayer;
            this.mPlayBtnView = mPlayBtnView;
        }

        /**
         * The order matters: the play button hides, the previous player is released, this row
         * becomes indexPostion, the pulsing loading icon starts, the views go to VideoLoadUtils,
         * playback begins, and the redraw then closes players in every other row.
         */
        @Override
        public void onClick(View v) {
            v.setVisibility(View.GONE);
            MediaHelp.release();//释放播放器
            indexPostion = position;
            isPlaying = true;
            progressBar.setVisibility(View.VISIBLE);
            setLoadanim(progressBar);
            VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
            VideoLoadUtils.getInstall(mContext).showVideo();
            notifyDataSetChanged();
        }
    }

    /**
     * Same start sequence as VideoOnclick without hiding a tapped view; the caller supplies the
     * row's views and position.
     */
    public void wifiVideo(String url, ImageView progressBar, ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int position) {

        MediaHelp.release();//释放播放器
        indexPostion = position;
        isPlaying = true;
        progressBar.setVisibility(View.VISIBLE);
        setLoadanim(progressBar);
        VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
        VideoLoadUtils.getInstall(mContext).showVideo();
        notifyDataSetChanged();


    }

    /**
     * Pulses alpha from 0.1 to 1 in 500 ms and back, endlessly, a 1 s cycle; getView stops it with
     * clearAnimation when the row is no longer playing.
     */
    private void setLoadanim(ImageView imageView) {
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation1.setDuration(500);
        alphaAnimation1.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation1.setRepeatMode(AlphaAnimation.REVERSE);
        imageView.setAnimation(alphaAnimation1);
        alphaAnimation1.start();
    }

    /**
     * Rounds half up to two decimals. new BigDecimal(double) keeps the double's exact binary
     * value, so 2.675, stored just below, becomes 2.67. doubleValue drops trailing zeros, so 1.5
     * prints as "1.5km · ".
     */
    private String latlng(double loc) {

        BigDecimal bl = new BigDecimal(loc);
        double f1 = bl.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f1 + "km · ";
    }

    /**
     * Replaces every item whose id matches with the given object and redraws; with no data it only
     * redraws.
     */
    public void changeCircleData(CircleListData circleListData) {
        if (mCircleListData != null && mCircleListData.size() > 0) {
            for (int i = 0; i < mCircleListData.size(); i++) {
                if (mCircleListData.get(i).id == circleListData.id) {
                    mCircleListData.set(i, circleListData);

                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Builds the unfollow sheet: tapping the outer area or cancel closes it, unfollow calls
     * cancleFlow and then closes, and present uses PresentClick with the post as tag.
     * showcanclePop must run after this, since it uses the fields set here.
     */
    private void initcanclefllowpop(final TextView textView, final CircleListData circleItem) {
        canclepopView = View.inflate(mContext, R.layout.ciclecanclefloow, null);
        canclemorePop = new PopupWindow(canclepopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //  在popwidow上先设背景
        canclemorePop.setBackgroundDrawable(new BitmapDrawable());
        canclemorePop.setFocusable(true);
        canclemorePop.setOutsideTouchable(true);
        RelativeLayout parent;
        Button item_popupwindows_cancle, item_popupwindows_present, item_popupwindows_cancel;
        item_popupwindows_cancle = (Button) canclepopView.findViewById(R.id.item_popupwindows_cancle);
        parent = (RelativeLayout) canclepopView.findViewById(R.id.parent);
        item_popupwindows_present = (Button) canclepopView.findViewById(R.id.item_popupwindows_present);
        item_popupwindows_cancel = (Button) canclepopView.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canclemorePop.dismiss();
            }
        });

        item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canclemorePop.dismiss();
            }
        });
        item_popupwindows_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleFlow(circleItem, textView);

                canclemorePop.dismiss();
            }

        });
        item_popupwindows_present.setTag(circleItem);
        item_popupwindows_present.setOnClickListener(PresentClick);
    }

    /**
     * Mirror of the follow path in followOnclikc: every item by this author is cleared on the UI
     * thread, then the visible rows are switched, then the request is sent. Its result
     * is ignored.
     */
    private void cancleFlow(final CircleListData circleItem, TextView textCircleFollow) {
        final long mUserId = circleItem.userId;
        new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCircleListData.size(); i++) {
                    if (mCircleListData.get(i).userId == mUserId) {
                        CircleListData circleListData2 = mCircleListData.get(i);
                        circleListData2.hasFollowUser = false;
                        mCircleListData.set(i, circleListData2);
                    }
                }
            }
        }.run();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (listView.getFirstVisiblePosition() >= 2) {
                CircleListData data = mCircleListData.get(listView.getFirstVisiblePosition() - 2 + i);
                if (data.userId == mUserId) {
                    View view = listView.getChildAt(i);
                    TextView textCircleFollow2 = (TextView) view.findViewById(R.id.textCircleFollow);
                    updateFollow(textCircleFollow2, false);
                }
            }
        }
        updateFollow(textCircleFollow, false);
        MyFriendManager.getInstall().getCacelFollow(mContext, circleItem.user, new OnAsyncResultListener<ImageDetailLikeData>() {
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
    }

    /**
     * true draws the followed state (icon_canclemore) and false the not-followed state
     * (icon_following).
     */
    private void updateFollow(TextView mTextView, boolean canclePresent) {
        if (canclePresent) {
            mTextView.setBackgroundResource(R.drawable.icon_canclemore);
        } else {
            mTextView.setBackgroundResource(R.drawable.icon_following);
        }
    }

    /**
     * Builds the more menu for one post, where id is the content index. Type 1, 2 and 4 posts show
     * the take-image entry. One's own posts hide take-image, report and chat, and download is
     * always hidden.
     */
    private void initmorepop(final int id, final CircleListData circleItem) {
        popView = View.inflate(mContext, R.layout.cicle_morepop, null);
        morePop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout popupWindow_view;
        popupWindow_view = (LinearLayout) popView.findViewById(R.id.ll_popup);
        //  在popwidow上先设背景
        morePop.setBackgroundDrawable(new BitmapDrawable());
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        RelativeLayout parent;
        Button bt1, bt2, bt3, bt4, bt_talk;
        parent = (RelativeLayout) popView.findViewById(R.id.parent);
        bt1 = (Button) popView.findViewById(R.id.item_popupwindows_camera);
        bt2 = (Button) popView.findViewById(R.id.item_popupwindows_Photo);
        bt4 = (Button) popView.findViewById(R.id.bt_down);
        bt3 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);
        bt_talk = (Button) popView.findViewById(R.id.bt_talk);
        LinearLayout ll_takeimg, ll_down, ll_report, ll_talk;
        ll_takeimg = (LinearLayout) popView.findViewById(R.id.ll_takeimg);
        ll_down = (LinearLayout) popView.findViewById(R.id.ll_down);
        ll_report = (LinearLayout) popView.findViewById(R.id.ll_report);
        ll_talk = (LinearLayout) popView.findViewById(R.id.ll_talk);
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
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                morePop.dismiss();
            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for posts with content, a user and a non-zero id, and the menu closes
                // only in that case. Types 2 and 4 broadcast present; type 1 opens the pager
                // viewer with Present true at index id.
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
                            String activityId;
                            for (int i = 0; i < p; i++) {
                                CircleCommentContentData mWTAssetv2Base = circleItem.getCircleCommentContentDatas().get(i);
                                mWTAssetv2Base.userId = userId;
                            }
                            ImageInfoModel infoModel = new ImageInfoModel();
                            ArrayList<CircleCommentContentData> mWTAssetv2s = new ArrayList<CircleCommentContentData>();
                            HashMap<Long, ImageDetailLikeData> loveUsers = new HashMap<Long, ImageDetailLikeData>();
                            infoModel.setDatas(mWTAssetv2s);
                            infoModel.setUsers(loveUsers);
                            infoModel.setSourceType(0);
                            // Runs once, adding all of the post's images and the author keyed by
                            // user id.
                            for (int i = 0; i < 1; i++) {
                                ArrayList<CircleCommentContentData> datas = circleItem.getCircleCommentContentDatas();
                                activityId = userId + "";
                                if (!TextUtils.isEmpty(activityId) && circleItem.user != null) {
                                    loveUsers.put(Long.parseLong(userId + ""), circleItem.user);
                                }
                                mWTAssetv2s.addAll(datas);
                            }
                            Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                            intent.putExtra("Present", true);
                            intent.putExtra("DATAINFO", infoModel);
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
                // Reports with id as the image id; setReport uses it only for types other than 2
                // and 4.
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
                // Downloads the item at index id unless the post is a video, then closes the menu
                // either way.
                if (circleItem.getCircleCommentContentDatas() != null && circleItem.getCircleCommentContentDatas().get(id) != null && circleItem.type != 4) {


                    String resolutionImage = circleItem.getCircleCommentContentDatas().get(id).url;
                    if (!TextUtils.isEmpty(resolutionImage)) {
                        ImageDownload.performDownload(mContext, resolutionImage);
                    }
                }
                morePop.dismiss();
            }
        });
        bt_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens chat with the author's id as a string; with no user the chat opens without
                // one.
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
     * Requires initmorepop first, because it shows the popView and morePop fields that method
     * creates; the sheet slides in at the screen bottom.
     */
    private void showmorePop() {
        View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in);
        popView.startAnimation(animation);
        morePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Requires initcanclefllowpop first, for the same reason, with canclepopView and
     * canclemorePop.
     */
    private void showcanclePop() {
        View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in);
        canclepopView.startAnimation(animation);
        canclemorePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Picks the report call by type: articles and videos report the first content item's id, and
     * every other type reports imageId. Success and failure each show a toast and close the report
     * popup.
     */
    private void setReport(CircleListData circleItem, final long imageId) {
        if (circleItem.type == 2) {
            CircleManager.getInstall(mContext).setarticleReport(circleItem.circleCommentContentDatas.get(0).id, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onCache(int code, String result) {
                }
            });
        } else if (circleItem.type == 4) {
            CircleManager.getInstall(mContext).setVideoReport(circleItem.circleCommentContentDatas.get(0).id, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onCache(int code, String result) {
                }
            });
        } else {
            CircleManager.getInstall(mContext).setReport(imageId, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                    pwdismiss();
                }

                @Override
                public void onCache(int code, String result) {
                }
            });
        }
    }

    private void pwdismiss() {
        if (pw != null) {
            pw.dismiss();
        }
    }

    /**
     * Returns the item with the largest stored height, keeping the earliest on ties: heights 800,
     * 1200, 1200 give index 1. getView calls it only with two or more items; an empty list would
     * throw.
     */
    private CircleCommentContentData findbiggestAsset(List<CircleCommentContentData> assets) {
        ArrayList<CircleCommentContentData> mWTAssets = new ArrayList<CircleCommentContentData>();
        int biggestHeight = assets.get(0).height;
        int m = 0;
        for (int i = 0; i < assets.size(); i++) {
            if (biggestHeight < assets.get(i).height) {
                biggestHeight = assets.get(i).height;
                m = i;
            }
        }
        return assets.get(m);

    }

    /**
     * Chooses among strictly landscape items (width greater than height), so squares never
     * qualify.
     */
    private CircleCommentContentData findsmallestAsset(List<CircleCommentContentData> assets) {
        ArrayList<CircleCommentContentData> mWTAssets = new ArrayList<CircleCommentContentData>();
        CircleCommentContentData mAsset = null;
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).width > assets.get(i).height) {
                mWTAssets.add(assets.get(i));
            }
        }
        // No landscape item falls back to the first item overall, and exactly one is returned
        // without sorting.
        if (mWTAssets.size() < 1) {
            return assets.get(0);
        } else if (mWTAssets.size() < 2) {
            return mWTAssets.get(0);
        } else {
            // Keys are integer quotients height / width, larger first; e.g. a 1920×1080 image has
            // key 1080 / 1920 = 0.
            Comparator<CircleCommentContentData> comparator = new Comparator<CircleCommentContentData>() {
                @Override
                public int compare(CircleCommentContentData o1, CircleCommentContentData o2) {
                    return o2.height / o2.width - o1.height / o1.width;
                }
            };
            Collections.sort(mWTAssets, comparator);
        }

        // Returns the first sorted item whose height is at least half its width, rounded down:
        // 1000×400 fails (400 < 500) and 1000×600 passes. If none pass, mAsset is left on the last
        // item checked.
        for (int i = 0; i < mWTAssets.size(); i++) {
            mAsset = mWTAssets.get(i);
            if (mAsset.height >= mAsset.width / 2) {
                break;
            }

        }
        if (mAsset == null) {
            return mWTAssets.get(0);
        } else {
            return mAsset;
        }
    }
}
