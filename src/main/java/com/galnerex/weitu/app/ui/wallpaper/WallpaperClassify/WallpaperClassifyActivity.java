/*
 * Shows a wallpaper category as a swipeable set of sub-category pages, each a
 * WallpaperSmallClassifyFragment, with a tab strip above them. onCreate reads the parent category
 * from the intent. When NOSMALLCLASSIFY is set, it builds one page at once and hides the tabs;
 * otherwise getCategory fetches the sub-category list and, on success, builds one page per entry.
 * The pager adapter reads the shared fragments list while the tab strip reads classifyList, so
 * both must be filled before setAdapter and initIndicator run.
 */
package com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.WallPaperSmallClassifyData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ScaleTransitionPagerTitleView;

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

public class WallpaperClassifyActivity  extends MWTBase2Activity
{

    private Context mContext;
    private int parentId;
    private String parentName;
    /**
     * When true, the sub-category request is skipped and a single page for parentId and smallId is
     * shown, with the tab strip hidden.
     */
    private Boolean noSmall = false;
    private int smallId;
    private MagicIndicator wallmagic_indicator;
    private ViewPager vp_wallclassify;
    /**
     * Sub-categories returned by the server; it stays null on the noSmall path, which the tab
     * adapter's getCount treats as zero tabs.
     */
    private List<WallPaperSmallClassifyData.DataBean> classifyList;
    private  Adapter adapter;
    /**
     * Pages in pager order; the Adapter serves straight from this list, so entries must be added
     * before vp_wallclassify.setAdapter is called.
     */
    private ArrayList<WallpaperSmallClassifyFragment> fragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.wallpaperclassifylay);
        // Missing extras fall back to 0 for the ids and false for the flag; parentName is null if
        // absent and is also used as the screen title.
        parentId = getIntent().getIntExtra("WALLPAPERCLASSIFYID",0);
        parentName = getIntent().getStringExtra("WALLPAPERCLASSIFYNAME");
        noSmall = getIntent().getBooleanExtra("NOSMALLCLASSIFY",false);
        smallId = getIntent().getIntExtra("WALLPAPERSMALLID",0);
        setTitleText(parentName);
        findView();
        // Created before either branch so both paths can attach the same adapter once the
        // fragments list has been filled.
        adapter = new Adapter(getFragmentManager());

        if (noSmall){
            wallmagic_indicator.setVisibility(View.GONE);
            WallpaperSmallClassifyFragment fragment = WallpaperSmallClassifyFragment.newInstance(parentId,smallId,parentName);
            fragments.add(fragment);
            vp_wallclassify.setAdapter(adapter);
            initIndicator();
        }else {
            getCategory();
        }

    }


    private void findView(){
        wallmagic_indicator = (MagicIndicator)findViewById(R.id.wallmagic_indicator);
        vp_wallclassify = (ViewPager)findViewById(R.id.vp_wallclassify);
    }
    /**
     * 得到 分类tab数据
     */
    public void getCategory() {

        HttpUserManager.getInstall(mContext).getWallPaperSmallCassify(parentId,new OnAsyncResultListener<WallPaperSmallClassifyData>() {
            @Override
            public void onSuccess(WallPaperSmallClassifyData reustlt) {
                if (reustlt!=null){
                    classifyList = reustlt.data;
                    if (reustlt.data!=null&&reustlt.data.size()>=0){
                       // With exactly one sub-category the tab strip is hidden, but that single
                       // page is still built below.
                       if (reustlt.data.size()==1){
                           wallmagic_indicator.setVisibility(View.GONE);
                       }
                    }
                    // Fragments are added before setAdapter so the pager's first getCount already
                    // sees them.
                    initFragment();//初始化 够用的fragment
                    vp_wallclassify.setAdapter(adapter);
                    initIndicator();

                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, WallPaperSmallClassifyData reustlt) {

            }
        });
    }

    /**
     * FragmentPagerAdapter asks getItem only for positions whose fragment it has not created yet;
     * each position maps directly to the same index in fragments.
     */
    class  Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initFragment() {

        for (int i = 0; i < classifyList.size(); i++) {
            WallpaperSmallClassifyFragment fragment = WallpaperSmallClassifyFragment.newInstance(parentId,classifyList.get(i).id,classifyList.get(i).name);
            fragments.add(fragment);
        }
    }
    private void initIndicator() {

        wallmagic_indicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Tabs are counted from classifyList, not fragments. On the server path the two
                // match because initFragment adds one fragment per entry; on the noSmall path this
                // gives zero tabs.
                return classifyList == null ? 0 : classifyList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(classifyList.get(index).name);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(Color.parseColor("#5e5e5e"));//未选中状态的颜色
                simplePagerTitleView.setSelectedColor(Color.parseColor("#000000"));//字体选中状态的颜色
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per title, so each tab jumps to its own page.
                        vp_wallclassify.setCurrentItem(index);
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
        wallmagic_indicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scrolling and page selection to the indicator so the
        // highlighted title follows swipes.
        ViewPagerHelper.bind(wallmagic_indicator, vp_wallclassify);
    }


}
