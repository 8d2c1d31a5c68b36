/*
 * Shows another user's profile: a header view filled from a user-info request sits above a
 * pull-to-refresh staggered grid of that user's circle posts, and each post is flattened into
 * picture items for the adapter. onCreate reads the target user ID from the intent, builds the
 * header, loads user info and the first page, and registers three broadcast receivers that
 * onDestroy unregisters. Both the swipe layout and the grid's pull-down reset the page to 1, stop
 * video playback and reload; pull-up advances the page and appends. Gift sending opens
 * SendPresentActivity for a result, and its reply plays an animation popup.
 */
package com.galnerex.weitu.app.ui.wallpaper.wallpaperuser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.UserOtherInfoResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.enjoyplaying.OnPresentListener;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.user.ChatInputFrament;
import com.galnerex.weitu.app.ui.user.MWTOtherUserHeader;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

/**
 * 他人信息页面
 *
 */
public class NewOtherUserActivity extends MWTBase2Activity {

    /**
     * "com.galnerex.weitu.app.ui.user.CICLEDATA"
     */
    public static final String CICLEDATA = "com.galnerex.weitu.app.ui.user.CICLEDATA";
    /**
     * "com.galnerex.weitu.app.ui.user.OTHERSETLIST"
     */
    public static final String OTHERSETLIST = "com.galnerex.weitu.app.ui.user.OTHERSETLIST";

    /**
     * "com.galnerex.weitu.app.ui.user.other.PresentBoardcast"
     */
    public static String PresentBoardcast = "com.galnerex.weitu.app.ui.user.other.PresentBoardcast";
    /**
     * 圈子广播
     */
    public static final String InfoCircleBoardcastString = "InfoMECircleBoardcastString";
    public static final String FOLLOWCHANGESUCCESS = "FOLLOWCHANGESUCCESS";
    /**
     * Built once by initcommentPop; its send button and backdrop dismiss it.
     */
    private PopupWindow commentpop = null;
    //ChatInputFrament
    private ChatInputFrament mFrament;
    /**
     * 日志标签
     */
    private static final String TAG = NewOtherUserActivity.class.getSimpleName();
    /**
     * 上下文引用
     */
    private Context mContext;

    // pull
    private PullToRefreshStaggeredGridView mOtherListView;
    private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;

    /**
     * 信息Activity首页头
     */
    private MWTOtherUserHeader otherUserHeader;
    public boolean followed;
    private UserInfoData otherUserInfo;

    private UmengShareUtils umengShareUtils;

    /**
     * 暂时没用到
     */
    private int replytype;
    private String replyuserid;
    /**
     * Filled from the CICLEDATA intent extra in initInint.
     */
    private CircleListData Foundcicledata;
    /**
     * Comes from the "userID" intent extra. performRefresh and performLoadMore parse it with
     * Integer.parseInt, so it must be a decimal number before the first request;
     * syncGridViewAdapterData only checks it for emptiness.
     */
    private String otherUserID;
    /**
     * Starts as an empty string and is replaced in initCurrentId. Comparing it with otherUserID
     * decides whether the chat fragment is created and whether the gift bar is hidden on dismiss.
     */
    private String currentUserID = "";

    /**
     * 暂未用到
     */
    private int replyId;
    private PreImeEditText commentText;
    private RelativeLayout commentll_popup;
    private WallUserAdapter adapter;

    private CodeData codeData;
    private int position = 0;
    private long activityId;
    private int imageType;

    private SetSmoothList setSmoothList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Pages are 1-based. Refresh resets this to 1, performLoadMore increments it before
     * requesting, and a failed load-more decrements it again so a retry asks for the same page.
     */
    private int page = 1; //加载页数
    /**
     * 数据
     */
    private ArrayList<CircleListData> mCircleListData;
    /**
     * Set to false while a load-more request is in flight and back to true on its success or
     * failure.
     */
    private boolean frush = true;
    private RelativeLayout rl_sendpresent;
    private int playcount = 0;
    private int showp = 0;

    private SendPresentBoardcast sendPresentBoardcast;
    private InfoCircleBoardcast infoCircleBoardcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newother_user);
        mContext = this;
        umengShareUtils = UmengShareUtils.getInstall(this);
        // Both IDs must be read before initView, which compares them, and before performRefresh,
        // which parses otherUserID.
        initCurrentId();
        initInint();
        // 创建
        otherUserHeader = new MWTOtherUserHeader(mContext);
        otherUserHeader.set_otherUserActivity(this);
        // The header request starts before initView assigns mFrament; its callback null-checks the
        // fragment, so a reply that arrives first only skips the chat input update.
        syncGridViewAdapterData(otherUserHeader);
        initcommentPop();//初始化评论，回复
        initView();
        performRefresh();
        receviecePic();
        registerjioncircle();
        regInfoCircleBoardcast();
    }

    private void initCurrentId() {
        currentUserID = String.valueOf(MWTUserManager.getInstance().getmCurrentUserId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult");
        LogUtils.i(TAG, "requestCode =" + requestCode);
        LogUtils.i(TAG, "resultCode =" + resultCode);
        if (resultCode == Activity.RESULT_OK && requestCode == 16) {//评论
            if(mFrament!=null){
            }
        }

        // The gift screen returns an animation name and a duration, which defaults to 0 when
        // absent; both are handed to a popup shown over this layout.
        if (resultCode == Activity.RESULT_OK && requestCode == SendPresentActivity.SendPresentResult) {

            String animation = data.getStringExtra("animation");
            double animationSeconds = data.getDoubleExtra("animationSeconds", 0);

            PresentAnimWindow window = new PresentAnimWindow(mContext, R.layout.activity_newother_user, animation, animationSeconds);
            window.showmPopWindow();

        }

    }

    private void initView() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.userinfo);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network connection nothing is reset or requested.
                if (SystemUtils.checkNet(mContext)) {
                    swipeLayout.setRefreshing(true);
                    //顶部
                    if (otherUserHeader != null) {
                        syncGridViewAdapterData(otherUserHeader);
                    }
                    page = 1;
                    // indexPostion -1 and isPlaying false mark no cell as playing, and
                    // MediaHelp.release stops the player, so the reloaded grid does not keep a
                    // video running. stopPlay applies the same three steps.
                    adapter.indexPostion = -1;
                    adapter.isPlaying = false;
                    adapter.notifyDataSetChanged();
                    MediaHelp.release();
                    performRefresh();
                    // Both indicators are cleared after a fixed 500 ms whether or not the request
                    // has answered; stopRefreshAnimation clears them again when the reply arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOtherListView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }
                    }, 500);
                }
            }
        });
        /** pull list **/
        mOtherListView = (PullToRefreshStaggeredGridView) findViewById(R.id.new_other_ListView);

        rl_sendpresent = (RelativeLayout) findViewById(R.id.rl_sendpresent);
        rl_sendpresent.setVisibility(View.GONE);
        rl_sendpresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the static ImageDownload.isDownloading flag is true.
                if (!ImageDownload.isDownloading) {


                    if (mFrament != null) {
                        mFrament.dissKeyboard();   //发表礼物时键盘隐藏
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, SendPresentActivity.class);
                    intent.putExtra(SendPresentActivity.USERID, otherUserID);
                    startActivityForResult(intent, SendPresentActivity.SendPresentResult);
                    NewOtherUserActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

                }
            }
        });


        // For someone else's profile a chat input fragment is created for that user. On your own
        // profile the gift bar stays hidden and the grid takes full-parent layout params with zero
        // margins.
        if (!(currentUserID.equals(otherUserID))) {
            mFrament = ChatInputFrament.newInstance(otherUserID);
        } else {
            rl_sendpresent.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            mOtherListView.setLayoutParams(lp);

        }
        // The user header becomes the first row of the grid, above the post cells.
        mOtherListView.getRefreshableView().addHeaderView(otherUserHeader);
        /** 设置适配器 **/
        adapter = new WallUserAdapter(mContext);
        adapter.setUmengShareUtils(umengShareUtils);
        // The adapter reports the recipient as an int, and it is turned into the string extra
        // SendPresentActivity reads.
        adapter.setPresentListener(new OnPresentListener() {
            @Override
            public void onPresentListener(int userid) {
                Intent intent = new Intent();
                intent.setClass(mContext, SendPresentActivity.class);
                intent.putExtra(SendPresentActivity.USERID, "" + userid);
                startActivityForResult(intent, SendPresentActivity.SendPresentResult);
                NewOtherUserActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            }
        });
        mOtherListView.getRefreshableView().setAdapter(adapter);
        // The scroll listener enables the swipe layout only while the grid is scrolled to its top.
        mOtherListView.getRefreshableView().setOnScrollListener(myOnScroollList);
        /** pull-refresh 设置监听 **/
        mOtherListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (SystemUtils.checkNet(mContext)) {
                    //顶部
                    if (otherUserHeader != null) {
                        syncGridViewAdapterData(otherUserHeader);
                    }
                    page = 1;
                    adapter.indexPostion = -1;
                    adapter.isPlaying = false;
                    adapter.notifyDataSetChanged();
                    MediaHelp.release();
                    performRefresh();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOtherListView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                performLoadMore();
            }
        });
    }

    /**
     * 转换成大图刷
     */
    private ArrayList<CircleCommentContentData> cicleToPic(ArrayList<CircleListData> cdata) {
        ArrayList<CircleCommentContentData> pics = new ArrayList<CircleCommentContentData>();
        if (cdata != null) {
            for (int i = 0; i < cdata.size(); i++) {

                CircleListData circleItem = cdata.get(i);
                ArrayList<CircleCommentContentData> assets = circleItem.getCircleCommentContentDatas();
                pics.addAll(assets);

            }
        }
        return pics;
    }

    /**
     * http 访问
     */
    private void performRefresh() {
        // A refresh passes -1 as the first argument, where load-more passes the last post's id.
        // The json argument is not read: the parsed result is fetched from the same service
        // instance through getmotherCircleList.
        CircleListService.getInstall(mContext).getMineListAll(-1, 15, page, Integer.parseInt(otherUserID), new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                CircleListResult circleListResult = CircleListService.getInstall(mContext).getmotherCircleList();
                //json 转换过来的其他用户圈子
                if (circleListResult != null) {
                    if (mCircleListData != null) {
                        // The previous list is emptied and then replaced by the server's list for
                        // page 1.
                        mCircleListData.clear();
                    }
                    mCircleListData = circleListResult.data;
                    //pull list
                    if (adapter != null) {
                        if (mCircleListData != null) {
                            StaggeredGridView bookeaterList = mOtherListView.getRefreshableView();
                            // The adapter is attached again, and mode 1 is passed to
                            // setmCircleListData here, while load-more passes 2 with only the new
                            // page's pictures.
                            bookeaterList.setAdapter(adapter);
                            if (!mCircleListData.isEmpty()) {
                                // The first post's user is given to the adapter; an empty result
                                // skips this step but still passes an empty picture list.
                                adapter.setUser(circleListResult.data.get(0).user);
                            }
                            adapter.setmCircleListData(1, cicleToPic(mCircleListData));
                        }

                    }
                    stopRefreshAnimation();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("other", message);
                mOtherListView.onRefreshComplete();
                swipeLayout.setRefreshing(false);
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int code, String json) {
            }
        });

    }

    /**
     * 加载更多
     */
    private void performLoadMore() {
        // Increments page and clears frush, then builds a cursor from the id of the last post in
        // mCircleListData, or -1 if that list is empty. For example, if the last held post has id
        // 5120, the request carries 5120 and page 2. Because a successful load-more replaces
        // mCircleListData with only the new page, the next cursor comes from the most recent page.
        if (adapter != null) {
            page++;
            frush = false;
            ArrayList<CircleListData> datas = mCircleListData;
            if (datas != null) {
                long morecreatTime = -1;
                if (datas.size() > 0) {
                    CircleListData data = datas.get(datas.size() - 1);
                    if (data != null) {
                        morecreatTime = data.id;
                    }
                }
                CircleListService.getInstall(mContext).getMineListAll(morecreatTime, 15, page, Integer.parseInt(otherUserID), new OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        CircleListResult circleListResult = CircleListService.getInstall(mContext).getmotherCircleList();
                        if (circleListResult != null) {
                            if (adapter != null) {
                                if (mCircleListData != null && circleListResult.data != null) {
                                    // The field now holds only this page, while the adapter
                                    // appends its pictures in mode 2.
                                    mCircleListData = circleListResult.data;
                                    adapter.setmCircleListData(2, cicleToPic(circleListResult.data));
                                }
                            }
                            frush = true;
                            stopRefreshAnimation();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                        // Undoes the increment made before the request, so a retry asks for the
                        // same page.
                        page--;
                        frush = true;
                        mOtherListView.onRefreshComplete();
                        swipeLayout.setRefreshing(false);
                        stopRefreshAnimation();
                    }

                    @Override
                    public void onCache(int code, String msg) {

                    }
                });
            }
        }
    }

    private void initInint() {
        otherUserID = getIntent().getStringExtra("userID");
        Foundcicledata = (CircleListData) getIntent().getSerializableExtra(CICLEDATA);
    }

    /**
     * 关闭刷新动画
     */
    private void stopRefreshAnimation() {
        // swipeLayout is assigned in initView before mOtherListView, so once this field is
        // non-null both indicators can be stopped.
        if (mOtherListView != null) {
            mOtherListView.onRefreshComplete();
            swipeLayout.setRefreshing(false);
        }
    }

    public void setUser(UserInfoData user) {
        this.otherUserInfo = user;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static flag on every resume. While it is true, onPause and onStop leave video
        // playback running.
        WallUserAdapter.isPresent = false;
        // Fetches CodeData again on each resume and passes it to the header, which uses it to
        // decide what the header shows.
        checkuser();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (!WallUserAdapter.isPresent) {
            stopPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!WallUserAdapter.isPresent) {
            stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each receiver is unregistered only if its registration method created it. All three were
        // registered on this activity's context.
        if (setSmoothList != null) {
            mContext.unregisterReceiver(setSmoothList);
        }
        if (sendPresentBoardcast != null) {
            mContext.unregisterReceiver(sendPresentBoardcast);
        }
        if (infoCircleBoardcast != null) {
            mContext.unregisterReceiver(infoCircleBoardcast);
        }
    }

    /**
     * 获取是否应该显示顶部
     */
    private void checkuser() {
        CircleManager.getInstall(mContext).checkUserInfo(new OnAsyncResultListener<CodeData>() {
            @Override
            public void onSuccess(CodeData reustlt) {
                if (reustlt != null) {
                    codeData = reustlt;
                    if (otherUserHeader != null) {
                        otherUserHeader.setCheckUser(codeData);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, CodeData reustlt) {

            }
        });
    }


    /**
     * 用户信息
     */
    private void syncGridViewAdapterData(final MWTOtherUserHeader _headerView) {
        // An empty ID skips the request. Integer.valueOf still throws for a non-numeric ID.
        if (!TextUtils.isEmpty(otherUserID)) {
            HttpUserManager.getInstall(mContext).getOtherUserInfo(Integer.valueOf(otherUserID), new OnAsyncHttpResultListener() {

                @Override
                public void onSuccess(String json) {
                    Gson gson = new Gson();
                    // Any exception while parsing or applying the reply is caught and printed, and
                    // the header keeps its previous content.
                    try {
                        UserOtherInfoResult userInfoResult = gson.fromJson(json, UserOtherInfoResult.class);
                        if (userInfoResult != null) {

                            // Runs for every parsed reply, before the success flag is checked. The
                            // response code goes to ResetTicketService, and when that reports
                            // success the whole user-info request is issued again for the same
                            // header.
                            ResetTicketService.getInstall(mContext).getResetTicket(userInfoResult.code, new MWTCallback() {
                                @Override
                                public void success() {
                                    syncGridViewAdapterData(_headerView);
                                }

                                @Override
                                public void failure(MWTError msg) {

                                }
                            });
                            // On success, the nickname becomes the title if it is non-empty, the
                            // follow state and user go to the header, and the chat input gets the
                            // same user if it exists.
                            if (userInfoResult.success) {
                                UserInfoData userInfoData = userInfoResult.data.user;
                                if (!TextUtils.isEmpty(userInfoData.nickName)) {
                                    setTitleText(userInfoData.nickName);
                                }
                                _headerView.setFollowed(userInfoResult.data.followed);
                                _headerView.setUser(userInfoData);
                                if (mFrament != null) {
                                    mFrament.setUserInfo(userInfoData);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {

                }

                @Override
                public void onCache(int code, String json) {

                }
            });
            if (!TextUtils.isEmpty(otherUserID)) {

            }
        }

    }


    /**
     * Called from onPause and onStop unless a gift flow is in progress.
     */
    public void stopPlay() {
        if (adapter != null) {
            adapter.indexPostion = -1;//关闭视频播放
            adapter.isPlaying = false;
            adapter.notifyDataSetChanged();
            MediaHelp.release();
        }

    }

    /**
     * 评论
     */
    public void initcommentPop() {
        commentpop = new PopupWindow(mContext);
        View view = getLayoutInflater().inflate(R.layout.view_popup_comment, null);
        commentll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        commentpop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        commentpop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it on older platform versions.
        commentpop.setBackgroundDrawable(new BitmapDrawable());
        commentpop.setFocusable(true);
        commentpop.setOutsideTouchable(true);
        commentpop.setContentView(view);
        commentpop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Hides the gift bar whenever the popup closes while another user's profile is
                // shown.
                if (!(currentUserID.equals(otherUserID))) {
                    rl_sendpresent.setVisibility(View.GONE);
                }
            }
        });
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        commentText = (PreImeEditText) view.findViewById(R.id.commentText);
        //回复评论文字
        Button send = (Button) view.findViewById(R.id.send);
        // Tapping the backdrop around the input closes the popup.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentpop.dismiss();
                commentll_popup.clearAnimation();

            }
        });
        // Hides the keyboard and drops focus on any touch, returning false so the click listener
        // above still fires.
        parent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                commentText.clearFocus();
                return false;
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a two-second hint. Otherwise the keyboard is hidden and the
                // length is checked.
                if (TextUtils.isEmpty(commentText.getText().toString()))
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "请输入评论内容", 2000L);
                else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    commentText.clearFocus();
                    // Both branches apply the same checks. The trimmed text must be non-empty, and
                    // the untrimmed length must be under 200, so 199 characters close the popup
                    // and 200 show the too-long toast.
                    if (replytype == -1) {
                        if (!commentText.getText().toString().trim().isEmpty()) {
                            if (commentText.getText().toString().length() >= 200) {
                                Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                            } else {
                                commentpop.dismiss();
                                commentll_popup.clearAnimation();
                            }
                        } else {
                            Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!commentText.getText().toString().trim().isEmpty()) {
                            if (commentText.getText().toString().length() >= 200) {
                                Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                            } else {
                                commentpop.dismiss();
                                commentll_popup.clearAnimation();
                            }
                        } else {
                            Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    AbsListView.OnScrollListener myOnScroollList = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 仅当列表位于顶部时允许下拉刷新
            View firstView = absListView.getChildAt(firstVisibleItem);
            // The swipe layout is enabled only when item 0 is first and its view is missing or
            // flush with the top. This keeps a swipe from starting a refresh in mid-scroll.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                swipeLayout.setEnabled(true);
            } else {
                swipeLayout.setEnabled(false);
            }
        }

    };


    /**
     * Opens the gift screen for the given user, the same way the gift bar does; the
     * SendPresentBoardcast receiver calls it.
     */
    private void sendPresent(String userId) {
        Intent intent = new Intent();
        intent.setClass(this, SendPresentActivity.class);
        intent.putExtra(SendPresentActivity.USERID, "" + userId);
        startActivityForResult(intent, SendPresentActivity.SendPresentResult);
        NewOtherUserActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

    }

    /**
     * Listens for the OTHERSETLIST action on this activity's context; onDestroy unregisters the
     * receiver.
     */
    private void receviecePic() {
        setSmoothList = new NewOtherUserActivity.SetSmoothList();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OTHERSETLIST);
        mContext.registerReceiver(setSmoothList, intentFilter);

    }

    private class SetSmoothList extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mOtherListView != null) {
                StaggeredGridView bookeaterList = mOtherListView.getRefreshableView();
                // Each OTHERSETLIST broadcast moves the grid selection to position 2.
                bookeaterList.setSelection(2);
            }
        }
    }


    /**
     * 注册发送礼物广播
     */
    private void registerjioncircle() {
        sendPresentBoardcast = new SendPresentBoardcast();
        IntentFilter filter = new IntentFilter();
        // PresentBoardcast is a mutable static, so the action registered is whatever value it
        // holds when onCreate runs.
        filter.addAction(PresentBoardcast);
        registerReceiver(sendPresentBoardcast, filter);

    }

    /**
     * Listens for InfoCircleBoardcastString broadcasts, whose payload is a CircleListData under
     * the "DATA" extra.
     */
    private void regInfoCircleBoardcast() {
        infoCircleBoardcast = new NewOtherUserActivity.InfoCircleBoardcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InfoCircleBoardcastString);
        mContext.registerReceiver(infoCircleBoardcast, intentFilter);
    }

    /**
     * 圈子推送广播
     */
    class InfoCircleBoardcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CircleListData data = (CircleListData) intent.getSerializableExtra("DATA");
            if (data != null) {

                if(adapter != null) {
                }
            }
        }
    }


    /**
     * 发送礼物接收器
     */
    class SendPresentBoardcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any broadcast with this action opens the gift screen for the user in its "userId"
            // extra.
            String userid = intent.getStringExtra("userId");
            sendPresent(userid);
        }
    }

}
