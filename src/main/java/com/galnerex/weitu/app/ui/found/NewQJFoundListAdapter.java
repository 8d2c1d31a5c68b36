/*
 * Feeds a pull-to-refresh ListView whose rows are, in order: a search bar, an auto-sliding banner
 * carousel with page dots, rows of suggested users at positions 2 to listsize, a six-tag category
 * bar, and rows of up to three pictures or videos. The picture rows come from the list kept in the
 * ActListData singleton. setmCarouselActPicFigures and setmFoundListData fill that list, and
 * getView regroups it into threes on each bind. Each time the banner row binds, its pages, links
 * and dots are rebuilt through topViewHolder, which the page listener also uses. Taps on banners,
 * cells, users and tags launch activities or reach the OnTagClickListener.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.DynamicCommentData;
import com.galnerex.weitu.app.protocol.DynamicLikeData;
import com.galnerex.weitu.app.protocol.HomeClassifyFound;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.LbtAndTalkData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.RCImageDetailData;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.ui.Video.VideoInfoActivity;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.home.ActListData;
import com.galnerex.weitu.app.ui.home.FootViewAdapter;
import com.galnerex.weitu.app.ui.home.FootViewRecyleAdapter;
import com.galnerex.weitu.app.ui.home.NewQJHomeFragment;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.ui.user.NewFoundUsersActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class NewQJFoundListAdapter extends BaseAdapter {
    public final static String TAG = NewQJFoundListAdapter.class.getSimpleName();
    public final static String CACHEIMAGEARTICLE = "cacheimagearticle";
    public static final int PIC_SEARCG = 0;
    public static final int PIC_ITEM = 1;
    public static final int PIC_CIRCL = 100;
    public int PIC_DUTU = 2;
    public final static String TYPEARTICLE = "article";

    public final static String TYPECATEGORY = "category";
    public final static String TYPESEARCH = "search";
  


    /**
     * Found items split into groups of three, one group per picture row. initdata rebuilds it each
     * time a picture row binds, so the groups match the ActListData list as it is at that moment.
     */
    private ArrayList<List<RCImageDetailData>> allList;
    /**
     * Suggested users shown in the user rows. While it is null, a newly inflated user row gets no
     * adapter and no click handler.
     */
    private ArrayList<RcUserDataList> talkList;
    /**
     * Holder of the most recently bound carousel row. homecarouselFigure, setcount and the page
     * listener all work on it, so they act on whichever carousel view getView bound last.
     */
    private TopViewHolder topViewHolder = null;
    private Context mContext;
    private ArrayList<HomeClassify> homeClassifies;
    /**
     * Index of the last user row. The tag bar sits at listsize + 1 and picture rows start at
     * listsize + 2. setmCarouselActPicFigures sets it, though it can also be written directly.
     */
    public int listsize;
    private LbtAndTalkData data;
    private RelativeLayout searchShow;
    /**
     * Number of picture rows: the found list size divided by three, rounded up.
     * setmCarouselActPicFigures and setmFoundListData keep it in step with the list.
     */
    private int count;
    private PullToRefreshListView homeListView;
    /**
     * Pixel sizes worked out once in the constructor from the display as it was then.
     */
    int mWidth, mHidthFigure, mWidthFigure, mposterWidth, mposterHight, mFoundHight, mFoundWidth, mImageHeight;
    /**
     * Banner image URLs, rebuilt together with homeRotations and Captions by homecarouselFigure.
     * ImagePagerAdapter pairs imageIdList with imageViews index by index.
     */
    private ArrayList<String> imageIdList = new ArrayList<String>();
    private ArrayList<HomeClassifyFound> datas = new ArrayList<HomeClassifyFound>();
    /**
     * Banner entries in carousel order. The fallback banner click reads its Url and caption by
     * index from this list.
     */
    private ArrayList<MWTHomeRotation> homeRotations = new ArrayList<MWTHomeRotation>();
    /**
     * Labels for the tag bar, one equal-width cell each. The first label is highlighted when the
     * bar is built, and a tapped label's text goes to onTagClickListener.
     */
    private String[] catag = {"推荐", "最热", "视频", "美女", "帅哥", "附近"};
    private List<String> Captions = new ArrayList();
    private ImagePagerAdapter imagePagerAdapter;
    private OnSearchListener onSearchListener;
    private CommonSearchView searchHeaderView;
    private Map<Integer, TextView> followMap = new HashMap<Integer, TextView>();
    private PopupWindow pw;

    //判断是否为滑动放图片
    private boolean isScroll = false;
    private EditText mSearcheditText;
    /**
     * Dot indicators, one per entry of homeIndexResult.data, created anew by setcount. The page
     * listener indexes into this list by dot number.
     */
    private ArrayList<ImageView> topcount;
    String imagUrl = null, img_url = null, caption = null, content = null;
    private OnTagClickListener onTagClickListener;
    private UmengShareUtils umengShareUtils;
    /**
     * Footer adapter built in the constructor; setFootList is the only place here that pushes data
     * to it.
     */
    private FootViewAdapter footViewAdapter;
    private FootViewRecyleAdapter recyleAdapter;
    private NewQJHomeFragment newQJHomeFragment;
    /**
     * Views the carousel pages show. The endless page range reuses them by taking the page
     * position modulo their count. They are supplied by setmCarouselActPicFigures.
     */
    private List<ImageView> imageViews;
    /**
     * Banner data. The linkData of each entry decides what a tap on that banner opens.
     */
    private ArrayList<HomeIndexData> mCarouselFigures;
    private HomeIndexResult homeIndexResult;
    private List<HomeStaggeredData> footList = new ArrayList<>();

    private int tempPosition;
    /**
     * Static, so the one-second guard in isFastDoubleClick is shared by every instance and by
     * every tap it protects.
     */
    private static long lastClickTime;
    /**
     * Side length of each square cell in a picture row, set by WidthHight.
     */
    private int rcpicWidth;

    /**
     * mContext is stored first because the measuring calls below read the display through it. The
     * share helper is handed only to the footer adapter and is not kept in a field here.
     */
    public NewQJFoundListAdapter(Context context, PullToRefreshListView homeListView, OnSearchListener onSearchListener,
                                 NewQJHomeFragment newQJHomeFragment, UmengShareUtils umengShareUtils) {
        mContext = context;
        footViewAdapter = new FootViewAdapter(mContext, umengShareUtils);
        recyleAdapter = new FootViewRecyleAdapter(mContext);
        this.mesureFoundWidthHight();
        this.mesureWidthHight();
        this.mesureWidthHightFigure();
        this.posterWidthHight();
        WidthHight();
        this.onSearchListener = onSearchListener;
        // homeListView is the list whose refresh stopRefreshAnimation completes.
        this.homeListView = homeListView;
        this.newQJHomeFragment = newQJHomeFragment;
    }

    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * 按 640x340 的比例计算宽高
     */
    private void mesureFoundWidthHight() {
        // Scales 340 by the screen width over 640. For a width of 1080, d1 is 1.6875 and
        // mFoundHight is 573 after the fraction is cut off.
        int imageWidth = 640;
        int imagHeight = 340;
        mFoundWidth = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (float) mFoundWidth / imageWidth;
        mFoundHight = (int) (imagHeight * d1);
    }

    private void WidthHight() {
        // One third of the display width, less a 4dp gap converted to pixels. For a width of 1080
        // and a gap of 12 px, each cell is 348 px square.
        rcpicWidth = SystemUtils.getDisplayWidth(mContext)[0] / 3 - SystemUtils.dip2px(mContext, 4);
    }

    /**
     * 按 300x196 的比例计算宽高
     */
    private void mesureWidthHight() {
        int ivImageWidth = 300;
        int ivImageHeight = 196;
        // Uses a third of the width in a 300:196 ratio. A width of 1080 gives mWidth 360, d1 1.2
        // and mImageHeight 235 after truncation.
        mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 3;
        float d1 = (float) mWidth / ivImageWidth;
        mImageHeight = (int) (ivImageHeight * d1);
    }

    /**
     * 测量发现轮播图的比例大小
     */
    private void mesureWidthHightFigure() {
        int Width = 320;
        int Height = 160;
        mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (float) mWidthFigure / Width;
        // Math.ceil rounds the height up instead of truncating it. A width of 1080 gives d1 3.375
        // and exactly 540, while 1079 gives 539.5, which is raised to 540.
        mHidthFigure = (int) Math.ceil(Height * d1);
    }

    private void posterWidthHight() {
        mposterWidth = SystemUtils.getDisplayWidth(mContext)[0];
        // Takes a quarter of the second value from getDisplayWidth, the same value that Hight
        // divides by three.
        mposterHight = SystemUtils.getDisplayWidth(mContext)[1] / 4;


    }

    @Override
    public int getCount() {
        // With a found list, the rows are the search bar, the carousel, the user rows, the tag bar
        // and count picture rows. For example, listsize 2 and 7 items give count 3, so 2 + 2 + 3 =
        // 7 rows. Without a list, only positions 0 to listsize remain.
        return (null != ActListData.getActListData().mFoundListData ? listsize + 2 + count : listsize + 1);
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every row; the rows bind straight from the adapter's own fields
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The tests run in order, so positions 0 and 1 get types 0 and 1 before any listsize test.
        // Positions 2 to listsize fall through and use their own position as type. With listsize
        // 2, positions 0 to 6 map to 0, 1, 2, 3, 4, 4, 4.
        if (position == 0) {
            //搜索栏
            position = PIC_SEARCG;
        } else if (position == 1) {
            position = PIC_ITEM;
        } else if (position == listsize + 1) {
            position = listsize + 1;
        } else if (position >= (listsize + 2)) {
            position = (listsize + 2);
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types run from 0 to listsize + 2, so the count is listsize + 3 and depends on the last
        // listsize passed in.
        return listsize + 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Carousel row. The holder is made once per inflated view, and the slider is sized to the
        // 320:160 banner measure. The dots and pages are rebuilt on every bind, even when the view
        // is recycled.
        if (getItemViewType(position) == PIC_ITEM) {
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.view_qj_fhome_top, null);
                topViewHolder = new TopViewHolder();
                topViewHolder.autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView.findViewById(R.id.autoSlideImagehome);
                topViewHolder.ll_countLayout = (LinearLayout) convertView.findViewById(R.id.ll_countLayout);
                RelativeLayout.LayoutParams figureMargin = new RelativeLayout.LayoutParams(
                        mWidthFigure, mHidthFigure);
                topViewHolder.autoSlidingPagerView.setLayoutParams(figureMargin);
                convertView.setTag(topViewHolder);
            } else {
                topViewHolder = (TopViewHolder) convertView.getTag();
            }
            // setcount has to run before homecarouselFigure, because the page listener installed
            // there indexes topcount as soon as setCurrentItem selects a page.
            setcount();

            homecarouselFigure();

        } else if (getItemViewType(position) == PIC_SEARCG) {
            if (null == convertView) {
                // The search row has nothing to bind, so a recycled view is returned unchanged.
                convertView = View.inflate(mContext, R.layout.noserachlayout, null);
            }
        } else if (getItemViewType(position) == listsize + 1) {
            // Tag bar. It is built only when a new view is inflated, so the highlight a tap sets
            // lives in the view itself and survives when a recycled view is rebound.
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.new_home_found_tab, null);
                LinearLayout category_ll = (LinearLayout) convertView.findViewById(R.id.category_ll);
                // Each cell gets an equal share of the display width and a height of 26dp. A width
                // of 1080 split over six labels gives 180 px cells.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SystemUtils.getDisplayWidth(mContext)[0] / catag.length
                        , SystemUtils.dip2px(mContext, 26));
                for (int i = 0; i < catag.length; i++) {
                    View categoryView = View.inflate(mContext, R.layout.item_found_category, null);
                    TextView tv_category = (TextView) categoryView.findViewById(R.id.tv_category);
                    RelativeLayout rl_catory = (RelativeLayout) categoryView.findViewById(R.id.rl_catory);
                    rl_catory.setLayoutParams(layoutParams);
                    tv_category.setText(catag[i]);
                    if (i == 0) {
                        tv_category.setTextColor(Color.WHITE);
                        tv_category.setBackgroundResource(R.drawable.foundtagbg);
                    }
                    // Copied into a final local so the click handler can use this cell's index and
                    // label.
                    final int finalI = i;
                    tv_category.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setonTagClickListener must be called before any tag is tapped,
                            // because the listener is called without a null check. Every label is
                            // then reset to a white background and dark text, and only the tapped
                            // one is highlighted again.
                            onTagClickListener.onTagClickListener(catag[finalI]);
                            for (int i1 = 0; i1 < category_ll.getChildCount(); i1++) {
                                RelativeLayout view1 = (RelativeLayout) category_ll.getChildAt(i1);
                                TextView textView = (TextView) view1.findViewById(R.id.tv_category);
                                textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                                textView.setTextColor(Color.parseColor("#1e1e1e"));
                                if (i1 == finalI) {
                                    textView.setTextColor(Color.WHITE);
                                    textView.setBackgroundResource(R.drawable.foundtagbg);
                                }
                            }
                        }
                    });
                    category_ll.addView(categoryView);
                }
            }

        } else if (getItemViewType(position) == listsize + 2) {
            Th_ViewHolder th_viewHolder;
            if (null == convertView) {
                th_viewHolder = new Th_ViewHolder();
                convertView = View.inflate(mContext, R.layout.threepic, null);
                th_viewHolder.th_imageView1 = (ImageView) convertView.findViewById(R.id.th_imageView1);
                th_viewHolder.th_imageView2 = (ImageView) convertView.findViewById(R.id.th_imageView2);
                th_viewHolder.th_imageView3 = (ImageView) convertView.findViewById(R.id.th_imageView3);
                th_viewHolder.th_r1 = (RelativeLayout) convertView.findViewById(R.id.th_r1);
                th_viewHolder.th_r2 = (RelativeLayout) convertView.findViewById(R.id.th_r2);
                th_viewHolder.th_r3 = (RelativeLayout) convertView.findViewById(R.id.th_r3);
                th_viewHolder.iv_video1 = (ImageView) convertView.findViewById(R.id.iv_video1);
                th_viewHolder.iv_video2 = (ImageView) convertView.findViewById(R.id.iv_video2);
                th_viewHolder.iv_video3 = (ImageView) convertView.findViewById(R.id.iv_video3);

                th_viewHolder.tv_loc1 = (TextView) convertView.findViewById(R.id.tv_loc1);
                th_viewHolder.tv_loc2 = (TextView) convertView.findViewById(R.id.tv_loc2);
                th_viewHolder.tv_loc3 = (TextView) convertView.findViewById(R.id.tv_loc3);
                convertView.setTag(th_viewHolder);
            } else {
                th_viewHolder = (Th_ViewHolder) convertView.getTag();
            }
            // Regroups the current ActListData list into threes on each bind, so the groups
            // reflect the list as it stands when the row is drawn.
            initdata();
            // All three cells share one square LayoutParams, rcpicWidth on each side.
            RelativeLayout.LayoutParams bigPicture = new RelativeLayout.LayoutParams(
                    rcpicWidth, rcpicWidth
            );
            th_viewHolder.th_imageView1.setLayoutParams(bigPicture);
            th_viewHolder.th_imageView2.setLayoutParams(bigPicture);
            th_viewHolder.th_imageView3.setLayoutParams(bigPicture);
            // The group index is how far the position lies past the tag bar. With listsize 2,
            // position 4 reads group 0 and position 6 reads group 2.
            final List<RCImageDetailData> three = allList.get(position - 2 - listsize);
            // Fills only as many cells as the group holds; a final group of one item touches just
            // the first cell.
            for (int i = 0; i < three.size(); i++) {
                ImageView imageView = null;
                ImageView videoicon = null;
                if (i == 0) {
                    imageView = th_viewHolder.th_imageView1;
                    videoicon = th_viewHolder.iv_video1;
                } else if (i == 1) {
                    imageView = th_viewHolder.th_imageView2;
                    videoicon = th_viewHolder.iv_video2;

                } else if (i == 2) {
                    imageView = th_viewHolder.th_imageView3;
                    videoicon = th_viewHolder.iv_video3;
                }
                // showImmage loads the picture or video thumbnail into this cell and sets what a
                // tap on it opens.
                showImmage(videoicon, imageView, three, i, ActListData.getActListData().mFoundListData);
            }

            // Each bind shows the cells that hold a picture and hides the rest, such as the unused
            // cells when the last group holds one or two items; they keep their places.
            th_viewHolder.th_r1.setVisibility(three.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            th_viewHolder.th_r2.setVisibility(three.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            th_viewHolder.th_r3.setVisibility(three.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        } else if (getItemViewType(position) == position) {
            // User row. Each position from 2 to listsize lands here because its type equals its
            // position.
            OnePictureHolder onePictureHolder;
            if (convertView == null) {
                onePictureHolder = new OnePictureHolder();
                convertView = View.inflate(mContext, R.layout.found_adduserlayout, null);
                onePictureHolder.hlv_horizontalListView = (HorizontalListView) convertView.findViewById(R.id.hlv_horizontalListView);
                onePictureHolder.rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
                convertView.setTag(onePictureHolder);
            } else {
                onePictureHolder = (OnePictureHolder) convertView.getTag();
            }
            // The click handler and a new FoundUserAdapter are set on each bind while talkList is
            // present. When talkList is null, a recycled row keeps whatever it had before.
            if (talkList != null) {
                onePictureHolder.rl_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // FROMCICLE set to true is the only extra passed to the user list screen.
                        intent.setClass(mContext, NewFoundUsersActivity.class);
                        intent.putExtra("FROMCICLE", true);
                        mContext.startActivity(intent);
                    }
                });
                //根据传过来的数据 更新listview
                onePictureHolder.hlv_horizontalListView.setAdapter(new FoundUserAdapter(mContext, talkList));
            }
        }
        return convertView;

    }

    private int Hight() {
        return SystemUtils.getDisplayWidth(mContext)[1] / 3;
    }

    private int Width() {
        return SystemUtils.getDisplayWidth(mContext)[0];
    }

    /**
     * Reads the default display width from the WindowManager. The carousel requests its images at
     * this width and half of it as height.
     */
    private int getScreenWidth() {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        return width;
    }


    /**
     * 轮播图
     */
    private void homecarouselFigure() {

        // Any exception ends the rebuild without notice. Examples are mCarouselFigures still being
        // null before setmCarouselActPicFigures has run, or a null linkData met while the adapter
        // sets up its clicks.
        try {
            // The three lists are cleared so each bind rebuilds them together, with index i in
            // each one describing the same banner.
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
                // The adapter and slider settings are applied inside the loop after each entry is
                // added, so the pass for the last entry leaves an adapter over every banner. With
                // no banners nothing is set, and the slider keeps its earlier adapter.
                imagePagerAdapter = new ImagePagerAdapter();
                topViewHolder.autoSlidingPagerView.setAdapter(imagePagerAdapter);
                topViewHolder.autoSlidingPagerView.setOnPageChangeListener(new MyOnPageChangeListener());
                // Starting near the middle of Integer.MAX_VALUE pages lets the user swipe both
                // ways for a long time. With three views, 1073741823 % 3 is 0, so the first view
                // shows.
                topViewHolder.autoSlidingPagerView.setCurrentItem(Integer.MAX_VALUE / 2);
                topViewHolder.autoSlidingPagerView.setInterval(3000);
                topViewHolder.autoSlidingPagerView.setScrollDurationFactor(2);
                topViewHolder.autoSlidingPagerView.startAutoScroll();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 自定义适配器 属于viewpager的adapter嵌套
     */
    public class ImagePagerAdapter extends PagerAdapter {


        /**
         * Images are loaded and clicks wired only once, at construction, so a new adapter is
         * needed whenever the banners change, which is what homecarouselFigure does.
         */
        public ImagePagerAdapter() {
            setImage();
        }

        public void setImage() {
            for (int i = 0; i < imageIdList.size(); i++) {
                // imageViews must hold at least as many views as imageIdList has URLs. Each image
                // is requested at screen width by half the screen width.
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(
                        imageIdList.get(i),
                        imageViews.get(i), getScreenWidth(),
                        getScreenWidth() / 2, ImageLoaderManager.PICTURE);
                final int position = i;
                // linkData picks the target, checked in this order: exactly activitylist, exactly
                // articlelist, an activity: prefix, any text containing adv, and otherwise the
                // stored banner link. A link such as activity:adv matches the prefix test first.
                if (mCarouselFigures.get(position).linkData.equals("activitylist")) {
                    imageViews.get((position)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // isFastDoubleClick drops a tap that comes within a second of the last
                            // accepted one, so repeated taps open only one screen.
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, NewActicityActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else if (mCarouselFigures.get(position).linkData.equals("articlelist")) {
                    imageViews.get((position)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, NewFoundActivity.class
                                );
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else if (mCarouselFigures.get(position).linkData.startsWith("activity:")) {
                    imageViews.get((position)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, Activity_Info.class);
                                // The activity id is the text after the first colon; for example,
                                // activity:42 passes 42.
                                intent.putExtra(Activity_Info.ACTIVITY_ID, SplitLinkData(mCarouselFigures.get(position).linkData));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else if (mCarouselFigures.get(position).linkData.contains("adv")) {
                    imageViews.get((position)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFastDoubleClick()) {
                                HomeIndexData indexData = mCarouselFigures.get(position);
                                // The text after the first colon becomes the page URL; for
                                // example, adv:page/7 gives page/7. The screen opens only when
                                // that text is non-empty.
                                String link = SplitLinkData(indexData.linkData);

                                MWTHomeRotation homeRotation = new MWTHomeRotation();
                                homeRotation.HCoverUrl = indexData.imageUrl;
                                homeRotation.Url = link;
                                homeRotation.Caption = indexData.text1;
                                homeRotation.Subtitle = indexData.text2;
                                Intent intent = new Intent();
                                intent.setClass(mContext,
                                        MWTContentActivity.class);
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
                } else {
                    imageViews.get((i)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isFastDoubleClick()) {
                                // Reads the banner from homeRotations by index. Its Url is the
                                // whole linkData, not split at a colon.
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
            // Needs at least one view, since the position is taken modulo the view count. For
            // example, position 10 with four views shows view 2.
            int nowcount = position % imageViews.size();
            // A view can have only one parent, so a view still attached to this container for a
            // neighbouring page, or to any other parent, is detached before it is added.
            if (imageViews.get(nowcount).getParent() == null) {
                container.addView(imageViews.get(nowcount), 0);
            } else {
                ((ViewGroup) imageViews.get(nowcount).getParent()).removeView(imageViews.get(nowcount));
                container.addView(imageViews.get(nowcount));
            }
            // The view itself is the page key, and isViewFromObject compares it by identity.
            return imageViews.get(nowcount);
        }

        @Override
        public int getCount() {
            // An effectively endless page count lets the carousel wrap around by modulo instead of
            // jumping back to the first page.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view with the same remainder as the position. With two views the pages
            // on either side share one, so it stays and instantiateItem moves it as needed.
            if (imageViews.size() > 2) {
                container.removeView(imageViews.get(position % imageViews.size()));
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 is sent to the last banner, and a position equal to the banner count is
            // sent to index 1. In any other case the dots are updated.
            int pageIndex = position;
            if (position == 0) {
                pageIndex = mCarouselFigures.size() - 1;
            } else if (position == mCarouselFigures.size()) {
                pageIndex = 1;
            }
            if (position != pageIndex) {
                // A jump without animation selects pageIndex, which then passes this check on its
                // own selection and updates the dots.
                topViewHolder.autoSlidingPagerView.setCurrentItem(pageIndex, false);
            } else {
                // Maps the page to a dot: first modulo the view count, then, with three or fewer
                // entries, the entry count is subtracted once if the index passes the last dot.
                // With two entries and four views, page 7 gives 3 and then 1, and page 6 gives 2
                // and then 0.
                position = position % imageViews.size();

                if (homeIndexResult.data.size() <= 3) {
                    if (position > homeIndexResult.data.size() - 1) {
                        position = position - homeIndexResult.data.size();
                    }
                }

                for (int i = 0; i < topcount.size(); i++) {
                    topcount.get(i).setEnabled(true);
                }
                // Only the current dot is left disabled; the enabled state is what sets it apart
                // from the others.
                topcount.get(position).setEnabled(false);
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    private void setcount() {
        // A new topcount list replaces the old one, so the page listener sees only the dots made
        // here. Each dot is a fiftieth of the width, 21 px on a 1080 display, with a sixtieth, 18
        // px, as its left margin.
        topcount = new ArrayList<>();
        if (topViewHolder.ll_countLayout != null) {
            topViewHolder.ll_countLayout.removeAllViews();
        }
        // With no result or no data, the dot row stays empty.
        if (homeIndexResult != null && homeIndexResult.data != null) {
            for (int i = 0; i < homeIndexResult.data.size(); i++) {
                ImageView icon = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Width() / 50, Width() / 50);
                layoutParams.setMargins(Width() / 60, 0, 0, 0);
                icon.setLayoutParams(layoutParams);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setBackgroundResource(R.drawable.viewpagercoint);
                topcount.add(icon);
                topViewHolder.ll_countLayout.addView(icon);

            }
        }
    }

    /**
     * Shows a progress HUD, passes the keyword to MWTAssetManager.searchAssets, and hands the
     * returned asset ids to onSearchListener along with a row position.
     */
    private void performSearch(int postion, final String keyword) {
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        MWTAssetManager am = MWTAssetManager.getInstance();
        am.searchAssets(keyword,
                1, 50, new MWTCallback1<List<MWTAsset>>() {
                    @Override
                    public void success(List<MWTAsset> assets) {
                        SVProgressHUD.dismiss(mContext);
                        int assetNum = assets.size();
                        String[] assetIDs = new String[assetNum];
                        for (int i = 0; i < assetNum; ++i) {
                            assetIDs[i] = assets.get(i).getAssetID();
                        }
                        if (onSearchListener != null) {
                            // The given position is reported only while it is still a row of this
                            // adapter; otherwise row 1 is reported. For example, postion 9 with 7
                            // rows becomes 1.
                            int i = 1;
                            if (getCount() > postion) {
                                i = postion;
                            } else {
                                i = 1;
                            }
                            onSearchListener.onSearchResult(new SearchOnBack(i, keyword, assetIDs));
                        }
                        // Both outcomes dismiss the HUD and end the pull-to-refresh animation.
                        stopRefreshAnimation();
                    }

                    @Override
                    public void failure(MWTError error) {
                        SVProgressHUD.dismiss(mContext);
                        if (mContext != null) {
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索失败，请检查网络", 2000);
                        }
                        stopRefreshAnimation();
                    }
                });
    }

    public void stopRefreshAnimation() {
        if (homeListView != null) {
            // View.postDelayed runs the completion on the list's UI thread after 1000 ms instead
            // of at once.
            homeListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeListView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * 重置数据
     *
     * @param mFoundListData
     * @param mCarouselFigures
     */
    public void setmCarouselActPicFigures(ArrayList<RCImageDetailData> mFoundListData,
                                          ArrayList<HomeIndexData> mCarouselFigures, List<ImageView> imageViews, LbtAndTalkData data,
                                          int listsize, HomeIndexResult homeIndexResult, ArrayList<RcUserDataList> rcUserDataLists) {
        // Stores the given references as they are, and places the found list in the ActListData
        // singleton, where other users of that singleton see the same list. It does not call
        // notifyDataSetChanged, so the caller must refresh the list.
        this.imageViews = imageViews;
        this.mCarouselFigures = mCarouselFigures;
        this.data = data;
        this.listsize = listsize;
        ActListData.getActListData().mFoundListData = mFoundListData;
        this.homeIndexResult = homeIndexResult;
        this.talkList = rcUserDataLists;
        // Rounds the item count up to rows of three. For example, 7 items give 7 / 3 = 2, plus one
        // for the remainder of 1, so 3 rows. The found list must not be null here.
        count = ActListData.getActListData().mFoundListData.size() / 3;
        int piont = ActListData.getActListData().mFoundListData.size() % 3;
        if (piont != 0) {
            count++;
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * Only later inflation, image loading and launches use the new context; the pixel sizes
     * measured in the constructor stay as they were.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Views of one picture row: for each of the three cells, its container, its picture and its
     * video badge.
     */
    class Th_ViewHolder {
        ImageView th_imageView1;
        ImageView th_imageView2;
        ImageView th_imageView3;
        RelativeLayout th_r1;
        RelativeLayout th_r2;
        RelativeLayout th_r3;

        ImageView iv_video1;
        ImageView iv_video2;
        ImageView iv_video3;


        TextView tv_loc1;
        TextView tv_loc2;
        TextView tv_loc3;

    }

    /**
     * 发现头布局
     */
    private class TopViewHolder {
        MWTAutoSlidingPagerView autoSlidingPagerView;
        LinearLayout ll_countLayout;
    }


    /**
     * Adds 0.5 before truncating, to round to the nearest pixel. 4dp at density 2.75 is 11 + 0.5 =
     * 11.5, giving 11; at density 3 it gives 12.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Holder for the user row. getView fills rl_layout, the tap area that opens the user list, and
     * hlv_horizontalListView, the strip of users.
     */
    class OnePictureHolder {
        HorizontalListView horizontalListView;
        LinearLayout ll_home;
        TextView five_picture_caption;
        TextView More_textview;
        RelativeLayout rl_layout;
        HorizontalListView hlv_horizontalListView;
    }

    /**
     * Only refres 0 replaces the footer list and passes it to footViewAdapter with true; any other
     * value leaves both as they were.
     */
    public void setFootList(List<HomeStaggeredData> data, int refres) {
        if (refres == 0) {
            this.footList = data;
            footViewAdapter.notifyFoot(this.footList, true);
        }
    }

    /**
     * Returns the text after the first colon. With no colon, indexOf gives -1 and the whole string
     * comes back: abc stays abc, and a:b:c gives b:c.
     */
    private String SplitLinkData(String LinkData) {
        int sp = LinkData.indexOf(":");
        return LinkData.substring(sp + 1, LinkData.length());

    }

    /**
     * Opens the activity detail screen, using the result's sourceData as the activity id.
     */
    private void activityMore(HomeIndexResult result) {
        Intent intent = new Intent();
        intent.setClass(mContext, Activity_Info.class);
        intent.putExtra(Activity_Info.ACTIVITY_ID, result.sourceData);
        mContext.startActivity(intent);
    }

    /**
     * 更新数据
     *
     * @param mupFoundListData
     */
    public void setmFoundListData(boolean flag, ArrayList<RCImageDetailData> mupFoundListData) {
        // true replaces the contents of the shared found list and ignores a null argument. false
        // appends, so null must not be passed in that case. Both branches recount the rows of
        // three and notify the list.
        if (flag) {
            if (mupFoundListData != null) {
                // Clears and refills the list in place, so the ActListData singleton keeps the
                // same list object.
                ActListData.getActListData().mFoundListData.clear();
                ActListData.getActListData().mFoundListData.addAll(mupFoundListData);
                count = ActListData.getActListData().mFoundListData.size() / 3;
                int piont = ActListData.getActListData().mFoundListData.size() % 3;
                if (piont != 0) {
                    count++;
                }
            }
        } else {
            ActListData.getActListData().mFoundListData.addAll(mupFoundListData);
            count = ActListData.getActListData().mFoundListData.size() / 3;
            int piont = ActListData.getActListData().mFoundListData.size() % 3;
            if (piont != 0) {
                count++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click, and only
     * accepted clicks move lastClickTime. With clicks at 0, 600 and 1100 ms, the second is dropped
     * and the third passes. A zero or negative gap is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 0 && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Makes the views behave like a single-choice group: a tap enables all of them and then
     * disables the tapped one. They are then added to ll_pic in order, so none of them may already
     * have a parent.
     */
    private void setPicTag(final ArrayList<View> views, LinearLayout ll_pic) {
        int i;
        for (i = 0; i < views.size(); i++) {
            final View viewi = views.get(i);
            viewi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int y = 0; y < views.size(); y++)
                        views.get(y).setEnabled(true);
                    viewi.setEnabled(false);
                }
            });
        }

        for (i = 0; i < views.size(); i++) {
            ll_pic.addView(views.get(i));
        }
    }

    /**
     * Splits the shared found list into consecutive groups of three, with the last group holding
     * the remainder. 7 items give [0,1,2], [3,4,5] and [6]; an empty list gives no groups.
     */
    private void initdata() {
        int arrSize;
        allList = new ArrayList<List<RCImageDetailData>>();
        if (ActListData.getActListData().mFoundListData.size() % 3 == 0) {
            arrSize = ActListData.getActListData().mFoundListData.size() / 3;
        } else {
            arrSize = ActListData.getActListData().mFoundListData.size() / 3 + 1;
        }//判断分三次

        for (int i = 0; i < arrSize; i++) {
            List<RCImageDetailData> sub = new ArrayList<RCImageDetailData>();
            // j runs over the three indices of group i; indices past the end of the list are
            // skipped.
            for (int j = i * 3; j <= (i + 1) * 3 - 1; j++) {
                if (j <= ActListData.getActListData().mFoundListData.size() - 1) {
                    sub.add(ActListData.getActListData().mFoundListData.get(j));
                }
            }
            allList.add(sub);
        }

    }

    /**
     * Binds cell i of a group. An empty thumbnail marks a picture: the video badge is hidden and
     * url is loaded at 360 by 360. Otherwise the badge is shown and the thumbnail is loaded with
     * -1 as both sizes.
     */
    private void showImmage(final ImageView videoicon, final ImageView imageView, List<RCImageDetailData> five, int i, ArrayList<RCImageDetailData> ActListData) {

        final RCImageDetailData actPicDatalist = five.get(i);
        //设置背景颜色
        imageView.setBackgroundColor(mContext.getResources().getColor(actPicDatalist.bg));
        if (TextUtils.isEmpty(actPicDatalist.thumbnail)) {
            videoicon.setVisibility(View.GONE);
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(
                    actPicDatalist.url, imageView, 360, 360, ImageLoaderManager.PICTURE); //加载图片

        } else {
            videoicon.setVisibility(View.VISIBLE);
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(
                    actPicDatalist.thumbnail, imageView, -1, -1, ImageLoaderManager.PICTURE); //加载图片
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing for an item without a user. For an item with a user, videos
                // open VideoInfoActivity with the whole item, and pictures open the image pager.
                if (actPicDatalist.user != null) {
                    CircleListData circleListData = RcToCi(actPicDatalist);
                    if (!TextUtils.isEmpty(actPicDatalist.thumbnail)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, VideoInfoActivity.class);
                        intent.putExtra("VideoFoundData", actPicDatalist);
                        mContext.startActivity(intent);
                    } else {
                        if (circleListData != null) {
                            // Each content entry is stamped with the poster's id, replacing the
                            // userId that RcToCi copied from the item.
                            int userId = circleListData.user.id;
                            int p = circleListData.getCircleCommentContentDatas().size();
                            for (int i = 0; i < p; i++) {
                                CircleCommentContentData contentData = circleListData.getCircleCommentContentDatas().get(i);
                                contentData.userId = userId;
                            }
                            ImageInfoModel model = new ImageInfoModel();


                            final ArrayList<CircleCommentContentData> infoFragments = new ArrayList<>();

                            HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                            model.setDatas(infoFragments);
                            model.setUsers(users);
                            model.setSourceType(0);

                            // Runs once. Since the outer check already requires a user, it puts
                            // that user under its id and adds the single content entry to the
                            // model's list.
                            for (int i = 0; i < 1; i++) {
                                ArrayList<CircleCommentContentData> contentDatas = circleListData.getCircleCommentContentDatas();
                                if (!TextUtils.isEmpty(userId + "") && circleListData.user != null) {
                                    users.put(Long.parseLong(userId + ""), circleListData.user);
                                }
                                infoFragments.addAll(contentDatas);
                            }
                            // The pager opens at the first image, index 0 of the model's list.
                            Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                            intent.putExtra("DATAINFO", model);
                            intent.putExtra("postion", 0);
                            //从第几张图片开始显示
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    /**
     * Converts a found item into the circle-list form. Ids, counts and the user are copied, type
     * is set to 1, and the item's picture becomes the only content entry, with title as subtitle.
     * Missing comment or like data become empty objects, and a null input gives null. The item's
     * user must be set, because hasFollowed is read from it.
     */
    private CircleListData RcToCi(RCImageDetailData actPicDatalist) {
        CircleListData data = null;
        if (actPicDatalist != null) {
            data = new CircleListData();
            data.id = actPicDatalist.id;
            data.comment = actPicDatalist.comment;
            data.user = actPicDatalist.user;
            data.like = actPicDatalist.like;
            data.creatTime = actPicDatalist.creatTime;
            data.hasFollowUser = actPicDatalist.user.hasFollowed;
            data.type = 1;
            CircleCommentContentData circleCommentContentData = new CircleCommentContentData();
            circleCommentContentData.height = actPicDatalist.height;
            circleCommentContentData.width = actPicDatalist.width;
            circleCommentContentData.id = actPicDatalist.id;
            circleCommentContentData.url = actPicDatalist.url;
            circleCommentContentData.userId = actPicDatalist.userId;
            circleCommentContentData.subtitle = actPicDatalist.title;
            ArrayList<CircleCommentContentData> fcircleCommentContentDatas = new ArrayList<>();
            fcircleCommentContentDatas.add(circleCommentContentData);
            data.circleCommentContentDatas = fcircleCommentContentDatas;
            if (data.comment == null)
                data.comment = new DynamicCommentData();
            if (data.like == null)
                data.like = new DynamicLikeData();
        }
        return data;
    }

    public void setonTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Receives the label text of the tag tapped in the tag bar.
     */
    public interface OnTagClickListener {
        public void onTagClickListener(String tag);
    }
}
