/*
 * Drives a pull-to-refresh home list: row 0 is a search bar, row 1 an auto-scrolling image
 * carousel, rows 2 to listsize are content sections laid out by a style code, row listsize + 1 is
 * a found tab header, and each later row shows one recommended user with a follow toggle. The
 * caller passes every list in through setmCarouselFigures and then refreshes the list.
 * getItemViewType gives each section position its own view type, so recycled views keep their
 * layout. Click handlers share one static debounce and either open other activities or run
 * performSearch, which reports to the OnSearchListener and then ends the shared list's refresh.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.HomeClassifyFound;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.HomeService;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.found.MWTSubFoundActivity;
import com.galnerex.weitu.app.ui.found.NewFoundActivity;
import com.galnerex.weitu.app.ui.found.NewWeitufounditem_adapter;
import com.galnerex.weitu.app.ui.index.MWTNewPicActivity;
import com.galnerex.weitu.app.ui.index.MWTPicActivity;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.lcsky.SVProgressHUD;

/**
 * Rows are built in getView from the lists handed over by setmCarouselFigures and
 * setmFoundListData. Nothing here copies those lists; the adapter keeps the caller's references.
 */
public class NewQJHomeListAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares one list view, and each constructor call replaces it.
     * stopRefreshAnimation ends the refresh on whichever view was stored last.
     */
    private static PullToRefreshListView homeListView;
    /**
     * Carousel entries set by setmCarouselFigures. homecarouselFigure, MyOnPageChangeListener and
     * ImagePagerAdapter all read them by index. The field stays null until that setter runs, and
     * homecarouselFigure's catch absorbs the failure if it is bound before then.
     */
    private ArrayList<HomeIndexData> mCarouselFigures;
    private Context mContext;
    public static final String TAG = NewQJHomeListAdapter.class.getSimpleName();
    private HomeService homeService;
    /**
     * Holder of the carousel row bound most recently. homecarouselFigure and
     * MyOnPageChangeListener act on the pager stored here, so the carousel row must be bound
     * before either of them runs.
     */
    private TopViewHolder topViewHolder = null;
    /**
     * Image URLs rebuilt by homecarouselFigure. Entry i comes from mCarouselFigures[i] and is
     * shown in imageViews[i].
     */
    private ArrayList<String> imageIdList = new ArrayList<String>();
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Caller-supplied carousel views that ImagePagerAdapter reuses for every page. setImage reads
     * one view per carousel entry, so this list needs at least as many views as there are entries.
     */
    private List<ImageView> imageViews;
    /**
     * Rebuilt by homecarouselFigure in the same order as mCarouselFigures. The fallback carousel
     * click handler looks an entry up here by that shared index.
     */
    private ArrayList<MWTHomeRotation> homeRotations = new ArrayList<MWTHomeRotation>();
    private PullToRefreshStaggeredGridView footgridview;
    /**
     * Section payloads. getView reads entry position - 1 for the section row at that position.
     */
    private ArrayList<HomeIndexResult> data;
    int index = 0;
    private EditText mSearcheditText;

    private boolean flag = false;
    private ArrayList<HomeClassify> homeClassifies;
    private ArrayList<HomeClassify> foundHomeClassifies;
    private UmengShareUtils umengShareUtils;
    private ImageView[] icons = null;
    private CommonSearchView searchHeaderView;
    private RelativeLayout searchShow;
    private OnSearchListener onSearchListener;
    private String infoType;
    private PullToRefreshListView listView;
    private int tempPosition;

    private List<Integer> orders = new ArrayList<Integer>();
    /**
     * Style code per section, read at position - 2. Code 0 is a poster, 1, 2 and 3 are horizontal
     * strips with different item adapters, 4 is a paged view with dots, and any other value gives
     * an empty layout.
     */
    private List<Integer> styles = new ArrayList<Integer>();
    /**
     * View type of row 0, the search bar. getItemViewType compares this before any of the
     * listsize-based types.
     */
    public static final int PIC_SEARCG = 0;
    public int PIC_DUTU = 2;
    public static final int PIC_CIRCL = 100;
    /**
     * View type of row 1, the carousel.
     */
    public static final int PIC_ITEM = 1;
    /**
     * Number that fixes the row layout: sections fill rows 2 to listsize, the found tab sits at
     * listsize + 1, and found users start at listsize + 2. It is set only by setmCarouselFigures.
     */
    public int listsize;
    public static final String TYPESEARCH = "search";
    public static final String TYPECATEGORY = "category";
    public static final String TYPEARTICLE = "article";
    public static final String CACHEIMAGEARTICLE = "cacheimagearticle";
    private ACache mAcache;

    private List<String> Captions = new ArrayList<String>();
    private ArrayList<HomeClassifyFound> datas = new ArrayList<HomeClassifyFound>();
    /**
     * Recommended users. The found row at position p shows index p - listsize - 2.
     * setmFoundListData refills this list in place, and a successful follow removes an entry from
     * it.
     */
    private ArrayList<RcUserDataList> mFoundListData = new ArrayList<RcUserDataList>();
    private RecyclerView recyclerView;
    private FootViewAdapter footViewAdapter;
    private FootViewRecyleAdapter recyleAdapter;
    private Map<Integer, TextView> followMap = new HashMap<Integer, TextView>();

    private static ListView hometolistView;
    private PopupWindow pw;
    private boolean isScroll = false;
    String imagUrl = null;
    String img_url = null;
    String caption = null;
    String content = null;
    /**
     * Replaced by setFootList when the type is 0.
     */
    private List<HomeStaggeredData> footList = new ArrayList<HomeStaggeredData>();
    private StaggeredGridView gridView;
    private NewQJHomeFragment newQJHomeFragment;

    /**
     * Computes every size field once from the display, then stores the listener, the shared list
     * view and the fragment. Nothing in the adapter recomputes those sizes later, even after
     * setmContext swaps the context.
     */
    public NewQJHomeListAdapter(Context context, PullToRefreshListView homeListView, OnSearchListener onSearchListener, NewQJHomeFragment newQJHomeFragment, UmengShareUtils mumengShareUtils) {
        this.mContext = context;
        mAcache = ACache.get(mContext);


        // Both foot adapters are built here with the constructor's context. setFootList later
        // sends data to footViewAdapter.
        footViewAdapter = new FootViewAdapter(mContext, mumengShareUtils);
        recyleAdapter = new FootViewRecyleAdapter(mContext);

        // Each of these four methods reads SystemUtils.getDisplayWidth again, and each writes only
        // its own pair of size fields.
        mesureFoundWidthHight();
        mesureWidthHight();
        mesureWidthHightFigure();
        posterWidthHight();
        this.onSearchListener = onSearchListener;
        NewQJHomeListAdapter.homeListView = homeListView;
        this.newQJHomeFragment = newQJHomeFragment;

    }


    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    int mFoundWidth;
    int mFoundHight;

    /**
     * Scales a 640 by 340 picture to the full first display value. Example: width 1080 gives d1 =
     * 1.6875 and height 340 * 1.6875 = 573.75, which the cast truncates to 573.
     */
    private void mesureFoundWidthHight() {
        int imageWidth = 640;
        int imagHeight = 340;
        mFoundWidth = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (((float) mFoundWidth) / imageWidth);
        mFoundHight = (int) (imagHeight * d1);
    }

    int mWidth;
    int mImageHeight;

    /**
     * Fits a 300 by 196 picture into a third of the first display value. Example: width 1080 gives
     * mWidth 360, d1 1.2, and height 235.2 truncated to 235.
     */
    private void mesureWidthHight() {
        int imageWidth = 300;
        int imagHeight = 196;
        mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 3;
        float d1 = (((float) mWidth) / imageWidth);
        mImageHeight = (int) (imagHeight * d1);
    }

    int mWidthFigure;
    int mHidthFigure;

    /**
     * Scales a 320 by 160 (2:1) picture to the full first display value and rounds the height up
     * with Math.ceil instead of truncating. Example: width 1081 gives about 540.5, which becomes
     * 541. getView uses this pair as the carousel pager's layout size.
     */
    private void mesureWidthHightFigure() {
        int imageWidth = 320;
        int imagHeight = 160;
        mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (((float) mWidthFigure) / imageWidth);
        mHidthFigure = (int) Math.ceil((imagHeight * d1));
    }

    int mposterWidth;
    int mposterHight;

    /**
     * Width is the first value from SystemUtils.getDisplayWidth and height is a quarter of its
     * second value. Example: values 1080 and 1920 give 1080 by 480.
     */
    private void posterWidthHight() {
        mposterWidth = SystemUtils.getDisplayWidth(mContext)[0];
        mposterHight = SystemUtils.getDisplayWidth(mContext)[1] / 4;

    }

    /**
     * Used by performSearch as well: a requested position not below this count is reported as 1.
     */
    @Override
    public int getCount() {
        // The + 2 covers the found tab header. Example: listsize 5 with 3 found users gives 10
        // rows, positions 0 to 9.
        return mFoundListData != null ? listsize + mFoundListData.size() + 2 : listsize + 1;
    }

    /**
     * This indexes mFoundListData with the raw row position, not with the position - listsize - 2
     * offset that getView uses.
     */
    @Override
    public Object getItem(int position) {
        return mFoundListData.get(position);
    }

    @Override
    public long getItemId(int itemId) {
        // The row position itself serves as the id, so ids change whenever rows shift, for example
        // after a followed user is removed.
        return itemId;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with listsize 5: position 0 gives 0, 1 gives 1, 2 to 5 give their own position,
        // 6 gives 6, and 7 or more give 7. Each section row thus has a type of its own, so any
        // convertView handed back for it was built for that same position and style.
        if (position == 0) {
            position = PIC_SEARCG;
        } else if (position == 1) {
            position = PIC_ITEM;
        } else if (position == (listsize + 1)) {
            position = listsize + 1;
        } else if (position >= (listsize + 2)) {
            position = listsize + 2;
        }

        return position;
    }

    /**
     * Every value returned by getItemViewType must be below this count, so the count has to exceed
     * listsize + 2. The count does not depend on mFoundListData.
     */
    @Override
    public int getViewTypeCount() {
        // Example: listsize 5 gives 8 types, numbered 0 to 7.
        return listsize + 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        // getItemViewType is evaluated again in each branch. The order matters: with listsize 0,
        // position 1 equals both PIC_ITEM and listsize + 1, and the carousel branch wins because
        // it is tested first.
        if (getItemViewType(position) == PIC_ITEM) {
            // A new carousel row gets its holder and a pager sized by mWidthFigure by
            // mHidthFigure. A recycled row only gets its holder back, and in both cases
            // homecarouselFigure then rebinds the pager.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_qj_fhome_top, null);
                topViewHolder = new TopViewHolder();
                topViewHolder.autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView.findViewById(R.id.autoSlideImagehome);
                LinearLayout.LayoutParams figureMargin = new LinearLayout.LayoutParams(mWidthFigure, mHidthFigure);
                topViewHolder.autoSlidingPagerView.setLayoutParams(figureMargin);
                convertView.setTag(topViewHolder);
            } else {
                topViewHolder = (TopViewHolder) convertView.getTag();
            }

            //轮播图
            homecarouselFigure();
        } else if (getItemViewType(position) == PIC_SEARCG) {
            // The search row is wired only when it is first inflated. A recycled view keeps the
            // search view and the listeners it already has, and mSearcheditText keeps pointing at
            // the first search field.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_qj_home_search, null);
                RelativeLayout classifylayout = (RelativeLayout) convertView.findViewById(R.id.home_classify);
                searchHeaderView = new CommonSearchView(mContext);
                searchHeaderView.setChatLP(mContext);
                searchHeaderView.setFoundBK();
                searchHeaderView.SetText("搜你喜欢的照片");
                searchHeaderView.showShow();
                LinearLayout HomeSearch = (LinearLayout) convertView.findViewById(R.id.qj_home_search);
                HomeSearch.addView(searchHeaderView);
                mSearcheditText = searchHeaderView.getEtSearch();

                // A click on the search container does no search here. After the debounce it only
                // tells onSearchListener, if one is set.
                HomeSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFastDoubleClick()) {
                            if (onSearchListener != null) {
                                onSearchListener.onSearchClick();
                            }
                        }
                    }
                });

                // The classify area opens HomeClassifyAcitivty with no extras.
                classifylayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFastDoubleClick()) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, HomeClassifyAcitivty.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        } else if (getItemViewType(position) == (listsize + 1)) {
            // The found tab header is static: it is inflated once and never bound to data.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.new_home_found_tab, null);

            }

        } else if (getItemViewType(position) == (listsize + 2)) {
            // A found user row. The holder's views are looked up once per inflated view, and every
            // bind after that reuses them.
            Holde holde;
            if (convertView == null) {
                holde = new Holde();
                convertView = View.inflate(mContext, R.layout.weitufounditem, null);
                holde.found_fans = (TextView) convertView.findViewById(R.id.found_fans);
                holde.found_horizontalListView = (HorizontalListView) convertView.findViewById(R.id.found_horizontalListView);
                holde.found_iv_avatar = (ImageView) convertView.findViewById(R.id.found_iv_avatar);
                holde.found_iv_like = (ImageView) convertView.findViewById(R.id.found_iv_like);
                holde.found_username = (TextView) convertView.findViewById(R.id.found_username);
                convertView.setTag(holde);

            } else {
                holde = (Holde) convertView.getTag();
            }
            // A found row at position p shows mFoundListData[p - listsize - 2]. Example: listsize
            // 5, position 7 reads index 0.
            final int circlePositon = position - listsize - 2;
            final RcUserDataList rcUserData = mFoundListData.get(circlePositon);
            // With no userShow, nothing below runs, so a recycled view keeps the previous user's
            // name, avatar, icons and listeners.
            if (rcUserData.userShow != null) {
                final ImageDetailLikeData userdata = rcUserData.userShow;
                holde.found_username.setText(userdata.nickName);
                // The fans text is set only when amount exists. Otherwise the recycled view keeps
                // its earlier text.
                if (userdata.amount != null) {
                    holde.found_fans.setText("粉丝 " + userdata.amount.fans);
                }
                // An empty or null avatar URL falls back to the bundled default avatar instead of
                // calling the image loader.
                if (!TextUtils.isEmpty(userdata.avatar)) {
                    ImageLoaderManager.getImageLoaderManager(mContext)
                            .setDisplayImage(userdata.avatar, holde.found_iv_avatar, -1, -1, ImageLoaderManager.AVATAR);
                } else {
                    holde.found_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
                }
                // Listeners are replaced on every bind, so each one captures this bind's userdata
                // and circlePositon.
                holde.found_iv_avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isFastDoubleClick()) {
                            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                            // The user id is sent as a String extra under the key userID.
                            intent.putExtra("userID", String.valueOf(userdata.id));
                            mContext.startActivity(intent);
                        }
                    }
                });
                // The icon reflects hasFollowed. The follow callbacks change this flag and then
                // call notifyDataSetChanged so the icon is redrawn.
                if (userdata.hasFollowed) {
                    holde.found_iv_like.setImageResource(R.drawable.icon_followed);
                } else {
                    holde.found_iv_like.setImageResource(R.drawable.icon_following);
                }
                holde.found_iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFastDoubleClick()) {
                            // Two gates run in order before any network call: a logged-in user,
                            // then a set user name. Each failure shows its dialog and returns.
                            if (!MWTUserManager.getInstance().isLoaded()) {
                                TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_add));
                                return;
                            }
                            if (!MWTUserManager.getInstance().isUserName()) {
                                TiplandingDialogUtil.CheckUserName(mContext);
                                return;
                            }
                            // Not followed yet, so this follows the user. Otherwise the branch
                            // below cancels the follow.
                            if (!userdata.hasFollowed) {
                                MyFriendManager.getInstall().getFollow(mContext, userdata, new OnAsyncResultListener<ImageDetailLikeData>() {

                                    @Override
                                    public void onSuccess(ImageDetailLikeData reustlt) {
                                        userdata.hasFollowed = true;
                                        // A successful follow takes the user out of the list at
                                        // the index captured at bind time. After
                                        // notifyDataSetChanged the row is gone and each later
                                        // found row moves up by one.
                                        mFoundListData.remove(circlePositon);
                                        notifyDataSetChanged();
                                        Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // A failed follow changes no state and shows a message for
                                        // 1000 ms.
                                        SVProgressHUD.showInViewWithoutIndicator(mContext, "关注失败！", 1000L);
                                    }

                                    @Override
                                    public void onCache(int cachesize, ImageDetailLikeData reustlt) {
                                    }
                                });
                            } else {
                                // Cancelling only clears the flag and redraws the row. Unlike
                                // follow, the user stays in the list.
                                MyFriendManager.getInstall().getCacelFollow(mContext, userdata, new OnAsyncResultListener<ImageDetailLikeData>() {

                                    @Override
                                    public void onSuccess(ImageDetailLikeData reustlt) {
                                        userdata.hasFollowed = false;
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        SVProgressHUD.showInViewWithoutIndicator(mContext, "取消关注失败！", 1000L);
                                    }

                                    @Override
                                    public void onCache(int cachesize, ImageDetailLikeData reustlt) {
                                    }
                                });
                            }
                        }
                    }
                });
                // A new strip adapter is built on every bind. When imageUser is null the recycled
                // view keeps its previous adapter.
                if (rcUserData.imageUser != null) {
                    NewWeitufounditem_adapter adapter = new NewWeitufounditem_adapter(mContext, rcUserData.imageUser, userdata);
                    holde.found_horizontalListView.setAdapter(adapter);
                }
            }
        } else if (getItemViewType(position) == position) {
            // At most one of these holders is non-null after the branches below, and the blocks
            // that follow act only on that holder.
            FivePictureHolder fivePictureHolder = null;
            OnePictureHolder onePictureHolder = null;
            TwoPictureHolder twoPictureHolder = null;
            FourPictureHolder fourPictureHolder = null;
            PosterPictureHolder posterPictureHolder = null;

            if (convertView == null) {


                // The layout is chosen by styles at position - 2. Codes 1, 2 and 3 share the
                // item_picture layout and differ only in the holder type and in the adapter set
                // later.
                if (styles.get(position - 2) == 1) {
                    fivePictureHolder = new FivePictureHolder();
                    convertView = View.inflate(mContext, R.layout.item_picture, null);
                    fivePictureHolder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
                    fivePictureHolder.five_picture_caption = (TextView) convertView.findViewById(R.id.five_picture_caption);
                    fivePictureHolder.More_textview = (TextView) convertView.findViewById(R.id.More_textview);
                    fivePictureHolder.ll_home = (LinearLayout) convertView.findViewById(R.id.llhome);
                    convertView.setTag(fivePictureHolder);
                } else if (styles.get(position - 2) == 0) {
                    posterPictureHolder = new PosterPictureHolder();
                    convertView = View.inflate(mContext, R.layout.item_poster_picture, null);
                    posterPictureHolder.imageViewposter = (ImageView) convertView.findViewById(R.id.imageViewposter);
                    posterPictureHolder.pos_picture_caption = (TextView) convertView.findViewById(R.id.pos_picture_caption);
                    convertView.setTag(posterPictureHolder);
                } else if (styles.get(position - 2) == 2) {
                    onePictureHolder = new OnePictureHolder();
                    convertView = View.inflate(mContext, R.layout.item_picture, null);
                    onePictureHolder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
                    onePictureHolder.five_picture_caption = (TextView) convertView.findViewById(R.id.five_picture_caption);
                    onePictureHolder.More_textview = (TextView) convertView.findViewById(R.id.More_textview);
                    onePictureHolder.ll_home = (LinearLayout) convertView.findViewById(R.id.llhome);
                    convertView.setTag(onePictureHolder);
                } else if (styles.get(position - 2) == 3) {
                    twoPictureHolder = new TwoPictureHolder();
                    convertView = View.inflate(mContext, R.layout.item_picture, null);
                    twoPictureHolder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
                    twoPictureHolder.five_picture_caption = (TextView) convertView.findViewById(R.id.five_picture_caption);
                    twoPictureHolder.More_textview = (TextView) convertView.findViewById(R.id.More_textview);
                    twoPictureHolder.ll_home = (LinearLayout) convertView.findViewById(R.id.llhome);
                    convertView.setTag(twoPictureHolder);
                } else if (styles.get(position - 2) == 4) {
                    fourPictureHolder = new FourPictureHolder();
                    convertView = View.inflate(mContext, R.layout.item_style_four, null);
                    fourPictureHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                    fourPictureHolder.heightViewPager = (WrapContentHeightViewPager) convertView.findViewById(R.id.vp_viewpager);
                    fourPictureHolder.four_picture_caption = (TextView) convertView.findViewById(R.id.four_picture_caption);
                    fourPictureHolder.More_fourview = (TextView) convertView.findViewById(R.id.More_fourview);
                    fourPictureHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_linearLayout);
                    fourPictureHolder.ll_homefour = (LinearLayout) convertView.findViewById(R.id.ll_homefour);
                    convertView.setTag(fourPictureHolder);
                } else {
                    NOPictureHolder nopictureHolder = new NOPictureHolder();
                    convertView = View.inflate(mContext, R.layout.item_null, null);
                    convertView.setTag(nopictureHolder);
                }
            } else {
                // Recycled view: since each section position has its own view type, the tag is the
                // holder created for this same position and style, and the cast matches as long as
                // styles is unchanged.
                if (styles.get(position - 2) == 0) {
                    posterPictureHolder = (PosterPictureHolder) convertView.getTag();
                } else if (styles.get(position - 2) == 1) {
                    fivePictureHolder = (FivePictureHolder) convertView.getTag();
                } else if (styles.get(position - 2) == 2) {
                    onePictureHolder = (OnePictureHolder) convertView.getTag();
                } else if (styles.get(position - 2) == 3) {
                    twoPictureHolder = (TwoPictureHolder) convertView.getTag();
                } else if (styles.get(position - 2) == 4) {
                    fourPictureHolder = (FourPictureHolder) convertView.getTag();
                } else {
                    NOPictureHolder tag = (NOPictureHolder) convertView.getTag();
                }
            }
            // Content comes from data at position - 1, while the layout came from styles at
            // position - 2. Example: position 2 reads styles[0] and data[1].
            final HomeIndexResult homeIndexResult = data.get(position - 1);
            // Passed to performSearch as its position argument. That method reports it back unless
            // getCount() is 1 or less.
            final int needSort = 1;
            if (fivePictureHolder != null) {
                fivePictureHolder.five_picture_caption.setText(homeIndexResult.introduce);

                // sourceType is matched with contains. The first matching branch wins, and this
                // holder tests manual before search, unlike the other holders. The advertis branch
                // does nothing.
                if (homeIndexResult.sourceType.contains("manual")) {
                    fivePictureHolder.More_textview.setVisibility(View.GONE);
                } else if (homeIndexResult.sourceType.contains("search")) {
                    fivePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                    fivePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("activity")) {
                    // The activity style puts a label on the more view, fixes the bar height at 38
                    // dp and recolours both texts. Nothing resets these settings, so they remain
                    // on the view whenever it is bound again.
                    fivePictureHolder.More_textview.setText("参赛  ");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.dip2px(mContext, 38));
                    lp.setMargins(0, 0, 0, 0);
                    fivePictureHolder.ll_home.setLayoutParams(lp);
                    fivePictureHolder.five_picture_caption.setBackgroundResource(R.drawable.red);
                    fivePictureHolder.five_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    fivePictureHolder.More_textview.setBackgroundResource(R.drawable.yellow);
                    fivePictureHolder.More_textview.setTextColor(Color.parseColor("#cc0033"));
                    fivePictureHolder.five_picture_caption.setTextColor(Color.WHITE);
                    fivePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                    fivePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("advertis")) {
                }

                // The activity flag is passed to the strip adapter so it can treat activity
                // sections differently.
                if (homeIndexResult.sourceType.contains("activity")) {
                    NewHomeFivePictureAdapter fivePictureAdapter = new NewHomeFivePictureAdapter(mContext, homeIndexResult, true);
                    fivePictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
                } else {
                    NewHomeFivePictureAdapter fivePictureAdapter = new NewHomeFivePictureAdapter(mContext, homeIndexResult, false);
                    fivePictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
                }
            }

            if (posterPictureHolder != null) {
                // The poster is sized by Width() and Hight(), that is, the full first display
                // value by a third of the second.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width(), Hight());
                posterPictureHolder.imageViewposter.setLayoutParams(params);
                // Only the first data entry is shown. With empty data the image load is skipped,
                // and a recycled view keeps its old image.
                if (homeIndexResult.data.size() > 0) {
                    ImageLoaderManager.getImageLoaderManager(mContext)
                            .setDisplayImageSmall(homeIndexResult.data.get(0).imageUrl, posterPictureHolder.imageViewposter, -1, -1, ImageLoaderManager.PICTURE);
                }

                posterPictureHolder.pos_picture_caption.setText(homeIndexResult.introduce);
                // On click, the first entry's linkData, cut after its first colon by
                // SplitLinkData, becomes contentUrl. The content extra is a fixed value.
                final ArrayList<HomeIndexData> adv = homeIndexResult.data;
                posterPictureHolder.imageViewposter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFastDoubleClick()) {
                            if (adv != null && adv.size() > 0) {
                                HomeIndexData indexData = adv.get(0);
                                String link = SplitLinkData(indexData.linkData);
                                MWTHomeRotation homeRotation = new MWTHomeRotation();
                                homeRotation.HCoverUrl = indexData.imageUrl;
                                homeRotation.Url = link;
                                homeRotation.Caption = indexData.text1;
                                homeRotation.Subtitle = indexData.text2;
                                Intent intent = new Intent();
                                intent.setClass(mContext, MWTContentActivity.class);
                                intent.putExtra("content", "1244");
                                intent.putExtra("contentUrl", homeRotation.Url);
                                intent.putExtra("imageUrl", homeRotation.HCoverUrl);
                                intent.putExtra("caption", homeRotation.Caption);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
            }


            // Same bindings as the five-picture holder, except that search is tested before manual
            // and NewHomeOnePictureAdapter fills the strip.
            if (onePictureHolder != null) {
                onePictureHolder.five_picture_caption.setText(homeIndexResult.introduce);
                if (homeIndexResult.sourceType.contains("search")) {
                    onePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                    onePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("manual")) {
                    onePictureHolder.More_textview.setVisibility(View.GONE);
                } else if (homeIndexResult.sourceType.contains("activity")) {
                    onePictureHolder.More_textview.setText("参赛  ");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.dip2px(mContext, 38));
                    lp.setMargins(0, 0, 0, 0);
                    onePictureHolder.ll_home.setLayoutParams(lp);
                    onePictureHolder.five_picture_caption.setBackgroundResource(R.drawable.red);
                    onePictureHolder.five_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    onePictureHolder.More_textview.setBackgroundResource(R.drawable.yellow);
                    onePictureHolder.More_textview.setTextColor(Color.parseColor("#cc0033"));
                    onePictureHolder.five_picture_caption.setTextColor(Color.WHITE);
                    onePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                    onePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("advertis")) {
                }

                if (homeIndexResult.sourceType.contains("activity")) {
                    NewHomeOnePictureAdapter fivePictureAdapter = new NewHomeOnePictureAdapter(mContext, homeIndexResult, true);
                    onePictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
                } else {
                    NewHomeOnePictureAdapter fivePictureAdapter = new NewHomeOnePictureAdapter(mContext, homeIndexResult, false);
                    onePictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
                }
            }

            // Same bindings again with NewHomeTwoPictureAdapter. Here the caption text is set
            // after the sourceType branches.
            if (twoPictureHolder != null) {
                if (homeIndexResult.sourceType.contains("search")) {
                    twoPictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                    twoPictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("manual")) {
                    twoPictureHolder.More_textview.setVisibility(View.GONE);
                } else if (homeIndexResult.sourceType.contains("activity")) {
                    twoPictureHolder.More_textview.setText("参赛  ");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.dip2px(mContext, 38));
                    lp.setMargins(0, 0, 0, 0);
                    twoPictureHolder.ll_home.setLayoutParams(lp);
                    twoPictureHolder.five_picture_caption.setBackgroundResource(R.drawable.red);
                    twoPictureHolder.five_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    twoPictureHolder.More_textview.setBackgroundResource(R.drawable.yellow);
                    twoPictureHolder.More_textview.setTextColor(Color.parseColor("#cc0033"));
                    twoPictureHolder.five_picture_caption.setTextColor(Color.WHITE);
                    twoPictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                    twoPictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });

                } else if (homeIndexResult.sourceType.contains("advertis")) {
                }
                twoPictureHolder.five_picture_caption.setText(homeIndexResult.introduce);
                if (homeIndexResult.sourceType.contains("activity")) {
                    NewHomeTwoPictureAdapter fivePictureAdapter = new NewHomeTwoPictureAdapter(mContext, homeIndexResult, true);
                    twoPictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
                } else {
                    NewHomeTwoPictureAdapter fivePictureAdapter = new NewHomeTwoPictureAdapter(mContext, homeIndexResult, false);
                    twoPictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
                }
            }

            // The paged section's pager is sized Width() by Hight(), like the poster.
            if (fourPictureHolder != null) {
                fourPictureHolder.four_picture_caption.setText(homeIndexResult.introduce);
                if (homeIndexResult.sourceType.contains("search")) {
                    fourPictureHolder.four_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                    fourPictureHolder.More_fourview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                performSearch(needSort, homeIndexResult.sourceData);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("manual")) {
                    fourPictureHolder.More_fourview.setVisibility(View.GONE);
                } else if (homeIndexResult.sourceType.contains("activity")) {
                    fourPictureHolder.More_fourview.setText("参赛  ");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.dip2px(mContext, 38));
                    lp.setMargins(0, 0, 0, 0);
                    fourPictureHolder.ll_homefour.setLayoutParams(lp);
                    fourPictureHolder.four_picture_caption.setBackgroundResource(R.drawable.red);
                    fourPictureHolder.four_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    fourPictureHolder.More_fourview.setBackgroundResource(R.drawable.yellow);
                    fourPictureHolder.More_fourview.setTextColor(Color.parseColor("#cc0033"));
                    fourPictureHolder.four_picture_caption.setTextColor(Color.WHITE);
                    fourPictureHolder.four_picture_caption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                    fourPictureHolder.More_fourview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                activityMore(homeIndexResult);
                            }
                        }
                    });
                } else if (homeIndexResult.sourceType.contains("advertis")) {
                }
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(Width(), Hight());
                fourPictureHolder.heightViewPager.setLayoutParams(viewParams);
                int count;
                // At most 10 pages. Example: 14 entries give 10 pages and 10 dots, and 3 entries
                // give 3 of each.
                if (homeIndexResult.data.size() >= 10) {
                    count = 10;
                } else {
                    count = homeIndexResult.data.size();
                }
                fourPictureHolder.heightViewPager.setAdapter(new HomeFourViewPagerAdapter(mContext, homeIndexResult, count));
                fourPictureHolder.imageViews = new ImageView[count];
                // The container holds the previous bind's dots. Clearing it first stops the dots
                // from piling up on a recycled view.
                fourPictureHolder.linearLayout.removeAllViews();
                ImageView icon;
                for (int i = 0; i < count; i++) {
                    icon = new ImageView(mContext);
                    // Dot size is a fiftieth of the width and the left gap is a sixtieth. Example:
                    // width 1080 gives 21 px dots with an 18 px gap.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Width() / 50, Width() / 50);
                    layoutParams.setMargins(Width() / 60, 0, 0, 0);
                    icon.setLayoutParams(layoutParams);
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    icon.setBackgroundResource(R.drawable.viewpagercoint);
                    fourPictureHolder.imageViews[i] = icon;
                    fourPictureHolder.linearLayout.addView(icon);
                }
                // The disabled state marks the current page, which starts at page 0. When count is
                // 0 there is no dot to mark.
                if (count > 0) {
                    fourPictureHolder.imageViews[0].setEnabled(false);
                }
                // Copied to a final local so that the listener changes this bind's dots and not
                // those of a later bind.
                final ImageView[] images = fourPictureHolder.imageViews;
                fourPictureHolder.heightViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // On each page change all dots are enabled again and then only the
                        // selected one is disabled, so exactly one dot shows as current.
                        for (int j = 0; j < images.length; j++) {
                            images[j].setEnabled(true);
                        }
                        images[i].setEnabled(false);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * A third of the second value from SystemUtils.getDisplayWidth. It is read fresh on every
     * call.
     */
    private int Hight() {
        return SystemUtils.getDisplayWidth(mContext)[1] / 3;
    }

    /**
     * The first value from SystemUtils.getDisplayWidth, read fresh on every call.
     */
    private int Width() {
        return SystemUtils.getDisplayWidth(mContext)[0];
    }

    /**
     * Width of the default display from WindowManager. setImage uses it, and half of it, as the
     * carousel image load size.
     */
    private int getScreenWidth() {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Holds the carousel pager. The single topViewHolder field points at the most recent instance.
     */
    private class TopViewHolder {

        MWTAutoSlidingPagerView autoSlidingPagerView;

    }

    /**
     * Rebuilds the three carousel lists from mCarouselFigures and resets the pager. Any exception,
     * such as null figures or too few imageViews, is swallowed and the carousel keeps its earlier
     * state. With no figures the loop body never runs, so the old adapter and scrolling stay as
     * they were.
     */
    private void homecarouselFigure() {
        try {
            homeRotations.clear();
            imageIdList.clear();
            Captions.clear();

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
                // The adapter, listener and auto scroll are recreated and restarted on every pass
                // of the loop and on every bind of the carousel row. The three lists above are
                // cleared at the start of each call and refilled here.
                imagePagerAdapter = new ImagePagerAdapter();
                // ImagePagerAdapter's constructor loads images only for the URLs collected so far.
                // On pass i only entries 0 to i get images and click handlers, and only the last
                // pass covers them all.
                topViewHolder.autoSlidingPagerView.setAdapter(imagePagerAdapter);
                topViewHolder.autoSlidingPagerView.setOnPageChangeListener(new MyOnPageChangeListener());
                // Starting in the middle of the endless
                // adapter leaves room to swipe either way. With 3 images, 1073741823 % 3 is 0, so
                // the first image shows.
                topViewHolder.autoSlidingPagerView.setCurrentItem(Integer.MAX_VALUE / 2);
                topViewHolder.autoSlidingPagerView.setInterval(3000);
                topViewHolder.autoSlidingPagerView.setScrollDurationFactor(2);
                topViewHolder.autoSlidingPagerView.startAutoScroll();
            }
        } catch (Exception e) {
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Remaps the edge pages: page 0 jumps to the last figure and page size jumps to 1, without
         * animation. Example with 3 figures: selecting page 3 moves to page 1. Since paging starts
         * at Integer.MAX_VALUE / 2, these edges are only reached after swiping far back.
         */
        @Override
        public void onPageSelected(int position) {
            int newPosition = position;
            if (position == 0) {
                newPosition = mCarouselFigures.size() - 1;
            } else if (position == mCarouselFigures.size()) {
                newPosition = 1;
            } else {
                newPosition = position;
            }
            // A jump happens only when the page was remapped. The onPageSelected call that the
            // jump causes lands on a page that maps to itself, so it stops there.
            if (position != newPosition) {
                topViewHolder.autoSlidingPagerView.setCurrentItem(newPosition, false);
            }
        }

    }

    /**
     * Endless pager over the shared imageViews. Each position uses view position % size, so
     * far-apart pages share the same ImageView object.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
            setImage();
        }

        /**
         * For each collected URL, loads the image into the matching view and sets its click target
         * from linkData. setOnClickListener replaces any handler left from an earlier adapter on
         * the same view.
         */
        public void setImage() {
            int i = 0;
            for (i = 0; i < imageIdList.size(); i++) {
                ImageLoaderManager.getImageLoaderManager(mContext)
                        .setDisplayImageSmall(imageIdList.get(i), imageViews.get(i), getScreenWidth(), getScreenWidth() / 2, ImageLoaderManager.PICTURE);
                // The order matters: the exact values activitylist and articlelist are checked
                // before contains("activity"), which would match activitylist too. Then
                // contains("adv") is checked, and anything else falls back to homeRotations.
                if (mCarouselFigures.get(i).linkData.equals("activitylist")) {
                    final int position = i;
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
                } else if (mCarouselFigures.get(i).linkData.equals("articlelist")) {
                    final int position = i;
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
                } else if (mCarouselFigures.get(i).linkData.contains("activity")) {
                    final int position = i;
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, Activity_Info.class);
                                // The activity id is the part of linkData after the first colon.
                                intent.putExtra(Activity_Info.ACTIVITY_ID, SplitLinkData(mCarouselFigures.get(position).linkData));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else if (mCarouselFigures.get(i).linkData.contains("adv")) {
                    final int position = i;
                    imageViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                HomeIndexData indexData = mCarouselFigures.get(position);
                                // The part after the first colon is passed both as the share URL
                                // and as the content URL.
                                String link = SplitLinkData(indexData.linkData);
                                MWTHomeRotation homeRotation = new MWTHomeRotation();
                                homeRotation.HCoverUrl = indexData.imageUrl;
                                homeRotation.Url = link;
                                homeRotation.Caption = indexData.text1;
                                homeRotation.Subtitle = indexData.text2;
                                Intent intent = new Intent();
                                intent.setClass(mContext, MWTContentActivity.class);
                                intent.putExtra("content", homeRotation.Caption);//点击事件的标题
                                intent.putExtra("shareUrl", homeRotation.Url);//分享的url地址
                                intent.putExtra("contentUrl", homeRotation.Url);//点击的url
                                intent.putExtra("imageUrl", homeRotation.HCoverUrl);
                                intent.putExtra("caption", homeRotation.Caption);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else {
                    final int position = i;
                    imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isFastDoubleClick()) {
                                // Reads homeRotations by the same index i, which matches the
                                // entry appended for mCarouselFigures[i] by homecarouselFigure.
                                MWTHomeRotation homeRotation = homeRotations.get(position);
                                Intent intent = new Intent(mContext, MWTContentActivity.class);
                                intent.putExtra("content", homeRotation.Caption);
                                intent.putExtra("shareUrl", homeRotation.Url);
                                intent.putExtra("contentUrl", homeRotation.Url);
                                intent.putExtra("imageUrl", homeRotation.HCoverUrl);
                                intent.putExtra("caption", homeRotation.Caption);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getCount() {
            // A maximum page count makes the pager seem endless. Real content repeats through the
            // modulo in instantiateItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example with 3 views: position 1073741824 maps to view 1.
            int nowcount = position % imageViews.size();
            // Because views are shared between positions, the chosen view may still be attached to
            // its previous page. It is detached first, since a view with a parent cannot be added
            // again.
            if (imageViews.get(nowcount).getParent() == null) {
                container.addView(imageViews.get(nowcount), 0);
            } else {
                ((ViewGroup) imageViews.get(nowcount).getParent()).removeView(imageViews.get(nowcount));
                container.addView(imageViews.get(nowcount));
            }
            return imageViews.get(nowcount);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are removed only when there are more than two. With one or two views, nearby
            // positions map to the same view, so removing it for a page being destroyed could
            // detach a view that is still shown.
            if (imageViews.size() > 2) {
                container.removeView(imageViews.get(position % imageViews.size()));
            }
        }
    }

    /**
     * Shows a message and returns when either string is empty. Otherwise, if position contains one
     * of two markers, likeDatas is split on colons, and when its first part contains search, the
     * second part becomes the search keyword.
     */
    private void spliteLikeData(int postion, String position, String likeDatas) {
        if (TextUtils.isEmpty(position) || TextUtils.isEmpty(likeDatas)) {
            Toast.makeText(mContext, "搜索数据为空,请尝试更换其他关键词搜索。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (position.contains("mhrs") || position.contains("shzm")) {
            String type[] = likeDatas.split(":");
            if (type[0].contains("search")) {
                performSearch(postion, type[1]);
            }
        }
    }

    /**
     * Opens the picture activity with the given value under the feed extra.
     */
    private void toPicActivity(String feed) {
        Intent intent = new Intent(mContext, MWTPicActivity.class);
        intent.putExtra("feed", feed);
        mContext.startActivity(intent);
    }

    /**
     * Opens the classify detail with the category's feed id and name.
     */
    private void startHomeClassifyActivity(HomeClassify homeClassify) {
        Intent intent = new Intent(mContext, HomeClassifyInfo.class);
        intent.putExtra("feedId", homeClassify.feedID);
        intent.putExtra("categoryName", homeClassify.categoryName);
        mContext.startActivity(intent);
    }

    /**
     * Same extras as startHomeClassifyActivity, sent to the tourism activity instead.
     */
    private void startTourismClassifyActivity(HomeClassify homeClassify) {
        Intent intent = new Intent(mContext, HomeTourismActivity.class);
        intent.putExtra("feedId", homeClassify.feedID);
        intent.putExtra("categoryName", homeClassify.categoryName);
        mContext.startActivity(intent);
    }

    /**
     * The number is sent as a String under the type extra. Example: 3 becomes "3".
     */
    private void toTemp(int n) {
        Intent intent = new Intent(mContext, MWTSubFoundActivity.class);
        intent.putExtra("type",
                "" + n);
        mContext.startActivity(intent);
    }

    /**
     * Opens the new picture activity for the given feed id.
     */
    private void startPopule(String feedId) {
        Intent intent = new Intent(mContext, MWTNewPicActivity.class);
        intent.putExtra("feedId", feedId);
        mContext.startActivity(intent);
    }

    /**
     * Shows a blocking HUD, then asks MWTAssetManager.searchAssets for the keyword with the
     * arguments 1 and 50. Both outcomes dismiss the HUD and end the list refresh.
     */
    private void performSearch(final int postion, final String keyword) {
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        MWTAssetManager am = MWTAssetManager.getInstance();
        am.searchAssets(keyword, 1, 50, new MWTCallback1<List<MWTAsset>>() {
            @Override
            public void success(List<MWTAsset> assets) {
                SVProgressHUD.dismiss(mContext);
                // Asset IDs are copied in result order. An empty result gives an empty array, and
                // that is still reported.
                int assetNum = assets.size();
                String assetIDs[] = new String[assetNum];
                for (int i = 0; i < assetNum; i++) {
                    assetIDs[i] = assets.get(i).getAssetID();
                }
                if (onSearchListener != null) {
                    // A position not below getCount() is reported as 1. Example: getCount() 10 and
                    // postion 12 report 1, while postion 4 reports 4.
                    int realPosition = postion;
                    if (getCount() <= postion) {
                        realPosition = 1;
                    }
                    onSearchListener.onSearchResult(new SearchOnBack(realPosition, keyword, assetIDs));
                }
                stopRefreshAnimation();
            }

            @Override
            public void failure(MWTError error) {
                SVProgressHUD.dismiss(mContext);
                if (mContext != null) {
                    // Failure leaves the listener uninformed and only shows a network message for
                    // 2000 ms.
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索失败，请检查网络", 2000L);
                }
                stopRefreshAnimation();
            }
        });
    }

    /**
     * On the keyboard's search action this hides the keyboard, rejects empty input with a message,
     * and otherwise searches the text with position 1. It returns false, so the event is not
     * marked as handled.
     */
    private class searchOnclick implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                }
                if (textView.length() == 0) {
                    Toast.makeText(mContext, "输入的内容不要为空！", Toast.LENGTH_SHORT).show();
                } else {
                    String text = textView.getText().toString();
                    performSearch(1, text);
                }
            }
            return false;
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel by adding 0.5 before truncating.
     * Example: 38 dp at density 2.75 is 104.5, which becomes 105.
     */
    public static int dip2px(Context context, float f) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f);
    }

    public void stopRefreshAnimation() {
        if (homeListView != null) {
            // onRefreshComplete runs 1000 ms later through the list view's post queue, so even a
            // fast search result leaves the refresh indicator up for about a second.
            homeListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeListView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Stores the caller's lists and the section count as they are, without copying them and
     * without notifying. The caller has to refresh the list afterwards, and a new size shifts the
     * found tab and every found row.
     */
    public void setmCarouselFigures(ArrayList<RcUserDataList> mFoundListData, ArrayList<HomeIndexData> mCarouselFigures,
                                    List<ImageView> imageViews, ArrayList<HomeIndexResult> data,
                                    List<Integer> orders, List<Integer> styles, final int size) {


        this.imageViews = imageViews;
        this.mCarouselFigures = mCarouselFigures;
        this.data = data;
        this.orders = orders;
        this.styles = styles;
        this.listsize = size;
        this.mFoundListData = mFoundListData;

    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }


    /**
     * Only the context is swapped. The cache and the size fields computed in the constructor stay
     * as they were.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Holder for style code 2 in the item_picture layout. Style codes 1 and 3 use holders with the
     * same fields.
     */
    class OnePictureHolder {
        HorizontalListView horizontalListView;
        TextView five_picture_caption;
        TextView More_textview;
        LinearLayout ll_home;

    }

    /**
     * Holder for style code 0: one sized poster image and its caption.
     */
    class PosterPictureHolder {
        ImageView imageViewposter;
        TextView pos_picture_caption;
    }


    /**
     * Tag for the empty item_null layout used by unknown style codes. getView never sets imageNO.
     */
    class NOPictureHolder {
        ImageView imageNO;
    }

    class TwoPictureHolder {
        HorizontalListView horizontalListView;
        TextView five_picture_caption;
        TextView More_textview;
        LinearLayout ll_home;
    }

    class HoldeImage {
        ImageView imageView;
        TextView actvityFlag;
    }


    /**
     * Holder for style code 1, bound with NewHomeFivePictureAdapter.
     */
    class FivePictureHolder {
        HorizontalListView horizontalListView;
        TextView five_picture_caption;
        TextView More_textview;  // 更多
        LinearLayout ll_home;
    }

    /**
     * Holder for style code 4. imageViews is rebuilt on every bind so that its length matches the
     * page count.
     */
    class FourPictureHolder {
        WrapContentHeightViewPager heightViewPager;
        LinearLayout linearLayout;  // page indicator container
        ImageView[] imageViews;  // page indicator dots
        RelativeLayout relativeLayout;
        TextView four_picture_caption;//文字的标题
        TextView More_fourview;
        LinearLayout ll_homefour;
    }

    /**
     * Holder for a found user row: avatar, follow icon, name, fans text and the user's image
     * strip.
     */
    class Holde {
        ImageView found_iv_avatar, found_iv_like;
        TextView found_username, found_fans;
        HorizontalListView found_horizontalListView;
    }

    /**
     * Only type 0 takes effect. It stores the list and passes it to footViewAdapter with true; any
     * other type is ignored.
     */
    public void setFootList(List<HomeStaggeredData> datas, int type) {
        if (type == 0) {
            this.footList = datas;
            footViewAdapter.notifyFoot(datas, true);
        }
    }

    /**
     * 截取LinkData里面的链接
     */
    private String SplitLinkData(String LinkData) {
        // Keeps everything after the first colon. Example: "adv:abc" gives "abc". Without a colon
        // indexOf returns -1, so substring(0) returns the whole string.
        int sp = LinkData.indexOf(":");
        return LinkData.substring(sp + 1, LinkData.length());
    }

    /**
     * The section's sourceData is used as the activity id.
     */
    private void activityMore(HomeIndexResult homeIndexResult) {
        Intent intent = new Intent();
        intent.setClass(mContext, Activity_Info.class);
        intent.putExtra(Activity_Info.ACTIVITY_ID, homeIndexResult.sourceData);
        mContext.startActivity(intent);
    }

    /**
     * Expects the clicked view's tag to be a HomeClassify and opens the picture list for its feed
     * id.
     */
    class tagItemClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            HomeClassify homeClassify = (HomeClassify) view.getTag();
            Intent intent = new Intent(mContext, MWTNewPicActivity.class);
            intent.putExtra("feedId", homeClassify.feedID);
            mContext.startActivity(intent);
        }
    }

    /**
     * With isClear, a non-null list replaces the contents in place, and a null list leaves them
     * unchanged. Without isClear the new entries are appended. Every path then notifies, so
     * getCount picks up the new size.
     */
    public void setmFoundListData(boolean isClear, ArrayList<RcUserDataList> mupFoundListData) {

        if (isClear) {
            if (mupFoundListData != null) {
                mFoundListData.clear();
                mFoundListData.addAll(mupFoundListData);
            }
        } else {
            mFoundListData.addAll(mupFoundListData);
        }
        notifyDataSetChanged();
    }

    /**
     * Static, so one timestamp is shared by every click handler in every adapter instance.
     */
    private static long lastClickTime;

    /**
     * Returns true for a click 1 to 999 ms after the last accepted click, without updating the
     * timestamp, so the window is always measured from an accepted click. Example: accepted at t,
     * then t + 400 is rejected and t + 1000 is accepted. A gap of 0 ms is accepted because of the
     * 0 < timeD test.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
