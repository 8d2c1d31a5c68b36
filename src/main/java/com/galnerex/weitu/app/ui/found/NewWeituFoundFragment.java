/*
 * Shows a pull-to-refresh list of recommended users topped by two header views, one of them an
 * auto-scrolling image carousel sized to the screen width. onCreateView measures the carousel
 * size, builds the views, then requests the home index, whose first section fills the carousel
 * through setLbmData. User pages come from MyFriendManager through LoadData. The shared page field
 * moves forward on pull-up, returns to 1 on pull-down or on a login broadcast, and steps back when
 * a request fails. The broadcast receiver is registered from initView at most once per instance
 * and unregistered in onDestroy.
 */
package com.galnerex.weitu.app.ui.found;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RcUserResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.HomeIndexVoReusult;
import com.galnerex.weitu.app.protocol.service.HomeService;
import com.galnerex.weitu.app.ui.home.HomeClassifyAcitivty;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class NewWeituFoundFragment extends Fragment implements OnSearchListener {

    private PullToRefreshListView newfoundListView;
    private Context mContext;
    private NewWeituFoundAdapter adapter;
    /**
     * Next user page to request, counted from 1; LoadData replaces the list only when it asks for
     * page 1.
     */
    private int page = 1;
    /**
     * Number of users requested per page.
     */
    private int pagecount = 20;
    private CommonSearchView searchHeaderView;
    private LinearLayout qj_home_search;
    private RelativeLayout home_classify;
    private RelativeLayout new_found_tab;

    private RelativeLayout ll_serach;
    /**
     * Static and public, so all instances share it; onCreateView reassigns it from
     * StatisticsManger each time a view is created.
     */
    public static StatisticsManger mStatisticsManger;
    private ReceiveBroadCast receiveBroadCast;
    private ListView foundListView;
    /**
     * Times in milliseconds of the first and second touch-down on the tab bar, compared by
     * onTouchListener to detect a double tap.
     */
    private long firClick;
    private long secClick;
    /**
     * Touch-downs seen in the current pair; reset to 0 after the second one.
     */
    private int clickCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newweitufoundview, container, false);
        mContext = getActivity();
        mStatisticsManger = StatisticsManger.getInstall(mContext);
        // Must run before initView, because addLbmHeadView sizes the carousel from the
        // mWidthFigure and mHidthFigure computed here.
        mesureWidthHightFigure();
        initView(view);
        // Requests the carousel data right away; the first user page is requested separately from
        // initView.
        getHomeIndex(true);
        return view;

    }

    private LinearLayout lldot;

    private void initView(View view) {
        // headView must exist before it is added as a list header further down.
        inItHeadView();
        FL_FOUSerach = (FrameLayout) view.findViewById(R.id.FL_FOUSerach);
        ll_serach = (RelativeLayout) view.findViewById(R.id.ll_serach);
        qj_home_search = (LinearLayout) view.findViewById(R.id.qj_home_search);
        home_classify = (RelativeLayout) view.findViewById(R.id.home_classify);
        home_classify.setOnClickListener(classifyClick);
        searchHeaderView = new CommonSearchView(mContext);
        searchHeaderView.setLP(mContext);
        searchHeaderView.showShow();
        qj_home_search.addView(searchHeaderView);
        qj_home_search.setOnClickListener(serachClick);
        newfoundListView = (PullToRefreshListView) view.findViewById(R.id.newfoundListView);
        newfoundListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and also reloads the carousel, clearing its old
                // items first.
                page = 1;
                getHomeIndex(true);
                LoadData(page, pagecount);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; the failure handler in LoadData steps it back so
                // the same page is retried.
                page++;
                LoadData(page, pagecount);

            }
        });
        foundListView = newfoundListView.getRefreshableView();
        new_found_tab = (RelativeLayout) view.findViewById(R.id.new_found_tab);
        new_found_tab.setOnTouchListener(onTouchListener);
        // The carousel header is added first, so it sits above headView; both headers go in before
        // setAdapter, which older ListView versions require.
        addLbmHeadView();
        foundListView.addHeaderView(headView);
        adapter = new NewWeituFoundAdapter(mContext);
        foundListView.setAdapter(adapter);
        LoadData(page, pagecount);
        recevieceBroast();

    }

    private void inItHeadView() {
        headView = View.inflate(mContext, R.layout.weitufound_head, null);
    }

    View.OnClickListener serachClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSearchClick();
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only touch-downs are counted, and returning true consumes every event on the tab.
            // Two downs less than 1000 ms apart scroll the list to its top: downs at 0 ms and 600
            // ms scroll, downs at 0 ms and 1500 ms do not. In both cases the counter resets, so
            // the next down starts a new pair.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickCount++;
                if (clickCount == 1) {
                    firClick = System.currentTimeMillis();
                } else if (clickCount == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 1000) {
                        foundListView.setSelection(0);
                    }
                    clickCount = 0;
                    firClick = 0;
                    secClick = 0;
                }

            }
            return true;
        }
    };


    /**
     * The parameter page shadows the field, so each callback sees the page it asked for, while the
     * field is written through NewWeituFoundFragment.this.
     */
    private void LoadData(final int page, int pagecount) {
        MyFriendManager service = MyFriendManager.getInstall();
        service.getRcUser(mContext, page, pagecount, new OnAsyncResultListener<RcUserResult>() {

            @Override
            public void onSuccess(RcUserResult reustlt) {
                if (reustlt != null) {
                    if (reustlt.data.list != null) {
                        // Page 1 replaces the adapter's rows and later pages append; a null result
                        // or null list leaves the rows unchanged.
                        if (page == 1) {
                            adapter.setData(true, reustlt);
                        } else {
                            adapter.setData(false, reustlt);
                        }
                    }
                }
                // Called on success and failure alike so the pull indicator always stops.
                newfoundListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                if (message != null) {
                    LogUtils.i("", message);
                }
                // Undoes the pull-up increment: if page 3 fails the field goes back to 2, and the
                // next pull-up asks for page 3 again.
                if (page > 1) {
                    NewWeituFoundFragment.this.page = page - 1;
                }
                newfoundListView.onRefreshComplete();
            }

            // Cached results are ignored.
            @Override
            public void onCache(int code, RcUserResult reustlt) {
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
     * Reloads page 1 of the user list each time the login-success action arrives, without touching
     * the carousel.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            LoadData(page, pagecount);
        }
    }

    private void recevieceBroast() {
        // Registering only when no receiver exists keeps a repeated initView call from registering
        // a second receiver for this instance.
        if (receiveBroadCast != null) {
            return;
        }
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnerex.weitu.LoginSuccess");
        mContext.registerReceiver(receiveBroadCast, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in recevieceBroast.
        mContext.unregisterReceiver(receiveBroadCast);
    }

    View.OnClickListener classifyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, HomeClassifyAcitivty.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * 首页轮播图
     */
    private MWTAutoSlidingPagerView autoSlidingPagerView;
    int mWidthFigure;
    int mHidthFigure;
    private ArrayList<String> imageIdList = new ArrayList<String>();
    private List<String> Captions = new ArrayList<String>();

    private List<View> imageViews = new ArrayList<View>();
    private ImagePagerAdapter imagePagerAdapter;
    private ImageView[] images;
    private ArrayList<MWTHomeRotation> homeRotations = new ArrayList<MWTHomeRotation>();
    private FrameLayout FL_FOUSerach;

    /**
     * Returns the first element of SystemUtils.getDisplayWidth, which is used here as the screen
     * width in pixels.
     */
    private int weight() {
        int[] doublepixels = SystemUtils.getDisplayWidth(mContext);
        int width = doublepixels[0];
        return width;
    }

    private void startlogoAnimThree() {
        // Slides FL_FOUSerach in from one screen width to the right back to its laid-out position
        // over 100 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(FL_FOUSerach, "translationX", weight(), 0);
        anim.setDuration(100);
        anim.start();

    }

    private void addLbmHeadView() {

        // The carousel layout becomes a list header whose pager takes the size from
        // mesureWidthHightFigure; one exposure event is recorded when the header is added.
        LbmHeadView = View.inflate(mContext, R.layout.view_qj_fhome_top, null);
        autoSlidingPagerView = (MWTAutoSlidingPagerView) LbmHeadView.findViewById(R.id.autoSlideImagehome);
        RelativeLayout.LayoutParams figureMargin = new RelativeLayout.LayoutParams(
                mWidthFigure, mHidthFigure);
        autoSlidingPagerView.setLayoutParams(figureMargin);
        foundListView.addHeaderView(LbmHeadView);
        mStatisticsManger.addStatist("show", "e|2", null);// [统计（+曝光）]
        // 发现页轮播

    }

    /**
     * Keeps the carousel at the 320:180 image ratio across the screen width and rounds the height
     * up: a 1080-pixel width gives a factor of 3.375 and a height of ceil(607.5) = 608.
     */
    private void mesureWidthHightFigure() {
        int imageWidth = 320;
        int imagHeight = 180;
        mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (mWidthFigure * 1f) / imageWidth;
        mHidthFigure = (int) Math.ceil(imagHeight * d1);
    }

    private void setLbmData() {
        // Each carousel item is appended to homeRotations, imageIdList and Captions; getHomeIndex
        // clears them first only when isClear is true, otherwise items accumulate.
        for (int i = 0; i < mCarouselFigures.size(); i++) {
            HomeIndexData carouselFigureDatas = mCarouselFigures.get(i);
            MWTHomeRotation homeRotation = new MWTHomeRotation();
            imagUrl = carouselFigureDatas.imageUrl;
            homeRotation.HCoverUrl = imagUrl;
            homeRotation.Url = carouselFigureDatas.linkData;
            homeRotation.Caption = carouselFigureDatas.text1;
            homeRotation.Subtitle = carouselFigureDatas.text2;
            homeRotations.add(homeRotation);
            imageIdList.add(imagUrl);
            Captions.add(carouselFigureDatas.text1);
            // The pager setup runs on each pass and builds a fresh ImagePagerAdapter over the
            // lists so far, so the adapter left after the last pass covers every item; with no
            // items the pager is not touched.
            imagePagerAdapter = new ImagePagerAdapter(mContext,
                    imageIdList, imageViews, mCarouselFigures, homeRotations);
            autoSlidingPagerView.setAdapter(imagePagerAdapter);
            autoSlidingPagerView
                    .setOnPageChangeListener(new MyOnPageChangeListener());

            /** 设置中间页 */
            autoSlidingPagerView
                    .setCurrentItem(Integer.MAX_VALUE / 2);

            /** 设置滚动间隔 */
            autoSlidingPagerView.setInterval(3000);

            /** 设置滚动一页需要的时间 */
            autoSlidingPagerView.setScrollDurationFactor(2);

            /** 开始滚动 */
            autoSlidingPagerView.startAutoScroll();
        }
        adapter.notifyDataSetChanged();

    }

    private ArrayList<HomeIndexData> mCarouselFigures = new ArrayList<HomeIndexData>();
    private HomeService homeService;
    private View LbmHeadView;
    private View headView;


    /**
     * Holds the URL of the last item processed by setLbmData.
     */
    String imagUrl = null;

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Wraps the edges: with 5 carousel items, landing on position 0 jumps without
            // animation to 4 and landing on position 5 jumps to 1, while other positions stay.
            int pageIndex = position;
            if (position == 0) {
                pageIndex = mCarouselFigures.size() - 1;
            } else if (position == mCarouselFigures.size()) {
                pageIndex = 1;
            }
            if (position != pageIndex) {
                autoSlidingPagerView.setCurrentItem(pageIndex, false);
            }


        }

    }

    private ArrayList<HomeIndexResult> data;
    private int listsize;
    /**
     * On success the first section of the response feeds the carousel; failures and cached results
     * are ignored, so the carousel keeps whatever it showed before.
     */
    public void getHomeIndex(final boolean isClear) {
        homeService = HomeService.getInstall(mContext);

        homeService.getHomeIndex(new OnAsyncResultListener<HomeIndexVoReusult>() {
            @Override
            public void onSuccess(HomeIndexVoReusult reustlt) {
                // Without isClear, the new items are appended to the ones already in the lists.
                if (isClear) {
                    imageViews.clear();
                    homeRotations.clear();
                    imageIdList.clear();
                    Captions.clear();
                }
                // Needs a non-null result with at least one section, because the first section is
                // read without a check.
                data = reustlt.data;
                listsize = data.size();
                HomeIndexResult homeIndexResult = data.get(0);
                // Passes when the first section's name is a substring of "lbt"; otherwise
                // mCarouselFigures keeps its earlier contents and is used again below.
                if ("lbt".contains(data.get(0).name)) {
                    mCarouselFigures = homeIndexResult.data;
                }
                int size = mCarouselFigures.size();
                // One foundlbt_item view is inflated per carousel item, so after a clearing call
                // imageViews has the same size as mCarouselFigures.
                for (int i1 = 0; i1 < size; i1++) {
                    View view = View.inflate(mContext, R.layout.foundlbt_item, null);
                    imageViews.add(view);

                }
                setLbmData();
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, HomeIndexVoReusult reustlt) {
            }
        });
    }

}
