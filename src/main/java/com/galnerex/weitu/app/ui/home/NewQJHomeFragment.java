/*
 * Builds the home feed screen: a list whose adapter combines carousel images, a filtered set of
 * suggested users and pages of image items, plus a popup of personal shortcuts and a
 * camera-to-upload flow. On success, startup is a chain: getHomeIndex fetches the carousel,
 * loadUserData then fetches and filters users, and initActPic fetches the first page and only then
 * attaches the adapter to the list. Later pages come from loadFoundListMore or
 * loadFoundTagListMore. These share fpage, sufFixKey, FoundTag and the frush in-flight flag with
 * the scroll, swipe, tag-click and broadcast triggers. A receiver registered on the activity
 * context reloads the first page on request and is unregistered in onDestroy.
 */
package com.galnerex.weitu.app.ui.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.LbtAndTalkData;
import com.galnerex.weitu.app.protocol.LbtAndTalkResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RCImageDetailData;
import com.galnerex.weitu.app.protocol.RCImageDetailResult;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.protocol.RcUserResult;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.HomeService;
import com.galnerex.weitu.app.protocol.service.HomeStaggeredResult;
import com.galnerex.weitu.app.ui.circle.Publish;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.found.NewQJFoundListAdapter;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.ui.settings.PhoneFriendActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.ui.user.MWTImageFlowActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.ui.user.UserSquareActivity;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lcsky.SVProgressHUD;

import rx.Observable;
import rx.Subscriber;

public class NewQJHomeFragment extends MWTPageFragment implements OnSearchListener {
    private static final String TAG = NewQJHomeFragment.class.getSimpleName();
    private NewQJFoundListAdapter adapter;
    /**
     * Carousel entries taken from the first lbt entry of the index response; appended to, never
     * cleared, by getHomeIndex, and paired one-to-one with imageViews.
     */
    private ArrayList<HomeIndexData> mCarouselFigures = new ArrayList<HomeIndexData>();
    private Context mContext;
    private View view;
    /**
     * Not read by the paging code, which uses fpage instead.
     */
    private int page = 1;
    private List<String> Captions = new ArrayList<String>();
    /**
     * Last index response; stays null until getHomeIndex succeeds, and is handed to the adapter as
     * is, null included.
     */
    private LbtAndTalkData data;
    private HomeIndexResult homeIndexResult;
    private PullToRefreshListView homeListView;
    /**
     * Set to 2 when the index loads and forwarded unchanged to the adapter.
     */
    private int listsize;
    private TextView load_text;
    private RelativeLayout progressbar_moredata;
    private View LoadView;
    private RelativeLayout homeTab;
    /**
     * Stored for setOnSearchListener; the adapter only receives it if it already exists when that
     * setter runs.
     */
    private OnSearchListener onSearchListener;
    private FrushHomeBoardcast frushHomeBoardcast;
    private static final String onClickSearch = "com.galnerex.home.onSearch";
    public final static String FrushHomeBoardcastFilter = "com.galnerex.weitu.app.ui.home.FrushHomeBoardcastFilter";
    private SwipeRefreshLayout swipeLayout;
    private UmengShareUtils umengShareUtils;
    private List<HomeStaggeredData> footList = new ArrayList<HomeStaggeredData>();
    private PopupWindow popupWindow;
    private boolean isRegister = false;
    private RelativeLayout ll_popup;
    private static int FLUSH = 1212;
    private ArrayList<RcUserDataList> userDataLists;
    /**
     * 高端版首页内容
     */
    private LinearLayout mInfornation; // 首页资讯
    private LinearLayout myCollect; //收藏
    /**
     * Row labels of the shortcut popup; myAdapter indexes this and icons with the same position,
     * so both arrays must stay the same length and order, and myOnItem maps positions 0 to 3 to
     * actions in this order.
     */
    private static final String[] strs = new String[] {"喜欢的图片", "评论的图片", "我的圈子", "邀请好友"};
    private static final int[] icons = new int[] {R.drawable.icon_list_like, R.drawable.icon_list_common,
            R.drawable.icon_list_mycircle, R.drawable.icon_list_addfriend};
    private ListView mListInfornation;

    private FrameLayout fL_newFOUSerach; //新高端版搜索
    /**
     * Request code for the camera; it differs from the 1 used for the login screen, so
     * onActivityResult only reacts to camera results.
     */
    private static final int TAKE_PICTURE = 1;
    private PopupWindow mPopupwindow;
    private int position = 0;
    private FootViewAdapter mFootViewAdapter;
    /**
     * Directory and file name under external storage for the camera output; photo and
     * onActivityResult build the same path from them, so both must change together.
     */
    String localTempImgDir = "com.galnerex";
    String localTempImgFileName = "galnerex_temp.jpg";

    /**
     * Current page of the image list, starting at 1; incremented by the scroll trigger, reset to 1
     * by refreshes and tag changes, and rolled back by one when a later page fails.
     */
    private int fpage = 1;
    /**
     * Page size requested for every image-list load.
     */
    private int fcount = 60;
    /**
     * Continuation key returned with each page and sent with the next request; it starts empty for
     * the first load in initActPic.
     */
    private String sufFixKey = "";
    private PreImeEditText commentText;
    private LinearLayout brower;
    private View footView;
    private String replyuserid;
    private long activityId;
    /**
     * Request type for the chosen tag; empty means the untagged list, which picks
     * loadFoundListMore over loadFoundTagListMore.
     */
    private String FoundTag = "";
    private int mListViewFirstItem = 0; // 第一个可见的item
    /**
     * Last visible list position, recomputed on every scroll event.
     */
    private int lastItemIndex = 0;
    /**
     * True while no image-list request is running; the loaders set it false on start and true on
     * success or failure, so the scroll trigger cannot start a second load meanwhile.
     */
    private boolean frush = true;

    List<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * If the adapter already exists the listener is forwarded at once; if this runs before
     * onCreateView, it is only stored, and the adapter built there is not given it by this code.
     */
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
        if (adapter != null) {
            adapter.setOnSearchListener(onSearchListener);
        }
    }

    public static NewQJHomeFragment newInstance() {
        NewQJHomeFragment fragment = new NewQJHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as context for inflating, network helpers, starting activities and
        // registering the broadcast receiver.
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_qj_new_home, container, false);
        umengShareUtils = UmengShareUtils.getInstall(getActivity());
        homeListView = (PullToRefreshListView) view.findViewById(R.id.homeListView);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // The refresh spinner settles 36dp below the top, converted to pixels for the current
        // screen density.
        swipeLayout.setProgressViewOffset(true, 0, SystemUtils.dip2px(mContext, 36));
        swipeLayout.setColorSchemeResources(R.color.userinfo);
        // The adapter is created before any data arrives; the network callbacks below fill it and
        // initActPic attaches it to the list.
        adapter = new NewQJFoundListAdapter(getActivity(), homeListView, this, this, umengShareUtils);
        adapter.setonTagClickListener(new NewQJFoundListAdapter.OnTagClickListener() {

            @Override
            public void onTagClickListener(String tag) {
                // Each known label is rewritten to the type string the request expects; any other
                // label is sent unchanged, and the recommended label maps to the empty type.
                FoundTag = tag;

                if ("视频".equals(FoundTag)) {
                    FoundTag = "rcvideo";
                }
                if ("帅哥".equals(FoundTag)) {
                    FoundTag = "rcimage:man";
                }
                if ("美女".equals(FoundTag)) {
                    FoundTag = "rcimage:women";
                }
                if ("附近".equals(FoundTag)) {
                    FoundTag = "rcimage:city";
                }
                if ("最热".equals(FoundTag)) {
                    FoundTag = "rcimage:hot";
                }
                if ("推荐".equals(FoundTag)) {
                    FoundTag = "";
                }
                // A tag change always restarts at page 1 so the adapter replaces its list instead
                // of appending.
                fpage = 1;
                loadFoundTagListMore(fpage, fcount, FoundTag);
                // Spinners are stopped after a fixed 500 ms whether or not the request has
                // answered; a successful response stops them again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        homeListView.onRefreshComplete();
                        swipeLayout.setRefreshing(false);
                    }
                }, 500);

            }
        });
        // The library's own pull gesture is turned off, so pull-down refresh comes from the
        // surrounding SwipeRefreshLayout instead.
        homeListView.setMode(PullToRefreshBase.Mode.DISABLED);
        LoadView = View.inflate(mContext, R.layout.loadinglayout, null);
        load_text = (TextView) LoadView.findViewById(R.id.textview_loading);
        progressbar_moredata = (RelativeLayout) LoadView.findViewById(R.id.progressbar_moredata);
        // The footer is added here, before initActPic sets the adapter; on older platform versions
        // a ListView accepts footer views only before setAdapter.
        homeListView.getRefreshableView().addFooterView(LoadView);
        // Order matters: setListRefresh needs the list and swipe layout found above, and
        // getHomeIndex starts the load chain whose callbacks use the adapter.
        initView(view);
        setListRefresh();
        getHomeIndex();
        inPopuWindow();

        // Registered on every view creation; the method drops any earlier receiver first, so only
        // one stays registered.
        regActionCircleBoardcast();
        return view;
    }

    /**
     * Footer state while a page is loading: spinner shown, text hidden.
     */
    private void GoneLoad() {
        progressbar_moredata.setVisibility(RelativeLayout.VISIBLE);
        load_text.setVisibility(View.GONE);
    }

    /**
     * Footer state after a non-empty page: text shown, spinner hidden.
     */
    private void VisLoad() {

        load_text.setVisibility(View.VISIBLE);
        progressbar_moredata.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Footer state after an empty page: both hidden.
     */
    private void DisLoad() {
        load_text.setVisibility(View.GONE);
        progressbar_moredata.setVisibility(RelativeLayout.GONE);
    }

    /**
     * @param view
     * @Describe: 初始化控件
     */
    private void initView(final View view) {
        myCollect = (LinearLayout) view.findViewById(R.id.new_home_collect);
        mInfornation = (LinearLayout) view.findViewById(R.id.new_home_infornation);
        homeTab = (RelativeLayout) view.findViewById(R.id.new_home_tab);
        fL_newFOUSerach=(FrameLayout) view.findViewById(R.id.FL_newFOUSerach);
        // Both tiles share one listener class that branches on the clicked view id.
        myCollect.setOnClickListener(new myOncl1ikc());
        mInfornation.setOnClickListener(new myOncl1ikc());
    }

    public void notifygrid() {

    }

    /**
     * @Describe: 发现大厅页面刷新
     */
    private void setListRefresh() {

        homeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // When the first visible position is 0 this is the top child, so swipe refresh is
                // enabled only while the list sits at its very top; otherwise a downward drag
                // would refresh instead of scrolling.
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }

                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
                // Paging fires when exactly three items remain below the visible ones, e.g. total
                // 63, first 55, visible 5 gives 63 - 60 = 3; with frush false a request is already
                // running and the check is skipped.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) == 3 && frush) {
                    // fpage is advanced before the request, and the loader's failure callback
                    // moves it back if the request fails.
                    fpage++;
                    GoneLoad();
                    if (TextUtils.isEmpty(FoundTag)) {
                        loadFoundListMore(fpage, fcount);
                    } else {

                        loadFoundTagListMore(fpage, fcount, FoundTag);
                    }
                }

            }

        });

        homeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false leaves every touch to the list's own scrolling.
                return false;
            }
        });

        // The pull gesture is disabled above, so this runs only if the mode is changed or a
        // refresh is started on the list directly.
        homeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                fpage = 1;
                if (TextUtils.isEmpty(FoundTag)) {
                    loadFoundListMore(fpage, fcount);
                } else {

                    loadFoundTagListMore(fpage, fcount, FoundTag);
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        homeListView.onRefreshComplete();
                        swipeLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the loader replace the adapter's list; sufFixKey is
                // sent as left by the last response.
                fpage = 1;
                swipeLayout.setRefreshing(true);
                if (TextUtils.isEmpty(FoundTag)) {
                    loadFoundListMore(fpage, fcount);
                } else {

                    loadFoundTagListMore(fpage, fcount, FoundTag);
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        homeListView.onRefreshComplete();
                        swipeLayout.setRefreshing(false);
                    }
                }, 500);

            }
        });

    }

    /**
     * @describe:获取首页轮播图
     */
    public void getHomeIndex() {
        // 获取首页轮播图

        HttpUserManager.getInstall(mContext).getLbtAndTalk(new OnAsyncResultListener<LbtAndTalkResult>() {

            @Override
            public void onSuccess(LbtAndTalkResult reustlt) {
                stopRefreshAnimation();
                SVProgressHUD.dismiss(mContext);
                data = reustlt.data;
                // The value is passed on to the adapter through initActPic.
                listsize = 2;
                homeIndexResult = data.lbt.get(0);

                // True when the first entry's name occurs within the string lbt, which includes an
                // exact match.
                if ("lbt".contains(data.lbt.get(0).name)) {
                    mCarouselFigures.addAll(homeIndexResult.data);
                    // Short carousels are doubled by appending the list to itself, e.g. 2 figures
                    // become 4 and 3 become 6; four or more are left as is, and an empty list
                    // stays empty.
                    if (mCarouselFigures.size() <= 3) {
                        mCarouselFigures.addAll(mCarouselFigures);
                    }
                }
                int size = mCarouselFigures.size();
                // One full-size, stretched ImageView is created for each carousel entry, so
                // imageViews grows in step with mCarouselFigures.
                for (int i = 0; i < size; i++) {
                    ImageView imageView = new ImageView(mContext);
                    ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    imageView.setLayoutParams(viewPagerImageViewParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageViews.add(imageView);
                }
                // Suggested users are loaded before the first page so the adapter can get both in
                // one call inside initActPic.
                loadUserData(1, 20);
            }

            @Override
            public void onFailure(int code, String message) {
                stopRefreshAnimation();
                // Without an index response, data, homeIndexResult and userDataLists keep whatever
                // they held, null if nothing loaded before, and are passed to the adapter that
                // way.
                initActPic(1, fcount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCache(int code, LbtAndTalkResult reustlt) {
                initActPic(1, fcount);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onSearchResult(SearchOnBack onBack) {

    }

    @Override
    public void onSearchBack() {

    }

    /**
     * 获取手机屏幕的宽度
     *
     * @return
     */
    private int weight() {
        // Takes the first element of the display-size array as the screen width.
        int weight = SystemUtils.getDisplayWidth(mContext)[0];
        return weight;
    }

    /**
     * 搜索从右到左的动画
     */

    private void startlogoAnimThree() {
        // Slides the search frame from one screen width to the right back to its laid-out position
        // in 100 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(fL_newFOUSerach, "translationX",
                weight(), 0);
        anim.setDuration(100);
        anim.start();

    }

    private void sendResideBroast() {
        // Sends a broadcast with a fixed action and no extras; whatever handles it is registered
        // outside this class.
        Intent intent = new Intent();
        intent.setAction("com.quangjing.openresideMenu");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     *
     * @Describe: 首页资讯
     */
    private void inPopuWindow() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.popup_view, null);
        mListInfornation = (ListView) view.findViewById(R.id.list_infornation);

        // The popup spans the screen width and wraps its content height.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(R.style.AnimationFade);

        mListInfornation.setOnItemClickListener(new myOnItem());

        // Returning false lets every touch reach the popup's normal handling, including the
        // outside-touch dismissal set above.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mListInfornation.setAdapter(new myAdapter());
    }

    private void startMyCircle() {// 判断是否登录

        MWTAuthManager am = MWTAuthManager.getInstance();
        if (!am.isAuthenticated()) {
            Intent intent = new Intent(getActivity(), WeiTuLogInActivity.class);
            startActivityForResult(intent, 1);
        } else {
            UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
            // With no cached user, a refresh is started whose callbacks only dismiss or replace
            // the progress HUD.
            if (user == null) {
                SVProgressHUD.showInView(getActivity(), "获取用户信息中...", true);
                MWTUserManager.getInstance().refreshCurrentUserInfo(mContext, new MWTCallback() {
                    @Override
                    public void success() {
                        SVProgressHUD.dismiss(getActivity());
                    }

                    @Override
                    public void failure(MWTError error) {
                        SVProgressHUD.dismiss(getActivity());
                        SVProgressHUD.showInViewWithoutIndicator(getActivity(), error.getMessageWithPrompt("获取用户信息失败"),
                                1000);
                    }
                });
            }
            // The user is read again after the refresh is started; if it is still null, nothing
            // opens and the popup stays showing.
            user = MWTUserManager.getInstance().getmCurrentUser();
            if (user != null) {
                Intent intent = new Intent(mContext, UserSquareActivity.class);
                if (user != null) {
                    // The id is sent as a string, unlike the numeric extra used by
                    // startActivity(int).
                    intent.putExtra("userID", "" + user.id);
                    mContext.startActivity(intent);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Overloads the fragment's startActivity with an image-flow type; the row click for contacts
     * calls the Intent version instead, which skips the login check.
     */
    private void startActivity(int type) {
        // 判断是否登录
        MWTAuthManager am = MWTAuthManager.getInstance();
        if (!am.isAuthenticated()) {
            Intent intent = new Intent(getActivity(), WeiTuLogInActivity.class);
            startActivityForResult(intent, 1);
        } else {
            MWTUserManager.getInstance().getCurrentUser();

            // Login and user refresh work as in startMyCircle; the activity is started only if a
            // user was cached before this call.
            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            if (userInfoData == null) {
                SVProgressHUD.showInView(getActivity(), "获取用户信息中...", true);
                MWTUserManager.getInstance().refreshCurrentUserInfo(mContext, new MWTCallback() {
                    @Override
                    public void success() {
                        SVProgressHUD.dismiss(getActivity());
                    }

                    @Override
                    public void failure(MWTError error) {
                        SVProgressHUD.dismiss(getActivity());
                        SVProgressHUD.showInViewWithoutIndicator(getActivity(), error.getMessageWithPrompt("获取用户信息失败"),
                                1000);
                    }
                });
            }
            Intent intent = new Intent(mContext, MWTImageFlowActivity.class);
            intent.putExtra("type", type);

            if (userInfoData != null) {
                intent.putExtra("userID", userInfoData.id);
                mContext.startActivity(intent);
            }
            // Unlike startMyCircle, the popup is dismissed even when no activity was started.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void stopRefreshAnimation() {
        // Network callbacks can arrive before the view exists; the list and swipe layout are
        // assigned together in onCreateView, so checking the list covers both.
        if (homeListView != null) {
            homeListView.onRefreshComplete();
            swipeLayout.setRefreshing(false);
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {

    }

    /**
     * isFrist selects replace mode, which runs only when the response list is non-null; otherwise
     * the response is appended through setFootList.
     */
    public void DownLoadBottom(int page, int count, final boolean isFrist) {

        HomeService.getInstall(mContext).getHomebottom(page, count, new OnAsyncResultListener<HomeStaggeredResult>() {

            @Override
            public void onSuccess(HomeStaggeredResult reustlt) {
                // In replace mode the adapter and this fragment receive the same list instance.
                if (isFrist) {
                    if (reustlt.data != null) {
                        adapter.setFootList(reustlt.data, 0);
                        setFootList(reustlt.data, 0);
                    }
                } else {
                    setFootList(reustlt.data, 1);
                }
                // Spinners stop on success and on failure; the cache callback does nothing.
                stopRefreshAnimation();
            }

            @Override
            public void onFailure(int code, String message) {
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int code, HomeStaggeredResult reustlt) {

            }
        });

    }

    /**
     * Mode 0 stores the caller's list itself, so a later mode-1 append also changes that list;
     * mode 1 appends and passes only the new batch with false; any other mode does nothing.
     */
    public void setFootList(List<HomeStaggeredData> footList, int i) {

        if (i == 0) {
            this.footList = footList;
            mFootViewAdapter.notifyFoot(footList, true);
        } else if (i == 1) {
            if(this.footList==null){
                this.footList = new ArrayList<HomeStaggeredData>();
            }
            this.footList.addAll(footList);
            mFootViewAdapter.notifyFoot(footList, false);
        }

    }

    /**
     * Rows for the shortcut popup, built from strs and icons by position; items and ids carry no
     * data, so myOnItem works from the position alone.
     */
    class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return strs.length;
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
            View view = convertView;
            // Recycled rows are reused; icon and text are set on every call, so a reused row never
            // shows stale content.
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_home_list, null);
            }

            ImageView iconImage = (ImageView) view.findViewById(R.id.home_list_icon);
            TextView textTitle = (TextView) view.findViewById(R.id.home_list_title);
            iconImage.setImageResource(icons[position]);
            textTitle.setText(strs[position]);
            return view;
        }

    }

    /**
     * 弹出框选择界面
     */
    public void initmPopupWindowView() {

        // Each call builds a new popup; the touch and button handlers dismiss it and null the
        // field, so it has to be built again before it can be shown again.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.view_contact_pou, null, false);
        // 创建PopupWindow实例
        mPopupwindow = new PopupWindow(customView, (int) getResources().getDimension(R.dimen.pop_width),
                (int) getResources().getDimension(R.dimen.pop_height));
        // 设置动画效果
        mPopupwindow.setAnimationStyle(R.style.AnimationFade);
        // 允许点击外部使其消失
        mPopupwindow.setFocusable(true);
        mPopupwindow.setOutsideTouchable(true);
        
        // Any touch on the popup's content dismisses it; returning false still lets the buttons
        // receive their clicks.
        customView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupwindow != null && mPopupwindow.isShowing()) {
                    mPopupwindow.dismiss();
                    mPopupwindow=null;
                }
                return false;
            }
        });

        Button listButton = (Button) customView.findViewById(R.id.listButton);
        Button chatButton = (Button) customView.findViewById(R.id.chatButton);

        ImageView contactImage = (ImageView) customView.findViewById(R.id.contactImage);
        ImageView chatImage = (ImageView) customView.findViewById(R.id.chatImage);

        listButton.setText("拍  照");
        chatButton.setText("发布图片");

        contactImage.setBackgroundResource(R.drawable.ic_chonse_album);
        chatImage.setBackgroundResource(R.drawable.icon_photo_image);
        listButton.setOnClickListener(buttonOnclikc);
        chatButton.setOnClickListener(buttonOnclikc);

    }

    public View.OnClickListener buttonOnclikc = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The popup is dismissed before acting so it is gone when the camera or publish screen
            // opens.
            if (mPopupwindow != null && mPopupwindow.isShowing()) {
                mPopupwindow.dismiss();
                mPopupwindow=null;
            }
            switch (view.getId()) {
                case R.id.listButton:

                    // Cleared before taking a photo so onActivityResult leaves just the new
                    // picture in this shared list.
                    Bimp.tempSelectBitmap.clear();
                    photo();

                    break;
                case R.id.chatButton:

                    // Publishing is handed to Publish with this title and a fixed mode value.
                    Publish.publishPicture(mContext, "发布图片", 2);

                    break;

                default:
                    break;
            }

        }

    };

    public void photo() {
        // 启动相机程序
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The directory is created if missing so the camera app can write the output file.
        File tempDir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Every capture uses the same file, so each photo overwrites the previous one.
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/"
                + localTempImgFileName));
        // With EXTRA_OUTPUT set, the camera writes the full image to this file and the result
        // intent carries no image; onActivityResult rebuilds the same path to read it.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful camera results are handled; a cancelled capture or the login result does
        // nothing.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            final String path = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/"
                    + localTempImgFileName;
            // Decoding a reduced bitmap runs off the main thread; the upload screen is then
            // started from that worker thread.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    takePhoto.setBitmap(PictureUtil.getSmallBitmap(path));
                    Bimp.tempSelectBitmap.add(takePhoto);

                    Intent intent = new Intent(getActivity(), UpLoadPictureActivity.class);
                    // Tells the upload screen the picture in the shared list came from the camera.
                    intent.putExtra("photograph", true);
                    startActivity(intent);
                }
            });
            thread.start();
        }
    }

    /**
     * @param page
     * @param pagecount
     *            获取最新发现页的数据
     */
    private void initActPic(int page, int pagecount) {
        // Loads page 1 with an empty continuation key and no type, and is the only place the
        // adapter is attached to the list.
        HttpUserManager.getInstall(mContext).getActPic(page, pagecount, "", "",
                new OnAsyncResultListener<RCImageDetailResult>() {

                    @Override
                    public void onSuccess(RCImageDetailResult reustlt) {
                        // Nothing happens for a null result or list; the list then stays without
                        // an adapter.
                        if (reustlt != null && reustlt.data != null && reustlt.data.list != null) {
                            setRCbg(reustlt.data.list);
                            sufFixKey = reustlt.data.sufFixKey;
                            // Hands the adapter every piece the startup chain collected; those not
                            // loaded are passed as null or empty.
                            adapter.setmCarouselActPicFigures(reustlt.data.list, mCarouselFigures, imageViews, data,
                                    listsize, homeIndexResult, userDataLists);
                            homeListView.setAdapter(adapter);
                            homeListView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onCache(int code, RCImageDetailResult reustlt) {

                    }
                });

    }

    /**
     * @param page
     */
    public void loadFoundListMore(final int page, int pagecount) {
        // Blocks the scroll trigger until this request answers.
        frush = false;
        HttpUserManager.getInstall(mContext).getActPic(page, pagecount, sufFixKey, "",
                new OnAsyncResultListener<RCImageDetailResult>() {

                    @Override
                    public void onSuccess(RCImageDetailResult reustlt) {
                        frush = true;
                        if (reustlt != null && reustlt.data != null && reustlt.data.list != null) {
                            sufFixKey = reustlt.data.sufFixKey;
                            setRCbg(reustlt.data.list);
                            // Reads the field, not the page argument: page 1 replaces the
                            // adapter's list, anything later appends.
                            if (fpage == 1) {
                                adapter.setmFoundListData(true, reustlt.data.list);
                            } else {
                                adapter.setmFoundListData(false, reustlt.data.list);
                            }
                            // The footer shows its text after a page, then hides entirely if the
                            // page came back empty.
                            VisLoad();
                            homeListView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                            if (reustlt.data.list.size() == 0) {
                                DisLoad();
                            }

                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        frush = true;
                        // Rolls back only if fpage still equals the failed page, so a refresh that
                        // reset it to 1 meanwhile is not undone; e.g. page 3 fails, fpage becomes
                        // 2, and the next trigger requests 3 again.
                        if (page > 1 && fpage == page) {
                            fpage = page - 1;
                        }
                    }

                    @Override
                    public void onCache(int code, RCImageDetailResult reustlt) {

                    }
                });
    }

    /**
     * @param page
     */
    public void loadFoundTagListMore(final int page, int pagecount, String type) {
        // Same flow as loadFoundListMore, with the tag's type string added to the request.
        frush = false;
        HttpUserManager.getInstall(mContext).getActPic(page, pagecount, sufFixKey, type,
                new OnAsyncResultListener<RCImageDetailResult>() {

                    @Override
                    public void onSuccess(RCImageDetailResult reustlt) {
                        frush = true;
                        if (reustlt != null && reustlt.data != null && reustlt.data.list != null) {
                            sufFixKey = reustlt.data.sufFixKey;
                            setRCbg(reustlt.data.list);
                            if (fpage == 1) {
                                adapter.setmFoundListData(true, reustlt.data.list);
                            } else {
                                adapter.setmFoundListData(false, reustlt.data.list);
                            }
                            VisLoad();
                            swipeLayout.setRefreshing(false);
                            homeListView.onRefreshComplete();
                            if (reustlt.data.list.size() == 0) {
                                DisLoad();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        frush = true;
                        if (page > 1 && fpage == page) {
                            fpage = page - 1;
                        }
                    }

                    @Override
                    public void onCache(int code, RCImageDetailResult reustlt) {

                    }
                });
    }

    /**
     * Ten placeholder colours; setRCbg draws with nextInt(10), so that bound must match this
     * array's length.
     */
    private int[] bgs = new int[] {R.color.bg1, R.color.bg2, R.color.bg3, R.color.bg4, R.color.bg5, R.color.bg6,
            R.color.bg7, R.color.bg8, R.color.bg9, R.color.bg10};
    private Random random = new Random();

    private void setRCbg(ArrayList<RCImageDetailData> rclist) {

        // Each item gets a random colour from bgs, changing the items in place before they reach
        // the adapter.
        for (int i = 0; i < rclist.size(); i++) {
            rclist.get(i).bg = bgs[random.nextInt(10)];
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity context, so it is unregistered on that same
        // context.
        if (frushHomeBoardcast != null) {
            mContext.unregisterReceiver(frushHomeBoardcast);
        }
    }

    private void regActionCircleBoardcast() {
        if (frushHomeBoardcast != null) {
            mContext.unregisterReceiver(frushHomeBoardcast);
        }
        frushHomeBoardcast = new FrushHomeBoardcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FrushHomeBoardcastFilter);
        // Besides the public refresh action, a successful login also triggers a reload.
        filter.addAction("com.galnerex.weitu.LoginSuccess");
        mContext.registerReceiver(frushHomeBoardcast, filter);
    }

    private void loadUserData(int lpage, int pagecount) {

        final MyFriendManager service = MyFriendManager.getInstall();
        // Whether the fetch succeeds, errors while filtering or fails, the chain always goes on to
        // initActPic exactly once; only the cache callback does nothing.
        service.getRcUser(mContext, lpage, pagecount, new OnAsyncResultListener<RcUserResult>() {

            @Override
            public void onSuccess(final RcUserResult reustlt) {
                if (reustlt != null && reustlt.data.list != null) {
                    final ArrayList<RcUserDataList> falselist = new ArrayList<RcUserDataList>();
                    // Observable.from without a scheduler emits every item and completes before
                    // subscribe returns, so the list is already filtered when unsubscribe runs.
                    Observable.from(reustlt.data.list).subscribe(
                            new Subscriber<RcUserDataList>() {

                                @Override
                                public void onCompleted() {
                                    // The filtered list replaces the response's list and becomes
                                    // userDataLists before the first page is requested.
                                    reustlt.data.list = falselist;
                                    userDataLists = falselist;
                                    initActPic(1, fcount);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    initActPic(1, fcount);
                                }

                                @Override
                                public void onNext(RcUserDataList rcUserDataList) {
                                    // Keeps only users not yet followed who have an avatar.
                                    if (!rcUserDataList.userShow.hasFollowed
                                            && !TextUtils.isEmpty(rcUserDataList.userShow.avatar)) {
                                        falselist.add(rcUserDataList);
                                    }
                                }
                            }).unsubscribe();// 退订不必要的观察者
                } else {
                    initActPic(1, fcount);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                initActPic(1, fcount);

            }

            @Override
            public void onCache(int code, RcUserResult reustlt) {

            }
        });
    }

    class FrushHomeBoardcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Always reloads the untagged first page even when a tag is chosen; FoundTag is kept,
            // so the next scroll-triggered page uses the tag again.
            fpage = 1;
            loadFoundListMore(fpage, fcount);
            // Jumps back to the top so the reloaded first page is in view.
            homeListView.getRefreshableView().setSelection(0);
        }
    }

    class myOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if (position == 0) {// 喜欢的图片
                startActivity(MWTImageFlowActivity.TYPE_LIKED);
            } else if (position == 1) { // 评论的图片
                startActivity(MWTImageFlowActivity.TYPE_COMMENTED);
            } else if (position == 2) {
                startMyCircle();
            } else if (position == 3) { // 手机联系人
                Intent intent = new Intent(mContext, PhoneFriendActivity.class);

                // The fragment's own startActivity(Intent), so no login check here, unlike rows 0
                // to 2.
                startActivity(intent);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

        }

    }

    class myOncl1ikc implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.new_home_collect) {
                // Double taps are filtered; onSearchClick has an empty body in this class.
                if (!SystemUtils.isFastDoubleClick()) {
                    onSearchClick();
                }

            } else if (id == R.id.new_home_infornation) {
                Intent intent = new Intent();
                intent.setClass(mContext, HomeClassifyAcitivty.class);
                mContext.startActivity(intent);
            }

        }


    }
    


}
