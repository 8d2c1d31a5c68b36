/*
 * Shows the signed-in user's own feed page: a pull-to-refresh list of the user's posts under a
 * profile header, with paging, video autoplay on Wi-Fi, inline comments and replies, and a way to
 * pick, crop and upload a new header background. Post data comes from the circle list service and
 * goes into UserMeAdapter. performRefresh fetches the first page, and performLoadMore then sends
 * the next page number with the last post's id as a cursor. Broadcast receivers registered on the
 * hosting activity let other screens trigger a reload, a deletion, an in-place post update or a
 * scroll jump. Static fields such as mContext, isVisible and commentpop are shared by every
 * instance, so onCreate must set mContext before any helper that registers a receiver runs.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrotia.android.iconicdroid.IconicFontDrawable;
import com.elrotia.android.iconicdroid.icon.FontAwesomeIcon;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.MWTThemer;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUser;
import com.galnerex.weitu.app.model.MWTUserAssetsInfo;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.PromoteActionResult;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.ResourcesManager;
import com.galnerex.weitu.app.protocol.service.AssertPicData;
import com.galnerex.weitu.app.protocol.service.AssertUploadService;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.circle.CircleCommentListener;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageBucket;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.settings.MWTSettingsActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.UPCompleteWindow;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

/**
 * Also acts as an item-click listener that opens MWTAsset entries in the asset screen. The feed
 * list itself is driven by the scroll and refresh listeners installed in newAdapter.
 */
public class UserMeFragment extends MWTPageFragment implements AdapterView.OnItemClickListener {

    public static final String UPDARELOCAL = "com.galnerex.updateLocal";
    /**
     * Starts at nContentModeNone so the first real mode request always differs and triggers
     * syncGridViewAdapterData.
     */
    private EContentMode _contentMode = EContentMode.nContentModeNone;
    /**
     * Created in addUserHeadBackgroud and added as the list's header row. Lifecycle callbacks and
     * receivers call into it, so it must exist before they run.
     */
    public UserHeaderView _headerView;
    public static List<ImageBucket> contentList;
    /**
     * Static, so it reflects the most recent instance: the constructor and newInstance set it and
     * onDestroyView clears it.
     */
    public static boolean isAPPOpen = false;
    /**
     * Background picker built by initPop2; it offers gallery selection only.
     */
    private PopupWindow popupWindow;
    /**
     * Publish chooser built by initPop, shown from the photo menu item and the collect row.
     */
    private PopupWindow pop = null;
    private RelativeLayout parent;
    private RelativeLayout parent2;
    private LinearLayout ll_popup;
    private LinearLayout ll_pop;
    private ImageView user_header_backgroud;
    private PullToRefreshListView mListView;
    private MenuItem photoMenuItem;
    /**
     * The number 1 parsed from the access token in getDataInfo; it stays 0 until then and is sent
     * with every feed request.
     */
    private int count = 1;
    private int userId = 0;
    private DelPic delPic;
    private SetSmoothList setSmoothList;
    private ArrayList<CircleListData> mCircleListData;
    /**
     * Static hosting activity, set in onCreate and cleared in onDestroy. Every receiver is
     * registered and unregistered through it, so both steps must see the same activity.
     */
    public static Context mContext = null;
    private AssertPicData picData;
    private UserInfoData userInfoData;
    private String CreateBitmapTime;
    /**
     * firClick, secClick and clickCount hold the double-tap state for the top bar; the touch
     * listener in initFindById resets them after each pair of presses.
     */
    private long firClick;
    private long secClick;
    private int clickCount = 0;
    private ImageView mNoUserUpload;
    /**
     * Action other screens broadcast with a serialized CircleListData extra "DATA" to update one
     * post in place.
     */
    public final static String InfoCircleBoardcastString = "InfoMECircleBoardcastString";
    private InfoCircleBoardcast infoCircleBoardcast;
    private UmengShareUtils umengShareUtils;
    //评论部分需要
    private PreImeEditText commentText;//评论内容
    /**
     * replyuserid, replyId, activityId, position and imageType are captured by commentListener
     * when the input popup opens. The send button and the add methods read them later, so a send
     * always targets the last popup opened.
     */
    private String replyuserid;//回复的所需的ID
    private int replyId;//回复评论所需要的id
    private long activityId;//具体动态的ID
    private int position = 0;
    private int imageType;//动态类型
    /**
     * Static, so the comment popup built by the latest initcommentPop replaces any earlier one
     * across instances.
     */
    private static PopupWindow commentpop = null;//评论的窗口

    /**
     * Page number for the feed: pull-down resets it to 1 and performLoadMore advances it before
     * each request.
     */
    private int page = 1;//下拉刷新和上拉加载所需要的页
    private UserMeAdapter mEAdapter;//列表填充的适配器
    /**
     * -1 means a new comment on the post. Any other value is the index, within the post's comment
     * list, of the comment being answered.
     */
    private int replytype;//评论
    private RelativeLayout commentll_popup;

    /**
     * Marks the page as open even when the framework recreates the fragment without newInstance.
     */
    public UserMeFragment() {
        super();
        isAPPOpen = true;
    }

    /**
     * Attaches an empty argument Bundle; no arguments are read back in this class.
     */
    public static UserMeFragment newInstance() {
        isAPPOpen = true;
        final UserMeFragment fragment = new UserMeFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The activity is stored in the static mContext before the refresh and delete receivers are
     * registered, because both registrations go through it. The user-info refresh is started
     * without a callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        CreateBitmapTime = "" + System.currentTimeMillis();
        MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,null);
        setHasOptionsMenu(false);
        recevieceBroast();
        receviecedelPic();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }
	
	/**
     * 系统相册
     */

    private void startImageCaptrue() {
        Intent photos = new Intent(Intent.ACTION_PICK, null);
        photos.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photos, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Order matters here. initFindById must find mListView and mNoUserUpload, and
     * addUserHeadBackgroud must create _headerView, before newAdapter attaches both. The popups
     * must exist before any click can show them. getDataInfo then starts the first load, and
     * setUserVisibleHint(true) runs after the header exists so its counts and user data refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_me_layout, container, false);
        // The share helper is created before newAdapter, which hands it to the adapter.
        umengShareUtils = UmengShareUtils.getInstall(getActivity()); //share init
        initFindById(view);
        addUserHeadBackgroud();
        initcommentPop();
        initPop();
        initPop2();
        newAdapter();
        getDataInfo();
        setUserVisibleHint(true);
        receviecePic();
        regInfoCircleBoardcast();
        return view;
    }

    /**
     * Adds the header before setAdapter, because ListView on older platform versions rejects
     * headers added after an adapter is set. It also gives the adapter the share helper and the
     * comment listener, and installs the autoplay scroll listener.
     */
    private void newAdapter() {
        mListView.getRefreshableView().addHeaderView(_headerView);
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mEAdapter = new UserMeAdapter(this, mContext, mListView.getRefreshableView());
        mEAdapter.setUmengShareUtils(umengShareUtils);
        mEAdapter.setCommentListener(commentListener);
        mListView.setAdapter(mEAdapter);
        mListView.setOnScrollListener(myOnScroollList);
        /**
         * 下拉刷新，上拉加载
         */
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A reload happens only while the network is available. It first resets to page 1
                // and clears the play state (index -1, not playing, player released) so no player
                // outlives the list being replaced. The spinner is closed 500 ms later whether or
                // not the request has finished.
                if (SystemUtils.checkNet(mContext)) {
                    page = 1;
                    mEAdapter.indexPostion = -1;
                    mEAdapter.isPlaying = false;
                    mEAdapter.notifyDataSetChanged();
                    MediaHelp.release();
                    performRefresh();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 500);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging has no network check of its own; the request's failure handler ends the
                // spinner.
                performLoadMore();
            }
        });
    }
    @Override
    public void onPause() {
        // Playback stops on pause and again on stop, so the shared player is released whichever
        // callback the host delivers.
        super.onPause();
        stopPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlay();
    }

    @Override
    public void onResume() {
        // Tries to resume autoplay for the row chosen at the last idle scroll, then redraws so the
        // cleared play state shows.
        super.onResume();
        reloadVideo();
        if (mEAdapter != null)
            mEAdapter.notifyDataSetChanged();
    }

    /**
     * Static visibility flag; syncGridViewAdapterData reads it to decide whether to show its
     * loading HUD.
     */
    private static boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, refreshes the header's local image count and user data, but only
        // once the header exists. Earlier calls just leave isVisible unchanged.
        if (isVisibleToUser) {
            if (_headerView != null) {
                isVisible = true;
                _headerView.updateLocalImageCount();
                _headerView.updateUserInfoData(false);
            }
        } else {
            isVisible = false;
        }
    }

    /**
     * The access token's value is treated as the user id written in decimal; Integer.parseInt
     * throws on any other text, and an empty value means no request is made. The request uses
     * whatever value page holds at that moment.
     */
    private void getDataInfo() {
        // get user info
        String sUserId = null;
        if (MWTAuthManager.getInstance().getAccessToken() != null) {
            sUserId = MWTAuthManager.getInstance().getAccessToken().tokenValue;
            userId = 0;
            if (!TextUtils.isEmpty(sUserId)) {
                userId = Integer.parseInt(sUserId);
                performRefresh();
            }
        }
    }

    /**
     * Asks for 15 posts of the current page for userId, with -1 as the cursor. On success the
     * result is read back from the service's stored copy rather than parsed from the json
     * argument.
     */
    private void performRefresh() {
        CircleListService.getInstall(mContext).getMineListAll(-1, 15, page, userId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                CircleListResult circleListResult = CircleListService.getInstall(mContext).getmotherCircleList();
                if (circleListResult != null) {
                        if (mCircleListData != null) {
                            mCircleListData.clear();
                        }
                        // A non-empty list hides the empty-state image and goes to the adapter
                        // with mode 1; an empty list shows the image instead. The spinner then
                        // stops and autoplay is retried.
                        mCircleListData = circleListResult.data;
                        if (mEAdapter != null && mCircleListData.size() > 0) {
                            if (mNoUserUpload!=null){
                                mNoUserUpload.setVisibility(View.GONE);
                            }
                            mEAdapter.setmCircleListData(1, mCircleListData);
                        }else {
                            if (mNoUserUpload!=null){
                                mNoUserUpload.setVisibility(View.VISIBLE);
                            }
                        }
                    stopRefreshAnimation();
                    reloadVideo();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Ends the spinner directly and again through the null-checked helper; the list
                // keeps its previous rows.
                mListView.onRefreshComplete();
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int code, String json) {

            }
        });
    }


    /**
     * Does nothing until the adapter holds a list. Otherwise the page is advanced before the
     * request, and the last post's id is sent as the cursor. For example, with 15 posts from page
     * 1 loaded, the call sends the 15th post's id with page 2; an empty list sends -1.
     */
    private void performLoadMore() {
        ArrayList<CircleListData> datas = mEAdapter.getmCircleListData();
        if (datas != null) {
            this.page += 1;
            long morecreatTime = -1;
            if (datas.size() > 0) {
                CircleListData data = datas.get(datas.size() - 1);
                if (data != null) {
                    morecreatTime = data.id;
                }
            }
            CircleListService.getInstall(mContext).getMineListAll(morecreatTime, 15, this.page, userId, new OnAsyncHttpResultListener() {
                @Override
                public void onSuccess(String json) {
                    CircleListResult circleListResult = CircleListService.getInstall(mContext).getmotherCircleList();
                    if (circleListResult != null) {
                        // New rows are appended only after a first page has been stored in
                        // mCircleListData and when the new page has data. Mode 2 marks the call as
                        // a continuation of the list, unlike mode 1 in performRefresh.
                        if (mEAdapter != null && mCircleListData != null && circleListResult.data != null) {
                            mEAdapter.setmCircleListData(2, circleListResult.data);
                        }
                        stopRefreshAnimation();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    mListView.onRefreshComplete();
                    stopRefreshAnimation();
                }

                @Override
                public void onCache(int code, String json) {

                }
            });
        }
    }

    /**
     * Null-checked way to end the pull-to-refresh spinner, used by the request callbacks.
     */
    private void stopRefreshAnimation() {

        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    private ReceiveBroadCast receiveBroadCast;

    /**
     * One receiver handles the upload-success, login-success and upload-picture actions. It is
     * registered in onCreate and unregistered only in onDestroy.
     */
    private void recevieceBroast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quanjign.UPLOADPICTURESUCCESS");
        intentFilter.addAction("com.galnerex.weitu.LoginSuccess");
        intentFilter.addAction("com.galnerex.weitu.app.ui.activity.Activity_Info.UPLOADPICTURE");
        mContext.registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * When the intent carries ISSHOWWINDOW=true, it first asks the server for the upload
     * completion prompt. In every case it then reloads the feed and forces the header to refresh
     * the user info.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isshow = intent.getBooleanExtra("ISSHOWWINDOW", false);
            if (isshow) {
                UpComplete("upload");
            }
            getDataInfo();
            _headerView.updateUserInfoData(true);
        }
    }

    /**
     * Creates the header and makes its background image open popupWindow at the bottom of the
     * screen. initPop2 runs later in onCreateView, but before any tap can reach this listener.
     */
    private void addUserHeadBackgroud() {
        _headerView = new UserHeaderView(this);
        user_header_backgroud = (ImageView) _headerView.findViewById(R.id.user_header_backgroud);
        user_header_backgroud.setScaleType(ImageView.ScaleType.CENTER_CROP);
        user_header_backgroud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 上传背景
     */
    private void uploadBackground() {
        // Uploads the file at mCutfile, which the crop step must already have written.
        String path = mCutfile.getAbsolutePath();
        AssertUploadService aus = AssertUploadService.getInstall();
        aus.uploadFile(getActivity(), path, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                picData = new Gson().fromJson(json, AssertPicData.class);
                // A code of -3 triggers a ticket reset followed by a complete retry of the whole
                // upload, with no retry limit. If the reset fails, nothing more happens and no
                // message is shown.
                if (picData.code == -3) {
                    ResourcesManager.getInstall(getActivity()).getResetTicket(new MWTCallback() {
                        @Override
                        public void success() {
                            uploadBackground();
                        }

                        @Override
                        public void failure(MWTError error) {

                        }
                    });
                    return;
                }
                // Only the first returned entry's url is used. updateUserInfo takes every profile
                // field, so the other fields are copied unchanged from the current user record,
                // whose bgUrl is also updated locally first.
                String url = picData.data.get(0).url;
                userInfoData = MWTUserManager.getInstance().getmCurrentUser();
                Log.i("tag", picData.data.get(0).url);
                userInfoData.bgUrl = picData.data.get(0).url;
                HttpUserManager hm = HttpUserManager.getInstall(getActivity());
                hm.updateUserInfo(userInfoData.id,
                        userInfoData.qq, userInfoData.realName, userInfoData.nickName, userInfoData.email,
                        userInfoData.avatar, userInfoData.gender, userInfoData.birthday, userInfoData.job,
                        userInfoData.maritalStatus, userInfoData.interest, userInfoData.starSign,
                        userInfoData.bornArea, userInfoData.residence, userInfoData.stayArea,
                        userInfoData.introduce, picData.data.get(0).url, null
                );
                // The header switches to the new background right after the update request is
                // sent, without waiting for its answer.
                _headerView.setmyBackgroud(true);
            }

            @Override
            public void onFailure(int code, String message) {
                // Upload failures show a short message for 2 seconds; the local header image keeps
                // the cropped picture.
                SVProgressHUD.showInViewWithoutIndicator(getActivity(), "背景上传失败", 2000L);
            }

            @Override
            public void onCache(int code, String json) {

            }
        });
    }

    /**
     * Reuses the publish popup layout but hides the camera row and relabels the photo button, so
     * only gallery selection is offered. Tapping the outer parent area, the gallery button or
     * cancel dismisses it.
     */
    public void initPop2() {
        popupWindow = new PopupWindow(getActivity());
        final View views = LayoutInflater.from(getActivity()).inflate(R.layout.item_popupwindows, null);
        ll_pop = (LinearLayout) views.findViewById(R.id.ll_popup);
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so touches outside the popup and the back key can dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(views);
        parent2 = (RelativeLayout) views.findViewById(R.id.parent);
        LinearLayout llv = (LinearLayout) views.findViewById(R.id.ll_takeimg);
        llv.setVisibility(View.GONE);
        Button bt2 = (Button) views.findViewById(R.id.item_popupwindows_Photo);
        bt2.setText("图库选取");
        Button bt3 = (Button) views.findViewById(R.id.item_popupwindows_cancel);
        parent2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_pop.clearAnimation();
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startImageCaptrue();
                popupWindow.dismiss();
                ll_pop.clearAnimation();
            }
        });

        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_pop.clearAnimation();
            }
        });
    }

    //点击事件的初始化
    private void initFindById(View view) {

        // Finds the list and empty-state views that newAdapter and performRefresh rely on. It also
        // gives the collect and information rows a shared myOncl1ikc listener that branches on the
        // view id.
        LinearLayout myCollect = (LinearLayout) view.findViewById(R.id.new_home_collect);
        LinearLayout mInfornation = (LinearLayout) view.findViewById(R.id.new_home_infornation);//infornation 设置
        RelativeLayout homeTab = (RelativeLayout) view.findViewById(R.id.new_home_tab);
        mNoUserUpload = (ImageView) view.findViewById(R.id.noUserUpload);//无数据
        mListView = (PullToRefreshListView) view.findViewById(R.id.new_my_ListView);
        myCollect.setOnClickListener(new myOncl1ikc());
        mInfornation.setOnClickListener(new myOncl1ikc());
        // Counts ACTION_DOWN events in pairs: the first press records a time, and the second
        // checks the gap and always resets the counter. For example, presses at 0 ms and 700 ms
        // scroll the list to the top. Presses at 0 ms and 1500 ms only reset, so the next press
        // starts a new pair.
        homeTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        clickCount++;
                        if (clickCount == 1) {
                            //记录第一次点击事件
                            firClick = System.currentTimeMillis();

                        } else if (clickCount == 2) {
                            //记录第二次点击事件
                            secClick = System.currentTimeMillis();
                            //两次点击间隔小于1秒视为双击
                            if (secClick - firClick < 1000) {
                                //双击时列表滚动到顶
                                mListView.getRefreshableView().setSelection(0);

                            }
                            //两次单击事件执行完毕后，将点击次数置为0
                            clickCount = 0;
                            firClick = 0;
                            secClick = 0;
                        }
                        break;
                }
                // Returns true so the bar consumes all touches and keeps receiving the events it
                // counts.
                return true;
            }
        });
    }

    /**
     * 弹出选择发布图片的窗口
     **/

    public void initPop() {
        // Publish chooser offering camera, album or cancel. Tapping the parent area or cancel only
        // dismisses it.
        pop = new PopupWindow(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both picking paths clear Bimp.tempSelectBitmap first, so earlier selections
                // don't carry into the new post.
                Bimp.tempSelectBitmap.clear();
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bimp.tempSelectBitmap.clear();
                // The album path hands off to LocalAlbumActivity with a title and source value 2
                // and does not wait for a result here.
                Intent intent=new Intent(getActivity(),LocalAlbumActivity.class);

                intent.putExtra("title","发布图片");
                intent.putExtra("com.galnerex.sourceInfo",2);
                startActivity(intent);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * The camera writes directly to a fixed file under localTempImgDir. The folder is created
     * first so the output file has a parent. onActivityResult rebuilds the same path, so both
     * places must keep using localTempImgDir and localTempImgFileName.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir).mkdirs();
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * Converts density-independent pixels using the display metrics; for example, 24 dp at density
     * 2.0 gives 48 px.
     */
    private float convertDP2PX(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
        return px;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        IconicFontDrawable iconDrawable = new IconicFontDrawable(getActivity());
        iconDrawable.setIcon(FontAwesomeIcon.COG);
        iconDrawable.setIconColor(MWTThemer.getInstance().getActionBarForegroundColor());
        iconDrawable.setIntrinsicHeight((int) this.convertDP2PX(24));
        iconDrawable.setIntrinsicWidth((int) this.convertDP2PX(24));

        // The photo item uses MENU_PHOTO as its id, which onOptionsItemSelected checks for, and is
        // always shown in the action bar.
        this.photoMenuItem = menu.add(Menu.NONE, MENU_PHOTO, 2, "相册");
        this.photoMenuItem.setIcon(R.drawable.ic_add_photo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the item with id 4660 whenever the menu contains one.
        if (menu.findItem(4660) != null) {
            menu.findItem(4660).setVisible(false);
        }
    }

    /**
     * A user whose nickname is empty is sent to the profile editor with a prompt, and the method
     * returns false. Anyone else gets the publish chooser sliding in from the bottom. Other items
     * fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PHOTO) {
            MWTUserManager userManager = MWTUserManager.getInstance();

            if (userManager.getmCurrentUser() != null && userManager.getmCurrentUser().nickName.equals("")) {
                Intent intent = new Intent(getActivity(), Copyof_MWTUserInfoEditActivity.class);
                Toast.makeText(getActivity(), "请先完善个人信息", Toast.LENGTH_SHORT).show();
                intent.putExtra("ARG_USER_ID", String.valueOf(userManager.getmCurrentUser().id));
                startActivity(intent);
                return false;
            } else {
                final View parentView = getActivity().getLayoutInflater().inflate(R.layout.activity_mwtupload_pic, null);

                ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                return true;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the local image count each time the page starts; _headerView exists by then
        // because onCreateView runs earlier.
        _headerView.updateLocalImageCount();
    }

    @Override
    public void onDestroy() {
        // Unregisters whichever receivers are still set. onDestroyView normally nulls
        // setSmoothList and infoCircleBoardcast first, so those checks skip them. Exceptions are
        // swallowed, and the static mContext is cleared only when unregistering did not throw.
        super.onDestroy();
        try {
            if (setSmoothList != null) {
                mContext.unregisterReceiver(setSmoothList);
            }
            if (delPic != null) {
                mContext.unregisterReceiver(delPic);
            }
            if (receiveBroadCast != null) {
                mContext.unregisterReceiver(receiveBroadCast);
            }
            if (infoCircleBoardcast != null) {
                mContext.unregisterReceiver(infoCircleBoardcast);
            }
            mContext = null;
        } catch (Exception e) {
        }
    }

    /**
     * Opens the profile editor for a result under EDIT_USER_INFO, passing the current background
     * url or an empty string. It does nothing when the token value is empty or no user data is
     * given. A successful edit refreshes the header in onActivityResult.
     */
    protected void onEditUserInfo(UserInfoData userInfoData) {
        String userId = MWTAuthManager.getInstance().getAccessToken().getTokenValue();
        if (!TextUtils.isEmpty(userId) && userInfoData != null) {
            Intent intent = new Intent(getActivity(), Copyof_MWTUserInfoEditActivity.class);
            intent.putExtra("ARG_USER_ID", userId);
            intent.putExtra("bgUrl", userInfoData.bgUrl != null ? userInfoData.bgUrl : "");
            this.startActivityForResult(intent, EDIT_USER_INFO);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Same camera file path that photo() writes to; the camera and edit branches below use it.
        final String path = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName;
        if (requestCode == EDIT_USER_INFO && resultCode == Activity.RESULT_OK) {
            // An accepted profile edit forces the header to reload user data.
            _headerView.updateUserInfoData(true);
        }


        // After a photo is taken, the image editor opens with the same file as input and output,
        // so the edited image replaces the capture.
        if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == Activity.RESULT_OK) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent(mContext, EditImageActivity.class);
                    it.putExtra("file_path", path);
                    it.putExtra("extra_output", path);
                    startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
                }
            });
            thread.start();
        }

        // After editing, it builds an ImageItem holding the file path and a reduced bitmap from
        // PictureUtil.getSmallBitmap. It adds the item to the shared Bimp.tempSelectBitmap and
        // opens UpLoadPictureActivity flagged as a photograph.
        if (requestCode == ACTION_REQUEST_EDITIMAGE && resultCode == Activity.RESULT_OK) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                	ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    Bitmap bit =PictureUtil.getSmallBitmap(path);
                    takePhoto.setBitmap(bit);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    Intent intent = new Intent(mContext, UpLoadPictureActivity.class);
                    intent.putExtra("photograph", true);
                    startActivity(intent);
                }
            });
            thread.start();
        }
        
        if (requestCode == EDIT_IMAGE && resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> position = data.getIntegerArrayListExtra("positionList");
        }

        // Runs for any result code as long as the picker returned data. The crop asks for a 5:2
        // frame saved as JPEG into mCutfile rather than returned in the intent, so the file is
        // created beforehand; a creation error is only logged.
        if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data.getData(), "image/*");
            intent.putExtra("crop", "true");
            getWidth();
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 5);
            intent.putExtra("aspectY", 2);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            try {
                mCutfile.createNewFile();
            } catch (IOException e1) {
                Log.e("io",e1.getMessage());
            }
            final Uri imageUri = Uri.fromFile(mCutfile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }

        // Handles the crop result only when an intent came back. It prefers a bitmap in the "data"
        // extra and otherwise decodes mCutfile; a decode error there is swallowed and leaves photo
        // null.
        if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    Uri imageUri = data.getData();
                    if (photo == null) {
                        try {
                            FileInputStream outStream = new FileInputStream(mCutfile);
                            photo = BitmapFactory.decodeStream(outStream);
                            outStream.close();
                        } catch (Exception e) {
                        }
                    }
                    // In both branches the header image is replaced at once with CENTER_CROP
                    // scaling, before the upload starts.
                    user_header_backgroud.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    user_header_backgroud.setImageBitmap(photo);
                    uploadBackground();
                } else { // extras 为空时直接读取裁剪后的文件
                    user_header_backgroud.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Bitmap photo = BitmapFactory.decodeFile(mCutfile.getAbsolutePath());
                    user_header_backgroud.setImageBitmap(photo);
                    uploadBackground();
                }
            }
        }
    }


    /**
     * onActivityResult tells results apart by these request codes, together with
     * ACTION_REQUEST_EDITIMAGE, EDIT_IMAGE and EDIT_USER_INFO. TAKE_PICTURE shares the value 1
     * with PHOTO_REQUEST_TAKEPHOTO.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int CROP_IMAGE = 4;

    /**
     * Returns the default display's width in pixels.
     */
    private int getWidth() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return screenWidth;
    }

    /**
     * Static and resolved once when the class loads, so it keeps the external storage path found
     * at that moment. The crop output and uploadBackground both use it.
     */
    public static final File mCutfile = new File(Environment.getExternalStorageDirectory(), "/" + UserMeFragment.localTempImgDir + "/weitu/imageloader/temporary_bg.jpg");


    /**
     * Each header button routes through switchContentMode, which ignores a repeat of the current
     * mode.
     */
    protected void onSharedButtonClicked() {
        switchContentMode(EContentMode.nContentModeSharedAssets);
    }

    protected void onDownloadedButtonClicked() {
        switchContentMode(EContentMode.nContentModeDownloadedAssets);
    }

    protected void onLikedButtonClicked() {
        switchContentMode(EContentMode.nContentModeLikedAssets);
    }

    protected void onCollectedButtonClicked() {
        switchContentMode(EContentMode.nContentModeCollectedAssets);
    }

    protected void onLocalButtonClicked() {
        switchContentMode(EContentMode.nContentModeLocalAssets);
    }


    protected void onUploadedButtonClicked() {
        switchContentMode(EContentMode.nContentModeUploadedAssets);
    }

    /**
     * Reloads only on a real change, so pressing the same category twice causes one sync.
     */
    private void switchContentMode(EContentMode contentMode) {
        if (contentMode != this._contentMode) {
            this._contentMode = contentMode;
            this.syncGridViewAdapterData();
        }
    }

    /**
     * Needs the current user's asset info. When it is missing, the public info is fetched, with a
     * HUD only while the page is visible, and this method calls itself again on success so the
     * second pass finds the info. The HUD is dismissed on success and failure alike; with no
     * current user nothing happens.
     */
    private void syncGridViewAdapterData() {
        MWTUser user = MWTUserManager.getInstance().getCurrentUser();
        if (user != null) {
            MWTUserAssetsInfo assetsInfo = user.getAssetsInfo();
            if (assetsInfo == null) {
                if (isVisible) {
                    SVProgressHUD.showInView(getActivity(), "获取用户数据中...", true);
                }
                user.refreshPublicInfo(new MWTCallback() {
                    @Override
                    public void success() {
                        SVProgressHUD.dismiss(getActivity());
                        syncGridViewAdapterData();
                    }

                    @Override
                    public void failure(MWTError error) {
                        SVProgressHUD.dismiss(getActivity());
                    }
                });
            } else {
                switch (this._contentMode) {
                    case nContentModeUploadedAssets: {
                        List<MWTAsset> assets = assetsInfo.getUploadedAssets();
                    }
                    break;
                    case nContentModeCollectedAssets: {
                        List<MWTAsset> assets = assetsInfo.getCollectedAssets();
                    }
                    break;
                    case nContentModeLikedAssets: {
                        List<MWTAsset> assets = assetsInfo.getLikedAssets();
                    }
                    break;
                    case nContentModeDownloadedAssets: {
                        List<MWTAsset> assets = assetsInfo.getDownloadedAssets();
                    }
                    break;
                    case nContentModeSharedAssets: {
                        List<MWTAsset> assets = assetsInfo.getSharedAssets();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Categories of assets the page can show; nContentModeNone serves only as the starting value.
     */
    private enum EContentMode {
        nContentModeNone,
        /**
         * Show local images
         */
        nContentModeLocalAssets,
        /**
         * Show collected images
         */
        nContentModeCollectedAssets,
        /**
         * Show liked images
         */
        nContentModeLikedAssets,
        /**
         * Show downloaded images
         */
        nContentModeDownloadedAssets,
        /**
         * Show shared images
         */
        nContentModeSharedAssets,
        /**
         * Show uploaded images
         */
        nContentModeUploadedAssets;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the open flag, then unregisters the two receivers registered in onCreateView.
        // They are nulled so onDestroy doesn't unregister them again; the receivers from onCreate
        // stay until onDestroy.
        isAPPOpen = false;
        if (setSmoothList != null) {
            mContext.unregisterReceiver(setSmoothList);
            setSmoothList = null;
        }
        if (infoCircleBoardcast != null) {
            mContext.unregisterReceiver(infoCircleBoardcast);
            infoCircleBoardcast = null;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Expects MWTAsset items and ignores a null one. The image's width and height, when known,
        // travel in a CircleCommentContentData extra.
        final MWTAsset asset = (MWTAsset) parent.getItemAtPosition(position);
        if (asset != null) {
            Intent intent = new Intent(getActivity(), MWTAssetActivity.class);
            intent.putExtra("ARG_ASSETID", asset.getAssetID());
            if (asset.getImageInfo() != null) {
                CircleCommentContentData mContentData = new CircleCommentContentData(asset.getImageInfo().width, asset.getImageInfo().height);
                intent.putExtra("IMAGEINFO", mContentData);
            }
            startActivity(intent);
        }
    }

    /**
     * Asks the server for the prompt tied to the given action name and, for any non-null result,
     * shows an UPCompleteWindow built from it. Failures and cached results are ignored.
     */
    private void UpComplete(String showAction) {
        CircleManager manager = CircleManager.getInstall(mContext);
        manager.getFindByAction(showAction, new OnAsyncResultListener<PromoteActionResult>() {

            @Override
            public void onSuccess(PromoteActionResult reustlt) {
                if (reustlt != null && (Boolean) (reustlt.data != null ? true : false) | (Boolean) (reustlt.data != null ? false : true)) {
                    UPCompleteWindow wd = new UPCompleteWindow(mContext, R.layout.fragment_user_me_layout, getActivity(), reustlt);
                    wd.showmPopWindow();
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, PromoteActionResult reustlt) {

            }
        });
    }

    /**
     * Jumps the list to position 2, the first post row given the two leading rows that the offset
     * of 2 elsewhere in this class accounts for.
     */
    private class SetSmoothList extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListView != null) {
                mListView.getRefreshableView().setSelection(2);
            }
        }
    }

    /**
     * showp is the child index chosen at the last idle scroll, and playcount is the adapter index
     * last started. reloadVideo reuses both.
     */
    private int showp = 0;
    private int playcount = 0;
    //滚动停止时播放视频
    AbsListView.OnScrollListener myOnScroollList = new AbsListView.OnScrollListener() {

        // Every scroll state change closes the adapter's popup. When scrolling stops on Wi-Fi, one
        // visible row is picked for autoplay. Any exception, such as a missing child view or an
        // index outside the list, is swallowed.
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            try {
                PopupWindow popw = mEAdapter.getPw();
                if (popw != null) {
                    popw.dismiss();
                }
                if (i == SCROLL_STATE_IDLE) {
                    //播放视频
                    if (SystemUtils.isWifi(mContext)) {
                        // Subtracting 2 turns ListView positions into indexes in the adapter's
                        // data list. For example, first and last visible positions 5 and 8 give
                        // f=3 and l=6.
                        int f = mListView.getRefreshableView().getFirstVisiblePosition() - 2;
                        int l = mListView.getRefreshableView().getLastVisiblePosition() - 2;
                        Log.e("height", f + "-" + l);
                        if (f >= 0) {
                            showp = 0;
                            //计算view的内container的位置，主要是解决半屏问题
                            int shown = l - f;
                            if (shown == 1) {
                                if (mEAdapter.getmCircleListData().get(f + 0).type == 4 && mEAdapter.getmCircleListData().get(f + 1).type != 4) {
                                    showp = 0;
                                } else if (mEAdapter.getmCircleListData().get(f + 1).type == 4 && mEAdapter.getmCircleListData().get(f + 0).type != 4) {
                                    showp = 1;
                                } else if (mEAdapter.getmCircleListData().get(f + 0).type == 4 && mEAdapter.getmCircleListData().get(f + 1).type == 4) {
                                    View one = absListView.getChildAt(0);
                                    View two = absListView.getChildAt(1);
                                    int[] onexy = new int[2];
                                    one.getLocationOnScreen(onexy);
                                    int[] towxy = new int[2];
                                    two.getLocationOnScreen(towxy);
                                    Log.e("height", "onexy" + onexy[0] + onexy[1] + "-------" + "twoxy" + towxy[0] + towxy[1]);
                                    if (Math.abs(onexy[1]) >= Math.abs(towxy[1])) {
                                        showp = 1;
                                    } else {
                                        showp = 0;
                                    }
                                }
                            } else {
                                // With three or more rows the middle one is chosen; for example,
                                // f=3 and l=6 give shown 3, showp 1, child 1 and adapter index 4.
                                showp = shown / 2;
                            }

                            //判断view的位置，播放后，view位置不变，则不重复执行播放
                            View view = absListView.getChildAt(showp);
                            // Playback starts only when the chosen index differs from playcount,
                            // so a small scroll that keeps the same row chosen does not restart
                            // its video.
                            if (playcount != showp + f) {
                                playcount = showp + f;
                                Log.e("height", playcount + "showp+f");
                                CircleListData circleItem = mEAdapter.getmCircleListData().get(playcount);
                                // Only rows of type 4 get a VideoSuperPlayer here; they play the
                                // url of their first content entry.
                                if (circleItem.type == 4) {
                                    VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                                    ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                                    ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                                    mEAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,
                                            pb_loadvideo, iv_videoshot, vsp_video, showp + f);
                                }
                            }
                        } else {
                            // Near the top (f is -2 or -1), current playback stops and the first
                            // post plays if it is a video. The child index k is chosen so that k +
                            // f is 0, the first post's index; playcount is not changed on this
                            // path.
                            Log.e("---f=", f + "=" + l);
                            stopPlay();
                            CircleListData circleItem1 = mEAdapter.getmCircleListData().get(0);
                            if (circleItem1.type == 4) {
                                int k = 0;
                                if (f == -2) {
                                    k = 2;
                                    View view = absListView.getChildAt(k);
                                    VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                                    ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                                    ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                                    mEAdapter.wifiVideo(circleItem1.getCircleCommentContentDatas().get(0).url,
                                            pb_loadvideo, iv_videoshot, vsp_video, k + f);
                                } else if (f == -1) {
                                    k = 1;
                                    View view = absListView.getChildAt(k);
                                    VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                                    ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                                    ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                                    mEAdapter.wifiVideo(circleItem1.getCircleCommentContentDatas().get(0).url,
                                            pb_loadvideo, iv_videoshot, vsp_video, k + f);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Releases the player once the playing row's adapter index leaves the visible range.
            // For example, with visible positions 4 to 9 (indexes 2 to 7), a video playing at
            // index 8 is stopped.
            if (mEAdapter.indexPostion < mListView.getRefreshableView().getFirstVisiblePosition() - 2
                    || mEAdapter.indexPostion > mListView.getRefreshableView().getLastVisiblePosition() - 2) {
                if (mEAdapter.isPlaying) {
                    mEAdapter.indexPostion = -1;
                    mEAdapter.isPlaying = false;
                    MediaHelp.release();
                }
            }
        }
    };
    /**
     * Needs Wi-Fi and a non-empty list. When f is above 0, it replays the row saved by the last
     * idle scroll through showp and playcount. Otherwise it follows the idle handler's top-of-list
     * rule, and when f is 0 neither top branch matches, so nothing plays. Exceptions are
     * swallowed.
     */
    public void reloadVideo() {
        try {
            if (mContext != null && SystemUtils.isWifi(mContext) && mEAdapter.getmCircleListData() != null && mEAdapter.getmCircleListData().size() > 0) {
                //刷新的时候直接播放视频
                int f = mListView.getRefreshableView().getFirstVisiblePosition() - 2;
                if (f > 0) {
                    View rview = mListView.getRefreshableView().getChildAt(showp);
                    CircleListData circleItem = mEAdapter.getmCircleListData().get(playcount);
                    if (circleItem.type == 4) {
                        VideoSuperPlayer vsp_video = (VideoSuperPlayer) rview.findViewById(R.id.vsp_video);
                        ImageView pb_loadvideo = (ImageView) rview.findViewById(R.id.pb_loadvideo);
                        ImageView iv_videoshot = (ImageView) rview.findViewById(R.id.iv_videoshot);
                        mEAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,
                                pb_loadvideo, iv_videoshot, vsp_video, playcount);
                    }
                } else {
                    CircleListData circleItem1 = mEAdapter.getmCircleListData().get(0);
                    if (circleItem1.type == 4) {
                        int k = 0;
                        if (f == -2) {
                            k = 2;
                            View view = mListView.getRefreshableView().getChildAt(k);
                            VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                            ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                            ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                            mEAdapter.wifiVideo(circleItem1.getCircleCommentContentDatas().get(0).url,
                                    pb_loadvideo, iv_videoshot, vsp_video, k + f);
                        } else if (f == -1) {
                            k = 1;
                            View view = mListView.getRefreshableView().getChildAt(k);
                            VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
                            ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
                            ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
                            mEAdapter.wifiVideo(circleItem1.getCircleCommentContentDatas().get(0).url,
                                    pb_loadvideo, iv_videoshot, vsp_video, k + f);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Marks no row as playing, redraws so rows drop their players, and releases the shared
     * MediaHelp player. It does nothing before the adapter exists.
     */
    public void stopPlay() {
        if(mEAdapter != null){
            mEAdapter.indexPostion = -1;
            mEAdapter.isPlaying = false;
            mEAdapter.notifyDataSetChanged();
            MediaHelp.release();
        }
    }


    /**
     * 评论Listener
     */
    CircleCommentListener commentListener = new CircleCommentListener() {
        // Called when a user taps comment or reply on a post. Focus is requested at once, but the
        // soft keyboard is shown 500 ms later on the Timer's thread, after which the timer cancels
        // itself.
        @Override
        public void onSuccess(String cReplyuserid, int cImageType, int cPosition, long cActivityId, int type) {
            commentText.setFocusable(true);
            commentText.setFocusableInTouchMode(true);
            commentText.requestFocus();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(commentText, 0);
                    timer.cancel();
                }
            }, 500);
            // A type of -1 opens a plain comment with a generic hint. Both branches store the same
            // target fields before the popup slides in and the text is cleared.
            if (type == -1) {
                replytype = type;
                activityId = cActivityId;
                replyuserid = cReplyuserid;
                position = cPosition;
                imageType = cImageType;

                commentText.setHint("输入评论内容");
                View parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
                commentll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                commentpop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                commentText.setText("");
            } else {
                replytype = type;
                activityId = cActivityId;
                replyuserid = cReplyuserid;
                position = cPosition;
                imageType = cImageType;
                // For a reply, type indexes the post's comment list; that comment's author id
                // becomes replyId, and its nickname goes into the hint.
                CircleListData cd = mEAdapter.getmCircleListData().get(cPosition);
                replyId = cd.comment.list.get(type).userId;
                commentText.setHint("回复" + cd.comment.list.get(type).nickname + ":");
                View parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
                commentll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                commentpop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                commentText.setText("");
            }
        }
    };

    /**
     * Builds the comment input popup and keeps commentText, which commentListener and the send
     * button use. Tapping the outer parent area dismisses it.
     */
    public void initcommentPop() {
        commentpop = new PopupWindow(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.view_popup_comment, null);

        commentll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        commentpop.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        commentpop.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        commentpop.setBackgroundDrawable(new BitmapDrawable());
        commentpop.setFocusable(true);
        commentpop.setOutsideTouchable(true);
        commentpop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        commentText = (PreImeEditText) view.findViewById(R.id.commentText);
        final Button send = (Button) view.findViewById(R.id.send);


        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commentpop.dismiss();
                commentll_popup.clearAnimation();
            }
        });

        // Hides the keyboard on any touch of the outer area but returns false, so the click
        // listener still runs and dismisses the popup.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                commentText.clearFocus();
                return false;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text only shows a short HUD message. Otherwise the keyboard is hidden, and
                // replytype decides between a new comment and a reply.
                if (TextUtils.isEmpty(commentText.getText().toString())) {
                    SVProgressHUD.showInViewWithoutIndicator(getActivity(), "请输入评论内容", 2000L);
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    commentText.clearFocus();

                    if (replytype == -1) {
                        // Text that is blank after trimming, or 200 characters or longer, is
                        // refused with a toast. For example, 199 characters are sent and 200 are
                        // not. The popup closes only when a request is actually sent.
                        if (!commentText.getText().toString().trim().isEmpty()) {
                            if (commentText.getText().toString().length() >= 200) {
                                Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                            } else {
                                addComment(commentText.getText().toString());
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
                                addreplyComment(commentText.getText().toString());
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

    //回复所需要加载
    private void addreplyComment(final String content) {
        // Sends the reply text for activityId, addressed to replyId. The answer is parsed as
        // SmsCodeData: on success the adapter updates the row at position, otherwise its msg is
        // shown when present, and parse errors are only printed.
        final CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getCircleUserComment(activityId, content, replyId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                try {
                    SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                    if (smsCodeData.success) {
                        mEAdapter.updatereplyView(content, replyuserid, activityId, position, replytype);
                    } else {
                        if (!TextUtils.isEmpty(smsCodeData.msg)) {

                            SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A request failure offers a retry dialog that calls this method again with the
                // same text. The retry reads activityId and the other target fields as they are at
                // that moment.
                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("发布失败，再试一次？")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        addreplyComment(content);
                                    }
                                })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

            }

            @Override
            public void onCache(int code, String json) {

            }
        });
    }

    private void addComment(final String content) {
        // Sends a new comment for activityId and handles the answer as addreplyComment does,
        // except that success calls the adapter's updateView without a reply type.
        final CircleManager circleManager = CircleManager.getInstall(mContext);
        circleManager.getCircleComment(activityId, content, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                try {
                    SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                    if (smsCodeData.success) {
                        mEAdapter.updateView(content, replyuserid, activityId, position);
                    } else {
                        if (!TextUtils.isEmpty(smsCodeData.msg)) {

                            SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Retry calls addComment again with the same text; declining leaves the text
                // discarded, since the popup already closed.
                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("发布失败，再试一次？")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        addComment(content);
                                    }
                                })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }

            @Override
            public void onCache(int code, String json) {

            }
        });
    }


    /**
     * Registered in onCreateView and unregistered in onDestroyView, so list jumps are handled only
     * while the view exists.
     */
    private void receviecePic() {
        setSmoothList = new SetSmoothList();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SETMYSMOOTHLIST);
        mContext.registerReceiver(setSmoothList, intentFilter);
    }

    // 删除图片
    public final static String DelPicString = "com.galnerex.weitu.app.ui.user.DelPicString";

    /**
     * Removes a deleted post from the adapter using the long PICID extra; an intent without it
     * yields id 0.
     */
    private class DelPic extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long Id = intent.getLongExtra("PICID", 0);
            if (mEAdapter != null){
                mEAdapter.delpic(Id);
            }
        }
    }

    /**
     * Registered in onCreate, so deletions reach the adapter for the fragment's whole life, until
     * onDestroy.
     */
    private void receviecedelPic() {
        delPic = new DelPic();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DelPicString);
        mContext.registerReceiver(delPic, intentFilter);
    }

    //评论更新（普通文本，图片）
    private void regInfoCircleBoardcast() {
        // Registered together with SetSmoothList in onCreateView and removed with it in
        // onDestroyView.
        infoCircleBoardcast = new InfoCircleBoardcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InfoCircleBoardcastString);
        mContext.registerReceiver(infoCircleBoardcast, intentFilter);
    }

    /**
     * Hands the broadcast's CircleListData to the adapter for an in-place update; intents without
     * DATA are ignored.
     */
    class InfoCircleBoardcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CircleListData data = (CircleListData) intent.getSerializableExtra("DATA");
            if (data != null) {
                if (mEAdapter != null) {
                    mEAdapter.changeCircleData(data);
                }
            }
        }
    }

    /**
     * Action that makes the list jump to its first post through SetSmoothList.
     */
    public static final String SETMYSMOOTHLIST = "com.galnerex.weitu.app.ui.user.SETMYSMOOTHLIST";

    public static final int TAKE_PICTURE = 1;
    /**
     * Folder under external storage that holds both the camera file and mCutfile.
     */
    public static final String localTempImgDir = "com.galnerex";
    private static final int EDIT_IMAGE =  0x8888;
    public static final int EDIT_USER_INFO = 0x123123;
    public static final String localTempImgFileName = "galnerex_temp.jpg";
    /**
     * Menu item id that onCreateOptionsMenu assigns and onOptionsItemSelected checks.
     */
    private static final int MENU_PHOTO = 0x9999;

    /**
     * Request code for the image editor opened after the camera returns.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 9;


    /**
     * The collect row repeats the photo menu's check: an empty nickname opens the profile editor
     * with a prompt, otherwise the publish chooser appears. The information row opens settings.
     */
    class myOncl1ikc implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id1 = view.getId();
            if (id1 == R.id.new_home_collect) {
                MWTUserManager userManager = MWTUserManager.getInstance();
                if (userManager.getCurrentUser() != null && userManager.getCurrentUser().getNickname().equals("")) {
                    Intent intent = new Intent(getActivity(), Copyof_MWTUserInfoEditActivity.class);
                    Toast.makeText(getActivity(), "请先完善个人信息", Toast.LENGTH_SHORT).show();
                    intent.putExtra("ARG_USER_ID", userManager.getCurrentUser().getUserID());
                    startActivity(intent);
                } else {
                    final View parentView = getActivity().getLayoutInflater().inflate(R.layout.activity_mwtupload_pic, null);
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            } else if (id1 == R.id.new_home_infornation) {
                Intent intent = new Intent(getActivity(), MWTSettingsActivity.class);
                startActivity(intent);
            }
        }
    }

}
