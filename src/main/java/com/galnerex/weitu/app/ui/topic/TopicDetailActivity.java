/*
 * Shows one topic: a list header with the topic's logo, name, introduction, post and member counts
 * and a strip of joiners, followed by a pull-to-refresh feed of posts. Header data comes from
 * CircleManager.getTopicDetail and is drawn by initHeaderData, while the feed is fetched ten posts
 * at a time from CircleListService using topic_id and a cursor. A bottom PopupWindow takes
 * comments and replies; the adapter's CircleCommentListener stores the target in fields that the
 * send button and addComment/addreplyComment read later. On Wi-Fi, scroll handling and reloadVideo
 * share playcount and showp to auto-play one visible video, and two receivers registered in
 * onCreate and unregistered in onDestroy refresh or patch the feed.
 */
package com.galnerex.weitu.app.ui.topic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.TopicDetailData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.protocol.service.TopicDetailResult;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.circle.CircleCommentListener;
import com.galnerex.weitu.app.ui.circle.PublishActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.enjoyplaying.OnPresentListener;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

public class TopicDetailActivity extends MWTBase2Activity {

    /**
     * Intent extra key for the title text; when it is absent or empty, onCreate falls back to a
     * fixed title.
     */
    public static final String TOPICNAME = "TOPICNAME";
    /**
     * Intent extra key for the topic id. onCreate reads it as a String and parses it, while the
     * joiner and publish screens are given a long under this key.
     */
    public static final String TOPICID = "TOPICID";
    /**
     * Action that InfoCircleBoardcast listens for; the sender puts an updated CircleListData under
     * the "DATA" extra.
     */
    public static final String InfoCircleBoardcastString = "InfoTopicBoardcastString";
    private PullToRefreshListView topicListView;
    private PreImeEditText commentText;
    /**
     * Field copy of the loaded posts, used only to decide whether the empty view shows; the
     * adapter keeps its own list, which paging and comment targeting read instead.
     */
    public List<CircleListData> topicContentList;
    private TextView emptyview;
    private Context mContext;
    private TopCicleDetailAdaper topicDetailAdapter;
    // header
    private ImageView iv_logo;
    private TextView tv_topicName, tv_introduce, tv_postCount, tv_peopleCount;
    private ImageView iv_pic_count, iv_people_count;
    // topic joiner user
    private HorizontalListView joinerGridView;
    private TopicJoinerAdapter topicJoinerAdapter;
    private TopicDetailData topicDetailData;
    private UmengShareUtils umengShareUtils;
    /**
     * Paging cursor sent to the list service: -1 asks for the first page, and paging replaces it
     * with the creatTime of the adapter's last item.
     */
    private long cursorIndex = -1;
    /**
     * Stays 0 when the TOPICID extra is missing or empty, and that 0 is then sent in every
     * request.
     */
    private long topic_id = 0;
    private int mWidth = 0;
    private TextView tv_sizetext;
    private RelativeLayout publishTopicRL;
    private ListView lv_toppicList;
    /**
     * Both receivers are held in fields so onDestroy can unregister them, and each is unregistered
     * only when it is non-null.
     */
    private RefreshTopicBroadcast refreshTopicBroadcast;
    private InfoCircleBoardcast infoCircleBoardcast;
    private RelativeLayout rl_moreuser;
    /**
     * Root of the popup's content, which is animated in when the popup opens and has its animation
     * cleared when it closes.
     */
    private RelativeLayout ll_popup;
    private PopupWindow pop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        mContext = this;
        umengShareUtils = UmengShareUtils.getInstall(this);
        // The extra must be a decimal string; Long.parseLong throws NumberFormatException for
        // anything else, which ends onCreate.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(TOPICID))) {
            topic_id = Long.parseLong(getIntent().getStringExtra(TOPICID));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra(TOPICNAME))) {
            setTitleText(getIntent().getStringExtra(TOPICNAME));
        } else {
            setTitleText("热门话题");
        }
        initView();
        // The list has to exist before the first response arrives, because onSuccess clears it and
        // appends to it.
        topicContentList = new ArrayList<CircleListData>();
        // With isClear true this call does not touch the adapter up front, but its success
        // callback does, so the adapter assigned on the next line must exist by the time the
        // response is delivered.
        getTopicContentListData(true);
        topicDetailAdapter = new TopCicleDetailAdaper(this, mContext, true, topicListView.getRefreshableView());
        topicDetailAdapter.setUmengShareUtils(umengShareUtils);
        topicListView.setAdapter(topicDetailAdapter);
        topicDetailAdapter.setCommentListener(commentListener);
        // Gift button on a post: opens SendPresentActivity for a result, and onActivityResult
        // plays the animation it returns.
        topicDetailAdapter.setPresentListener(new OnPresentListener() {

            @Override
            public void onPresentListener(int userid) {
                Intent intent = new Intent();
                intent.setClass(mContext, SendPresentActivity.class);
                // The numeric user id is concatenated with "" so it travels as a String extra.
                intent.putExtra(SendPresentActivity.USERID, "" + userid);
                startActivityForResult(intent, SendPresentActivity.SendPresentResult);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            }
        });
        // initPop creates commentText, pop and ll_popup; commentListener dereferences all three,
        // so the popup must be built before any comment tap can arrive.
        initPop();
        getTopicDetailData();
        addListener();
        regInfoCircleBoardcast();
        // A second receiver handles the upload-success action and reloads both the header and the
        // first page of posts after a new post is published.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnerex.UPLOADTopicPICTURESUCCESS");
        refreshTopicBroadcast = new RefreshTopicBroadcast();
        registerReceiver(refreshTopicBroadcast, filter);

    }

    /**
     * initView has to run before initHeaderView, because initHeaderView adds the header to
     * lv_toppicList, which is assigned here.
     */
    private void initView() {
        topicListView = (PullToRefreshListView) findViewById(R.id.topicListView);
        lv_toppicList = topicListView.getRefreshableView();
        emptyview = (TextView) findViewById(R.id.empty_view);
        publishTopicRL = (RelativeLayout) findViewById(R.id.publishTopicRL);
        initHeaderView();
    }

    private void initHeaderView() {
        // The header is inflated without a parent and then attached as a list header view, so it
        // scrolls together with the posts.
        View headView = LayoutInflater.from(TopicDetailActivity.this).inflate(R.layout.view_topic_detail_header, null);
        this.iv_logo = (ImageView) headView.findViewById(R.id.iv_logo);
        this.tv_topicName = (TextView) headView.findViewById(R.id.tv_topicName);
        this.tv_introduce = (TextView) headView.findViewById(R.id.tv_introduce);
        this.tv_postCount = (TextView) headView.findViewById(R.id.tv_postCount);
        this.tv_peopleCount = (TextView) headView.findViewById(R.id.tv_peopleCount);
        this.iv_pic_count = (ImageView) headView.findViewById(R.id.iv_pic_count);
        this.iv_people_count = (ImageView) headView.findViewById(R.id.iv_people_count);
        this.joinerGridView = (HorizontalListView) headView.findViewById(R.id.joinerGridView);
        this.tv_sizetext = (TextView) headView.findViewById(R.id.tv_sizetext);
        this.rl_moreuser = (RelativeLayout) headView.findViewById(R.id.rl_moreuser);
        this.rl_moreuser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TopJionUserActivity.class);
                // The topic id and the member count are sent only once the detail response has
                // arrived; a tap before that opens the joiner screen with neither extra.
                if (topicDetailData != null) {
                    intent.putExtra(TOPICID, topic_id);
                    intent.putExtra("USERSIZE", topicDetailData.userCount + "");
                }
                startActivity(intent);
            }
        });
        // Together with the pull-to-refresh list's own leading row, this header makes list
        // positions two higher than feed indexes, which is why the scroll code subtracts 2.
        lv_toppicList.addHeaderView(headView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPresent is a static flag on the adapter; while it is set, returning from the gift
        // screen skips reloading video and redrawing, and it is cleared right after so that the
        // next resume reloads.
        if (!TopCicleDetailAdaper.isPresent) {
            reloadVideo();
            if (topicDetailAdapter != null) {
                topicDetailAdapter.notifyDataSetChanged();
            }
        }
        TopCicleDetailAdaper.isPresent = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned extras describe the gift animation to play; a
        // missing duration defaults to 0.
        if (resultCode == RESULT_OK && requestCode == SendPresentActivity.SendPresentResult) {
            String animation = data.getStringExtra("animation");
            double animationSeconds = data.getDoubleExtra("animationSeconds", 0);
            PresentAnimWindow window = new PresentAnimWindow(this, R.layout.activity_topic_detail, animation, animationSeconds);
            window.showmPopWindow();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Connects pull gestures, the publish button and the scroll listener to the list and button
     * created in initView.
     */
    private void addListener() {
        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull-down always starts from the first page: the cursor returns to -1 and
                // isClear makes the callback replace the list.
                cursorIndex = -1;
                getTopicContentListData(true);
                // This check reads the list before the new response arrives, so it reflects the
                // previous data; onSuccess runs the same check again once the page is in.
                if (topicContentList.size() == 0) {
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    emptyview.setVisibility(View.GONE);
                }
                // This timer hides the pull indicator after 500 ms whatever the request's
                // outcome.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        topicListView.onRefreshComplete();
                    }
                }, 500);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The increment matters only when the adapter's list is empty; otherwise
                // getTopicContentListData overwrites the cursor with the creatTime of the last
                // item.
                cursorIndex++;
                getTopicContentListData(false);
            }

        });
        // 发布topic相关内容
        publishTopicRL.setOnClickListener(MyOnClick);
        // The scroll listener dismisses the adapter's popup, picks a video to auto-play and stops
        // playback once the playing item scrolls out of view.
        topicListView.setOnScrollListener(myOnScroollList);
    }

    /**
     * Loads the header data; the failure and cache callbacks are empty, so on error the header
     * keeps its layout defaults and the count icons stay hidden.
     */
    private void getTopicDetailData() {
        CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getTopicDetail(this.topic_id, new OnAsyncResultListener<TopicDetailResult>() {

            @Override
            public void onSuccess(TopicDetailResult reustlt) {
                // topicDetailData is replaced only when a payload is present, so initHeaderData
                // never receives null.
                if (reustlt != null && reustlt.data != null) {
                    topicDetailData = reustlt.data;
                    initHeaderData();
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, TopicDetailResult reustlt) {

            }
        });
    }

    /**
     * With isClear true it fetches the first page and replaces all items; with false it appends
     * the next page. Example: if the adapter's last item has creatTime 5000, the request is sent
     * with cursor 5000 and a page size of 10.
     */
    private void getTopicContentListData(final boolean isClear) {
        if (!isClear) {
            // This local variable shadows the field, so the cursor comes from the adapter's list
            // and not from topicContentList.
            List<CircleListData> topicContentList = topicDetailAdapter.getmCircleListData();
            if (topicContentList != null && topicContentList.size() > 0) {
                cursorIndex = topicContentList.get(topicContentList.size() - 1).creatTime;
            }
        }
        CircleListService.getInstall(mContext).getCircleTopicContetList(this.topic_id, cursorIndex, 10, new OnAsyncResultListener<CircleListResult>() {
            @Override
            public void onSuccess(CircleListResult reustlt) {
                // The field list is cleared before the payload is checked, so a refresh that
                // returns nothing empties it and shows the empty view. The adapter is left alone
                // in that case, because it is updated only when data is non-empty.
                if (isClear) {
                    topicContentList.clear();
                }
                if (reustlt != null && reustlt.data != null) {
                    if (reustlt.data != null && reustlt.data.size() > 0) {
                        topicContentList.addAll(reustlt.data);
                        if (isClear) {
                            // The adapter is given mode 1 for a refreshed first page and mode 2
                            // for an appended page, together with just the new items.
                            topicDetailAdapter.setmCircleListData(1, reustlt.data);
                        } else {
                            topicDetailAdapter.setmCircleListData(2, reustlt.data);
                        }
                        // New items can put a video in view, so auto-play is re-run without
                        // waiting for a scroll event.
                        reloadVideo();
                    }
                }
                if (topicContentList.size() == 0) {
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    emptyview.setVisibility(View.GONE);
                }
                topicListView.onRefreshComplete();
            }


            @Override
            public void onFailure(int code, String message) {
                // On failure only the indicator is closed, and cursorIndex keeps whatever value it
                // was given before the request.
                topicListView.onRefreshComplete();
            }

            @Override
            public void onCache(int code, CircleListResult reustlt) {

            }

        });
    }

    // 头部数据填充
    private void initHeaderData() {
        // Runs only after topicDetailData has been set to a non-null payload. An empty logo URL
        // falls back to the default avatar resource.
        if (!TextUtils.isEmpty(topicDetailData.logo)) {
            ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(topicDetailData.logo, iv_logo, -1, -1, ImageLoaderManager.AVATAR);
        } else {
            iv_logo.setImageResource(R.drawable.icon_default_avatar);
        }
        // An empty name or introduction leaves the text already in the header layout rather than
        // blanking it.
        if (!TextUtils.isEmpty(topicDetailData.name)) {
            tv_topicName.setText(topicDetailData.name);
        }
        if (!TextUtils.isEmpty(topicDetailData.introduce)) {
            tv_introduce.setText(topicDetailData.introduce);
        }
        // The count icons become visible only when real counts are available.
        iv_pic_count.setVisibility(View.VISIBLE);
        iv_people_count.setVisibility(View.VISIBLE);
        tv_postCount.setText(topicDetailData.postCount + "");
        tv_peopleCount.setText(topicDetailData.userCount + "");
        tv_sizetext.setText(topicDetailData.userCount + "人");

        // A new joiner adapter is built on every load, taking the joiner list and the total member
        // count, so a broadcast-triggered reload replaces the strip.
        topicJoinerAdapter = new TopicJoinerAdapter(mContext, topicDetailData.list, topicDetailData.userCount);
        joinerGridView.setAdapter(topicJoinerAdapter);
    }

    /**
     * Reply target state is written by commentListener and read later by the send button and by
     * both comment methods. replytype -1 means a top-level comment; any other value is an index
     * into the post's comment list.
     */
    private int replytype;
    private String replyuserid;
    private long activityId;
    private int replyId;
    /**
     * The adapter calls this when a comment or reply control is tapped; it focuses the input,
     * records the target and slides the popup in from the bottom.
     */
    CircleCommentListener commentListener = new CircleCommentListener() {

        @Override
        public void onSuccess(String cReplyuserid, int cImageType, int cPosition, long cActivityId, int type) {
            commentText.setFocusable(true);
            commentText.setFocusableInTouchMode(true);
            commentText.requestFocus();
            // The keyboard request runs 500 ms later on a Timer thread, giving the popup time to
            // appear, and the timer cancels itself after that single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(commentText, 0);
                    timer.cancel();


                }
            }, 500);


            // Type -1 opens a plain comment on the post; the input is cleared and given the
            // generic hint.
            if (type == -1) {
                replytype = type;
                activityId = cActivityId;
                replyuserid = cReplyuserid;
                position = cPosition;
                imageType = cImageType;
                commentText.setHint("输入评论内容");
                // 显示窗口
                View parentView = getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
                ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                commentText.setText("");
            } else {
                replytype = type;
                activityId = cActivityId;
                replyuserid = cReplyuserid;
                position = cPosition;
                imageType = cImageType;
                // For a reply, type indexes the post's comment list. Example: type 2 takes the
                // third comment, stores its author's userId in replyId and shows that author's
                // nickname in the hint.
                CircleListData data = topicDetailAdapter.getmCircleListData().get(cPosition);
                replyId = data.comment.list.get(type).userId;
                commentText.setHint("回复" + data.comment.list.get(type).nickname + ":");
                // 显示窗口
                View parentView = getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
                ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                commentText.setText("");

            }


        }
    };

    /**
     * Builds the comment popup once. A focusable window lets the edit field receive typing, and
     * the empty BitmapDrawable background together with setOutsideTouchable lets touches outside
     * the window dismiss it.
     */
    public void initPop() {
        pop = new PopupWindow(mContext);

        View view = getLayoutInflater().inflate(R.layout.view_popup_comment, null);
        ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.FILL_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        commentText = (PreImeEditText) view.findViewById(R.id.commentText);
        Button send = (Button) view.findViewById(R.id.send);
        // Tapping the popup's background area closes the popup and stops the slide-in animation.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Any touch on the background hides the keyboard and drops focus; returning false lets the
        // click listener above still fire.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                commentText.clearFocus();
                return false;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field only shows a HUD message for 2000 ms and leaves the popup open.
                if (TextUtils.isEmpty(commentText.getText().toString())) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "请输入评论内容", 2000);
                } else {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    commentText.clearFocus();
                    // replytype, set by the last commentListener call, decides whether a comment
                    // or a reply is posted.
                    if (replytype == -1) {
                        // Whitespace-only input is rejected, and a length of 200 or more is
                        // refused, so at most 199 characters are sent. Example: a 200-character
                        // text shows the too-long toast and keeps the popup open.
                        if (!commentText.getText().toString().trim().isEmpty()) {
                            if (commentText.getText().toString().length() >= 200) {
                                Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                            } else {
                                addComment(commentText.getText().toString());
                                pop.dismiss();
                                ll_popup.clearAnimation();
                            }
                        } else {
                            Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!commentText.getText().toString().trim().isEmpty()) {
                            if (commentText.getText().toString().length() >= 200) {
                                Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                            } else {
                                addreplyComment(commentText.getText().toString());
                                pop.dismiss();
                                ll_popup.clearAnimation();
                            }
                        } else {
                            Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    /**
     * Posts a reply using activityId, the text and replyId. The response JSON is parsed as
     * SmsCodeData: success updates the row locally through the adapter, otherwise the server's msg
     * is shown, and a parse error is only printed.
     */
    private void addreplyComment(final String content) {
        CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getCircleUserComment(activityId, content, replyId, new OnAsyncHttpResultListener() {

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                try {
                    SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                    if (smsCodeData.success) {
                        topicDetailAdapter.updatereplyView(content, replyuserid, activityId, position, replytype);
                    } else {
                        if (!TextUtils.isEmpty(smsCodeData.msg)) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Choosing yes in the retry dialog calls this method again with the same text but
                // with the target fields as they are at that moment.
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("发布失败，再试一次？").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addreplyComment(content);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }

            @Override
            public void onCache(int code, String json) {

            }
        });
    }


    /**
     * Index of the post in the adapter's list that the current comment targets, passed to the
     * adapter so that it can update that row.
     */
    private int position = 0; // 记录单个item的位置 评论

    /**
     * Posts a top-level comment on activityId and handles the response the same way as
     * addreplyComment, updating the row through updateView on success.
     */
    private void addComment(final String content) {
        CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getCircleComment(activityId, content, new OnAsyncHttpResultListener() {

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                try {
                    SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                    if (smsCodeData.success) {
                        topicDetailAdapter.updateView(content, replyuserid, activityId, position);
                    } else {
                        if (!TextUtils.isEmpty(smsCodeData.msg)) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Network failure opens a yes/no dialog; yes re-posts the same content, no just
                // closes it.
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("发布失败，再试一次？").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addComment(content);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            }

            @Override
            public void onCache(int code, String json) {

            }


        });
    }

    /**
     * Handles the publish button: fast repeated taps are ignored, a signed-out user gets a login
     * prompt, a user without a username gets the username check, and only then does the publish
     * screen open.
     */
    View.OnClickListener MyOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (SystemUtils.isFastDoubleClick()) {
            } else {
                switch (v.getId()) {
                    case R.id.publishTopicRL:
                        if (!MWTUserManager.getInstance().isLoaded()) {
                            TiplandingDialogUtil.loadMessage(mContext, "请登录使用此功能！");
                        } else {
                            if(!MWTUserManager.getInstance().isUserName()){
                                TiplandingDialogUtil.CheckUserName(mContext);
                            }else{
                                goToJoinTopic();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };
    private int imageType;

    /**
     * Clears the static selected-bitmap list first, so that the publish screen opens with no
     * leftover images, and marks the launch as coming from this topic.
     */
    private void goToJoinTopic() {
        Bimp.tempSelectBitmap.clear();
        Intent intent = new Intent();
        intent.setClass(mContext, PublishActivity.class);
        intent.putExtra("ISFROMTOPIC", true);
        intent.putExtra("TOPICID", topic_id);
        mContext.startActivity(intent);
        //动画
        overridePendingTransition(R.anim.activity_alpha_in, 0);
    }

    /**
     * Both receivers were registered on this activity's context, so they are unregistered here
     * together with dismissing any HUD still shown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SVProgressHUD.dismiss(mContext);
        if (refreshTopicBroadcast != null) {
            unregisterReceiver(refreshTopicBroadcast);
        }
        if (infoCircleBoardcast != null) {
            unregisterReceiver(infoCircleBoardcast);
        }
    }

    /**
     * Reacts to the upload-success action by reloading both the header counts and the first page.
     */
    public class RefreshTopicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getTopicDetailData();
            getTopicContentListData(true);
        }
    }

    /**
     * Registered on mContext, which is this activity, and so matched by the unregisterReceiver in
     * onDestroy.
     */
    private void regInfoCircleBoardcast() {
        infoCircleBoardcast = new InfoCircleBoardcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(InfoCircleBoardcastString);
        mContext.registerReceiver(infoCircleBoardcast, filter);
    }

    /**
     * Replaces a single post in the adapter with the updated copy carried in the "DATA" extra; a
     * missing extra or adapter does nothing.
     */
    class InfoCircleBoardcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CircleListData data = (CircleListData) intent.getSerializableExtra("DATA");
            if (data != null) {
                if (topicDetailAdapter != null) {
                    topicDetailAdapter.changeCircleData(data);
                }
            }
        }
    }

    /**
     * Resets the adapter's playing index to -1 and clears its playing flag, redraws the rows so
     * they lose their player state, then releases the shared media player.
     */
    public void stopPlay() {
        if (topicDetailAdapter != null) {
            topicDetailAdapter.indexPostion = -1;
            topicDetailAdapter.isPlaying = false;
            topicDetailAdapter.notifyDataSetChanged();
            MediaHelp.release();
        }
    }

    /**
     * playcount is the feed index of the last auto-played item and showp is its child index among
     * the visible rows; both start at 0 and reloadVideo reuses them.
     */
    private int playcount = 0;
    private int showp = 0;

    AbsListView.OnScrollListener myOnScroollList = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            try {
                // Any change of scroll state first closes the adapter's popup if it is open.
                PopupWindow popupWindow = topicDetailAdapter.getPw();
                if (popupWindow != null)
                    popupWindow.dismiss();
                // Auto-play is chosen only when scrolling stops and the device is on Wi-Fi.
                if (scrollState == SCROLL_STATE_IDLE && SystemUtils.isWifi(mContext)) {
                    // f and l are the feed indexes of the first and last visible rows, found by
                    // subtracting the two leading rows. Example: visible positions 5 to 7 give f=3
                    // and l=5.
                    int f = topicListView.getRefreshableView().getFirstVisiblePosition() - 2;
                    int l = topicListView.getRefreshableView().getLastVisiblePosition() - 2;
                    Log.e("height", f + "-" + l);
                    // f of 0 or more means the header has scrolled away and only posts are
                    // visible.
                    if (f >= 0) {
                        showp = 0;
                        // With exactly two posts visible, a lone video wins. If both are videos,
                        // the second wins when the first row's absolute screen y is at least the
                        // second's. Example: y of -300 and 400 gives 300 < 400, so the first is
                        // chosen. Neither being a video leaves showp at 0.
                        int shown = l - f;
                        if (shown == 1) {
                            if (topicDetailAdapter.getmCircleListData().get(f + 0).type == 4 &&
                                    topicDetailAdapter.getmCircleListData().get(f + 1).type != 4) {
                                showp = 0;
                            } else if (topicDetailAdapter.getmCircleListData().get(f + 1).type == 4 &&
                                    topicDetailAdapter.getmCircleListData().get(f + 0).type != 4) {
                                showp = 1;
                            } else if (topicDetailAdapter.getmCircleListData().get(f + 0).type == 4 &&
                                    topicDetailAdapter.getmCircleListData().get(f + 1).type == 4) {
                                View one = absListView.getChildAt(0);
                                View two = absListView.getChildAt(1);
                                int[] onexy = new int[2];
                                one.getLocationOnScreen(onexy);
                                int[] twoxy = new int[2];
                                two.getLocationOnScreen(twoxy);
                                Log.e("height", "onexy" + onexy[0] + onexy[1] + "-------twoxy" + twoxy[0] + twoxy[1]);
                                if (Math.abs(onexy[1]) >= Math.abs(twoxy[1])) {
                                    showp = 1;
                                } else {
                                    showp = 0;
                                }
                            }
                        } else {
                            // With three or more rows visible, the middle one is chosen: shown 2
                            // or 3 gives showp 1, and shown 4 gives 2.
                            showp = shown / 2;
                        }
                        // Child indexes start at the first visible row, so child showp is the row
                        // for feed index f + showp.
                        View view = absListView.getChildAt(showp);
                        // Playback starts only when the chosen index changes, so repeated idle
                        // events on the same item do not restart it.
                        if (playcount != showp + f){
                            playcount = showp + f;
                            Log.e("height", playcount + "showp+f");
                            CircleListData circleItem = topicDetailAdapter.getmCircleListData().get(playcount);
                            // Type 4 is handled as a video post, and the URL of its first content
                            // entry is what gets played.
                            if (circleItem.type == 4) {
                                VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                                ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                                ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                                topicDetailAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url, pb_loadvideo, iv_videoshot, vsp_video, showp + f);
                            }
                        }

                    } else {
                        // f below 0 means the header is still on screen: current playback stops
                        // and, if feed item 0 is a video, it plays from child 2 when f is -2 (top
                        // of the list) or child 1 when f is -1.
                        Log.e("---f=", f + "=" + l);
                        stopPlay();
                        CircleListData circleItem = topicDetailAdapter.getmCircleListData().get(0);
                        if (circleItem.type == 4) {
                            if(f==-2){
                                View view = absListView.getChildAt(2);
                                VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                                ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                                ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                                topicDetailAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url, pb_loadvideo, iv_videoshot, vsp_video, 0);
                            }else if(f==-1){
                                View view = absListView.getChildAt(1);
                                VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                                ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                                ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                                topicDetailAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url, pb_loadvideo, iv_videoshot, vsp_video, 0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Stops playback once the playing index leaves the visible feed range. Example:
            // indexPostion 3 with first visible position 7 gives 7 - 2 = 5 > 3, so the player is
            // released.
            if ((topicDetailAdapter.indexPostion < topicListView.getRefreshableView().getFirstVisiblePosition() - 2
                    || topicDetailAdapter.indexPostion > topicListView.getRefreshableView().getLastVisiblePosition() - 2)
                    && topicDetailAdapter.isPlaying) {
                topicDetailAdapter.indexPostion = -1;
                topicDetailAdapter.isPlaying = false;
                MediaHelp.release();

            }
        }
    };

    /**
     * Restarts auto-play after new data or a resume, on Wi-Fi and with a non-empty feed, without
     * waiting for a scroll to settle.
     */
    public void reloadVideo() {
        try {
            if (mContext != null && SystemUtils.isWifi(mContext) && topicDetailAdapter.getmCircleListData() != null&&topicDetailAdapter.getmCircleListData().size()>0) {
                int f = topicListView.getRefreshableView().getFirstVisiblePosition() - 2;
                // Only f above 0 reuses the stored showp and playcount. At f == 0 the else branch
                // runs, but neither inner case matches, so nothing starts.
                if (f > 0) {
                    // The child and item chosen by the last idle scroll are reused here rather
                    // than recomputed from the current positions.
                    View rview = topicListView.getRefreshableView().getChildAt(showp);
                    CircleListData circleItem = topicDetailAdapter.getmCircleListData().get(playcount);
                    if (circleItem.type == 4) {
                        VideoSuperPlayer vsp_video = (VideoSuperPlayer) rview.findViewById(R.id.vsp_video);
                        ImageView pb_loadvideo = (ImageView) rview.findViewById(R.id.pb_loadvideo);
                        ImageView iv_videoshot = (ImageView) rview.findViewById(R.id.iv_videoshot);
                        topicDetailAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url, pb_loadvideo, iv_videoshot, vsp_video, playcount);
                    }
                }else{
                    // Header still visible: feed item 0 plays from child 2 or child 1, using the
                    // same offsets as the scroll handler.
                    CircleListData circleItem = topicDetailAdapter.getmCircleListData().get(0);
                    if (circleItem.type == 4) {
                        if(f==-2){
                            View view = topicListView.getRefreshableView().getChildAt(2);
                            VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                            ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                            ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                            topicDetailAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url, pb_loadvideo, iv_videoshot, vsp_video, 0);
                        }else if(f==-1){
                            View view = topicListView.getRefreshableView().getChildAt(1);
                            VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                            ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                            ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                            topicDetailAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url, pb_loadvideo, iv_videoshot, vsp_video, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
