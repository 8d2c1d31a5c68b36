/*
 * Supplies the rows of a pull-to-refresh home list. Row 0 is a search box, row 1 is an
 * auto-sliding carousel, and each later row shows two category covers side by side. Categories and
 * carousel slides are fetched through HomeManager when the network is available, and the raw JSON
 * is kept in ACache under "homeChassify" and "homecarouselFigure" so it can be read back offline.
 * homeRotations and imageIdList are filled in the same order, so a tapped slide finds its Type and
 * Value by pager position. Taps on categories, slides or the keyboard search action start other
 * activities, and the network callbacks end the list's refresh animation.
 */
package com.galnerex.galnerex.wallpager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.HomeClassifyResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetUtil;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.MWTSubFoundActivity;
import com.galnerex.weitu.app.ui.found.RotationLoader;
import com.galnerex.weitu.app.ui.home.HomeClassifyInfo;
import com.galnerex.weitu.app.ui.index.MWTNewPicActivity;
import com.galnerex.weitu.app.ui.index.MWTPicActivity;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

public class NewHomeListAdapter extends BaseAdapter {

    private Context mContext;
    //先测量屏幕的宽度
    int mWidth;
    /**
     * Carousel width in pixels, the full screen width, set by mesureWidthHightFigure and used by
     * ImagePagerAdapter for every slide.
     */
    int mWidthFigure;
    //底部分类图片的高度
    int mImageHeight;
    //测量上面轮播图的高度
    int mHidthFigure;
    /**
     * Holds the last raw JSON for categories and carousel, so both can be rebuilt without a
     * network.
     */
    private ACache mAcache;
    /**
     * List whose refresh animation stopRefreshAnimation ends; while it is null, nothing is
     * stopped.
     */
    private PullToRefreshListView homeListView;
    /**
     * Tag built from the fragment's class name, not from this adapter's.
     */
    public static final String TAG = NewMQHomeFragment.class.getSimpleName();
    //筛选区
    private ArrayList<HomeClassify> homeClassifies;
    /**
     * Holder of the most recently bound carousel row. homecarouselFigure writes the pager through
     * it, so row 1 must have been bound first; if it is still null, the parse loop throws and the
     * catch drops the result.
     */
    private TopViewHolder topViewHolder = null;
    /**
     * Slide image URLs, in the same order as homeRotations; ImagePagerAdapter is given this list
     * instance itself, not a copy.
     */
    private ArrayList<String> imageIdList = new ArrayList<String>();
    private ArrayList<MWTHomeRotation> homeRotations = new ArrayList<>();
    /**
     * Carousel Type values that choose what a slide tap does: run a search, open an article page,
     * or open a category feed.
     */
    public static final String TYPEARTICLE = "article";
    public static final String TYPECATEGORY = "category";
    public static final String TYPESEARCH = "search";
    private PullToRefreshListView listView;
    private CommonSearchView searchHeaderView;
    /**
     * Position of the row whose search box was last touched or focused, compared with the row
     * position when the search row is built.
     */
    int index = 0;
    public static final String CACHEIMAGEARTICLE = "cacheimagearticle";
    private boolean flag = false;
    private RelativeLayout searchShow;
    private EditText mSearcheditText;

    /**
     * Sizes are measured before the first category load starts. getHomeClassify runs before
     * homeListView is assigned, so at construction its stopRefreshAnimation calls find a null list
     * and do nothing.
     */
    public NewHomeListAdapter(Context context, PullToRefreshListView homeListView) {
        mContext = context;
        //初始化ACache
        mAcache = ACache.get(mContext);
        mesureWidthHight();
        mesureWidthHightFigure();
        getHomeClassify();
        this.homeListView = homeListView;
    }

    /**
     * 测量最上面轮播图的宽度和高度
     */
    private void mesureWidthHightFigure() {
        // Scales a 640x343 source to the screen width. For a 1080 px screen, d1 = 1080 / 640 =
        // 1.6875 and the height is 343 * 1.6875 = 578.8, truncated to 578.
        int measuredWidth;
        //上面轮播图的宽度
        int imageWidth = 640;
        //上面轮播图的高度
        int imagHeight = 343;
        measuredWidth = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (float) measuredWidth / (float) imageWidth;
        mHidthFigure = (int) (imagHeight * d1);
        mWidthFigure = measuredWidth;
    }

    /**
     * 测量底部图一样的宽度和高度
     */
    private void mesureWidthHight() {
        // Each cover takes half the screen width, and a 316x357 source is scaled to fit it. For
        // 1080 px, the half is 540, d1 = 540 / 316 ≈ 1.709 and the height is 357 * 1.709 ≈ 610.
        int measuredWidth;
        //原图第一次的款高度
        int imageWidth = 316;
        int imagHeight = 357;
        measuredWidth = SystemUtils.getDisplayWidth(mContext)[0];
        // The halving is integer division, done before the float conversion, so an odd width of
        // 1081 also gives 540.
        float d1 = (float) (measuredWidth / 2) / imageWidth;
        measuredWidth = measuredWidth / 2;
        mImageHeight = (int) (imagHeight * d1);
        mWidth = measuredWidth;
    }

    @Override
    public int getCount() {
        // Two fixed rows plus one row per pair of categories, rounded up. For 5 categories,
        // ceil(2.5) = 3, giving 5 rows; with no category list yet, only the search and carousel
        // rows exist.
        return (homeClassifies == null) ? 2 : (int) Math.ceil(homeClassifies.size() / 2.0) + 2;
    }

    @Override
    public Object getItem(int i) {
        // Rows are not looked up through getItem; getView reads homeClassifies directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 2;
    }

    /**
     * Values returned by getItemViewType, which must stay in the range 0 to getViewTypeCount() -
     * 1.
     */
    public static final int PIC_ITEM = 0;
    public static final int PIC_WORD_ITEM = 1;
    public static final int PIC_SEARCG = 2;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the search row, position 1 is the carousel, and every later position is a
        // pair of categories.
        int itemViewType = PIC_WORD_ITEM;
        if (position == 1) {
            itemViewType = PIC_ITEM;
        } else if (position == 0) {
            itemViewType = PIC_SEARCG;
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct view types, so ListView keeps a separate recycle pool
        // for each and never hands getView a view of the wrong kind to cast.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (getItemViewType(position) == PIC_ITEM) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_fhome_top, null);
                topViewHolder = new TopViewHolder();
                topViewHolder.autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView.findViewById(R.id.autoSlideImagehome);
                convertView.setTag(topViewHolder);
            } else {
                topViewHolder = (TopViewHolder) convertView.getTag();
            }
            RotationLoader rotationLoader = new RotationLoader();
            //判断是否有网络
            if (!NetUtil.isNetworkAvailable(mContext)) {
                // Offline, the carousel is rebuilt from the cached JSON. A missing or unparseable
                // value throws inside homecarouselFigure, is caught there, and leaves the current
                // slides as they are.
                String homecarouselFigure = mAcache.getAsString("homecarouselFigure");
                homecarouselFigure(homecarouselFigure);
            } else {
                // Online, every bind of row 1 sends a fresh request. A success replaces the cached
                // copy and rebuilds the slides; a failure leaves them unchanged.
                HomeManager install = HomeManager.getInstall(mContext);
                install.getHomeRotation(new OnAsyncHttpResultListener() {

                    ArrayList<String> imageIdList = new ArrayList<String>();

                    @Override
                    public void onSuccess(String response) {
                        mAcache.remove("homecarouselFigure");
                        mAcache.put("homecarouselFigure", response);
                        homecarouselFigure(response);
                    }

                    @Override
                    public void onFailure(int code, String error) {

                    }

                    @Override
                    public void onCache(int code, String content) {

                    }

                });
            }
        } else if (getItemViewType(position) == PIC_SEARCG) {
            // The search row is set up only when ListView has no view to recycle. A reused search
            // row is returned unchanged, so searchHeaderView and mSearcheditText keep pointing at
            // the first instance.
            if (convertView == null) {
                searchHeaderView = new CommonSearchView(mContext);
                convertView = searchHeaderView;
                mSearcheditText = searchHeaderView.getEtSearch();
                mSearcheditText.setOnEditorActionListener(new searchOnclick());
                // The row position stored here is what the focus and touch listeners copy into
                // index.
                mSearcheditText.setTag(position);
                mSearcheditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Runs on both gaining and losing focus, each time recording the row and
                        // calling showInput.
                        index = (Integer) v.getTag();
                        searchHeaderView.showInput();
                    }
                });
                mSearcheditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            index = (Integer) v.getTag();
                        }
                        // Returning false lets the EditText go on handling the touch itself, for
                        // focus and cursor placement.
                        return false;
                    }
                });
                mSearcheditText.clearFocus();
                //利用position判断是否是当前输入框
                if (index != -1) {
                    // The keyboard is reopened only if the last focused row is this one and
                    // CommonSearchView.flag is set.
                    if (index == position && CommonSearchView.flag) {
                        SystemUtils.showKey(mSearcheditText);
                    }
                }
            }
        } else if (getItemViewType(position) == PIC_WORD_ITEM) {
            ClasifyHolder clasifyHolder;
            if (convertView == null) {
                clasifyHolder = new ClasifyHolder();
                convertView = View.inflate(mContext, R.layout.item_home_imageview, null);
                clasifyHolder.bannerLeft = (ImageView) convertView.findViewById(R.id.banner_left);
                clasifyHolder.bannerRight = (ImageView) convertView.findViewById(R.id.banner_right);
                clasifyHolder.titleLeft = (TextView) convertView.findViewById(R.id.title_left);
                clasifyHolder.titleRight = (TextView) convertView.findViewById(R.id.title_right);
                clasifyHolder.imageRight = (RelativeLayout) convertView.findViewById(R.id.item_home_image_right);
                clasifyHolder.imageLeft = (RelativeLayout) convertView.findViewById(R.id.item_home_image_left);
                // The fixed cover size from mesureWidthHight is applied only when the row is first
                // inflated; recycled rows keep it.
                RelativeLayout.LayoutParams imgvwMargin1 = new RelativeLayout.LayoutParams(mWidth, mImageHeight);
                clasifyHolder.bannerRight.setLayoutParams(imgvwMargin1);
                clasifyHolder.bannerLeft.setLayoutParams(imgvwMargin1);
                clasifyHolder.bannerLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
                clasifyHolder.bannerRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(clasifyHolder);
            } else {
                clasifyHolder = (ClasifyHolder) convertView.getTag();
            }
            // Row p shows categories 2(p-2) and 2(p-2)+1. For example, row 4 covers indices 4 and
            // 5; with 5 categories, index 5 is out of range and the right half is cleared.
            // homeClassifies is non-null here because, while it is null, getCount stops at 2.
            if ((position - 2) * 2 < homeClassifies.size()) {
                HomeClassify homeClassifyLeft = homeClassifies.get((position - 2) * 2);
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeClassifyLeft.coverImageInfo.url, clasifyHolder.bannerLeft, -1, -1, ImageLoaderManager.PICTURE);
                clasifyHolder.imageLeft.setTag(homeClassifyLeft);
                clasifyHolder.imageLeft.setOnClickListener(new onItmeClick());
            } else {
                //不显示
                clasifyHolder.bannerLeft.setBackgroundColor(Color.parseColor("#000000"));
            }
            if (((position - 2) * 2) + 1 < homeClassifies.size()) {
                HomeClassify homeClassifyRight = homeClassifies.get((position - 2) * 2 + 1);
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeClassifyRight.coverImageInfo.url, clasifyHolder.bannerRight, -1, -1, ImageLoaderManager.PICTURE);
                clasifyHolder.imageRight.setTag(homeClassifyRight);
                clasifyHolder.imageRight.setOnClickListener(new onItmeClick());
            } else {
                //不显示
                clasifyHolder.bannerRight.setImageDrawable(null);
                clasifyHolder.imageRight.setTag(null);
                clasifyHolder.imageRight.setOnClickListener(null);
                clasifyHolder.bannerRight.setBackgroundColor(Color.parseColor("#000000"));
            }

        }
        return convertView;
    }

    /**
     * Parses a JSON array whose items have ImgUrl, Type and Value. A missing key throws from
     * getString, and the catch keeps the items added before it. The pager setup sits inside the
     * loop, so it is repeated for every item, and the last pass leaves an adapter over the full
     * list; an empty array leaves both lists cleared and the pager untouched.
     */
    private void homecarouselFigure(String homecarouselFigure) {
        try {
            JSONArray myJsonArray = new JSONArray(homecarouselFigure);
            //重新加载时先清空旧数据，避免轮播图重复
            homeRotations.clear();
            imageIdList.clear();
            for (int i = 0; i < myJsonArray.length(); i++) {
                JSONObject myjObject = myJsonArray.getJSONObject(i);
                String imagUrl = myjObject.getString("ImgUrl");
                MWTHomeRotation homeRotation = new MWTHomeRotation();
                homeRotation.ImgUrl = imagUrl;
                homeRotation.Type = myjObject.getString("Type");
                homeRotation.Value = myjObject.getString("Value");
                homeRotations.add(homeRotation);
                imageIdList.add(imagUrl);
                topViewHolder.autoSlidingPagerView.setAdapter(new ImagePagerAdapter(mContext, imageIdList));
                topViewHolder.autoSlidingPagerView.setOnPageChangeListener(new MyOnPageChangeListener());
                topViewHolder.autoSlidingPagerView.setInterval(4000);
                topViewHolder.autoSlidingPagerView.setScrollDurationFactor(2);
                topViewHolder.autoSlidingPagerView.startAutoScroll();
            }

        } catch (Exception e) {
        }
    }

    private void toPicActivity(String feed) {
        Intent intent = new Intent(mContext, MWTPicActivity.class);
        intent.putExtra("feed", feed);
        mContext.startActivity(intent);
    }

    /**
     * 每个item的点击事件
     */
    class onItmeClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the HomeClassify set in getView. The two travel category names open
            // TourismClassifyActivity, four fixed names open HomeClassifyInfo, and any other name
            // opens MWTNewPicActivity with only the feed id.
            HomeClassify homeClassify = (HomeClassify) view.getTag();
            String feedID = homeClassify.feedID;
            if (homeClassify.categoryName.equals("国内旅游")) {
                startTourismClassifyActivity(homeClassify);
            } else if (homeClassify.categoryName.equals("国外旅游")) {
                startTourismClassifyActivity(homeClassify);
            } else if (homeClassify.categoryName.equals("家居") || homeClassify.categoryName.equals("汽车") || homeClassify.categoryName.equals("美食") || homeClassify.categoryName.equals("时尚")) {
                startHomeClassifyActivity(homeClassify);
            } else {
                Intent intent = new Intent(mContext, MWTNewPicActivity.class);
                intent.putExtra("feedId", homeClassify.feedID);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Passes both the feed id and the category name, so the target screen can load and title the
     * category.
     */
    private void startHomeClassifyActivity(HomeClassify homeClassify) {
        Intent intent = new Intent(mContext, HomeClassifyInfo.class);
        intent.putExtra("feedId", homeClassify.feedID);
        intent.putExtra("categoryName", homeClassify.categoryName);
        mContext.startActivity(intent);
    }

    /**
     * 国内国外旅游的点击事件的activity
     */
    private void startTourismClassifyActivity(HomeClassify homeClassify) {
        Intent intent = new Intent(mContext, TourismClassifyActivity.class);
        intent.putExtra("feedId", homeClassify.feedID);
        intent.putExtra("categoryName", homeClassify.categoryName);
        mContext.startActivity(intent);
    }

    class ClasifyHolder {
        ImageView bannerLeft;
        ImageView bannerRight;
        TextView titleLeft;
        TextView titleRight;
        RelativeLayout imageRight;
        RelativeLayout imageLeft;
    }

    /**
     * 上面轮播图的ViewHolder
     */
    private class TopViewHolder {
        MWTAutoSlidingPagerView autoSlidingPagerView;
    }

    /**
     * Attached to the carousel, but every callback is empty, so page changes alter no adapter
     * state.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {

        }

    }

    public class ImagePagerAdapter extends RecyclingPagerAdapter {

        private Context context;
        private List<String> imageIdList;
        private int size;

        public ImagePagerAdapter(Context context, List<String> imageIdList) {
            this.context = context;
            this.imageIdList = imageIdList;
            this.size = imageIdList.size();
        }

        @Override
        public int getCount() {
            // The count is read from the shared list each time, not from size, so it follows later
            // clears and additions.
            return imageIdList.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup container) {
            ImageViewHolder holder;
            if (view == null) {
                holder = new ImageViewHolder();
                view = new ImageView(context);
                holder.imageView = (ImageView) view;
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setMaxWidth(mWidthFigure);
                view.setTag(holder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                // The recycled view is the ImageView itself, so a new holder simply wraps it and
                // the tag is not read back.
                holder = new ImageViewHolder();
                holder.imageView = (ImageView) view;
            }
            // Layout params are reapplied on every bind, using the carousel size computed from the
            // screen width.
            LinearLayout.LayoutParams figureMargin = new LinearLayout.LayoutParams(mWidthFigure, mHidthFigure);
            holder.imageView.setLayoutParams(figureMargin);
            // Requests the image at 640x343, the same source size that mesureWidthHightFigure
            // assumes.
            ImageLoaderManager.getImageLoaderManager(context).setloadImage(imageIdList.get(position), holder.imageView, 640, 343, ImageLoaderManager.PICTURE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position indexes homeRotations, which runs parallel to imageIdList. A Type
                    // that matches none of the three constants does nothing.
                    MWTHomeRotation homeRotation = homeRotations.get(position);
                    if (TYPESEARCH.equals(homeRotation.Type)) {
                        performSearch(homeRotation.Value);
                    } else if (TYPEARTICLE.equals(homeRotation.Type)) {
                        // Article slides pass their pager position, not their Value, to the next
                        // screen.
                        toTemp(position);
                    } else if (TYPECATEGORY.equals(homeRotation.Type)) {
                        startPopule(homeRotation.Value);
                    }


                }
            });
            return view;
        }

        private class ImageViewHolder {
            ImageView imageView;
        }

    }

    /**
     * The slide position is sent as a decimal string under "type"; for example, the third slide
     * sends "2".
     */
    private void toTemp(int position) {
        Intent intent = new Intent(mContext, MWTSubFoundActivity.class);
        intent.putExtra("type", position + "");
        mContext.startActivity(intent);
    }

    /**
     * The slide's Value is used directly as the feed id for MWTNewPicActivity.
     */
    private void startPopule(String populaActivity) {
        Intent intent = new Intent(mContext, MWTNewPicActivity.class);
        intent.putExtra("feedId", populaActivity);
        mContext.startActivity(intent);
    }

    /**
     * 得到筛选区
     */
    public void getHomeClassify() {
        //判断是否有网络
        if (!NetUtil.isNetworkAvailable(mContext)) {
            // Offline with an empty or missing cache, the current category list is kept. In either
            // case the progress HUD is dismissed and the refresh animation is stopped.
            String homeChassify = mAcache.getAsString("homeChassify");
            if (!TextUtils.isEmpty(homeChassify)) {
                //进行解析
                Gson gson = new Gson();
                // If the JSON has no categories, homeClassifies becomes null and getCount falls
                // back to the two fixed rows.
                HomeClassifyResult homeClassify = gson.fromJson(homeChassify, HomeClassifyResult.class);
                homeClassifies = homeClassify.categories;
                notifyDataSetChanged();
            }
            SVProgressHUD.dismiss(mContext);
            stopRefreshAnimation();
        } else {
            HomeManager install = HomeManager.getInstall(mContext);
            // A success replaces both the cached JSON and the list, then redraws the rows; a
            // failure only ends the refresh and the HUD, keeping the old categories.
            install.getHomeClassify(new OnAsyncHttpResultListener() {
                @Override
                public void onCache(int code, String content) {

                }

                @Override
                public void onSuccess(String response) {
                    stopRefreshAnimation();
                    mAcache.remove("homeChassify");
                    mAcache.put("homeChassify", response);
                    //进行解析
                    Gson gson = new Gson();
                    HomeClassifyResult homeClassify = gson.fromJson(response, HomeClassifyResult.class);
                    homeClassifies = homeClassify.categories;
                    notifyDataSetChanged();
                    SVProgressHUD.dismiss(mContext);
                }

                @Override
                public void onFailure(int code, String error) {
                    stopRefreshAnimation();
                    SVProgressHUD.dismiss(mContext);
                }

            });
        }

    }

    /**
     * 搜索
     */
    private void performSearch(final String keyword) {
        // Requests assets for the keyword with the arguments 0 and 20. On success, the asset ids
        // are copied in list order into the array handed to MWTSearchActivity, so no results gives
        // an empty array. On failure, a short message is shown instead.
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        MWTAssetManager am = MWTAssetManager.getInstance();
        am.searchAssets(keyword, 0, 20, new MWTCallback1<List<MWTAsset>>() {
            @Override
            public void success(List<MWTAsset> assets) {
                SVProgressHUD.dismiss(mContext);
                int assetNum = assets.size();
                String[] assetIDs = new String[assetNum];
                for (int i = 0; i < assetNum; i++) {
                    assetIDs[i] = assets.get(i).getAssetID();
                }
                Intent intent = new Intent(mContext, MWTSearchActivity.class);
                intent.putExtra("ARG_KEYWORD", keyword);
                intent.putExtra("ARG_ASSETIDS", assetIDs);
                mContext.startActivity(intent);
                stopRefreshAnimation();
            }

            @Override
            public void failure(MWTError error) {
                SVProgressHUD.dismiss(mContext);
                if (mContext != null) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索失败，请检查网络", 1000);
                }
                stopRefreshAnimation();
            }
        });
    }

    /**
     * Returns the search view built the first time row 0 is bound, or null before that.
     */
    public CommonSearchView getSearchHeaderView() {
        return searchHeaderView;
    }

    /**
     * 停止刷新
     */
    private void stopRefreshAnimation() {
        if (homeListView != null) {
            homeListView.onRefreshComplete();
        }
    }

    /**
     * 搜索框输入时点击软键盘完成键搜索
     */
    private class searchOnclick implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the keyboard's search action is handled, and returning false leaves the default
            // handling of the event in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            textView.getApplicationWindowToken()
                            , 0);
                }
                // Only empty text is rejected, so text made only of spaces is still searched.
                if (textView.length() == 0) {
                    Toast.makeText(mContext, "输入的内容不要为空！", Toast.LENGTH_SHORT).show();
                } else {

                    String keyWrod = textView.getText().toString();
                    performSearch(keyWrod);
                }
            }
            return false;

        }
    }
}
