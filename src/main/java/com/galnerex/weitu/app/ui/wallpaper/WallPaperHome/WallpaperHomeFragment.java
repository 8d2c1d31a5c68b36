/*
 * Builds the wallpaper home screen: a pull-to-refresh list whose header views are an auto-sliding
 * banner carousel and an eight-tile category grid, plus a search bar. When the view is created it
 * requests the carousel banners. On success it builds one ImageView per banner, adds the carousel
 * and category headers, then loads page one of the wallpaper list. On failure or empty data it
 * loads the list with no headers at all. Pull-down reloads page 1, pull-up asks for the next page,
 * and a failed later page rolls the counter back. The carousel pager reports an effectively
 * endless count and maps positions onto the shared imageViews list by modulo, while the indicator
 * dots follow the original banner count.
 */
package com.galnerex.weitu.app.ui.wallpaper.WallPaperHome;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.WallPagerCassifyData;
import com.galnerex.weitu.app.protocol.WallPaperHomeResult;
import com.galnerex.weitu.app.protocol.WallPaperLBTResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.ui.wallpaper.Discovery.WallPaperDiscoveryActivity;
import com.galnerex.weitu.app.ui.wallpaper.WallPaperDetail.PicwallpaperActivity;
import com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify.WallpaperClassifyActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class WallpaperHomeFragment extends Fragment {
    private Context mContext;
    private WallPaperHomeAdapter adapter ;
    private PullToRefreshListView lv_wallpaperhome ;
    /**
     * 1-based page of the wallpaper list; page 1 replaces the shown rows and higher pages are
     * requested by pull-up.
     */
    private int pageNum = 1;
    private int pageSize = 30;
    private MWTAutoSlidingPagerView autoSlidingPagerView ;
    private LinearLayout ll_countLayout; //数字标签;
    private List<String> Captions;//显示的文本;
    private ArrayList<String> imageIdList; //存放轮播图片链接
    private TextView tv_pagertitle;//图片文本;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Original carousel response, kept so the dots and onPageSelected can use the banner count
     * before any duplication.
     */
    private WallPaperLBTResult homeIndexResult ;
    String imagUrl ;
    /**
     * Banner entries as shown; when three or fewer arrive this list is doubled, so it can be
     * longer than homeIndexResult.data.
     */
    private ArrayList<WallPaperLBTResult.DataBean> mCarouselFigures ;//轮播图列表;
    /**
     * Indicator dots, one per original banner; the selected one is disabled to mark the current
     * page.
     */
    private ArrayList<ImageView> topcount;
    /**
     * One ImageView per entry of mCarouselFigures, in the same order; the pager adapter reuses
     * these by position modulo their count.
     */
    private List<ImageView> imageViews ;
    private ArrayList<MWTHomeRotation> homeRotations ;
    private List<ImageView> classifyList ;
    private List<TextView> classifyTvList ;
    /**
     * Static, so it is shared by every instance and a tap in one fragment can block a tap in
     * another for a second.
     */
    private static long lastClickTime;
    /**
     * Carousel width in pixels (the display width) and a height scaled to the 320x160 design, both
     * set by mesureWidthHightFigure.
     */
    int mWidthFigure;
    int mHidthFigure;

    /**
     * Creates the collections up front so the network callbacks and adapters can add to them
     * without null checks.
     */
    public WallpaperHomeFragment(){
        this.Captions = new ArrayList<>();
        this.imageIdList = new ArrayList<>();
        this.imagUrl = null;
        this.mCarouselFigures = new ArrayList<>();
        this.imageViews = new ArrayList<>();
        this.homeRotations = new ArrayList<>();
        this.classifyList = new ArrayList<>();
        this.classifyTvList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later inflate, request and Intent uses this context, so onCreateView depends on
        // this having run first.
        mContext =  getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.wallhomefragmentlay, null);
        lv_wallpaperhome = (PullToRefreshListView) view.findViewById(R.id.lv_wallpaperhome);
        // BOTH turns on pull-down and pull-up, which map to the two callbacks below.
        lv_wallpaperhome.setMode(PullToRefreshBase.Mode.BOTH);
        // Must run before the carousel header is built, since initViewPager sizes the pager from
        // the fields set here.
        mesureWidthHightFigure();
        lv_wallpaperhome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1 only; the carousel and category headers are not
                // reloaded.
                pageNum = 1;
                getHomeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; onFailure steps it back if the load
                // fails.
                pageNum++;
                getHomeList();
            }
        });
        adapter = new WallPaperHomeAdapter(mContext);
        lv_wallpaperhome.setAdapter(adapter);
        initSearch(view);
        // The list is not loaded directly. getHomeIndex leads to initViewPager, which calls
        // getHomeList, or calls getHomeList itself when there is no carousel.
        getHomeIndex();
        return view;
    }

    /**
     * Fetches page pageNum with pageSize rows and hands them to the adapter; the call is
     * asynchronous, so pageNum is read again inside the callbacks.
     */
    private void getHomeList() {
        HttpUserManager.getInstall(mContext).getWallPaperHomeList( pageNum,pageSize, new OnAsyncResultListener<WallPaperHomeResult>() {

            @Override
            public void onSuccess(WallPaperHomeResult reustlt) {
                if (reustlt != null) {
                    // The second argument to setMlist is true only when this is page 1.
                    if (pageNum == 1) {
                        adapter.setMlist(reustlt.data.list,true);
                    } else {
                        adapter.setMlist(reustlt.data.list,false);
                    }
                    lv_wallpaperhome.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Stepping back keeps the next pull-up on the page that failed: a failed page 3
                // leaves pageNum at 2, so the next pull-up asks for 3 again. Page 1 is never
                // decremented.
                if (pageNum > 1) {
                    pageNum--;
                }
                // Also called on failure so the pull indicator stops spinning.
                lv_wallpaperhome.onRefreshComplete();
            }

            @Override
            public void onCache(int code, WallPaperHomeResult reustlt) {

            }
        });
    }

    /**
     * Puts a configured CommonSearchView into the search container. A tap on the container opens
     * SerachActivity, marked as coming from found with the hot flag, unless SystemUtils reports a
     * fast double click.
     */
    private void initSearch(View view) {
        CommonSearchView ss = new CommonSearchView(mContext);
        ss.setChatLP(mContext);
        ss.setFoundBK();
        ss.SetText("搜索");
        ss.showShow();
        ss.setfoundSerach();
        LinearLayout ll_webserach = (LinearLayout) view.findViewById(R.id.qj_home_search);
        ll_webserach.addView(ss);
        ll_webserach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent0 = new Intent();
                    intent0.setClass(mContext, SerachActivity.class);
                    intent0.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent0.putExtra("ISHOT", true);
                    startActivity(intent0);
                    // Applies the custom fade animations to the activity switch that was just
                    // started.
                    getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                }
            }
        });
        ss.getPicSerach();
    }

    /**
     * Display width, taken from the first element of the array SystemUtils returns; used to size
     * the indicator dots.
     */
    private int Width() {
        int rlPicRadius = SystemUtils.getDisplayWidth(mContext)[0];
        return rlPicRadius;
    }


    /**
     * Requests the carousel banners and dismisses the progress HUD on both success and failure.
     */
    public void getHomeIndex() {
        HttpUserManager.getInstall(mContext).getWallPaperLBT(new OnAsyncResultListener<WallPaperLBTResult>() {

            @Override
            public void onSuccess(WallPaperLBTResult reustlt) {
                SVProgressHUD.dismiss(mContext);
                // Only a missing or empty data list takes the no-carousel path; reustlt itself is
                // dereferenced here.
                boolean flag = reustlt.data != null && reustlt.data.size() > 0;
                if (flag) {
                    homeIndexResult = reustlt;
                    if (homeIndexResult != null) {
                        mCarouselFigures.addAll(reustlt.data);
                        // Small sets are doubled so the endless pager has more views to rotate: 3
                        // banners become 6 entries and 2 become 4. ArrayList.addAll copies the
                        // argument to an array first, so adding the list to itself appends exactly
                        // one copy.
                        if(mCarouselFigures.size() <= 3 ){
                            mCarouselFigures.addAll(mCarouselFigures);
                        }
                        int figureSize = mCarouselFigures.size();
                        // One ImageView per entry after doubling, so imageViews.size() equals
                        // mCarouselFigures.size().
                        for (int i = 0; i < figureSize; i++) {
                            final ImageView imageView = new ImageView(mContext);
                            ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams
                                    (ViewGroup
                                            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                                            .MATCH_PARENT);
                            imageView.setLayoutParams(viewPagerImageViewParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageViews.add(imageView);
                        }
                        if (mCarouselFigures != null && mCarouselFigures.size() > 0) {
                            initViewPager();
                         }
                    }
                } else {
                    // With no banners the list loads without any header views, and that includes
                    // the category grid.
                    getHomeList();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.dismiss(mContext);
                getHomeList();
            }

            @Override
            public void onCache(int code, WallPaperLBTResult reustlt) {

            }
        });
    }
    /**
     * Header order is the carousel first, then the category grid. The first page of the list is
     * requested from here once the carousel data has arrived.
     */
    public void initViewPager() {
        // Header holding the pager, the dot row and a caption; the caption is hidden but the page
        // listener still updates it.
        View convertView = View.inflate(mContext, R.layout.view_qj_fhome_top, null);
        RelativeLayout layout1 = (RelativeLayout) convertView.findViewById(R.id.rl_qjhead);

        autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView.findViewById(R.id.autoSlideImagehome);
        ll_countLayout = (LinearLayout) convertView.findViewById(R.id.ll_countLayout);
        tv_pagertitle = (TextView) convertView.findViewById(R.id.tv_pagertitle);
        tv_pagertitle.setVisibility(View.GONE);
        // Gives the pager the display width and the 2:1 height computed in mesureWidthHightFigure.
        RelativeLayout.LayoutParams figureMargin = new RelativeLayout.LayoutParams(mWidthFigure, mHidthFigure);
        autoSlidingPagerView.setLayoutParams(figureMargin);
        // Dots are built before the pager adapter, because the page listener indexes topcount as
        // soon as pages are selected.
        setcount();
        homecarouselFigure();
        // The carousel header is added before initHomeClassify adds its own, so it sits above the
        // grid.
        lv_wallpaperhome.getRefreshableView().addHeaderView(convertView);
        initHomeClassify();
        getHomeList();
    }

    /**
     * Inflates the eight fixed category tiles and collects their icons and labels into parallel
     * lists, where index i of one matches index i of the other, then fills them from the server.
     */
    private void initHomeClassify() {
        View view = View.inflate(mContext, R.layout.wallhomecalssify, null);
        ImageView iv_home01 = (ImageView) view.findViewById(R.id.iv_home01);
        ImageView iv_home02 = (ImageView) view.findViewById(R.id.iv_home02);
        ImageView iv_home03 = (ImageView) view.findViewById(R.id.iv_home03);
        ImageView iv_home04 = (ImageView) view.findViewById(R.id.iv_home04);
        ImageView iv_home05 = (ImageView) view.findViewById(R.id.iv_home05);
        ImageView iv_home06 = (ImageView) view.findViewById(R.id.iv_home06);
        ImageView iv_home07 = (ImageView) view.findViewById(R.id.iv_home07);
        ImageView iv_home08 = (ImageView) view.findViewById(R.id.iv_home08);
        TextView tv_home01 = (TextView) view.findViewById(R.id.tv_home01);
        TextView tv_home02 = (TextView) view.findViewById(R.id.tv_home02);
        TextView tv_home03 = (TextView) view.findViewById(R.id.tv_home03);
        TextView tv_home04 = (TextView) view.findViewById(R.id.tv_home04);
        TextView tv_home05 = (TextView) view.findViewById(R.id.tv_home05);
        TextView tv_home06 = (TextView) view.findViewById(R.id.tv_home06);
        TextView tv_home07 = (TextView) view.findViewById(R.id.tv_home07);
        TextView tv_home08 = (TextView) view.findViewById(R.id.tv_home08);
        classifyList.add(iv_home01);
        classifyList.add(iv_home02);
        classifyList.add(iv_home03);
        classifyList.add(iv_home04);
        classifyList.add(iv_home05);
        classifyList.add(iv_home06);
        classifyList.add(iv_home07);
        classifyList.add(iv_home08);
        classifyTvList.add(tv_home01);
        classifyTvList.add(tv_home02);
        classifyTvList.add(tv_home03);
        classifyTvList.add(tv_home04);
        classifyTvList.add(tv_home05);
        classifyTvList.add(tv_home06);
        classifyTvList.add(tv_home07);
        classifyTvList.add(tv_home08);
        lv_wallpaperhome.getRefreshableView().addHeaderView(view);
        loadClassify();
    }

    /**
     * Fills tiles in server order. Entries past the eighth are ignored, and tiles without an entry
     * keep their layout defaults.
     */
    private void loadClassify() {
        HttpUserManager.getInstall(mContext).getWallPaperCassify(new OnAsyncResultListener<WallPagerCassifyData>() {
            @Override
            public void onSuccess(WallPagerCassifyData reustlt) {
                if (reustlt != null) {
                    for (int i = 0; i < reustlt.data.size(); i++) {
                        final WallPagerCassifyData.DataBean dataBean = reustlt.data.get(i);
                        if(i < classifyList.size()){
                             // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
                             Picasso.get().load(dataBean.logo).config(Bitmap.Config.RGB_565).into(classifyList.get(i));
                            classifyTvList.get(i).setText(dataBean.name);
                            classifyList.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent0 = new Intent();
                                    intent0.setClass(mContext, WallpaperClassifyActivity.class);
                                    intent0.putExtra("WALLPAPERCLASSIFYID", dataBean.id);
                                    intent0.putExtra("WALLPAPERCLASSIFYNAME", dataBean.name);
                                    mContext.startActivity(intent0);
                                 }
                            });
                            // The eighth tile becomes a More entry. Its label and the listener set
                            // just above are replaced with one that opens
                            // WallPaperDiscoveryActivity, so that entry's own category is never
                            // opened from here.
                            if(i == 7){
                                classifyTvList.get(i).setText("更多");
                                classifyList.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent0 = new Intent();
                                        intent0.setClass(mContext, WallPaperDiscoveryActivity.class);
                                        mContext.startActivity(intent0);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, WallPagerCassifyData reustlt) {

            }
        });
    }

    /**
     * Builds one dot per original banner into ll_countLayout, clearing any earlier dots first. Dot
     * size and left margin scale with display width: on a 1080 px screen, 1080/55 gives 19 px dots
     * and 1080/65 gives 16 px gaps.
     */
    private void setcount() {
        topcount = new ArrayList<ImageView>();

        if (ll_countLayout != null) {
            ll_countLayout.removeAllViews();
        }
        if (homeIndexResult != null) {
            if (homeIndexResult.data != null) {
                for (int i = 0; i < homeIndexResult.data.size(); i++) {
                    ImageView icon = new ImageView(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Width() / 55, Width() / 55);
                    layoutParams.setMargins(Width() / 65, 0, 0, 0);// 设置间距
                    icon.setLayoutParams(layoutParams);
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    icon.setBackgroundResource(R.drawable.viewpagercoint);
                    topcount.add(icon);
                    ll_countLayout.addView(icon);

                }
            }
        }
    }
    /**
     * Copies each banner into homeRotations, imageIdList and Captions, then sets up the pager. The
     * adapter and auto-scroll setup run inside the loop, so each pass replaces the adapter with
     * one built from the lists so far, and the last pass covers every entry.
     */
    private void homecarouselFigure() {

        try {
            for (int i = 0; i < mCarouselFigures.size(); i++) {
                WallPaperLBTResult.DataBean carouselFigureDatas = mCarouselFigures.get(i);
                MWTHomeRotation homeRotation = new MWTHomeRotation();
                imagUrl = carouselFigureDatas.imageUrl;
                homeRotation.HCoverUrl = imagUrl;
                homeRotation.Url = carouselFigureDatas.linkData;
                homeRotation.Caption = carouselFigureDatas.text1;
                homeRotations.add(homeRotation);
                imageIdList.add(imagUrl);
                Captions.add(carouselFigureDatas.text1);
                imagePagerAdapter = new ImagePagerAdapter();
                autoSlidingPagerView.setAdapter(imagePagerAdapter);
                autoSlidingPagerView.setOnPageChangeListener(new MyOnPageChangeListener());
                // Starting near the middle of the Integer.MAX_VALUE range leaves about a billion
                // pages to swipe in either direction; the view shown is this position modulo
                // imageViews.size().
                autoSlidingPagerView.setCurrentItem(Integer.MAX_VALUE/2);
                autoSlidingPagerView.setInterval(3000);
                autoSlidingPagerView.setScrollDurationFactor(2);
                autoSlidingPagerView.startAutoScroll();

            }

        } catch (Exception e) {

        }


    }

    /**
     * 防止多次快速点击
     */
    public static boolean isFastDoubleClick() {
        // Returns true for a call less than 1000 ms after the last accepted one. A rejected call
        // does not update lastClickTime, so the window counts from the last accepted tap. A zero
        // or negative gap, as when the clock moves back, counts as accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Endless pager over the shared imageViews. The constructor binds images and click handlers
     * once, and instantiateItem reuses those same views rather than creating new ones.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
             setImage();
        }
        public void setImage() {
            // imageIdList and imageViews are filled in the same order from mCarouselFigures, so
            // index i pairs a URL with its view.
            for (int i = 0; i < imageIdList.size(); i++) {
                // Requests each image at screen width by half screen width, the same 2:1 ratio as
                // the pager.
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageIdList.get(i), imageViews.get(i), getScreenWidth(), getScreenWidth() / 2, ImageLoaderManager.PICTURE);
                // Copied to a final local so each listener keeps its own index.
                final int position = i;
                // Banners with a null or empty linkData get no click handler.
                if (!TextUtils.isEmpty(mCarouselFigures.get(position).linkData)) {
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, PicwallpaperActivity.class);
                                intent.putExtra(PicwallpaperActivity.WALLPAGERURL, mCarouselFigures.get(position).linkData);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position onto a real view: with 4 views, position 1073741823 shows
            // view 3.
            final int nowcount = position % imageViews.size();
            // A view can have only one parent. With few views, the same ImageView may still be
            // attached for a neighbouring position, so it is detached before being added again.
            if (imageViews.get(nowcount).getParent() == null) {
                container.addView(imageViews.get(nowcount), 0);
            } else {
                ((ViewGroup) imageViews.get(nowcount).getParent()).removeView(imageViews.get(nowcount));
                container.addView(imageViews.get(nowcount));
            }
            return imageViews.get(nowcount);
        }

        @Override
        public int getCount() {
            // Effectively endless paging in both directions.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With two or fewer views, the view being destroyed may be the one just re-added for
            // another position, so removal is skipped. Doubling in getHomeIndex means the smallest
            // carousel has two views.
            if (imageViews.size() > 2) {
                container.removeView(imageViews.get(position % imageViews.size()));
            }
        }

    }
    /**
     * Keeps the dots and caption in step with the selected page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            int pageIndex = position;
            // Positions 0 and mCarouselFigures.size() are moved without animation to size-1 and 1
            // respectively; other positions update the indicators.
            if (position == 0) {
                pageIndex = mCarouselFigures.size() - 1;
            } else if (position == mCarouselFigures.size()) {
                pageIndex = 1;
            }
            if (position != pageIndex) {
               autoSlidingPagerView.setCurrentItem(pageIndex, false);
            } else {
                // When banners were doubled, indices in the second copy are folded back onto the
                // dots: with 3 original banners and 6 views, nowcount 4 becomes 1.
                int nowcount = position % imageViews.size();
                if(homeIndexResult.data.size() <=3 && nowcount >  homeIndexResult.data.size()-1){
                    nowcount = nowcount - homeIndexResult.data.size();
                }
                // All dots are re-enabled first, then only the current one is disabled.
                for (int j = 0; j < topcount.size(); j++) {
                    topcount.get(j).setEnabled(true);
                }
                topcount.get(nowcount).setEnabled(false);
                if (nowcount < mCarouselFigures.size()) {
                    // Caption text is set even though tv_pagertitle was hidden in initViewPager.
                    if (mCarouselFigures.get(nowcount).text1 != null) {
                        tv_pagertitle.setText("" + mCarouselFigures.get(nowcount).text1);
                     }
                }
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Returns the text after the first colon, so "type:42" gives "42". With no colon, indexOf
     * returns -1 and the whole string comes back.
     */
    private String SplitLinkData(String LinkData) {
        int sp = LinkData.indexOf(":");
        LinkData = LinkData.substring(sp + 1, LinkData.length());

        return LinkData;
    }
    /**
     * Width in pixels of the default display, used as the size at which carousel images are
     * loaded.
     */
    private int getScreenWidth() {

        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Scales the 320x160 design size to the display width, keeping the 2:1 ratio and rounding the
     * height up. A 1080 px width gives a factor of 3.375 and a height of 540; 720 px gives 2.25
     * and 360.
     */
    private void mesureWidthHightFigure(){
        //设计图图片的宽高
        int imageWidth = 320 ;
        int imagHeight = 160;
        //将调整后的宽高写入到成员变量

        mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0] ;
        float facror = (float)mWidthFigure / (float)imageWidth ;
        mHidthFigure = (int) Math.ceil(imagHeight * facror) ;
    }

}
