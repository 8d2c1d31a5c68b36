/*
 * Builds a news home screen with a status-bar spacer, a search bar, a fixed first page placed in
 * its own frame, and a tab strip over a ViewPager of article categories. onCreateView wires the
 * views and creates the pager adapter, but the adapter is attached only when getCategory succeeds.
 * getCategory fills categoryList, initTitle turns it into newsFragments, and then initIndicator
 * builds the tabs. The adapter and the tab navigator both read these two lists live, so tab i and
 * page i stay matched only while both lists are built from the same categories in the same order.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.protocol.service.Category;
import com.galnerex.weitu.app.protocol.service.MWTArticleService;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleCategory;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.ScaleTransitionPagerTitleView;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.UpPictureDialog;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewTouTiaoHome extends Fragment {

    private RelativeLayout rl_StatusBar,rl_toutiaoserach,rl_nb;
    private LinearLayout ll_lltittle;
    private ViewPager vp_toutiao;
    private Adapter adapter;
    private int barHeight;
    private MagicIndicator magicIndicator;
    /**
     * Shared by initTitle and the tab navigator, and replaced by a new list on each successful
     * fetch.
     */
    private ArrayList<MWTNewArticleCategory> categoryList=new ArrayList<>();
    /**
     * Pages served by Adapter; position i holds the page for categoryList entry i.
     */
    private List<NewTouTiaoHomefragnemt> newsFragments=new ArrayList<>();
    private Context mContext;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view=View.inflate(mContext, R.layout.toutiaohome_layout, null);
        // Must be set before initView, which sizes the status-bar spacer from it.
        barHeight=SystemUtils.getStatusBarHeight(mContext);
        initView(view);
        initSearch(view);
        // A child fragment manager is used so the pages are nested under this fragment; the pager
        // gets this adapter only in getCategory.
        adapter=new Adapter(getChildFragmentManager());

        initonePage();
        return view;
    }

    private void initonePage(){
        // Created on every call, but added only when the frame is still empty; otherwise the
        // fragment restored with this one stays in place.
        NewTouTiaoHomefragnemt homefragEnter=NewTouTiaoHomefragnemt.newInstance(0,"推荐");
        SystemUtils.setHomeTittle(ll_lltittle);
        // This first page is added straight to fl_oneFragment, apart from the pager and its
        // adapter, unless this fragment was recreated with it.
        if (getChildFragmentManager().findFragmentById(R.id.fl_oneFragment) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_oneFragment,homefragEnter).commit();
        }
    }

    private void initView(View view){
        ll_lltittle=(LinearLayout)view.findViewById(R.id.ll_lltittle);
        rl_StatusBar = (RelativeLayout)view. findViewById(R.id.rl_StatusBar);
        LinearLayout.LayoutParams rl_StatusBarp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
        // Gives the spacer the status bar's exact height, so the content below starts beneath the
        // system bar.
        rl_StatusBar.setLayoutParams(rl_StatusBarp);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        vp_toutiao = (ViewPager)view. findViewById(R.id.vp_toutiao);
        // Keeps every page alive as the user swipes, for up to 999 pages on each side of the
        // current one, rather than letting the pager destroy far pages.
        vp_toutiao.setOffscreenPageLimit(999);
        //用于导航的
        rl_nb=(RelativeLayout)view.findViewById(R.id.rl_nb);
        rl_nb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mContext, HomeClassifyAcitivty.class);
                // Started through the hosting activity's context held in mContext.
                mContext.startActivity(intent);

            }
        });
    }


    private void initSearch(View view) {
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        searchHeaderView.setChatLP(mContext);
        searchHeaderView.setFoundBK();
        searchHeaderView.SetText("搜索");
        searchHeaderView.showShow();
        searchHeaderView.setfoundSerach();
        LinearLayout homeSearch = (LinearLayout) view.findViewById(R.id.qj_home_search);
        // The search view itself goes inside the container, and the tap listener is set on the
        // container.
        homeSearch.addView(searchHeaderView);
        homeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips quick repeated taps so the search screen is not opened twice.
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent=new Intent();
                    intent.setClass(mContext,SerachActivity.class);
                    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent.putExtra("ISHOT",true);
                    startActivity(intent);
                    // Called right after startActivity so this launch uses the given enter and
                    // exit animations in place of the default transition.
                    getActivity().overridePendingTransition(R.anim.serachenteralpha,R.anim.serachexitalpha);
                }
            }
        });
        RelativeLayout picRL = searchHeaderView.getPicSerach();
        // getPicSerach can return null, so the picture-search tap is wired only when that view
        // exists.
        if (picRL != null) {
            picRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpPictureDialog pictureDialog = new UpPictureDialog(getActivity(),R.layout.ly_qjsearchfound);
                    pictureDialog.setPopTittle("以图搜图");
                    pictureDialog.showmPopWindow();
                }
            });
        }
    }




    /**
     * Reads newsFragments on each call, so the list must already be filled when the adapter is set
     * on the pager. getCount then reports the size of that list.
     */
    class Adapter extends FragmentPagerAdapter{

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter asks for a position only when its manager holds no fragment for
            // that position yet, so each list entry is handed over once.
            return newsFragments.get(position);
        }

        @Override
        public int getCount() {
            return newsFragments.size();
        }
    }

    private void initTitle(){
        for (int i=0;i<categoryList.size();i++){
            // Appends one page per category in list order, keeping page i aligned with tab i; each
            // page gets that category's id and name.
            NewTouTiaoHomefragnemt homefragnemt=NewTouTiaoHomefragnemt.newInstance(categoryList.get(i).id,categoryList.get(i).name);
            newsFragments.add(homefragnemt);
        }
    }

    private void initIndicator() {
        magicIndicator.setBackgroundColor(Color.WHITE);

       CommonNavigator commonNavigator = new CommonNavigator(getActivity());
       // Tab count and titles come from categoryList, which was filled just before this call.
       commonNavigator.setAdapter(new CommonNavigatorAdapter() {
        @Override
        public int getCount() {

        return categoryList==null?0:categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context,final int index) {
            SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
            // index is within range because getCount reads the same list.
            simplePagerTitleView.setText(categoryList.get(index).name);
            simplePagerTitleView.setTextSize(16);
            simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#dd4916"));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because page i matches category i, tapping tab i shows that category's page.
                    vp_toutiao.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            BezierPagerIndicator indicator = new BezierPagerIndicator(context);
            indicator.setColors(Color.parseColor("#ffffff"));
            return indicator;
        }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator, so the highlighted
        // tab follows swipes.
        ViewPagerHelper.bind(magicIndicator, vp_toutiao);
    }
    /**
     * Loads the categories. On success, unless the user has left the screen meanwhile, it builds the
     * pages, then sets the adapter, then builds the tabs.
     */
    public void getCategory(){
        MWTRestManager restManager=MWTRestManager.getInstance();
        MWTArticleService mwtArticleService=restManager.create(MWTArticleService.class);
        // The fetch runs asynchronously; nothing on screen changes until one of the two callbacks
        // runs.
        mwtArticleService.fetchMWTNewArticleCategory(new Callback<Category>() {
            @Override
            public void success(Category category, Response response) {
                if (getActivity() == null) {
                    return;
                }
                // A new list replaces the old one, so the navigator, which reads the field, sees
                // only this response's categories.
                categoryList=new ArrayList<MWTNewArticleCategory>();
                categoryList.addAll(category.data);
                initTitle();
                // setAdapter asks for getCount at once, so newsFragments has to be filled first;
                // for example, 5 categories yield 5 pages here.
                vp_toutiao.setAdapter(adapter);
                initIndicator();
            }
            // On failure the pager keeps no adapter and no tabs are built.
            @Override
            public void failure(RetrofitError error) {

            }
        });


    }
}
