/*
 * Shows one event: a header with its pictures, summary, top participants and brand sections, above
 * a paged staggered grid of submitted images or videos fetched from ActivityService. onCreate
 * reads the event id and flags from the Intent, builds the header and calls downloaddata, which
 * fetches the event detail first and then page 1 of the list. Later pages come from the scroll
 * listener or a pull-up, which increment likepage. The active sort is not kept in a field: it is
 * whichever of text_time, text_hot or text_random is disabled. Likewise setcolumnone/setcolumntwo
 * record the layout, and isclickVideo picks image versus video lists. Two broadcast receivers
 * reload or patch the list after uploads and likes, and the join popup drives a camera, editor and
 * upload flow.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.ReportView;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ActivityBrandListResult;
import com.galnerex.weitu.app.protocol.ActivitybrandTopResult;
import com.galnerex.weitu.app.protocol.PromoteActionResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityDetailData;
import com.galnerex.weitu.app.protocol.service.ActivityDetailResult;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityImageResult;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.ActivityUserData;
import com.galnerex.weitu.app.ui.Video.QJReVideoActivity;
import com.galnerex.weitu.app.ui.Video.UpLoadVideoActivity;
import com.galnerex.weitu.app.ui.activity.part.PartListActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.enjoyplaying.OnPresentListener;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ActivityWriteObject;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.utils.UPCompleteWindow;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.squareup.picasso.Picasso;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

/**
 * Relies on MWTBase2Activity for the title bar helpers (setTitleText, setRightImage,
 * setRightImageListener) used by setActionTitle.
 */
public class Activity_Info extends MWTBase2Activity {
    private final static String TAG="Activity_Info";
    /**
     * Action that MyReceiver broadcasts after it has reloaded this screen, so other receivers of
     * that action can refresh too.
     */
    public static final String UPLOADPICTURE = "com.galnerex.weitu.app.ui.activity.Activity_Info.UPLOADPICTURE";
    /**
     * Intent extra holding the event id as a decimal string; every service call parses it with
     * Long.parseLong, so a non-numeric value throws NumberFormatException.
     */
    public static String ACTIVITY_ID="ACTIVITY_ID";
    public static String ACTIVITY_USER_ID="ACTIVITY_USER_ID";
    /**
     * Boolean extra; when true the join entry points are hidden or given the disabled background
     * and get no click handler.
     */
    public static String ACTIVITY_OLD="ACTIVITY_OLD";
    /**
     * Int extra read into ishaveVideo; the value 3 turns the two layout buttons into an
     * image/video switch instead of a one/two column switch.
     */
    public static String ACTIVITY_VIDEO="ACTIVITY_VIDEO";


    private Context mContext;
    private PullToRefreshStaggeredGridView refreshStaggeredGridView;
    private StaggeredGridView gridView;
    private SwipeRefreshLayout swipeLayout;
    private Activity_Info_Adapter info_adapter;
    private ImageView back_imageView;
    private ImageView share_imageView;
    private ImageView show_hide_imageView;

    private ImageView head_InfoImageView1;
    private MWTAutoSlidingPagerView head_InfoImageView;
    private ToggleButton head_ToggleButton;
    private TextView  head_InfoTitle;
    private TextView  head_Infoinfo;
    private TextView head_joincount_Text;
    private HorizontalListView head_date_HorizontalListView;
    private LinearLayout head_InfoMsg;
    private ImageView iv_hot;
    private ImageView iv_time;
    private ImageView iv_random;
    private TextView text_hot;
    private TextView text_time;
    private TextView text_random;
    private TextView tv_now;
    /**
     * Copied from ACTIVITY_OLD in onCreate before initHeadView runs, because initHeadView picks
     * the join button's background and listener from it.
     */
    private boolean isOld=false;
    private TextView head_yq_TextView;
    private ImageView iv_imageTop;
    private PopupWindow pop;
    private View popView;
    private View infoPopView;
    private PopupWindow infopop;
    private RelativeLayout join_activity;
    LinearLayout ll_poplinear,info_linear;
    ActivityDetailResult detailResult;
    View headView,footview;
    ActivityDetailData data;
    private String Activity_id="";
    /**
     * Current 1-based page of the list. Appends increment it before the request, and a failed
     * append decrements it again. Any reload sets it back to 1.
     */
    private int likepage=1;
    /**
     * Page size sent with every list request.
     */
    private int pagecount=25;
    /**
     * Passed to UmengShareUtils.getTargetUrl when building the share link.
     */
    private int imageType = 1;
    /**
     * Enabled state doubles as layout state: the disabled one of the pair is the active mode.
     * setColumnOne disables setcolumnone and setColumnTwo disables setcolumntwo.
     */
    private TextView setcolumnone,setcolumntwo; //小变大
    private TextView bigsetcolumnone,bigsetcolumntwo; //大变小
    RelativeLayout change;
    HorizontalListView hl_listview;
    RelativeLayout rl_brandlist,rl_topbrand;
    TextView tv_brandmore;
    ArrayList<String> strings;
    int showType=0;
    int newIn=1;
    MyReceiver receiver;
    int textspacing=5;
    Parcelable state;
    ImagePagerAdapter imagePagerAdapter;
    /**
     * Side length in pixels of each top-participant avatar cell, a tenth of the display width; set
     * by WidthHight.
     */
    int mWidth,mHight;
    ImageView close_pop;
    RelativeLayout rl_user;
    /**
     * False while a detail request from downloaddata is in flight. The scroll prefetch checks it
     * so no page request starts before the detail response chooses the list.
     */
    private boolean frush=true;
    /**
     * totalItemCount at which the last scroll prefetch fired, or -1 if none. It is reset on new
     * loads and on failed appends so the same list length can trigger a retry.
     */
    private int prefetchTotal=-1;
    private ArrayList<ActivityImageInfo> imageInfos;
    private ArrayList<ActivityUserData> userDatas;
    TextView tv_flag;
    /**
     * When true, the download methods call getActivityVideoList instead of getActivityImageList.
     * Only the image/video buttons set it, and those exist only when ishaveVideo is 3.
     */
    private boolean isclickVideo = false;
    RefrushLikeBroadCast refrushLikeBroadCast;

    /**
     * Order matters here. ishaveVideo and isOld must be read before initHeadView, which branches
     * on both. The header is inflated now but attached to the grid only after the detail request
     * succeeds. The listeners set up here read info_adapter only when they fire, which happens
     * after it is created below.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setActionTitle();

        // Registers the like receiver; onDestroy unregisters it together with the upload receiver
        // registered at the end of this method.
        recevieceBroast();
        mContext=this;
        Intent intent=getIntent();
        Activity_id=intent.getStringExtra(ACTIVITY_ID);
        isOld=intent.getBooleanExtra(ACTIVITY_OLD,false);
        ishaveVideo=intent.getIntExtra(ACTIVITY_VIDEO,0);
        refreshStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.activity_Info_GridView);
        swipeLayout=(SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.userinfo);
        join_activity=(RelativeLayout) findViewById(R.id.join_activity);
        join_activity.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                goActivity(0);
            }
        });
        if(isOld){
            join_activity.setVisibility(View.GONE);
        }
        // The library's pull gestures are switched off; refreshing comes from swipeLayout and from
        // the scroll listener's prefetch.
        refreshStaggeredGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        gridView=refreshStaggeredGridView.getRefreshableView();
        footview=View.inflate(mContext,R.layout.activity_info_footview,null);
        initHeadView();
        gridView.addFooterView(footview);


        // Full reload. Clearing introduces and info_linear first stops addInfoPop, which
        // downloaddata calls again, from appending the sections a second time. The column count is
        // restored from the toggle state: after setColumnTwo, setcolumnone is enabled, so the grid
        // gets 2 columns. In video mode (ishaveVideo 3) the toggle means image/video, so the
        // column count is left alone.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                introduces.clear();
                info_linear.removeAllViews();
                if(ishaveVideo!=3) {
                    if (setcolumnone.isEnabled()) {
                        gridView.setColumnCount(2);
                        info_adapter.setColumnone(2);
                    }
                    if (setcolumntwo.isEnabled()) {
                        gridView.setColumnCount(1);
                        info_adapter.setColumnone(1);
                    }
                }
                likepage = 1;
                downloaddata(false, false);
            }
        });
        refreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

            @Override public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                introduces.clear();
                info_linear.removeAllViews();
                likepage=1;
                downloaddata(false,false);
            }

            // Appends the next page in whichever sort is active, identified by the disabled tab.
            // If none is disabled, likepage still advances but nothing is fetched.
            @Override public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                likepage++;
                if(!text_time.isEnabled()){
                    downloadlistcreatData(likepage,false);
                }else if(!text_hot.isEnabled()){

                    downloadlistlikeData(likepage,false);
                }else if(!text_random.isEnabled()){

                    downloadlistrandomData(likepage,false);
                }
            }
        });
        gridView.setOnScrollListener(myOnScroollList);
        // Must run before TopUserAdapter renders, because its cells are sized from mWidth and
        // mHight.
        WidthHight();
        info_adapter=new Activity_Info_Adapter(this,mContext);
        // A present tap in the grid opens SendPresentActivity for a result, with the user id
        // passed as a string extra. onActivityResult below handles no request code other than 1
        // and ACTION_REQUEST_EDITIMAGE.
        info_adapter.setPresentListener(new OnPresentListener() {
            @Override
            public void onPresentListener(int userid) {
                Intent intent = new Intent();
                intent.setClass(mContext, SendPresentActivity.class);
                intent.putExtra(SendPresentActivity.USERID, userid + "");
                startActivityForResult(intent, SendPresentActivity.SendPresentResult);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            }
        });
        // Starts in one column, matching initHeadView, which leaves setcolumnone disabled.
        info_adapter.setColumnone(1);
        gridView.setAdapter(info_adapter);
        // initHead=true makes the detail callback add the header to the grid exactly once and load
        // page 1 sorted by time.
        downloaddata(true,false);
        loadBrandList();
        loadBrandTop();
        //动态注册广播接收器
        IntentFilter filter=new IntentFilter();
        // Sent after an event upload finishes; MyReceiver then reloads the list and the
        // participant count.
        filter.addAction("com.galnerex.UPLOADActivityPICTURESUCCESS");
        receiver=new MyReceiver();
        registerReceiver(receiver,filter);

    }

    /**
     * The title bar share icon opens the popup in flag 1 mode (share / my entries) through
     * goActivity, which skips the login check for that flag.
     */
    private void setActionTitle(){
        setTitleText("活动详情");
        setRightImage(R.drawable.webshare);
        setRightImageListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                goActivity(1);
            }
        });
    }

    /**
     * Fetches the event detail, then one list page chosen as follows. initHead attaches the header
     * and loads by time. Otherwise the disabled sort tab picks the list, always with isClear=true
     * so the adapter content is replaced. sethotortime=true (from the sort tabs) skips rebinding
     * the header and rebuilding the info popup. An empty Activity_id does nothing, and frush stays
     * true.
     */
    private void downloaddata(final boolean initHead ,final boolean sethotortime){
        if(!TextUtils.isEmpty(Activity_id)){
            frush=false;
            prefetchTotal=-1;
            ActivityService.getInstall(mContext).getActivityDetail(Long.parseLong(Activity_id), new OnAsyncResultListener<ActivityDetailResult>() {
                @Override public void onSuccess(ActivityDetailResult reustlt) {
                    frush=true;
                    detailResult=reustlt;
                    // A null result leaves the list untouched and nothing clears refresh
                    // indicators here, so the next list callback is the only thing that ends a
                    // spinner.
                    if(detailResult!=null) {
                        detailResult.data.setUrlList();
                        if(!sethotortime)
                        {  initView();
                            addInfoPop();
                        }

                        if (initHead) {
                            gridView.addHeaderView(headView);
                            downloadlistcreatData(likepage, true);
                            info_adapter.setisOld(isOld);

                        } else if(!text_time.isEnabled()){
                            downloadlistcreatData(likepage, true);
                            info_adapter.setisOld(isOld);
                        }else  if(!text_random.isEnabled()){
                            downloadlistrandomData(likepage,true);
                        }
                        else if(!text_hot.isEnabled()){
                            downloadlistlikeData(likepage,true);
                            info_adapter.setisOld(isOld);
                        }
                    }
                }

                // On failure the header is still wired. initView and addInfoPop skip their data
                // parts if detailResult is still null, and the like-sorted list is requested
                // regardless of the active tab.
                @Override public void onFailure(int code, String message) {
                    frush=true;
                    initView();
                    addInfoPop();
                    if(initHead) gridView.addHeaderView(headView);
                    downloadlistlikeData(likepage,true);
                }

                @Override public void onCache(int code, ActivityDetailResult reustlt) {

                }
            });
        }
    }
    /**
     * Raw value of the ACTIVITY_VIDEO extra (0 when absent); initHeadView and the swipe refresh
     * test it against 3.
     */
    private int ishaveVideo;
    //顶部
    private void initHeadView(){
        headView=View.inflate(mContext,R.layout.activity_info_head,null);
        tv_flag = (TextView)headView.findViewById(R.id.tv_flag);
        iv_imageTop = (ImageView) headView.findViewById(R.id.iv_imageTop);
        rl_topbrand = (RelativeLayout) headView.findViewById(R.id.rl_topbrand);
        tv_brandmore = (TextView) headView.findViewById(R.id.tv_brandmore);
        rl_brandlist = (RelativeLayout) headView.findViewById(R.id.rl_brandlist);
        hl_listview = (HorizontalListView) headView.findViewById(R.id.hl_listview);
        info_linear=(LinearLayout) headView.findViewById(R.id.info_linear);
        rl_user = (RelativeLayout) headView.findViewById(R.id.rl_user);


        head_InfoImageView=(MWTAutoSlidingPagerView) headView.findViewById(R.id.head_InfoImageView);
        head_InfoImageView1=(ImageView) headView.findViewById(R.id.head_InfoImageView1);
        head_InfoTitle=(TextView) headView.findViewById(R.id.head_InfoTitle);
        head_Infoinfo=(TextView) headView.findViewById(R.id.head_Infoinfo);
        head_ToggleButton=(ToggleButton) headView.findViewById(R.id.head_ToggleButton);
        head_date_HorizontalListView=(HorizontalListView) headView.findViewById(R.id.head_date_HorizontalListView);
        head_joincount_Text=(TextView) headView.findViewById(R.id.head_joincount_Text);
        head_InfoMsg=(LinearLayout) headView.findViewById(R.id.head_InfoMsg);
        head_InfoMsg.setVisibility(View.GONE);
        back_imageView=(ImageView) headView.findViewById(R.id.back_imageView);
        share_imageView=(ImageView) headView.findViewById(R.id.share_imageView);
        show_hide_imageView=(ImageView) headView.findViewById(R.id.show_hide_imageView);
        change=(RelativeLayout) headView.findViewById(R.id.change);
        setcolumnone=(TextView) headView.findViewById(R.id.setcolumnone);
        setcolumntwo=(TextView) headView.findViewById(R.id.setcolumntwo);
        bigsetcolumnone=(TextView) headView.findViewById(R.id.bigsetcolumnone);
        bigsetcolumntwo=(TextView) headView.findViewById(R.id.bigsetcolumntwo);

        text_hot=(TextView) headView.findViewById(R.id.text_hot);
        text_time=(TextView) headView.findViewById(R.id.text_time);
        text_random=(TextView) headView.findViewById(R.id.text_random);
        iv_hot=(ImageView) headView.findViewById(R.id.iv_hot);
        iv_time=(ImageView) headView.findViewById(R.id.iv_time);
        iv_random=(ImageView) headView.findViewById(R.id.iv_random);
        tv_now=(TextView) headView.findViewById(R.id.tv_now);
        iv_random.setVisibility(View.GONE);
        iv_hot.setVisibility(View.GONE);
        // Exactly one sort tab is kept disabled at a time; settimelist, sethotlist and
        // setrandomlist maintain that, and every loader reads it.
        text_random.setEnabled(true);
        text_hot.setEnabled(true);
        text_time.setEnabled(false);
        //列表图片布局
        setcolumntwo.setEnabled(true);
        setcolumnone.setEnabled(false);

        // Video-capable event. Both buttons keep a single column but switch the data source. Each
        // one clears the adapter and the introduction sections, resets to page 1 and reloads
        // through downloaddata so the new source replaces the old list.
        if(ishaveVideo==3){
            setcolumntwo.setBackgroundResource(R.drawable.setvideobg);
            setcolumnone.setBackgroundResource(R.drawable.setimagebg);
            bigsetcolumnone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isclickVideo = false;
                    setcolumntwo.setEnabled(true);
                    setcolumnone.setEnabled(false);
                    gridView.setColumnCount(1);
                    info_adapter.setColumnone(1);
                    info_adapter.clearData();
                    info_adapter.notifyDataSetChanged();
                    introduces.clear();
                    info_linear.removeAllViews();
                    likepage = 1;
                    downloaddata(false, false);
                }
            });
            bigsetcolumntwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isclickVideo = true;
                    setcolumntwo.setEnabled(false);
                    setcolumnone.setEnabled(true);
                    gridView.setColumnCount(1);
                    info_adapter.setColumnone(1);
                    info_adapter.clearData();
                    info_adapter.notifyDataSetChanged();
                    introduces.clear();
                    info_linear.removeAllViews();
                    likepage = 1;
                    downloaddata(false, false);
                }
            });

        }else {

            // Plain event: the two buttons only change the column count and redraw. No request is
            // made.
            setcolumntwo.setBackgroundResource(R.drawable.setcolumncounttwo);
            setcolumnone.setBackgroundResource(R.drawable.setcolumncountone);
            bigsetcolumnone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setColumnOne();
                }
            });
            bigsetcolumntwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setColumnTwo();
                }
            });
        }

        text_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sethotlist();
            }
        });
        text_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settimelist();
            }
        });
        text_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setrandomlist();
            }
        });

        //参加活动按钮
        if(isOld){
            tv_now.setBackgroundResource(R.drawable.dontjion_activity);
        }else {
            tv_now.setBackgroundResource(R.drawable.jion_activity);
            tv_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goActivity(0);
                }
            });
        }

        // Opens the full brand list for this event, passing the same id extra.
        tv_brandmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(mContext, Activity_brandList_Activity.class);
                intent.putExtra(ACTIVITY_ID, Activity_id);
                mContext.startActivity(intent);
            }
        });

    }


    /**
     * Wires the header's buttons and, when detailResult is set, fills the header from it. It also
     * stores detailResult.data in the data field that performShare reads, so sharing works only
     * after a successful detail load.
     */
    private void initView(){
        back_imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        //分享
        share_imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                performShare();
            }
        });
        head_ToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                if(head_ToggleButton.isChecked()){
                    show_hide_imageView.setImageResource(R.drawable.hide);
                    head_InfoMsg.setVisibility(View.VISIBLE);
                }else{
                    show_hide_imageView.setImageResource(R.drawable.show);
                    head_InfoMsg.setVisibility(View.GONE);
                }
            }
        });


        if(detailResult!=null){
            data=detailResult.data;
            strings=data.urls;
            if(strings!=null){
                // With exactly one URL a single ImageView shows data.fullLogoUrl scaled to screen
                // width by 220dp; any other count uses the auto-sliding pager built from the URL
                // list itself.
                if(strings.size()==1){
                    head_InfoImageView1.setVisibility(View.VISIBLE);
                    head_InfoImageView.setVisibility(View.GONE);
                    ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(data.fullLogoUrl, head_InfoImageView1,SystemUtils.getDisplayWidth(mContext)[0],SystemUtils.dip2px(mContext, 220),ImageLoaderManager.PICTURE);
                }else{
                    head_InfoImageView1.setVisibility(View.GONE);
                    head_InfoImageView.setVisibility(View.VISIBLE);
                    setHeadViewpagerData();
                }
            }

            head_InfoTitle.setText(data.name);

            // The return value is not used; setInfoText writes its truncated, suffixed text
            // straight into head_Infoinfo.
            setInfoText(data.summary);



            // Tapping the summary slides in the full-screen info popup that addInfoPop built from
            // the same detail data.
            head_Infoinfo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    View parentView = View.inflate(mContext, R.layout.activity_info, null);
                    infoPopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                    infopop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            });
            head_joincount_Text.setText(data.userCount+"");
            // TopUserAdapter shows at most six of these users; an empty list hides the whole
            // participant row.
            if(data.topUserList.size()>0){
                userDatas= data.topUserList;
                head_date_HorizontalListView.setAdapter(new TopUserAdapter());
            }else {
                rl_user.setVisibility(View.GONE);
            }

            // partFlag 1 shows tv_flag, whose click opens PartListActivity for this event.
            if(data.partFlag==1){
                tv_flag.setVisibility(View.VISIBLE);
            }else{
                tv_flag.setVisibility(View.GONE);
            }
            tv_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPartListActivity();

                }
            });
        }
    }




    /**
     * Shortens the summary so it ends, with its suffix, part-way through a line. maxleng is the
     * characters per line (text width over 14sp), and the cut points leave menu_right_len-6
     * characters on the last line. Example: 1080px wide at scale 3 gives width 1020, size 42,
     * maxleng 24, menu_right_len 12. Lengths up to 6 stay whole; 7–24 cut to 6; 25–30 whole; 31–48
     * cut to 30; 49–54 whole; 55 and above cut to 54. s must not be null.
     */
    private String setInfoText(String s){
        String newstr = "";
        int length=s.length();
        int dwidth=SystemUtils.getDisplayWidth(mContext)[0];
        int mdWidth=dwidth-SystemUtils.dip2px(mContext,20);
        int textsize=SystemUtils.sp2px(mContext,14);
        int maxleng=mdWidth/textsize;
        int menu_right_len=maxleng/2;

        //设置文字，需要判断占用的行数
        if(length<=menu_right_len-6){
            newstr = s;
        }else if(length<=maxleng&&length>(menu_right_len-6)){
            newstr = s.substring(0,menu_right_len-6);
        }else if(length<=(menu_right_len-6)+maxleng&&length>maxleng){
            newstr = s;
        }else if(length>(menu_right_len-6)+maxleng&&length<=maxleng*2){
            newstr = s.substring(0, menu_right_len + maxleng - 6);
        }else if(length<=(menu_right_len - 6) + maxleng * 2 && length > maxleng * 2){
            newstr = s;
        }else if(length>(menu_right_len - 6) + maxleng*2 && length <= maxleng * 3){
            newstr = s.substring(0, menu_right_len + maxleng*2 - 6);
        }else if(length > maxleng * 3){
            newstr = s.substring(0, menu_right_len + maxleng*2 - 6);
        }

        TextParser liketextParser=new TextParser();
        // The ellipsis and orange link text are appended in every case, including when the summary
        // was not shortened.
        liketextParser.append(newstr, 14, Color.BLACK);
        liketextParser.append("...  ", 14, Color.BLACK);
        liketextParser.append("活动详情>", 14, Color.parseColor("#DC4712"));
        liketextParser.parse(head_Infoinfo);

        return "";
    }



    /**
     * Loads the like-sorted page; unlike the other loaders, it passes no sort key. The likepage
     * parameter shadows the field, so the failure path writes the field through
     * Activity_Info.this. isClear replaces the adapter data, even with an empty list. Otherwise a
     * page is appended only when data.size is positive, so an empty last page changes nothing.
     * Both paths assume reustlt.data is non-null.
     */
    private void downloadlistlikeData(int likepage ,final boolean isClear) {
        if(isclickVideo){
            ActivityService.getInstall(mContext).getActivityVideoList(Long.parseLong(Activity_id),
                    likepage, pagecount, new OnAsyncResultListener<ActivityImageResult>() {
                        @Override
                        public void onSuccess(ActivityImageResult reustlt) {
                            if(reustlt!=null) {
                                if (isClear) {
                                    info_adapter.setActivityImageData(reustlt.data.list);
                                    info_adapter.notifyDataSetChanged();
                                } else if (reustlt.data.size > 0) {
                                    info_adapter.notify(reustlt.data.list, false);
                                }
                            }
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // A failed append rolls the page back and clears prefetchTotal so
                            // scrolling back to the same position can fetch the page again.
                            // Re-setting the adapter redraws the grid with the data it already
                            // holds.
                            if(!isClear){ Activity_Info.this.likepage--; prefetchTotal=-1; }
                            gridView.setAdapter(info_adapter);
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onCache(int code, ActivityImageResult reustlt) {

                        }
                    });
        }else {
            ActivityService.getInstall(mContext).getActivityImageList(Long.parseLong(Activity_id),
                    likepage, pagecount, new OnAsyncResultListener<ActivityImageResult>() {
                        @Override
                        public void onSuccess(ActivityImageResult reustlt) {
                            if (reustlt != null) {
                                if (isClear) {
                                    info_adapter.setActivityImageData(reustlt.data.list);
                                    info_adapter.notifyDataSetChanged();
                                } else if (reustlt.data.size > 0) {
                                    info_adapter.notify(reustlt.data.list, false);
                                }
                            }
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if(!isClear){ Activity_Info.this.likepage--; prefetchTotal=-1; }
                            gridView.setAdapter(info_adapter);
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onCache(int code, ActivityImageResult reustlt) {

                        }
                    });
        }
    }

    /**
     * Loads the page sorted by "id", which the time tab uses; -1L is passed as the second
     * argument. A clearing load first runs addSdlist, so locally stored entries are placed at the
     * head of page 1.
     */
    private void downloadlistcreatData(int page ,final boolean isClear) {
        if(isclickVideo){
            ActivityService.getInstall(mContext).getActivityVideoList(Long.parseLong(Activity_id),-1L, page, pagecount,"id",
                    new OnAsyncResultListener<ActivityImageResult>() {
                        @Override
                        public void onSuccess(ActivityImageResult reustlt) {
                            if(reustlt!=null) {
                                if (isClear) {
                                    addSdlist(reustlt);
                                    info_adapter.setActivityImageData(reustlt.data.list);
                                    info_adapter.notifyDataSetChanged();
                                } else if (reustlt.data.size > 0) {
                                    info_adapter.notify(reustlt.data.list, false);
                                }
                            }
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if(!isClear){ likepage--; prefetchTotal=-1; }
                            gridView.setAdapter(info_adapter);
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onCache(int code, ActivityImageResult reustlt) {

                        }
                    });
        }else {
            ActivityService.getInstall(mContext).getActivityImageList(Long.parseLong(Activity_id), -1L, page, pagecount, "id",
                    new OnAsyncResultListener<ActivityImageResult>() {
                        @Override public void onSuccess(ActivityImageResult reustlt) {
                            if (reustlt != null) {

                                if (isClear) {
                                    addSdlist(reustlt);
                                    info_adapter.setActivityImageData(reustlt.data.list);
                                    info_adapter.notifyDataSetChanged();
                                } else if (reustlt.data.size > 0) {
                                    info_adapter.notify(reustlt.data.list, false);
                                }
                            }
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override public void onFailure(int code, String message) {
                            if(!isClear){ likepage--; prefetchTotal=-1; }
                            gridView.setAdapter(info_adapter);
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override public void onCache(int code, ActivityImageResult reustlt) {

                        }
                    });
        }

    }

    /**
     * Loads the page with sort key "rand". Only the video branch merges locally stored entries
     * through addSdlist on a clearing load; the image branch uses the server list as returned.
     */
    private void downloadlistrandomData(int page ,final boolean isClear) {
        if(isclickVideo){
            ActivityService.getInstall(mContext).getActivityVideoList(Long.parseLong(Activity_id),-1L, page, pagecount,"rand",
                    new OnAsyncResultListener<ActivityImageResult>() {
                        @Override
                        public void onSuccess(ActivityImageResult reustlt) {
                            if(reustlt!=null) {
                                if (isClear) {
                                    addSdlist(reustlt);
                                    info_adapter.setActivityImageData(reustlt.data.list);
                                    info_adapter.notifyDataSetChanged();
                                } else if (reustlt.data.size > 0) {
                                    info_adapter.notify(reustlt.data.list, false);
                                }
                            }
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if(!isClear){ likepage--; prefetchTotal=-1; }
                            gridView.setAdapter(info_adapter);
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onCache(int code, ActivityImageResult reustlt) {

                        }
                    });
        }else {
            ActivityService.getInstall(mContext).getActivityImageList(Long.parseLong(Activity_id), -1L, page, pagecount, "rand",
                    new OnAsyncResultListener<ActivityImageResult>() {
                        @Override
                        public void onSuccess(ActivityImageResult reustlt) {
                            if(reustlt!=null) {
                                if (isClear) {
                                    info_adapter.setActivityImageData(reustlt.data.list);
                                    info_adapter.notifyDataSetChanged();
                                } else if (reustlt.data.size > 0) {
                                    info_adapter.notify(reustlt.data.list, false);
                                }
                            }
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if(!isClear){ likepage--; prefetchTotal=-1; }
                            gridView.setAdapter(info_adapter);
                            refreshStaggeredGridView.onRefreshComplete();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onCache(int code, ActivityImageResult reustlt) {
                        }
                    });
        }
    }

    //设置时间
    private String SetDate(long begindate,long enddate ){
        Date datebegin=new Date();
        datebegin.setTime(begindate);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
        String begin=sdf.format(datebegin);

        Date dateend=new Date();
        dateend.setTime(enddate);
        String end=sdf.format(dateend);
        return begin+"—"+end;
    }

    /**
     * Sections parsed from data.introduce. getintroduce only appends, so every path that rebuilds
     * the info popup clears this list first.
     */
    List<Introduce> introduces=new ArrayList<Introduce>();

    //活动介绍
    private void getintroduce(String intro) {
        JSONArray jsonarray;

        if (!intro.isEmpty()&&intro.length()>0) {
            try {
                jsonarray = new JSONArray(intro);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject obj = jsonarray.getJSONObject(i);
                    Introduce roduce = new Introduce();
                    roduce.title = obj.optString("title");
                    roduce.description = obj.optString("description");
                    introduces.add(roduce);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class Introduce{
        public String title;
        public String description;
    }
    /**
     * Example: a 1080px wide display gives 108px square avatar cells.
     */
    private void WidthHight() {
        int dwidth = SystemUtils.getDisplayWidth(mContext)[0];
        mWidth=dwidth/10;
        mHight=mWidth;
    }

    /**
     * Header strip of top participants, capped at six entries. getItem returns null and getItemId
     * returns 0, and getView inflates a fresh row each time without reusing convertView.
     */
    class TopUserAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return userDatas!=null?(userDatas.size()>6?6:userDatas.size()):0;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup group) {
            View view= View.inflate(mContext,R.layout.activity_info_user_item,null);
            ImageView ItemImage=(ImageView) view.findViewById(R.id.ItemImage);
            ImageView iv_userv=(ImageView) view.findViewById(R.id.iv_userv);
            RelativeLayout rl_act=(RelativeLayout) view.findViewById(R.id.rl_act);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams( mWidth,
                    mHight);
            rl_act.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParamsr = new RelativeLayout.LayoutParams(
                    mWidth,
                    mHight);
            ItemImage.setLayoutParams(layoutParamsr);
            if(userDatas.get(position)!=null)
            {
                // Type 101 shows the iv_userv badge over the avatar; every other type hides it.
                if(userDatas.get(position).type==101){
                    iv_userv.setVisibility(View.VISIBLE);
                }
                else {
                    iv_userv.setVisibility(View.GONE);
                }
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(userDatas.get(position).avatar, ItemImage,mWidth,mHight,ImageLoaderManager.AVATAR);
                ItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                        // An id of -1 makes the avatar tap do nothing; any other id opens that
                        // user's profile.
                        if(userDatas.get(position).id!=-1)
                        {
                            intent.putExtra("userID",String.valueOf(userDatas.get(position).id));
                            mContext.startActivity(intent);
                        }
                    }
                });

            }

            return view;
        }
    }

    /**
     * Flag 0 is the join menu and flag 1 the share menu. Only joining requires a login: pleaseLoad
     * returning true means the login prompt took over and the popup is not shown. Each call builds
     * a new popup through initPop before showing it.
     */
    private void goActivity(final int i){
        if(i==0 && TiplandingDialogUtil.pleaseLoad(mContext,"请登录参加活动"))
            return;
        initPop(i);
        View parentView = View.inflate(mContext, R.layout.activity_info_user_item, null);
        popView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private void enterPartListActivity(){
        Intent intent = new Intent(this, PartListActivity.class);
        intent.putExtra(ACTIVITY_ID, Activity_id);
        startActivity(intent);
    }

    /**
     * Builds the bottom popup and its button actions for the given flag. Flag 0 offers camera,
     * album and video upload. Flag 1 relabels the first two buttons to share and my entries and
     * hides the video row. Every button dismisses the popup; tapping the backdrop or cancel only
     * dismisses.
     */
    public void initPop(final int flag) {
        pop=new PopupWindow(mContext);
        popView = getLayoutInflater().inflate(R.layout.item_activity_popupwindows, null);
        final LinearLayout ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(popView);
        RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
        Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);
        Button bt4 = (Button) popView.findViewById(R.id.item_popupwindows_inviteFriends);
        LinearLayout Lll_inviteFriends=(LinearLayout) popView.findViewById(R.id.ll_inviteFriends);
        if(flag==1){
            bt1.setText("分享");
            bt2.setText("我的参赛作品");
            Lll_inviteFriends.setVisibility(View.GONE);
        }
        bt4.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) {
                // The event id is handed to the video flow through UpLoadVideoActivity's static
                // field rather than an Intent extra, so it must be set before QJReVideoActivity
                // starts.
                UpLoadVideoActivity.ActivityID = Activity_id;
                Intent intent = new Intent();
                intent.setClass(mContext, QJReVideoActivity.class);
                mContext.startActivity(intent);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(flag==0){
                    // Empties the shared selection before the camera opens, so the edited photo
                    // added in onActivityResult is the only entry UpLoadPictureActivity receives.
                    Bimp.tempSelectBitmap.clear();
                    photo();
                }else if(flag==1){

                    performShare();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(flag==0){
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent(mContext, LocalAlbumActivity.class);
                    intent.putExtra("title", "发布图片");
                    // The album is told the source (1) and the event id so its upload is attached
                    // to this event.
                    intent.putExtra("com.galnerex.sourceInfo", 1);
                    intent.putExtra("com.galnerex.eventtitle", Activity_id);
                    startActivity(intent);
                }else if(flag==1){
                    goMyPushImage();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Requires a login, then opens MyJoinImage with both the event id and the current user's id as
     * strings; nothing opens when the event id is empty.
     */
    private void goMyPushImage(){
        if(TiplandingDialogUtil.pleaseLoad(mContext,"请登录看我的参赛作品")) return;
        Intent intent_send = new Intent(mContext, MyJoinImage.class);
        String userId = MWTUserManager.getInstance().getmCurrentUserId()+"";
        if(!TextUtils.isEmpty(Activity_id)){
            intent_send.putExtra(ACTIVITY_ID, Activity_id);
            intent_send.putExtra(ACTIVITY_USER_ID, userId);
            startActivity(intent_send);
            overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
        }
    }

    /**
     * The camera writes to a fixed file under external storage, creating its folder first. Request
     * code 1 sends the result to onActivityResult, which reads the same path.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/com.galnerex/galnerex_temp.jpg");
        file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 1);
    }
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    /**
     * Two-step photo flow on the shared temp path. After the camera (code 1) the editor is opened
     * with that file as both input and output. After the editor (ACTION_REQUEST_EDITIMAGE) a
     * downscaled bitmap is added to Bimp.tempSelectBitmap and UpLoadPictureActivity opens for this
     * event. Cancelled results and other request codes do nothing.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String path = Environment.getExternalStorageDirectory()+"/com.galnerex/galnerex_temp.jpg";
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Thread thread = new Thread(new Runnable() {
                @Override public void run() {
                    Intent it = new Intent(Activity_Info.this,EditImageActivity.class);
                    it.putExtra("file_path",path);
                    it.putExtra("extra_output",path);
                    startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
                }
            });
            thread.start();
        }else if (requestCode == ACTION_REQUEST_EDITIMAGE && resultCode == RESULT_OK) {
            // Decoding the downscaled bitmap happens on this worker thread, before the upload
            // screen is started.
            Thread thread = new Thread(new Runnable() {
                @Override public void run() {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    takePhoto.setBitmap(PictureUtil.getSmallBitmap(path));
                    Bimp.tempSelectBitmap.add(takePhoto);
                    Intent intent = new Intent(mContext, UpLoadPictureActivity.class);
                    intent.putExtra("com.galnerex.eventtitle", Activity_id);
                    intent.putExtra("photograph",true);
                    Activity_Info.this.startActivity(intent);
                }
            });
            thread.start();
        }
    }

    /**
     * Unregisters both receivers registered in onCreate and recevieceBroast and dismisses any
     * progress HUD left open for this context.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        SVProgressHUD.dismiss(mContext);
        unregisterReceiver(receiver);
        unregisterReceiver(refrushLikeBroadCast);
        this.finish();
    }

    /**
     * Shares the loaded event. The title is the current user's nickname, or a fixed prefix when
     * nobody is logged in, followed by the event name. The summary becomes the content, logoUrl
     * the image, and the link comes from imageType and the event id. Does nothing while data is
     * null.
     */
    private void performShare(){
        UmengShareUtils umengShareUtils = UmengShareUtils.getInstall(this);
        String title,text,url;
        if(data!=null){
            url=data.logoUrl;
           if(MWTUserManager.getInstance().getmCurrentUser()!=null)
            {
                title=MWTUserManager.getInstance().getmCurrentUser().nickName;
            }else {
                title="全景壁纸:";
            }
            title+=data.name;
            text=data.introduce;
            if(TextUtils.isEmpty(text))
            {

            }
            String scoreJianJie = data.summary;
            String scoreImageUrl =url;
            String scoreImageTitle=title;
            String scoreImageContent= scoreJianJie;
            String socreId = String.valueOf(data.id);
            String targetUrl = UmengShareUtils.getTargetUrl(imageType, "", socreId, "");
            if(mContext!=null)
            {
                umengShareUtils.shareContentImageUri( scoreImageTitle,scoreImageContent, scoreImageUrl, targetUrl);
            }
        }
    }

    private void recevieceBroast(){
        refrushLikeBroadCast=new RefrushLikeBroadCast();
        IntentFilter filter=new IntentFilter();
        filter.addAction(RELIKECAST);
        registerReceiver(refrushLikeBroadCast,filter);
    }

    public static String RELIKECAST="weitu.app.ui.activity.Activity_Info";
    //点赞后更新数据
    public  class RefrushLikeBroadCast extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            info_adapter.notify((ArrayList<ActivityImageInfo>) intent.getSerializableExtra("imageInfolist"),true);
        }
    }

    //刷新数据
    public  class MyReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            likepage=1;
            prefetchTotal=-1;
            if(!text_hot.isEnabled()){
                downloadlistlikeData(likepage,true);
            } else if(!text_random.isEnabled()){
                downloadlistrandomData(likepage,true);
            } else{
                downloadlistcreatData(likepage,true);
            }
            ActivityService.getInstall(mContext).getActivityDetail(Long.parseLong(Activity_id), new OnAsyncResultListener<ActivityDetailResult>() {
                @Override public void onSuccess(ActivityDetailResult result) {
                    head_joincount_Text.setText(result.data.userCount + "");
                    if (result.data.topUserList.size() > 0) {
                        userDatas = result.data.topUserList;
                        head_date_HorizontalListView.setAdapter(new TopUserAdapter());
                    }
                    UpComplete(Long.parseLong(Activity_id));
                }

                @Override public void onFailure(int code, String message) {

                }

                @Override public void onCache(int code, ActivityDetailResult reustlt) {

                }
            });
            Intent FrushMe = new Intent();
            FrushMe.setAction(UPLOADPICTURE);
            sendBroadcast(FrushMe);
        }
    }

    int position;
    public int firstVisible = 0;
    public  int visibleCount = 1;
    public  int totalCount = 0;
    /**
     * Any scroll state change closes the adapter's item popup and report view, which would
     * otherwise stay behind while rows move. Autoplay is checked only once scrolling stops.
     */
    AbsListView.OnScrollListener myOnScroollList=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if(info_adapter!=null){
                PopupWindow pw = info_adapter.getPw();
                if (pw!=null) {
                    pw.dismiss();
                }
                ReportView reportView = info_adapter.getReportView();
                if (reportView!=null) {
                    reportView.dismiss();
                }
            }

            if (scrollState == SCROLL_STATE_IDLE) {
                position = gridView.getFirstVisiblePosition();
                autoPlayVideo(view);
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The swipe refresh is enabled only while the list is scrolled fully to the top, so
            // dragging down in the middle of the list scrolls instead of refreshing.
            View firstView = view.getChildAt(firstVisibleItem);
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                swipeLayout.setEnabled(true);
            } else {
                swipeLayout.setEnabled(false);
            }

            // Prefetches the next page when exactly 10 items remain below the visible ones. The
            // request fires once per list length rather than on every scroll event.
            if((totalItemCount-(firstVisibleItem+visibleItemCount)==10)&&frush&&totalItemCount!=prefetchTotal){
                prefetchTotal=totalItemCount;
                likepage++;
                if(!text_time.isEnabled()){
                    downloadlistcreatData(likepage,false);
                }else if(!text_hot.isEnabled()){

                    downloadlistlikeData(likepage,false);
                }else if(!text_random.isEnabled()){

                    downloadlistrandomData(likepage,false);
                }
            }

            // Visible count and total are saved only when the first visible item changes;
            // autoPlayVideo reads visibleCount as the number of children to scan.
            if (firstVisible != firstVisibleItem) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

        }
    };

    /**
     * Scans the visible children in order for one that holds a video player. The first player
     * whose local visible rectangle covers its whole height is started if it is idle or errored,
     * and the scan stops there. Example: a 600px player with a visible rect of 0–600 plays, while
     * 0–400 is skipped as clipped. If no player qualifies, every video is released.
     */
    void autoPlayVideo(AbsListView view) {

        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer)!= null) {
                JZVideoPlayerStandard videoPlayerStandard = (JZVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);

                Rect rect = new Rect();
                videoPlayerStandard.getLocalVisibleRect(rect);
                int videoheight= videoPlayerStandard.getHeight();
                if (rect.top == 0 && rect.bottom == videoheight) {
                    if (videoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL
                            || videoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_ERROR) {
                        videoPlayerStandard.startButton.performClick();
                    }
                    return;

                }
            }
        }
        JZVideoPlayerStandard.releaseAllVideos();
    }



    @Override
    public void onBackPressed() {
        // The video player library consumes back presses it handles itself; only when it does not
        // does the screen close.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all playback whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Switches to two columns without a new request; the adapter is told the column count so it
     * can size items for the new layout.
     */
    private void setColumnTwo(){
        setcolumntwo.setEnabled(false);
        setcolumnone.setEnabled(true);
        gridView.setColumnCount(2);
        info_adapter.setColumnone(2);
        info_adapter.notifyDataSetChanged();
    }
    private  void setColumnOne(){
        setcolumntwo.setEnabled(true);
        setcolumnone.setEnabled(false);
        gridView.setColumnCount(1);
        info_adapter.setColumnone(1);
        info_adapter.notifyDataSetChanged();
    }

    //最新投稿
    private void settimelist(){
        text_hot.setEnabled(true);
        text_time.setEnabled(false);
        text_random.setEnabled(true);

        iv_hot.setVisibility(View.GONE);
        iv_time.setVisibility(View.VISIBLE);
        iv_random.setVisibility(View.GONE);
        likepage=1;
        downloaddata(false,true);
    }

    //最多点赞
    private void sethotlist(){
        text_hot.setEnabled(false);
        text_time.setEnabled(true);
        text_random.setEnabled(true);
        iv_hot.setVisibility(View.VISIBLE);
        iv_time.setVisibility(View.GONE);
        iv_random.setVisibility(View.GONE);
        likepage=1;
        downloaddata(false,true);
    }

    //随机排序
    private void setrandomlist(){
        text_hot.setEnabled(true);
        text_time.setEnabled(true);
        text_random.setEnabled(false);
        iv_hot.setVisibility(View.GONE);
        iv_time.setVisibility(View.GONE);
        iv_random.setVisibility(View.VISIBLE);
        likepage=1;
        downloaddata(false,true);
    }

    /**
     * Looks up a promotion for the action key "activity:<id>". The data test accepts both null and
     * non-null, so the completion window appears whenever a non-null result arrives. Failures are
     * ignored.
     */
    private void UpComplete(final long Activityid){

        CircleManager manager = CircleManager.getInstall(mContext);
        String showAction = "activity:" + Activityid;
        manager.getFindByAction(showAction, new OnAsyncResultListener<PromoteActionResult>() {
            @Override
            public void onSuccess(PromoteActionResult reustlt) {
                if (reustlt != null && ((reustlt.data != null) | (reustlt.data == null))) {
                    UPCompleteWindow wd = new UPCompleteWindow(mContext, R.layout.activity_info, Activity_Info.this, reustlt);
                    wd.showmPopWindow();
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, PromoteActionResult reustlt) {

            }
        });
    }
    /**
     * Opens the login screen when no user is loaded; nothing happens when one is.
     */
    private void checkIsLogin() {
        if (!MWTUserManager.getInstance().isLoaded()) {
            Intent intent = new Intent(this, WeiTuLogInActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Builds the full-screen info popup shown by tapping the summary. Sections go in this order:
     * summary (if non-empty), one per introduce entry, then start and end dates. Callers clear
     * introduces before this runs, because getintroduce only appends. Without detail data the
     * popup keeps just its close button.
     */
    private void addInfoPop(){
        infoPopView = getLayoutInflater().inflate(R.layout.activityinfo_pop, null);
        infopop  = new PopupWindow(infoPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        infopop.setBackgroundDrawable(new BitmapDrawable());
        infopop.setFocusable(true);
        infopop.setOutsideTouchable(true);
        infopop.setContentView(infoPopView);
        ll_poplinear=(LinearLayout) infoPopView.findViewById(R.id.ll_poplinear);
        close_pop=(ImageView) infoPopView.findViewById(R.id.close_pop);
        close_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(infopop!=null) infopop.dismiss();
            }
        });
        if(detailResult!=null){
            data=detailResult.data;
            if(data!=null){
                getintroduce(data.introduce);
                if(!TextUtils.isEmpty(data.summary)){
                    //简述
                    View summaryView=View.inflate(mContext,R.layout.activity_info_re,null);
                    TextView info_titles=(TextView) summaryView.findViewById(R.id.info_title);
                    TextView infodata_TextViews=(TextView) summaryView.findViewById(R.id.infodata_TextView);
                    info_titles.setText("活动简介");
                    infodata_TextViews.setText(data.summary);
                    ll_poplinear.addView(summaryView);
                }

                //活动介绍
                if(introduces.size()>0){
                    for(int i=0;i<introduces.size();i++){
                        View view=View.inflate(mContext,R.layout.activity_info_re,null);
                        TextView info_title=(TextView) view.findViewById(R.id.info_title);
                        TextView infodata_TextView=(TextView) view.findViewById(R.id.infodata_TextView);
                        info_title.setText(introduces.get(i).title);
                        infodata_TextView.setText(introduces.get(i).description);
                        ll_poplinear.addView(view);
                    }
                }
                View dateView=View.inflate(mContext,R.layout.activity_info_re,null);
                TextView info_title=(TextView) dateView.findViewById(R.id.info_title);
                TextView infodata_TextView=(TextView) dateView.findViewById(R.id.infodata_TextView);
                info_title.setText("活动起止日期");
                infodata_TextView.setText(SetDate(data.beginDate,data.endDate));
                ll_poplinear.addView(dateView);
            }
        }
    }


    /**
     * Merges locally saved entries into a fresh page 1. Entries whose imageId now appears on the
     * server page are dropped, the rest are put at the front, and the reduced list is saved back.
     * Example: local [5, 8] with server [5, 9] becomes server list [8, 5, 9], and [8] is stored. A
     * null local list stores null.
     */
    private void addSdlist(ActivityImageResult reustlt){
        ArrayList<ActivityImageInfo> list=getSdList();
        if(list!=null){
            for(int i=0;i<reustlt.data.list.size();i++){
                for(int j=0;j<list.size();j++){
                    if(reustlt.data.list.get(i).imageId==list.get(j).imageId)
                    {
                        list.remove(j);
                    }
                }
            }
            reustlt.data.list.addAll(0,list);
        }
        ActivityWriteObject.getActivityWriteObject(mContext).setSdActivitylist(list);
    }
    private ArrayList<ActivityImageInfo> getSdList(){
        ArrayList<ActivityImageInfo> list =ActivityWriteObject.getActivityWriteObject(mContext).getSdActivitylist();
        return list;
    }


    //品牌列表
    private void loadBrandList() {
        if(TextUtils.isEmpty(Activity_id)) {
            rl_brandlist.setVisibility(View.GONE);
            return ;
        }
        ActivityService.getInstall(mContext).getActivityBrandList(Long.parseLong(Activity_id), new OnAsyncResultListener<ActivityBrandListResult>() {
            @Override
            public void onSuccess(ActivityBrandListResult reustlt) {
                if(rl_brandlist!=null && hl_listview!=null){
                    if (reustlt!=null) {
                        if (reustlt.data!=null) {
                            if (reustlt.data.size()>0) {
                                rl_brandlist.setVisibility(View.VISIBLE);
                                Activity_BrandAdapter adapter = new Activity_BrandAdapter(mContext);
                                hl_listview.setAdapter(adapter);
                                adapter.setList(reustlt.data);
                            }else{
                                rl_brandlist.setVisibility(View.GONE);
                            }
                        }else{
                            rl_brandlist.setVisibility(View.GONE);
                        }
                    }else{
                        rl_brandlist.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                rl_brandlist.setVisibility(View.GONE);
            }

            @Override
            public void onCache(int code, ActivityBrandListResult reustlt) {
            }
        });
    }

    //顶部品牌图，无图时隐藏
    private void loadBrandTop() {
        if(TextUtils.isEmpty(Activity_id)) {
            rl_topbrand.setVisibility(View.GONE);
            return ;
        }
        ActivityService.getInstall(mContext).getActivityHeadBrand(Long.parseLong(Activity_id), new OnAsyncResultListener<ActivitybrandTopResult>() {
            @Override
            public void onSuccess(ActivitybrandTopResult reustlt) {
                if (reustlt!=null) {
                    if (reustlt.data!=null) {
                        if (reustlt.data.size()>0) {
                            if (reustlt.data.get(0)!=null) {
                                if (!TextUtils.isEmpty(reustlt.data.get(0).coverUrl)) {
                                    Picasso.get().load(reustlt.data.get(0).coverUrl).into(iv_imageTop);
                                }else{
                                    rl_topbrand.setVisibility(View.GONE);
                                }
                            }else{
                                rl_topbrand.setVisibility(View.GONE);
                            }
                        }else{
                            rl_topbrand.setVisibility(View.GONE);
                        }
                    }else{
                        rl_topbrand.setVisibility(View.GONE);
                    }
                }else{
                    rl_topbrand.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                rl_topbrand.setVisibility(View.GONE);
            }

            @Override
            public void onCache(int code, ActivitybrandTopResult reustlt) {

            }
        });
    }

    ArrayList<ImageView> imageViews=new ArrayList<>();
    /**
     * Builds one ImageView per URL, keeping blank views for empty URLs so page indexes still match
     * the list. It then starts the pager in the middle of its huge virtual range and auto-scrolls
     * every 3000 ms at twice the normal transition time.
     */
    private void setHeadViewpagerData(){
        imageViews.clear();
        for(int i=0;i<strings.size();i++){
            ImageView imageView=new ImageView(mContext);
            ViewGroup.LayoutParams viewPagerImageViewParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(viewPagerImageViewParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if(!TextUtils.isEmpty(strings.get(i))){
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(strings.get(i), imageView,SystemUtils.getDisplayWidth(mContext)[0],SystemUtils.dip2px(mContext, 220),ImageLoaderManager.PICTURE);
            }
            imageViews.add(imageView);
        }
        imagePagerAdapter=new ImagePagerAdapter();
        head_InfoImageView.setAdapter(imagePagerAdapter);
        head_InfoImageView.setOnPageChangeListener(new MyOnPageChangeListener());
        //开始
        head_InfoImageView.setCurrentItem(Integer.MAX_VALUE/2);
        //自动轮播时间间隔  传入的既是 ms
        head_InfoImageView.setInterval(3000);
        //自定义滑动过渡时间倍率
        head_InfoImageView.setScrollDurationFactor(2);
        //开始轮播
        head_InfoImageView.startAutoScroll();
    }

    /**
     * Jumps without animation from position 0 to size-1 and from position size to 1. Example: with
     * 3 images, selecting position 3 moves the pager to 1. Positions near the Integer.MAX_VALUE/2
     * start are left unchanged.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageSelected(int position) {
            int pagerid=position;
            if (position == 0) {
                pagerid = strings.size() - 1;
            } else if (position == strings.size()) {
                pagerid = 1;
            }
            if (position != pagerid) {
                head_InfoImageView.setCurrentItem(pagerid, false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Infinite carousel over the shared imageViews: the virtual count is Integer.MAX_VALUE, and
     * position % size picks the real view. Example: with 4 images, position 10 shows index 2.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int nowcount = position % imageViews.size();
            // The same ImageView serves many virtual positions, so if it is still attached
            // elsewhere it is detached first; adding a view that already has a parent would throw.
            if (imageViews.get(nowcount).getParent() == null) {
                container.addView(imageViews.get((nowcount)), 0);
            } else {
                ((ViewGroup) imageViews.get(nowcount).getParent()).removeView(imageViews.get(nowcount));
                container.addView(imageViews.get(nowcount));
            }
            return imageViews.get(nowcount);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With one or two images, neighbouring pages are the same view objects. Removing on
            // destroy could take away a view that instantiateItem has just placed for a visible
            // page, so removal only happens with three or more.
            if (imageViews.size() > 2) {
                container.removeView(imageViews.get(position % imageViews.size()));
            }
        }
    }
}
