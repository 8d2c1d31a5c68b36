/*
 * Builds the home screen's picture tab: a staggered grid whose header holds a search bar and an
 * auto-sliding image carousel fed by a network call. onCreateView measures the carousel size,
 * wires the views and the search header, then calls getHomeIndex. On success, the first carousel
 * block is copied into parallel lists (figures, image views, URLs, captions, rotation records),
 * and initViewPager builds the header, dot indicators and pager. ImagePagerAdapter maps a
 * practically endless page count onto those image views by modulo, and MyOnPageChangeListener maps
 * the selected page back to a dot. The lists are cleared and refilled together so their indexes
 * stay aligned.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.LbtAndTalkResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.found.NewFoundActivity;
import com.galnerex.weitu.app.ui.found.NewTouTiaoDetialActivity;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * Much of this state is valid only after getHomeIndex succeeds; topcount, autoSlidingPagerView and
 * tv_pagertitle stay null until initViewPager runs.
 */
public class NewHomePICfragment extends Fragment {
    private Context mContext;
    private PullToRefreshStaggeredGridView home_pic_GridView;
    private StaggeredGridView gridView;
    private SwipeRefreshLayout swipeLayout;
    private NewHomePicCicleAdapter adapter;
    private ImagePagerAdapter imagePagerAdapter;
    private ArrayList<ImageView> topcount;
    private LinearLayout ll_countLayout;
    private MWTAutoSlidingPagerView autoSlidingPagerView;
    private TextView tv_pagertitle;
    /**
     * Captions, imageIdList and homeRotations are filled in the same loop in homecarouselFigure,
     * so index i in each refers to mCarouselFigures.get(i).
     */
    private List<String> Captions = new ArrayList<>();
    private ArrayList<String> imageIdList = new ArrayList<>();
    String imagUrl = null;
    /**
     * Carousel entries as shown; each server entry appears twice when the server sends three or
     * fewer.
     */
    private ArrayList<HomeIndexData> mCarouselFigures = new ArrayList<>();
    private HomeIndexResult homeIndexResult;
    /**
     * Carousel pixel size, set by mesureWidthHightFigure before any view uses it.
     */
    int mWidthFigure;
    int mHidthFigure;
    private ArrayList<MWTHomeRotation> homeRotations = new ArrayList<MWTHomeRotation>();
    /**
     * Switches the swipe-to-refresh layout on only while the grid sits at its very top, so a
     * downward drag elsewhere scrolls the grid instead of starting a refresh.
     */
    AbsListView.OnScrollListener myOnScroollList = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View firstView = absListView.getChildAt(firstVisibleItem);
            // 仅在列表滚动到顶部时允许下拉刷新
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                swipeLayout.setEnabled(true);
            } else {
                swipeLayout.setEnabled(false);
            }
        }
    };
    /**
     * One ImageView per carousel entry; the pager reuses view i for every page whose position
     * modulo the list size is i.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept as the context for inflation, image loading and starting
        // activities; onCreateView relies on it being set here first.
        mContext = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so nothing is attached here; the returned view becomes the
        // fragment's root.
        View view = View.inflate(mContext, R.layout.newhomepicfragment, null);
        // Must run before the fetch, because initViewPager sizes the pager from mWidthFigure and
        // mHidthFigure.
        mesureWidthHightFigure();
        /**
         * 初始化控件
         */
        initView(view);
        /**
         * 初始化搜索
         */
        initSearch(view);
        /**
         * 获取模块数据
         */

        getHomeIndex();
        gridView.setOnScrollListener(myOnScroollList);
        // Created here but attached to the grid only in initViewPager, after the carousel header
        // has been added.
        adapter = new NewHomePicCicleAdapter(mContext);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
            }
        });
        return view;
    }

    private void initView(View view) {
        home_pic_GridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.home_pic_GridView);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        gridView = home_pic_GridView.getRefreshableView();

    }

    /**
     * 初始化顶部搜索
     */
    private void initSearch(View view) {
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        searchHeaderView.setChatLP(mContext);
        searchHeaderView.setFoundBK();
        searchHeaderView.SetText("搜索");
        searchHeaderView.showShow();
        searchHeaderView.setfoundSerach();
        LinearLayout homeSearch = (LinearLayout) view.findViewById(R.id.qj_home_search);
        homeSearch.addView(searchHeaderView);
        homeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared double-click guard stops a quick double tap from opening the search
                // screen twice.
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SerachActivity.class);
                    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent.putExtra("ISHOT", true);
                    startActivity(intent);
                    // Replaces the default transition with fades; it has to follow startActivity
                    // to apply to that launch.
                    NewHomePICfragment.this.getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                }
            }
        });
    }

    private int Width() {
        return SystemUtils.getDisplayWidth(mContext)[0];
    }

    /**
     * 获取顶部数据
     */

    public void getHomeIndex() {
        // Requests carousel data asynchronously; the grid has no header or adapter until onSuccess
        // builds them.
        HttpUserManager.getInstall(mContext).getLbtAndTalk(new OnAsyncResultListener<LbtAndTalkResult>() {
            @Override
            public void onSuccess(LbtAndTalkResult reustlt) {
                // Dismisses any progress indicator as soon as a response arrives, before the data
                // is checked.
                SVProgressHUD.dismiss(mContext);
                if (reustlt.data.lbt != null && reustlt.data.lbt.size() > 0) {
                    // Only the first block of the lbt list is used.
                    homeIndexResult = reustlt.data.lbt.get(0);
                    if (homeIndexResult != null) {
                        // All five lists are cleared together, so a repeated fetch replaces the
                        // data instead of appending, and the indexes keep matching.
                        mCarouselFigures.clear();
                        imageViews.clear();
                        imageIdList.clear();
                        homeRotations.clear();
                        Captions.clear();
                        // True when the block's name occurs inside the literal "lbt"; otherwise no
                        // entries are added, size stays 0 and the pager is not built.
                        if ("lbt".contains(homeIndexResult.name)) {
                            mCarouselFigures.addAll(homeIndexResult.data);
                            // Three or fewer entries are appended to themselves, e.g. 2 become 4
                            // and 3 become 6; the dot count still comes from the original data,
                            // and onPageSelected folds the copies back.
                            if (mCarouselFigures.size() <= 3) {
                                mCarouselFigures.addAll(mCarouselFigures);
                            }
                        }
                        // One full-size, stretched ImageView per entry, duplicates included;
                        // images are loaded into them later by ImagePagerAdapter.setImage.
                        int size = mCarouselFigures.size();
                        for (int i = 0; i < size; i++) {
                            ImageView imageView = new ImageView(mContext);
                            ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            imageView.setLayoutParams(viewPagerImageViewParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageViews.add(imageView);
                        }
                        // Skips header and adapter setup when there are no entries.
                        if (NewHomePICfragment.this.mCarouselFigures != null && NewHomePICfragment.this.mCarouselFigures.size() > 0) {
                            initViewPager();
                        }
                    }
                }

            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, LbtAndTalkResult reustlt) {

            }
        });
    }

    public void initViewPager() {
        View convertView = View.inflate(mContext, R.layout.view_qj_fhome_top, null);
        autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView.findViewById(R.id.autoSlideImagehome);
        ll_countLayout = (LinearLayout) convertView.findViewById(R.id.ll_countLayout);
        tv_pagertitle = (TextView) convertView.findViewById(R.id.tv_pagertitle);
        tv_pagertitle.setVisibility(View.GONE);
        // The pager takes the size from mesureWidthHightFigure, e.g. 1080 by 540 on a
        // 1080-pixel-wide screen.
        RelativeLayout.LayoutParams figureMargin = new RelativeLayout.LayoutParams(mWidthFigure, mHidthFigure);

        autoSlidingPagerView.setLayoutParams(figureMargin);
        // Dots must exist before homecarouselFigure starts paging, because onPageSelected indexes
        // topcount.
        setcount();

        homecarouselFigure();
        // The carousel header is added before the adapter is set, so it shows above the picture
        // cells.
        gridView.addHeaderView(convertView);
        gridView.setAdapter(adapter);
    }

    private void addHorizontalListView() {
        View horizontal = View.inflate(mContext, R.layout.layout_home_hor, null);
        gridView.addHeaderView(horizontal);
        HorizontalListView h_listview = (HorizontalListView) horizontal.findViewById(R.id.h_listview);
        h_listview.setAdapter(new HorAdapter());
    }

    /**
     * 设置顶部数据
     */
    private void homecarouselFigure() {
        // Any exception while filling the lists or configuring the pager is swallowed, leaving the
        // carousel partly set up.
        try {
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

                // A new adapter is built and attached on every pass, so the one left after the
                // last pass sees every URL; its constructor loads images and binds clicks for the
                // entries collected so far.
                imagePagerAdapter = new ImagePagerAdapter();
                autoSlidingPagerView.setAdapter(imagePagerAdapter);
                autoSlidingPagerView
                        .setOnPageChangeListener(new MyOnPageChangeListener());
                // Starting at Integer.MAX_VALUE / 2, which is 1073741823, leaves room to swipe
                // either way almost without end; that page shows view 1073741823 % n.
                autoSlidingPagerView.setCurrentItem(Integer.MAX_VALUE / 2);
                // Advances every 3000 ms, with the scroll animation stretched by a factor of 2.
                autoSlidingPagerView.setInterval(3000);
                autoSlidingPagerView.setScrollDurationFactor(2);

                autoSlidingPagerView.startAutoScroll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按屏幕宽度计算轮播图的宽高（320:160）
     */
    private void mesureWidthHightFigure() {
        // Fits a 320:160 ratio to the full display width; e.g. width 720 gives d1 = 2.25 and a
        // height of ceil(360) = 360, with Math.ceil rounding any fraction up.
        int imageWidth = 320;
        int imagHeight = 160;
        mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (float) mWidthFigure / (float) imageWidth;
        mHidthFigure = (int) Math.ceil(imagHeight * d1);
    }

    private void setcount() {
        // A fresh dot list replaces the old one, and the layout's old dots are removed, so a
        // refetch does not stack dots.
        topcount = new ArrayList<ImageView>();
        if (ll_countLayout != null)
            ll_countLayout.removeAllViews();
        // One dot per original server entry, not per duplicated view, so a carousel of 2 entries
        // shows 2 dots over 4 views.
        if (homeIndexResult != null && homeIndexResult.data != null) {
            for (int i = 0; i < homeIndexResult.data.size(); i++) {
                //导航点
                ImageView icon = new ImageView(mContext);
                // Dot size and spacing scale with screen width: on 1080 pixels, each dot is
                // 1080/55 = 19 px with a left margin of 1080/65 = 16 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Width() / 55, Width() / 55);
                layoutParams.setMargins(Width() / 65, 0, 0, 0);
                icon.setLayoutParams(layoutParams);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setBackgroundResource(R.drawable.viewpagercoint);
                topcount.add(icon);
                ll_countLayout.addView(icon);
            }
        }
    }

    /**
     * Returns the text after the first colon, e.g. "activity:42" gives "42"; with no colon,
     * indexOf gives -1 and the whole string is returned.
     */
    private String SplitLinkData(String LinkData) {
        int sp = LinkData.indexOf(":");
        return LinkData.substring(sp + 1, LinkData.length());
    }


    /**
     * Presents a practically endless pager over a fixed set of image views, reusing view i for
     * every page position p where p % size == i.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
            setImage();
        }

        /**
         * Loads each image at screen width by half screen width and attaches a click route chosen
         * from the entry's linkData; the checks run in order and the first match wins, so a link
         * containing "adv" takes the advert route even if it starts with "articleSys:".
         */
        public void setImage() {
            for (int i = 0; i < imageIdList.size(); i++) {
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageIdList.get(i), imageViews.get(i), getScreenWidth(), getScreenWidth() / 2, ImageLoaderManager.PICTURE);
                // The anonymous listeners cannot capture the changing loop counter, so each one
                // gets this per-pass copy.
                int position = i;
                if (mCarouselFigures.get(position).linkData.equals("activitylist")) {
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, NewActicityActivity.class);
                                mContext.startActivity(intent);
                            }

                        }
                    });

                } else if (mCarouselFigures.get(position).linkData.equals("articlelist")) {
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, NewFoundActivity.class);
                                mContext.startActivity(intent);
                            }

                        }
                    });
                } else if (mCarouselFigures.get(position).linkData.startsWith("activity:")) {
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, Activity_Info.class);
                                // Passes the id after the colon, e.g. "activity:42" sends "42".
                                intent.putExtra(Activity_Info.ACTIVITY_ID, SplitLinkData(mCarouselFigures.get(position).linkData));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else if (mCarouselFigures.get(position).linkData.contains("adv")) {
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                HomeIndexData indexData = mCarouselFigures.get(position);
                                // The text after the first colon becomes both the share URL and
                                // the content URL; nothing opens when it is empty.
                                String link = SplitLinkData(indexData.linkData);
                                MWTHomeRotation homeRotation = new MWTHomeRotation();
                                homeRotation.HCoverUrl = indexData.imageUrl;
                                homeRotation.Url = link;
                                homeRotation.Caption = indexData.text1;
                                homeRotation.Subtitle = indexData.text2;
                                Intent intent = new Intent();
                                intent.setClass(mContext, MWTContentActivity.class);
                                intent.putExtra("content", homeRotation.Caption);
                                intent.putExtra("shareUrl", homeRotation.Url);
                                intent.putExtra("contentUrl", homeRotation.Url);
                                intent.putExtra("imageUrl", homeRotation.HCoverUrl);
                                intent.putExtra("caption", homeRotation.Caption);
                                if (!TextUtils.isEmpty(homeRotation.Url)) {
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    });

                } else if (mCarouselFigures.get(position).linkData.startsWith("articleSys:")) {
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeIndexData indexData = mCarouselFigures.get(position);
                            String linkid = SplitLinkData(indexData.linkData);
                            Intent intent = new Intent(mContext, NewTouTiaoDetialActivity.class);
                            intent.putExtra("tittle", indexData.text1);
                            // Both URLs use the article base with the id, the content one with an
                            // extra "/v1.1" path; e.g. id 7 yields base + "/v1.1?id=7".
                            intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "/v1.1?id=" + linkid);
                            intent.putExtra("shareUrl", NetRequestParams.NetUr.articleSys + "?id=" + linkid);
                            // The id is also parsed as a long, which throws NumberFormatException
                            // when the text after the colon is not a number.
                            intent.putExtra("actcle_id", Long.parseLong(linkid));
                            startActivity(intent);
                        }
                    });
                } else {
                    imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                // Reads the rotation record built in homecarouselFigure at the
                                // same index, so homeRotations must already hold this entry when
                                // the listener fires.
                                MWTHomeRotation homeRotation = homeRotations.get(position);
                                Intent intent = new Intent(mContext, MWTContentActivity.class);
                                intent.putExtra("content", homeRotation.Caption);
                                intent.putExtra("shareUrl", homeRotation.Url);
                                intent.putExtra("contentUrl", homeRotation.Url);
                                intent.putExtra("imageUrl", homeRotation.HCoverUrl);
                                intent.putExtra("caption", homeRotation.Caption);
                                if (!TextUtils.isEmpty(homeRotation.Url)) {
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the huge page index onto the real views, e.g. with 4 views, position
            // 1073741823 maps to view 3.
            int nowcount = position % imageViews.size();
            // A View can have only one parent, so a view still held for an earlier position with
            // the same index is detached before it is added again.
            if (imageViews.get(nowcount).getParent() == null) {
                container.addView(imageViews.get(nowcount), 0);
            } else {
                ((ViewGroup) imageViews.get(nowcount).getParent())
                        .removeView(imageViews.get(nowcount));
                container.addView(imageViews.get(nowcount));
            }
            return imageViews.get(nowcount);
        }

        @Override
        public int getCount() {
            // Practically endless; the real content comes from the modulo in instantiateItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are detached only when more than two exist; with two or fewer, neighbouring
            // pages can map to the same view that another live page is showing.
            if (imageViews.size() > 2) {
                container.removeView(imageViews.get(position % imageViews.size()));
            }
        }
    }

    /*
     * 页面改变的监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int pageIndex = position;
            // Positions 0 and size are remapped to the other end without animation; starting near
            // 1073741823, these are reached only after very long paging.
            if (position == 0) {
                pageIndex = mCarouselFigures.size() - 1;
            } else if (position == mCarouselFigures.size()) {
                pageIndex = 1;
            }
            if (position != pageIndex) {
                autoSlidingPagerView.setCurrentItem(pageIndex, false);
            } else {
                // Maps the page to a view index, then folds duplicated entries back onto their
                // original dot: with 2 server entries there are 4 views, so page 1073741823 gives
                // p = 3, which is above 1, and p becomes 1.
                int p = position % imageViews.size();
                if (homeIndexResult.data.size() <= 3 && p > homeIndexResult.data.size() - 1) {
                    p = p - homeIndexResult.data.size();
                }
                for (int i = 0; i < topcount.size(); i++) {
                    topcount.get(i).setEnabled(true);
                }
                // Every dot is enabled first, then only the current one is disabled, so the dot
                // drawable's disabled state marks the selection.
                topcount.get(p).setEnabled(false);
                if (p < mCarouselFigures.size() && mCarouselFigures.get(p).text1 != null)
                    tv_pagertitle.setText(mCarouselFigures.get(p).text1 + "");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Display width in pixels, used as the image load size in setImage.
     */
    private int getScreenWidth() {
        WindowManager manager = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Static, so one 1000 ms window is shared by every instance and by all carousel clicks.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A second click within 1000 ms returns true and does not move the stamp, so the window
        // runs from the last accepted click; a zero or negative gap counts as a new click.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    class HorAdapter extends BaseAdapter {

        public HorAdapter() {
        }

        @Override
        public int getCount() {
            // Fixed at ten items; getView binds no data to them.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HorHolder horHolder;
            if (convertView == null) {
                horHolder = new HorHolder();
                convertView = View.inflate(mContext, R.layout.lay_hor_home, null);
                horHolder.iv_hor_pic = (ImageView) convertView.findViewById(R.id.iv_hor_pic);
                convertView.setTag(horHolder);
            } else {
                horHolder = (HorHolder) convertView.getTag();
            }
            horHolder.iv_hor_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        class HorHolder {
            ImageView iv_hor_pic;
        }
    }

}
