/*
 * Shows the home feed as a pull-to-refresh list. Its header comes from the home index, and its
 * body is a paged list of recommended photographers. A fresh load starts with the index request,
 * and the first photographer page is requested only when that request succeeds. Each successful
 * page rebuilds a DerangedAdapter from the index results plus the photographer list gathered so
 * far. Pull-down repeats that chain, pull-up fetches the next page through the shared page
 * counter, and a quick double tap on the tab bar scrolls the list to the top. The two header
 * buttons open the liked-images flow, after a login or user check, or send a broadcast for the
 * side menu.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.DerangedAdapter;
import com.galnerex.weitu.app.common.DerangedListView;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.PhotographerResult;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.HomeIndexVoReusult;
import com.galnerex.weitu.app.protocol.service.HomeService;
import com.galnerex.weitu.app.protocol.service.HomeStaggeredResult;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.ui.user.MWTImageFlowActivity;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

/**
 * 首页
 */
public class HomeDerangedFragment extends MWTPageFragment {

    /**
     * The refresh listener and every adapter built below target this view; the null checks
     * elsewhere guard calls that may come before onCreateView has set it.
     */
    private DerangedListView mviewList;
    private Context mContext;
    private View view;
    private long firClick; //第一次点击时间
    private long secClick; //第二次点击时间
    private OnSearchListener onSearchListener;
    /**
     * Header data from the last successful home index call; every adapter built below reuses it,
     * and it stays null until the first success.
     */
    private ArrayList<HomeIndexResult> mHomeIndexResult;
    private ArrayList<HomeStaggeredData> staggereddatas;
    /**
     * 1-based photographer page last requested. A first-page success resets it to 1, a pull-up
     * raises it before its request, and a failure lowers it again. For example, after pages 1 and
     * 2 load and page 3 fails, it goes back to 2.
     */
    private int page = 1;
    /**
     * Page size for pull-up requests; the first page is requested with a literal 20 in
     * getHomeIndex instead.
     */
    private int count = 20;
    private LinearLayout myLike;
    private LinearLayout mInfornation;
    private ArrayList<CircleListData> circleList;
    /**
     * Counts finger-down touches on the tab bar in pairs; it returns to 0 after every second
     * touch, whether or not that pair counted as a double tap.
     */
    private int clickCount = 0;
    private RelativeLayout homeTab;
    /**
     * Static, so it holds the manager from the most recently created view and can be read without
     * a fragment instance.
     */
    public static StatisticsManger statisticsManger;

    public static HomeDerangedFragment newInstance() {
        HomeDerangedFragment fragment = new HomeDerangedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The services and adapters created later use mContext, so it must be taken from the
        // activity before initView and initData run.
        mContext = this.getActivity();
        view = inflater.inflate(R.layout.homestaggerview, container, false);
        //统计
        initStatistics();
        initView();
        initData();
        return view;
    }

    //统计
    private void initStatistics() {
        // Records a start event on every view creation, so recreating the view records it again.
        statisticsManger = StatisticsManger.getInstall(mContext);
        statisticsManger.startApp("e", null);
    }

    private void initView() {
        mviewList = (DerangedListView) view.findViewById(R.id.home_derangeListView);
        mviewList.setMode(PullToRefreshBase.Mode.BOTH);//顶部和底部都可刷新
        myLike = (LinearLayout) this.view.findViewById(R.id.new_home_like);//我喜欢
        mInfornation = (LinearLayout) view.findViewById(R.id.new_home_infornation);
        homeTab = (RelativeLayout) view.findViewById(R.id.new_home_tab);//tab

        myLike.setOnClickListener(new myOncl1ikc());
        mInfornation.setOnClickListener(new myOncl1ikc());

        // Passes on a listener that setOnSearchListener stored before the view existed;
        // setOnSearchListener handles the opposite order.
        if (mviewList != null) {
            mviewList.setOnSearchListener(onSearchListener);
        }

        // Pull-down restarts the whole index-then-first-page chain, while pull-up asks only for
        // the next photographer page and appends it.
        mviewList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {//下拉加载获取内容
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {//上拉加载获取内容
                // The counter goes up before the request; DownLoadBottom2 lowers it on failure, so
                // the same page is asked for on the next pull-up.
                page++;
                DownLoadBottom2(page, count, false);
            }

        });

        homeTab.setOnTouchListener(new View.OnTouchListener() {//点击事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-down events count. For example, touches at 0 ms and 600 ms scroll to
                // the top, while touches at 0 ms and 1500 ms do nothing and the next touch starts
                // a new pair.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickCount++;
                    if (clickCount == 1) {
                        firClick = System.currentTimeMillis();
                    } else if (clickCount == 2) {
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 1000) {//两次点击小于1秒 视为双击
                            setSelection();
                        }
                        clickCount = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
                // Returning true marks every touch on the tab as handled by this listener.
                return true;
            }
        });
    }

    //表头和表尾
    private void initData() {
        // Header and body load in sequence, so only the index request is started here.
        getHomeIndex();
    }

    //首页数据
    public void getHomeIndex() {
        HomeService homeService = HomeService.getInstall(mContext);
        // Only onSuccess goes on to load the first photographer page; failure and cached results
        // just end the refresh animation and leave the list as it was.
        homeService.getHomeIndex(new OnAsyncResultListener<HomeIndexVoReusult>() {
            @Override
            public void onSuccess(HomeIndexVoReusult reustlt) {
                mHomeIndexResult = reustlt.data;
                // Asks for page 1 with the first-page flag, which replaces the photographer list
                // and resets page to 1.
                DownLoadBottom2(1, 20, true);
            }

            @Override
            public void onFailure(int code, String message) {
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int code, HomeIndexVoReusult reustlt) {
                stopRefreshAnimation();
            }
        });
    }

    //表尾数据
    public void DownLoadBottom(final int pageIndex, int count, final boolean isFrist) {
        HomeService homeService = HomeService.getInstall(mContext);
        homeService.getHomebottom(pageIndex, count, new OnAsyncResultListener<HomeStaggeredResult>() {
            @Override
            public void onSuccess(HomeStaggeredResult reustlt) {
                stopRefreshAnimation();
                if (reustlt != null) {
                    if (isFrist) {
                        if (reustlt.data != null) {
                            staggereddatas = reustlt.data;
                            DerangedAdapter derangedAdapter = new DerangedAdapter(mContext, mHomeIndexResult, staggereddatas, null);
                            mviewList.setAdapter(derangedAdapter);
                        }
                    } else {
                        if (reustlt.data.size() > 0) {
                            if (staggereddatas != null) {
                                staggereddatas.addAll(reustlt.data);
                            } else {
                                staggereddatas = reustlt.data;
                            }
                            DerangedAdapter derangedAdapter = new DerangedAdapter(mContext, mHomeIndexResult, staggereddatas, null);
                            mviewList.setAdapter(derangedAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DerangedAdapter derangedAdapter = new DerangedAdapter(mContext, mHomeIndexResult, new ArrayList<HomeStaggeredData>(), null);
                mviewList.setAdapter(derangedAdapter);
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int code, HomeStaggeredResult reustlt) {

            }
        });
    }

    //表尾数据(摄影师推荐)
    public void DownLoadBottom2(final int pageIndex, int count, final boolean isFrist) {
        CircleListService circleListService = CircleListService.getInstall(mContext);
        // isFrist decides how results are merged: a first page replaces circleList and a later
        // page is appended to it. Either way a new DerangedAdapter is set in place of the old one.
        circleListService.getPhotographerList(pageIndex,count, new OnAsyncResultListener<PhotographerResult>() {
            @Override
            public void onSuccess(PhotographerResult reustlt) {
                // The spinner stops before the result is checked, so a null result ends the
                // refresh with the list unchanged.
                stopRefreshAnimation();
                if (reustlt != null) {
                    if (isFrist) {
                        page = 1;
                        if (reustlt.data != null) {
                            circleList = reustlt.data.list;
                            DerangedAdapter derangedAdapter = new DerangedAdapter(mContext, mHomeIndexResult, null, circleList);
                            mviewList.setAdapter(derangedAdapter);
                        }
                    } else {
                        // A missing or empty later page leaves the list and adapter as they were,
                        // and page keeps its raised value.
                        if (reustlt.data != null && reustlt.data.list.size() > 0) {
                            if (circleList != null) {
                                // Appends into the list object kept from earlier results, so the
                                // adapter built next shows every page loaded so far.
                                circleList.addAll(reustlt.data.list);
                            } else {
                                circleList = reustlt.data.list;
                            }
                            DerangedAdapter derangedAdapter = new DerangedAdapter(mContext, mHomeIndexResult, null, circleList);
                            mviewList.setAdapter(derangedAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure on the first page swaps in empty lists; a later page keeps the
                // photographers already shown and steps the page counter back.
                if (isFrist) {
                    DerangedAdapter derangedAdapter = new DerangedAdapter(mContext, mHomeIndexResult, new ArrayList<HomeStaggeredData>(), new ArrayList<CircleListData>());
                    mviewList.setAdapter(derangedAdapter);
                } else {
                    page = pageIndex - 1;
                }
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int code, PhotographerResult reustlt) {

            }
        });
    }

    /**
     * One instance is made per header button, and the clicked view's id picks between the
     * liked-images flow and the side-menu broadcast.
     */
    class myOncl1ikc implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.new_home_like:
                    startActivity(MWTImageFlowActivity.TYPE_LIKED);
                    break;
                case R.id.new_home_infornation:
                    sendResideBroast();
                    break;
                default:
                    break;
            }
        }
    }

    private void startActivity(int type) {
        MWTAuthManager am = MWTAuthManager.getInstance();
        // Users without a session go to the login screen with request code 1, and no image flow
        // opens on that tap.
        if (!am.isAuthenticated()) {
            Intent intent = new Intent(getActivity(), WeiTuLogInActivity.class);
            startActivityForResult(intent, 1);
        } else {
            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();

            // With a session but no cached user, the user info is refreshed behind a progress
            // overlay. userInfoData stays null for the rest of this call, so the flow screen opens
            // only on a later tap, after the refresh has filled in the user.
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
                        SVProgressHUD.showInViewWithoutIndicator(getActivity(), error.getMessageWithPrompt("获取用户信息失败"), 2000);
                    }
                });
            }

            // The intent starts only when a user is cached, and it carries the flow type and that
            // user's id.
            Intent intent = new Intent(mContext, MWTImageFlowActivity.class);
            intent.putExtra("type", type);
            if (userInfoData != null) {
                intent.putExtra("userID", userInfoData.id);
                mContext.startActivity(intent);
            }

        }
    }

    /**
     * 弹出左侧边栏
     **/
    private void sendResideBroast() {
        Intent intent = new Intent();
        // Sent as a broadcast on this action; the side menu opens only if a receiver registered
        // for it handles it.
        intent.setAction("com.quangjing.openresideMenu");
        mContext.sendBroadcast(intent);
    }

    /**
     * 将ListView滑动移动最顶部
     **/
    public void setSelection() {
        if (mviewList != null) {
            // Posted to the view's queue so the scroll runs after pending layout work, such as
            // laying out a freshly set adapter, and then jumps the inner ScrollView to its top.
            mviewList.post(new Runnable() {
                @Override
                public void run() {

                    mviewList.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        // Stored for initView and also applied now if the list already exists, so the listener
        // reaches the list whichever call comes first.
        this.onSearchListener = onSearchListener;
        if (mviewList != null) {
            mviewList.setOnSearchListener(onSearchListener);
        }
    }

    private void stopRefreshAnimation() {
        if (mviewList != null) {
            // Ends the pull-to-refresh header or footer animation; the index and photographer
            // result paths above call it, failures included.
            mviewList.onRefreshComplete();
        }
    }

}
