/*
 * Builds the discovery search page: a search header at the top and a pager of image categories
 * fetched from the server, with two tab strips that both drive the same pager. onCreateView
 * inflates the layout, looks up the pager, adds the header, then requests the category list. The
 * pager adapter and both strips are created only inside the success callback, so until that answer
 * arrives no pages or tab titles exist. Each category becomes one page fragment built from its id
 * and name, and tapping a title in either strip moves the pager to that index.
 */
package com.galnerex.weitu.app.ui.found;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.FoundSearchData;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.UpPictureDialog;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class QJFoundSearchFragment extends Fragment {
    private Context mContext;
    private ViewPager vp_viewpager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflation and helper calls in the later lifecycle steps, which all run after
        // onCreate.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.ly_qjsearchfound, null);
        // initView has to come before initData, because the async callback writes the adapter into
        // vp_viewpager.
        initView(view);
        addSerachHead(view);
        initData(view);
        return view;
    }

    private void initData(View view) {
        HomeManager install = HomeManager.getInstall(mContext);
        install.getFoundImgCategory(new OnAsyncResultListener<FoundSearchData>() {
            @Override
            public void onSuccess(FoundSearchData reustlt) {
                // Only a non-null result with a non-null list sets up the pager; the cache and
                // failure callbacks leave it without an adapter.
                if (reustlt != null && reustlt.data != null) {
                    // setData is called before setAdapter because the adapter's getCount reads
                    // mdata as soon as the pager attaches it.
                    vp_PageAdapter vp_pageAdapter = new vp_PageAdapter(getChildFragmentManager());
                    vp_pageAdapter.setData(reustlt.data);
                    vp_viewpager.setAdapter(vp_pageAdapter);
                    initMagicIndicator1(view, reustlt.data);
                    initMagicIndicator2(view, reustlt.data);
                }

            }

            @Override
            public void onCache(int code, FoundSearchData reustlt) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void initView(View view) {
        vp_viewpager = (ViewPager) view.findViewById(R.id.view_pager);
        // ViewPager keeps this many pages on each side of the current one. With any realistic
        // category count, every page fragment stays alive once created instead of being destroyed
        // when scrolled away.
        vp_viewpager.setOffscreenPageLimit(999);


    }

    private void addSerachHead(View view) {
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        searchHeaderView.setChatLP(mContext);
        searchHeaderView.setFoundBK();
        searchHeaderView.SetText("搜索");
        searchHeaderView.showShow();
        searchHeaderView.setfoundSerach();
        LinearLayout home_search = (LinearLayout) view.findViewById(R.id.qj_home_search);
        home_search.addView(searchHeaderView);
        // The whole search bar container, not only the header view, opens the search screen.
        home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips taps that follow too quickly so the search screen is not launched twice.
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SerachActivity.class);
                    // The extras pass the origin "found" and the ISHOT flag set to true to the
                    // search screen.
                    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent.putExtra("ISHOT", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                }
            }
        });
        // The image-search button may be absent from the header, so its listener is attached only
        // when the view exists.
        RelativeLayout picSerach = searchHeaderView.getPicSerach();
        if (picSerach != null) {
            picSerach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picture dialog titled for searching by image.
                    UpPictureDialog pictureDialogFound1 = new UpPictureDialog(getActivity(), R.layout.ly_qjsearchfound);
                    pictureDialogFound1.setPopTittle("以图搜图");
                    pictureDialogFound1.showmPopWindow();
                }
            });

        }

    }


    class vp_PageAdapter extends FragmentPagerAdapter {

        /**
         * Category list shown by the pager; getItem and getCount both assume it is set.
         */
        private List<FoundSearchData.DataBean> mdata;


        public void setData(List<FoundSearchData.DataBean> data) {
            mdata = data;
        }


        public vp_PageAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {

            // Each page gets the category id as a string and its name. A new fragment is built
            // only when the pager's FragmentManager has none stored for that position.
            FoundSearchvpFragmentbysearch foundSearchvpFragmentbysearch = FoundSearchvpFragmentbysearch.newInstance(mdata.get(position).id + "", mdata.get(position).name);
            return foundSearchvpFragmentbysearch;
        }

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }
    }

    /**
     * Fills the first strip with custom title views from foundsearchbigitem. Each shows the
     * category name and a marker image that is visible only while its page is selected.
     */
    private void initMagicIndicator1(View view, final List<FoundSearchData.DataBean> data) {
        MagicIndicator magicIndicator1 = (MagicIndicator) view.findViewById(R.id.magic_indicator1);
        magicIndicator1.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator1 = new CommonNavigator(mContext);
        // With adjust mode off, the titles keep their own widths and the strip scrolls
        // horizontally instead of splitting the width evenly.
        commonNavigator1.setAdjustMode(false);
        commonNavigator1.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.foundsearchbigitem, null);
                ImageView iv_imageviews = null;
                ImageView imageView1 = (ImageView) customLayout.findViewById(R.id.iv_imageview_big);
                TextView titleText = (TextView) customLayout.findViewById(R.id.tv_textview_name);
                iv_imageviews = (ImageView) customLayout.findViewById(R.id.iv_imageviews);
                // A final copy is needed so the selection listener, an anonymous class, can
                // capture it.
                final ImageView finalIv_imageviews = iv_imageviews;
                titleText.setText(data.get(index).name);
                commonPagerTitleView.setContentView(customLayout);
                // onSelected and onDeselected toggle the marker; leave and enter progress is
                // ignored, so there is no animated transition.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        finalIv_imageviews.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        finalIv_imageviews.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        vp_viewpager.setCurrentItem(index);

                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null gives this strip no indicator drawing, leaving the marker image
                // as the only sign of selection.
                return null;
            }

        });
        magicIndicator1.setNavigator(commonNavigator1);
        ViewPagerHelper.bind(magicIndicator1, vp_viewpager);
    }

    private void initMagicIndicator2(View view, final List<FoundSearchData.DataBean> data) {
        MagicIndicator magicIndicator2 = (MagicIndicator) view.findViewById(R.id.magic_indicator2);
        magicIndicator2.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator2 = new CommonNavigator(mContext);
        // When the strip scrolls, the selected title is kept about 35 percent of the way in from
        // the left edge.
        commonNavigator2.setScrollPivotX(0.35f);
        commonNavigator2.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns zero for a null list; the caller only passes a non-null list.
                return data == null ? 0 : data.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(data.get(index).name);
                simplePagerTitleView.setTextSize(16);
                // Unselected titles use a lighter gray and the selected title a darker one.
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp_viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The wrap indicator fills a shape around the selected title in a light gray.
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setFillColor(Color.parseColor("#e2e5e5"));
                return indicator;
            }
        });
        magicIndicator2.setNavigator(commonNavigator2);
        // Binding both strips to the same pager forwards its scroll and selection events to each,
        // so swiping keeps the two in step.
        ViewPagerHelper.bind(magicIndicator2, vp_viewpager);
    }
}
