/*
 * A FrameLayout header for an image detail screen. It inflates view_asset_header and shows the
 * picture scaled to the display width, its ID, title and hashtag caption, the uploader row, a
 * liker summary and up to six comment rows. It also wires the like, share, download, collect,
 * gift, follow and report actions. Callers feed it through setmActivity, setInfoFragment,
 * setUmengShareUtils, setAssertModel and setAsset; many handlers call back into infoFragment,
 * mActivity and umengShareUtils, so those must be set before the matching taps run. setAsset
 * stores the asset in _asset, which the like, comment, share, collect and report paths read later.
 * Likes and follows update the counts and buttons before their requests are sent.
 */
package com.galnerex.weitu.app.ui.asset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.AssertModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.MWTCommentData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.MWTCommentService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.ListViewForScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * <p/>
 * 图片资源头部
 */

public class AssetHeaderView extends FrameLayout  implements  View.OnLongClickListener,OnTouchListener {

    private static final String TAG = AssetHeaderView.class.getSimpleName();

    private ImageView likeImage;

    private LinearLayout PresentButton;
    private LinearLayout newlikeButton,commonButton,newShareButton;
    /**
     * Set to true by setmContentData once it starts loading a non-empty content URL. While it is
     * true, updateImageView skips its own load, so the asset's smallURL does not replace that
     * picture.
     */
    private boolean URLISNOTNULL;
    /**
     * Detail record from updataImageUserInfo; the same object is also the follow button's tag. It
     * stays null until that fetch succeeds, which is only requested for image type 2.
     */
    private ImageInfoDetailData detailData;
    private LinearLayout LinearLayoutCircleFollow;
    private TextView textCircleFollow;
    private TextView TittleTextView;
    /**
     * Owning fragment. setlikeButton, updateFollow, setUserInfo and the gift button call into it,
     * so setInfoFragment must run before any of them.
     */
    private AssertImageInfoFragment infoFragment;
    private AssertModel assertModel;

    private ListView _commentListView;

    /**
     * Used for display-width and image-loader lookups and for the share and memory messages; set
     * through setmActivity.
     */
    private Activity mActivity ;
    /**
     * Whether the converted comment list is non-empty; written only through setHaveComment.
     */
    private boolean mHaveComment;

    private Context mContext ;

    /**
     * Asset on screen, assigned by setAsset. The like, comment, share, collect and report paths
     * read it, and several of them dereference it without a null check.
     */
    private MWTAsset _asset ;

    private DynamicHeightImageView _imageView ;

    private RelativeLayout comment_area,like_area;

    private ImageView btn_likeimg,iv_imgavatar,iv_usertag;
    private TextView tv_liketext,tv_imguserName,tv_imgtime;
    private RelativeLayout layout_imguserinfo;
    private LinearLayout rl_qjApi_pic_tag;
    private LinearLayout like_comment_area;

    private TextView _serialTextView ;

    private TextView _captionTextView ;

    private LinearLayout _downloadButton ;

    private LinearLayout _shareButton ;

    private LinearLayout _LikeButton ;

    private List<String> images = new ArrayList<>() ;

    private TextView _likeTextView;

    /**
     * Working copy of the comments. refreshCommentData prepends new ones, and updateComment
     * rebuilds the adapter list from it.
     */
    private ArrayList<ImageDetailCommentData> mCommentDatas = new ArrayList<>();

    private boolean hasLiked;
    /**
     * Whether the signed-in user has liked this image; performLike reads it to choose between like
     * and unlike.
     */
    private boolean mHavelikes;

    private RelativeLayout mBtnLike;

    private TextView tv_aslikesizeinfo;

    /**
     * Copied from AssertModel.mImageType. It is passed to the likers screen and the share target
     * URL, and the value 1 selects the fixed share title.
     */
    private int imageType;

    /**
     * Display width, and the image height at that width, computed in setmContentData.
     */
    public int dWidth ;
    public int dHeight ;

    /**
     * 0 makes performShare share the downloaded bitmap; any other value shares by URL.
     */
    private int sourceType;

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Last content given to setmContentData; its url, width and height size and load the image.
     */
    private CircleCommentContentData mContentData;

    private int[] display;

    private ListView commonList;

    private MWTCommentService commentService;

    /**
     * Adapter data rebuilt by updateComment; the comment row click listener also reads it.
     */
    private List<MWTCommentData> commentDataList;

    private CommentAdapter mCommentAdapter;
    /**
     * When false, CommentAdapter caps the list at six rows.
     */
    private boolean isMore;

    private UmengShareUtils umengShareUtils;

    /**
     * Uploader nickname from setAssertModel, used as the share title when imageType is not 1.
     */
    private String mUserName;


    /**
     * assertModel.user must be non-null, because its nickName is read directly. The content data
     * sizes and loads the image, and the user fills the name row and may hide the fragment's
     * bottom bar, so infoFragment should already be set.
     */
    public void setAssertModel(AssertModel assertModel) {
        this.assertModel = assertModel;
        mUserName = assertModel.user.nickName;
        imageType = assertModel.mImageType;
        setmContentData(assertModel.imageInfo);
        setUserInfo(assertModel.user);
        setSourceType(assertModel.sourceType);

    }

    public void setInfoFragment(AssertImageInfoFragment assertImageInfoFragment) {
        this.infoFragment = assertImageInfoFragment;

    }

    /**
     * performShare and downLoadImage dereference this helper, so it must be set before any share
     * tap.
     */
    public void setUmengShareUtils(UmengShareUtils mUmengShareUtils){
        umengShareUtils =mUmengShareUtils ;
    }

    /**
     * Read only by performShare, at tap time, so it can be set in any order relative to the asset.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public AssetHeaderView(Context context) {
        super(context);
        construct(context);
    }

    public AssetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public AssetHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Inflates view_asset_header with this view as the attached root, so the layout's views become
     * children and findViewById on this view finds them.
     */
    private void construct(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_asset_header, this, true);
        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When the view is inflated from XML, this runs after construct has already run
        // setupViews. The second pass finds the same children again, and each listener replaces
        // the earlier one.
        setupViews();
    }

    /**
     * Looks up every child view and registers the click and touch handlers. Several buttons share
     * one action, so the duplicated controls stay in step.
     */
    private void setupViews() {
        tv_liketext=(TextView) findViewById(R.id.tv_liketext);
        btn_likeimg=(ImageView) findViewById(R.id.btn_likeimg);

        PresentButton = (LinearLayout) findViewById(R.id.PresentButton);

        newlikeButton = (LinearLayout) findViewById(R.id.newlikeButton);

        commonButton = (LinearLayout) findViewById(R.id.commonButton);

        newShareButton = (LinearLayout) findViewById(R.id.newShareButton);

        this.textCircleFollow = (TextView)findViewById(R.id.textCircleFollow);
        this.TittleTextView = (TextView)findViewById(R.id.TittleTextView);
        this.LinearLayoutCircleFollow = (LinearLayout) findViewById(R.id.LinearLayoutCircleFollow);
        // The follow button starts hidden. Its click listener is attached only once detail data
        // arrives.
        LinearLayoutCircleFollow.setVisibility(View.GONE);

        layout_imguserinfo=(RelativeLayout) findViewById(R.id.layout_imguserinfo);
        iv_imgavatar=(ImageView) findViewById(R.id.iv_imgavatar);
        _imageView = (DynamicHeightImageView) findViewById(R.id.ImageView);
        tv_imguserName=(TextView)findViewById(R.id.tv_imguserName);
        tv_imgtime=(TextView) findViewById(R.id.tv_imgtime);
        // The uploader row stays hidden until setAsset sees an image of type 2.
        layout_imguserinfo.setVisibility(View.GONE);

        _downloadButton = (LinearLayout) findViewById(R.id.DownloadButton);

        _shareButton = (LinearLayout) findViewById(R.id.ShareButton);

        _LikeButton = (LinearLayout) findViewById(R.id.likeButton);

        iv_usertag=(ImageView) findViewById(R.id.iv_usertag);

        like_comment_area=(LinearLayout)findViewById(R.id.like_comment_background);
        tv_aslikesizeinfo=(TextView) findViewById(R.id.tv_aslikesizeinfo);

        _serialTextView = (TextView) findViewById(R.id.SerialTextView);

        _captionTextView = (TextView) findViewById(R.id.CaptionTextView);

        _commentListView = (ListView) findViewById(R.id.commentList);

        _likeTextView = (TextView) findViewById(R.id.likenum);

        mBtnLike = (RelativeLayout) findViewById(R.id.btn_like);

        comment_area=(RelativeLayout)findViewById(R.id.comment_area);
        like_area=(RelativeLayout)findViewById(R.id.like_area);

        likeImage = (ImageView)findViewById(R.id.click_likerImage);
        commonList = (ListViewForScrollView) findViewById(R.id.click_commentList);
        display = SystemUtils.getDisplayWidth(mContext);
        rl_qjApi_pic_tag=(LinearLayout) findViewById(R.id.rl_qjApi_pic_tag);
        // The picture tag row starts hidden.
        rl_qjApi_pic_tag.setVisibility(View.GONE);

        // Comment rows are drawn without dividers.
        commonList.setDivider(null);

        // _LikeButton and newlikeButton both go to performLike, so the two like controls share the
        // single mHavelikes state.
        _LikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performLike();
            }
        });

        _downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performDownload();
            }
        });

        // _shareButton and newShareButton both call performShare.
        _shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare();
            }
        });

        newlikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performLike();
            }
        });

        newShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare();
            }
        });

        // The gift button calls into infoFragment, so a tap before setInfoFragment throws
        // NullPointerException.
        PresentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                infoFragment.sendPresent();
            }
        });

        // commonButton starts the download, the same as _downloadButton.
        commonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performDownload();
            }
        });

        // The collect button is looked up by ID here and not kept in a field.
        findViewById(R.id.CollectButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performCollect();
            }
        });


        // onTouch records the touch point used to place the report popup and installs the
        // long-press handler.
        _imageView.setOnTouchListener(this);

        tv_aslikesizeinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext,AssertLikeActivity.class);
                // The asset ID is parsed as a long, so a non-numeric ID throws
                // NumberFormatException on this tap.
                intent.putExtra("IMAGEID", Long.parseLong(_asset.getAssetID()));
                intent.putExtra("IMAGETYPE", imageType);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * _asset is assigned first because the updaters below read the field, not the argument. A null
     * asset changes nothing and leaves the earlier content on screen. getLikeData(),
     * getCommentData() and the comment list are dereferenced without checks, so a non-null asset
     * must carry them.
     */
    public void setAsset(MWTAsset asset) {

        _asset = asset;
        if(_asset !=null ){
            // Only type 2 images show the uploader row, which is filled asynchronously from the
            // server.
            if(asset.getImageType()==2){
                layout_imguserinfo.setVisibility(View.VISIBLE);
                updataImageUserInfo(asset);
            }

            updateImageView(asset);

            updateTextViews(asset);

            // Likes are applied before comments. Each step recomputes the visibility of the like
            // and comment area through showbackground.
            updataImageLike(asset.getLikeData().list);

            updataCommentData(asset.getCommentData().list);

            // This runs after updataCommentData, so mCommentDatas already holds this asset's
            // comments.
            updatelikeCommentVisible(asset);

            if(asset.getCommentData().list.size()==0)
            {
            }

        }
    }

    /**
     * Fills the uploader row from the model's user. Type 101 shows the badge, and an ID equal to
     * the signed-in user hides the fragment's bottom bar. An empty avatar falls back to the
     * default icon; otherwise the avatar loads at 52 dp square. A null user leaves the row
     * unchanged.
     */
    private void setUserInfo(ImageDetailLikeData user) {

        if (user != null) {
            if (!TextUtils.isEmpty(user.nickName)) {
                tv_imguserName.setText(user.nickName);
            } else {
                tv_imguserName.setText("");
            }
            if (user.type == 101) {
                iv_usertag.setVisibility(View.VISIBLE);
            } else {
                iv_usertag.setVisibility(View.GONE);
            }
            if(user.id == MWTUserManager.getInstance().getmCurrentUserId()){
                infoFragment.setGoneBlackBottom();
            }

            if (TextUtils.isEmpty(user.avatar)) {
                iv_imgavatar.setImageResource(R.drawable.icon_default_avatar);
            } else {

                ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(user.avatar, iv_imgavatar, SystemUtils.dip2px(mContext, 52f), SystemUtils.dip2px(mContext, 52f), ImageLoaderManager.AVATAR);

            }

            // The listener captures this user. A later call, or updataImageUserInfo, replaces it
            // with a listener for the newer data.
            iv_imgavatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty("" + user.id)) {
                        Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                        intent.putExtra("userID", "" + user.id);
                        mContext.startActivity(intent);

                    }
                }
            });
        }


    }


    /**
     * Requests the image detail for the asset ID. On success it stores the result in detailData
     * and as the follow button's tag, so followOnclikc and follow() flip the same object. Failure
     * and cache callbacks do nothing, leaving the row as setUserInfo filled it. The avatar click
     * here opens the profile for detailData.userId.
     */
    private void updataImageUserInfo(MWTAsset asset) {
        ActivityService.getInstall(mContext).getActivityImageDetail(Long.parseLong(asset.getAssetID()), new OnAsyncResultListener<ImageInfoDetailResult>() {
            @Override
            public void onSuccess(ImageInfoDetailResult reustlt) {

                if (reustlt != null)
                {
                    final  ImageInfoDetailData detailData = reustlt.data;


                    AssetHeaderView.this.detailData = detailData;

                    LinearLayoutCircleFollow.setTag(detailData);

                    LinearLayoutCircleFollow.setOnClickListener(followOnclikc);

                    // Shows the server's follow flag on the button and passes it to the fragment.
                    updateFollow(textCircleFollow, detailData.user.hasFollowed);

                    if (!TextUtils.isEmpty(detailData.user.nickName)) {
                        tv_imguserName.setText(detailData.user.nickName);
                    } else {
                        tv_imguserName.setText("");
                    }
                    // The creation time is formatted by SystemUtils.convert2String.
                    tv_imgtime.setText(""+ SystemUtils.convert2String(detailData.creatTime));

                    if (detailData.user.type == 101) {
                        iv_usertag.setVisibility(View.VISIBLE);
                    } else {
                        iv_usertag.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(detailData.user.avatar)) {
                        iv_imgavatar.setImageResource(R.drawable.icon_default_avatar);
                    } else {

                        ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(detailData.user.avatar, iv_imgavatar, SystemUtils.dip2px(mContext, 52f), SystemUtils.dip2px(mContext, 52f),ImageLoaderManager.AVATAR);

                    }


                    iv_imgavatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty("" + detailData.userId)) {
                                Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                                intent.putExtra("userID", "" + detailData.userId);
                                mContext.startActivity(intent);

                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, ImageInfoDetailResult reustlt) {

            }
        });

    }


    /**
     * Guards the single insert of the current asset at the head of the list given to setAssets.
     */
    private boolean isFrist = true;

    /**
     * Installs the image click handler that opens ImagePagerActivity. On the first click it
     * inserts _asset at position 0 of the caller's list, which changes that list, so pager index 0
     * is the image on screen. The URL, web-link and caption lists are filled together and stay
     * aligned.
     */
    public void setAssets(final List<MWTAsset> assets){
        _imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> imgList = new ArrayList<String>();
                ArrayList<String> webList = new ArrayList<String>();
                ArrayList<String> captionList = new ArrayList<String>();

                int index = 0;

                if(isFrist){
                    assets.add(0, _asset);
                    isFrist =false;
                }


                for (int i = 0;i<assets.size();i++) {
                    MWTAsset assetp = assets.get(i);

                    int width =480;
                    int height =720;

                    if (assetp != null) {
                        if(assetp.getImageInfo()!=null) {
                            width = assetp.getImageInfo().width;
                            height = assetp.getImageInfo().height;
                        }
                    }


                    // Each URL is sized for the full display width with the aspect ratio kept.
                    // Example: a 1080 px display and a 720x1080 image give scale 1.5 and height
                    // 1620, which are passed to smallImageSrc.
                    int disWidht = SystemUtils.getDisplayWidth(mActivity)[0];

                    float scale = (float) disWidht / (float) width;

                    int disHeight = (int) ((float) height * scale);

                    // Entries without image info are left out of all three lists.
                    if (assetp != null) {

                        if(assetp.getImageInfo()!=null){

                            if (i==0) {
                                imgList.add(ImageLoaderManager.getImageLoaderManager(mActivity).smallImageSrc(assetp.getImageInfo().smallURL, disWidht, disHeight));
                            } else {
                                imgList.add(ImageLoaderManager.getImageLoaderManager(mActivity).smallImageSrc(assetp.getImageInfo().smallURL, disWidht, disHeight));
                            }


                            webList.add(assetp.get_webURL());
                            captionList.add(assetp.getCaption());
                        }

                    }
                }

                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls", imgList);
                intent.putExtra("captions", captionList);
                intent.putExtra("webs", webList);
                // index stays 0, and the current asset was placed first, so the pager opens on it.
                intent.putExtra("image_index", index);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Without a loaded user it shows the login prompt. Without a user name it asks for one. After
     * those checks, mHavelikes picks like or unlike. A null asset or an empty asset ID does
     * nothing.
     */
    public  void performLike(){

        if (!MWTUserManager.getInstance().isLoaded())
        {
            TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_like));
            return;
        }

        if(MWTUserManager.getInstance().isUserName() == false){
            TiplandingDialogUtil.CheckUserName(mContext);
            return;
        }

        if (_asset != null) {
            String assetid = _asset.getAssetID();

            if (!TextUtils.isEmpty(assetid)) {
                // A non-numeric ID throws NumberFormatException, which is not caught here.
                long    assertLongId = Long.parseLong(assetid);
                // The total count, button state and liker list change before the request is sent,
                // so the tap shows at once. The server's answer does not set them back, except
                // when the request fails or before a retry after a ticket reset.
                if(mHavelikes==false){
                    _asset.getLikeData().total=_asset.getLikeData().total+1;

                    refreshImageLike(true);

                    CircleManager.getInstall(mContext).getImageLike(assertLongId,_asset.getImageType(), new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            try {

                                SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                                // The response code goes to ResetTicketService. If that reports
                                // success, the tap is undone and performLike runs again from the
                                // top, repeating the login checks.
                                ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        _asset.getLikeData().total=_asset.getLikeData().total-1;
                                        refreshImageLike(false);
                                        performLike();
                                    }

                                    @Override
                                    public void failure(MWTError error) {
                                    }
                                });

                                boolean success = smsCodeData.success;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On a request failure the local change is reversed: the count goes back
                        // down by one and the user is removed from the likers.
                        @Override
                        public void onFailure(int code, String message) {
                            _asset.getLikeData().total=_asset.getLikeData().total-1;
                            refreshImageLike(false);
                        }

                        @Override
                        public void onCache(int code, String json) {

                        }
                    });

                }else if(mHavelikes==true){
                    // Unlike mirrors the like branch. The count drops and the user leaves the
                    // liker list first. A failed request adds both back. A ticket reset restores
                    // them before performLike runs again, and that rerun takes this unlike branch
                    // once more.
                    _asset.getLikeData().total=_asset.getLikeData().total-1;

                    refreshImageLike(false);

                    CircleManager.getInstall(mContext).getCacleImageLike(assertLongId,_asset.getImageType(), new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {

                            Gson gson = new Gson();
                            try {

                                SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);

                                ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        _asset.getLikeData().total=_asset.getLikeData().total+1;
                                        refreshImageLike(true);
                                        performLike();
                                    }

                                    @Override
                                    public void failure(MWTError error) {
                                    }
                                });

                                boolean success = smsCodeData.success;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            _asset.getLikeData().total=_asset.getLikeData().total+1;
                            refreshImageLike(true);
                        }

                        @Override
                        public void onCache(int code, String json) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Applies a like state locally. With true, it marks the button liked and puts the signed-in
     * user at the front of the liker list. With false, it clears the state and removes entries
     * whose id matches the user. Both paths end by rewriting the '次喜欢' total; for example, total 4
     * after a like becomes 5 and shows '5次喜欢'.
     */
    private void refreshImageLike(boolean hasLike){

        List<ImageDetailLikeData> likeDatas = _asset.getLikeData().list;

        if (_asset != null  ) {

            // If the asset has no list, a new list is used for this refresh only; it is not stored
            // back on the asset.
            if (likeDatas == null) {
                likeDatas = new ArrayList<ImageDetailLikeData>();
            }

            if(hasLike==true){
                if (_asset != null & likeDatas != null) {

                    setmHavelikes(hasLike);


                    setlikeButton(true);

                    ImageDetailLikeData imageDetailLikeData = new ImageDetailLikeData();
                    UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
                    imageDetailLikeData.id = userInfoData.id;
                    imageDetailLikeData.nickName = userInfoData.nickName;
                    imageDetailLikeData.avatar = userInfoData.avatar;
                    imageDetailLikeData.type = userInfoData.type;
                    // Inserted at index 0 so the user appears first among the likers.
                    likeDatas.add(0, imageDetailLikeData);


                    // updataImageLike re-reads the list, finds the user, keeps the liked state and
                    // refreshes the total text.
                    updataImageLike(likeDatas);

                }
            }else {
                if (_asset != null & likeDatas != null) {
                    setmHavelikes(hasLike);


                    setlikeButton(false);

                    for (int i = 0; i < likeDatas.size(); i++) {
                        if(likeDatas.get(i).id==MWTUserManager.getInstance().getmCurrentUserId()){
                            likeDatas.remove(i);
                        }
                    }
                    updataImageLike(likeDatas);

                }
            }

            tv_aslikesizeinfo.setText(_asset.getLikeData().total+"次喜欢");


        }
    }

    /**
     * Records whether comments exist and recomputes the area visibility.
     */
    private void setHaveComment(boolean b) {
        mHaveComment=b;
        showbackground();
    }
    /**
     * Swaps the like button background between the faverated and faverate drawables, then
     * recomputes the area visibility, since likes decide part of it.
     */
    private void setmHavelikes(boolean b) {
        mHavelikes=b;
        mBtnLike.setBackgroundResource(mHavelikes ? R.drawable.ic_talent_faverated:R.drawable.ic_talent_faverate);
        showbackground();

    }
    /**
     * Hides like_comment_area only when both likes and comments are empty, and shows it
     * otherwise.
     */
    private void showbackground() {

        // Example: no likers and two comments show the area with like_area hidden and comment_area
        // shown. Null like data hides the whole area.
        if(_asset.getLikeData() != null && (_asset.getLikeData().list.size()>0 || mCommentDatas.size()>0 )){
            like_comment_area.setVisibility(VISIBLE);
            if(mCommentDatas.size()<=0) {
                comment_area.setVisibility(GONE);
            }else {
                comment_area.setVisibility(VISIBLE);
            }

            if(_asset.getLikeData().list.size()<=0) {
                like_area.setVisibility(GONE);
            }else{
                like_area.setVisibility(VISIBLE);
            }
        }else {
            like_comment_area.setVisibility(GONE);
        }
    }
    /**
     * Same visibility rules as showbackground, except that like_comment_area is never shown here,
     * applied once when an asset is set.
     */
    private void updatelikeCommentVisible(MWTAsset asset) {
        // Reads _asset and mCommentDatas, which setAsset has updated by the time this runs.
        if(_asset.getLikeData() != null && (_asset.getLikeData().list.size()>0 || mCommentDatas.size()>0 )){
            if(mCommentDatas.size()<=0) {
                comment_area.setVisibility(GONE);
            }else {
                comment_area.setVisibility(VISIBLE);
            }

            if(_asset.getLikeData().list.size()<=0) {
                like_area.setVisibility(GONE);
            }else{
                like_area.setVisibility(VISIBLE);
            }
        }else {
            like_comment_area.setVisibility(GONE);
        }
    }

    /**
     * Replaces the working copy with the asset's comments. A null list keeps the previous comments
     * and skips the rebuild.
     */
    private void updataCommentData(List<ImageDetailCommentData> commentDatas) {
        //<editor-fold desc="评论数组转换">
        if (commentDatas != null) {
            mCommentDatas.clear();
            mCommentDatas.addAll(commentDatas);
            updateComment();
        }
        //</editor-fold>
    }


    /**
     * Puts a newly posted comment at the top and raises the total shown in the summary row by one.
     * A null comment is ignored.
     */
    public void refreshCommentData(ImageDetailCommentData commentData) {
        if (commentData != null) {
            _asset.getCommentData().total += 1;
            mCommentDatas.add(0, commentData);
            updateComment();
        }
    }

    /**
     * Rebuilds commentDataList and a new CommentAdapter from mCommentDatas on each call. The loop
     * walks from the last entry down, and the reverse afterwards restores the original order.
     * Example: [A, B, C] becomes [C', B', A'] in the loop and [A', B', C'] after the reverse. A
     * NullPointerException stops the conversion, and the rows built so far are kept.
     */
    private void updateComment() {
        commentDataList =new ArrayList<>();

        if(mCommentDatas != null){
            try {
                for (int i = mCommentDatas.size(); i > 0; i--) {
                    if(mCommentDatas.size()>0){
                        ImageDetailCommentData commentData = mCommentDatas.get(i-1);
                        MWTCommentData comentData = new MWTCommentData();

                        comentData.commentID=commentData.userId;
                        // The field names differ between the two models: comment maps to content,
                        // and nickname maps to nickName.
                        comentData.content =commentData.comment;
                        comentData.userID=commentData.userId;
                        comentData.avatar =commentData.avatar ;
                        comentData.nickName=commentData.nickname ;
                        comentData.type = commentData.type;
                        comentData.reply = commentData.reply;
                        comentData.replyAvatar = commentData.replyAvatar;
                        comentData.replyNickname = commentData.replyNickname;
                        commentDataList.add(comentData);
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The adapter constructor below applies the same visibility rules again after this.
            if (commentDataList.size() > 0) {
                setHaveComment(true);
            } else {
                setHaveComment(false);
            }

            Collections.reverse(commentDataList);
            mCommentAdapter =new CommentAdapter(mContext,commentDataList);

            commonList.setAdapter(mCommentAdapter);


        }
    }

    /**
     * When likers are present, it checks whether the signed-in user is among them. With an empty
     * list it clears the liked state and rewrites the total. A null list or no asset also clears
     * the state but leaves the total text unchanged.
     */
    private void updataImageLike(List<ImageDetailLikeData> likeDatas) {
        //<editor-fold desc="点赞数组转换">
        if (_asset != null && likeDatas != null) {

            if (likeDatas.size() > 0) {

                updataIsLike(likeDatas);  //更新是否已经点赞
            } else {
                setmHavelikes(false);

                setlikeButton(false);
            }

            tv_aslikesizeinfo.setText(_asset.getLikeData().total+"次喜欢");

        } else {
            setmHavelikes(false);

            setlikeButton(false);
        }
        //</editor-fold>
    }
    /**
     * Sets the liked state when any entry's id equals the signed-in user's id.
     */
    private void updataIsLike(List<ImageDetailLikeData> likeDatas) {
        //<editor-fold desc="点赞处理">
        for (int i = 0; i < likeDatas.size(); i++) {
            if (likeDatas.get(i).id == MWTUserManager.getInstance().getmCurrentUserId()) {

                setmHavelikes(true);

                setlikeButton(true);
            }
        }
        //</editor-fold>
    }

    /**
     * Keeps the fragment's like button in step, then colors the local icon and label: #ed4956 when
     * liked and #666666 otherwise. infoFragment must be set first.
     */
    public void setlikeButton(boolean b){
        infoFragment.setlikeButton(b);
        if(b){
            btn_likeimg.setImageResource(R.drawable.ic_cicle_liket);
            tv_liketext.setTextColor(Color.parseColor("#ed4956"));

        }else{
            btn_likeimg.setImageResource(R.drawable.ic_cicle_likef);
            tv_liketext.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Sets the view's height ratio to the image height over its width, then loads smallURL sized
     * for the display width, unless a content image is already loading. Example: 1080 wide by 1920
     * high gives a ratio of about 1.78. Load errors are swallowed. Without image info, a clear
     * color is shown with the height at two thirds of the width.
     */
    private void updateImageView(MWTAsset asset) {
        if (asset != null && asset.getImageInfo() != null) {

            MWTImageInfo imageInfo = asset.getImageInfo();

            float heightRatio = (float) imageInfo.height / (float) imageInfo.width;

            String primaryColorStr = new String("#" + imageInfo.primaryColorHex);

            try {
                Color.parseColor(primaryColorStr);
            }
            catch(RuntimeException ex) {

            }

            _imageView.setHeightRatio(heightRatio);

            int width = imageInfo.width;
            int height = imageInfo.height;
            // A ratio of zero or less skips the load and only keeps the ratio.
            if(heightRatio>0) {
                try {
                    int disWidht = SystemUtils.getDisplayWidth(mActivity)[0];
                    float scale = (float) disWidht / (float) width;
                    int disHeight = (int) ((float) height * scale);

                    String url = ImageLoaderManager.getImageLoaderManager(mActivity).smallImageSrc(imageInfo.smallURL,disWidht,disHeight);
                    if (!URLISNOTNULL) {
                        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
                        Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(_imageView);
                    }
                } catch (Exception e) {
                }
            }

        }
        else {

            _imageView.setImageResource(R.color.ClearImageViewColor);

            _imageView.setHeightRatio(0.6666666666666666);
        }

    }

    /**
     * Shows 'ID:' plus the asset ID when there is one. For type 2, the title goes to
     * TittleTextView and the tag becomes the caption; when the tag is empty, get_oriPic is used
     * instead. For other types the title itself becomes the caption. Each missing piece hides its
     * view, and a null asset hides both the ID and the caption.
     */
    private void updateTextViews(MWTAsset asset) {
        if (asset != null) {
            String columnName = asset.get_oriPic();
            String tag = asset.getTag();
            String descript = asset.getTitle();
            String serial = asset.getAssetID();
            if (serial != null && !serial.isEmpty()) {
                _serialTextView.setVisibility(VISIBLE);
                _serialTextView.setText("ID:" + serial);
            } else {
                _serialTextView.setVisibility(GONE);
            }
            if (TextUtils.isEmpty(tag)) {
                tag = columnName;
            }
            if(asset.getImageType()==2) {
                if (!TextUtils.isEmpty(descript)) {
                    TittleTextView.setVisibility(VISIBLE);
                    TittleTextView.setText(descript);

                } else {
                    TittleTextView.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(tag)) {
                    updateTextKey(tag);

                } else {
                    _captionTextView.setVisibility(GONE);
                }
            }else{
                if (!TextUtils.isEmpty(descript)) {
                    updateTextKey(descript);

                } else {
                    _captionTextView.setVisibility(GONE);
                }
            }

        } else {
            _serialTextView.setVisibility(GONE);
            _captionTextView.setVisibility(GONE);
        }
    }

    /**
     * Trims the text, turns commas into spaces and renders '# ' plus the result at size 16 in
     * #4B6BD4. Example: ' cat,dog ' becomes '# cat dog'. The literal strings 'null' and 'NULL'
     * hide the caption, and so does an empty result.
     */
    private void updateTextKey(String s) {
        if (!TextUtils.isEmpty(s)) {


            String caption = s.trim().replaceAll(",", " ");
            if (!TextUtils.isEmpty(caption)) {
                if (caption.equals("null") | caption.equals("NULL") | caption.equals("")) {
                    _captionTextView.setVisibility(GONE);
                } else {
                    _captionTextView.setVisibility(VISIBLE);
                    if(_asset.getImageType()==2){

                        TextParser fanstextParser = new TextParser();

                        fanstextParser.append("# ", 16, Color.parseColor("#4B6BD4"));
                        fanstextParser.append(caption, 16, Color.parseColor("#4B6BD4"));
                        fanstextParser.parse(_captionTextView);

                    }else {
                        TextParser fanstextParser = new TextParser();

                        fanstextParser.append("# ", 16, Color.parseColor("#4B6BD4"));
                        fanstextParser.append(caption, 16, Color.parseColor("#4B6BD4"));
                        fanstextParser.parse(_captionTextView);
                    }
                }
            } else {
                _captionTextView.setVisibility(GONE);
            }
        } else {
            _captionTextView.setVisibility(GONE);
        }
    }

    /**
     * Hands smallURL to ImageDownload. With no asset, no image info or an empty URL, nothing
     * happens.
     */
    private void performDownload() {
        if (_asset != null) {
            if (_asset.getImageInfo() != null) {
                String imageURL = _asset.getImageInfo().smallURL;
                if (!TextUtils.isEmpty(imageURL)) {
                    ImageDownload.performDownload(getContext(), imageURL);
                }
            }
        }
    }

    /**
     * Returns early when TiplandingDialogUtil.pleaseLoad returns true for the sign-in message.
     * Otherwise it sends the collect request for an asset that has image info, a URL and an ID.
     */
    private void performCollect() {
        if (TiplandingDialogUtil.pleaseLoad(mContext,"请在登录后使用收藏功能")) {
            return;
        }
        if (_asset != null) {

            if (_asset.getImageInfo() != null) {

                if (_asset.getImageInfo().smallURL != null) {
                    if (!TextUtils.isEmpty(_asset.getAssetID())) {
                        CircleManager.getInstall(mContext).getImageCollect(Long.parseLong(_asset.getAssetID()),_asset.getImageType(), new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String json) {
                                Gson gson = new Gson();
                                try {

                                    SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                                    // As with likes, the response code goes to ResetTicketService,
                                    // and a reported success reruns performCollect from the top.
                                    // The success toast depends only on the parsed success flag. A
                                    // parse error shows the failure toast, and a request failure
                                    // shows nothing.
                                    ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                        @Override
                                        public void success() {
                                            performCollect();
                                        }

                                        @Override
                                        public void failure(MWTError error) {
                                        }
                                    });
                                    if (smsCodeData.success) {
                                        Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {

                            }

                            @Override
                            public void onCache(int code, String json) {

                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * With sourceType 0 it shares the image bitmap itself through downLoadImage. Otherwise it
     * shares smallURL with title '1' for imageType 1, or the uploader nickname for other types.
     * The content is get_oriPic, and the target URL is built from imageType and the image ID.
     * _asset and its image info must be non-null on this path.
     */
    public void performShare(){
        if(sourceType == 0 ){
            downLoadImage();
            }else{
            String url = _asset.getImageInfo().smallURL;
            String title;

            if (imageType == 1 ){
                title ="1";
            }else{
                title = mUserName;
            }

            String content = _asset.get_oriPic();
                long imageId = _asset.getImageInfo().imageId;
            String targetUrl = UmengShareUtils.getTargetUrl(imageType, "", "","" + imageId);
          // Nothing is shared while mActivity is null.
          if(mActivity != null){
              umengShareUtils.shareContentImageUri(title,content,url,targetUrl);
          }

        }
    }



    /**
     * Fetches the bitmap at smallURL through HomeManager and passes it to sharLocalImage when it
     * arrives non-null. The asset's image info must be non-null.
     */
    private  void downLoadImage(){
        if (_asset != null) {

            String url = _asset.getImageInfo().smallURL;

            _asset.get_oriPic();
            long imageId = _asset.getImageInfo().imageId;
            UmengShareUtils.getTargetUrl(imageType, "", "","" + imageId);


            OnAsyncResultListener<Bitmap> listener = new OnAsyncResultListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        LogUtils.i(TAG, bitmap.toString());
                        umengShareUtils.sharLocalImage(bitmap);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // Failure code -2 shows a memory warning for 2000 ms; other failures are
                    // silent.
                    if (code == -2) {
                        SVProgressHUD.showInViewWithoutIndicator(mActivity, "内存不够，请清理内存", 2000L);
                    }
                }

                @Override
                public void onCache(int code, Bitmap reustlt) {

                }
            };
            HomeManager.getInstall(mActivity).downloadImage(url,listener);
        }

    }

    /**
     * Sizes the image view to the display width and the content's aspect ratio, stores the results
     * in dWidth and dHeight, and loads the content URL. Example: a 1080 px display with 720x1440
     * content gives scale 1.5 and dHeight 2160. Any exception, for example from null content, is
     * caught and printed, and the layout is left unchanged.
     */
    public void setmContentData(CircleCommentContentData mContentData) {
        this.mContentData = mContentData;
        if(_imageView != null){
            try {

                dWidth = SystemUtils.getDisplayWidth(mActivity)[0];
                int width = mContentData.width;
                float scale = (float) dWidth / (float) width;
                dHeight = (int) ((float) mContentData.height * scale);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(dWidth,dHeight);
                _imageView.setLayoutParams(linearParams);

                String url = mContentData.url;

                if (!TextUtils.isEmpty(url)) {
                    // Setting this flag stops updateImageView from loading smallURL over the
                    // content image.
                    URLISNOTNULL =true;
                    int disWidht = SystemUtils.getDisplayWidth(mActivity)[0];
                    int disHeight = (int) ((float) mContentData.height * scale);
                    url = ImageLoaderManager.getImageLoaderManager(mActivity).smallImageSrc(url,disWidht,disHeight);
                    Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(_imageView);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Last touch point on the image, in the view's own coordinates, used to place the report
     * popup.
     */
    private int motionX, motionY;

    /**
     * Records the touch point and sets this view as the long-click listener on each touch.
     * Returning false lets the view's own touch handling run, which detects the long press and the
     * click installed by setAssets.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //宽
        int width=v.getWidth();
        //高
        int height=v.getHeight();
        motionX=(int)event.getX();
        motionY=(int)event.getY();
        //设置长按回调
        v.setOnLongClickListener(this);
        v.getY();
        return false;
    }
    PopupWindow pw ;
    /**
     * Shows a report icon near the touch point and dismisses any popup from an earlier press
     * first. It returns true, so the long press is consumed and no click follows it. Without an
     * asset or an asset ID, nothing is shown.
     */
    @Override
    public boolean onLongClick(View v) {

        if(_asset != null) {

            if (!TextUtils.isEmpty(_asset.getAssetID())) {

                if(pw!=null){
                    pw.dismiss();
                }

                try {

                    ImageView contentView = new ImageView(mContext);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentView.setLayoutParams(lp);
                    contentView.setImageResource(R.drawable.ic_report);
                    pw = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    // Kept in a final local so the report callbacks dismiss this popup even after
                    // a later long press has replaced pw.
                    final PopupWindow reportPopup = pw;
                    //获得图片的位置
                    int aX = (int) v.getX();
                    //图像宽度
                    int aW = v.getWidth();
                    //图像高度
                    int aH = v.getHeight();

                    // A background drawable is set so the popup can react to outside touches and
                    // be dismissed by them.
                    pw.setBackgroundDrawable(new BitmapDrawable());

                    pw.setOutsideTouchable(true);

                    pw.setAnimationStyle(R.style.PopupAnimation);

                    // measure(0,0) passes UNSPECIFIED specs, which gives the icon its natural
                    // size.
                    contentView.measure(0,0);
                    int tW = contentView.getMeasuredWidth();
                    int tH = contentView.getMeasuredHeight();

                    // 水平方向：以触摸点为中心
                    int y = motionX-tW/2+SystemUtils.px2dp(mContext, 1);
                    // 垂直方向：弹到触摸点上方
                    int x = motionY-aH-tH*2;

                    pw.showAsDropDown(v,y,x);

                    contentView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the report for the asset ID. Success and failure both show a
                            // toast and dismiss the popup.
                            CircleManager.getInstall(mContext).setReport(Long.parseLong(_asset.getAssetID()),new OnAsyncHttpResultListener(){
                                @Override
                                public void onSuccess(String json) {
                                    Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                                    reportPopup.dismiss();
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                                    reportPopup.dismiss();
                                }

                                @Override
                                public void onCache(int code, String json) {

                                }
                            });
                        }
                    });
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        return true;
    }



    /**
     * Adapter over the converted comment list. With isMore false it shows at most six rows.
     * Whenever row index 5 is shown, it reads '所有N条评论', with N taken from the asset's comment
     * total, and opens the full comment screen on tap. Example: nine comments give five comment
     * rows and then '所有9条评论'.
     */
    private class CommentAdapter extends BaseAdapter{

        private List<MWTCommentData> commentDataLists;

        private Context context;

        public CommentAdapter(Context context, List<MWTCommentData> commentDataList) {

            this.context = context;

            commentDataLists=commentDataList;

            // The constructor also sets the area visibility. With comments, the outer area and
            // comment_area show and like_area follows the liker list. Without comments, only
            // comment_area is hidden.
            if(commentDataLists.size() >0 ){

                like_comment_area.setVisibility(VISIBLE);
                if((_asset.getLikeData().list.size()>0)){
                    like_area.setVisibility(VISIBLE);
                }else {

                    like_area.setVisibility(GONE);
                }
                comment_area.setVisibility(VISIBLE);
            }else{
                comment_area.setVisibility(GONE);
            }

        }

        @Override
        public int getCount() {
            int count ;

            if(isMore){
                count = commentDataLists.size();
            }else {
                // Example: with isMore false, 3 comments give 3 rows and 10 comments give 6.
                if(commentDataLists.size() < 6){
                    count = commentDataLists.size();
                }else {
                    count =6;
                }

            }

            return count;
        }

        @Override
        public Object getItem(int i) {
            return commentDataLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            View childView = View.inflate(context, R.layout.item_comment_activity,null);
            holder.tv_TITTLE = (TextView) childView.findViewById(R.id.tv_title);
            holder.rl_r=(RelativeLayout) childView.findViewById(R.id.rl_r);
            holder.tv_TITTLE.setVisibility(View.VISIBLE);



            MWTCommentData commentData = commentDataLists.get(i);

            TextParser fanstextParser = new TextParser();

            // Index 5 is the summary row even when there are exactly six comments, so the sixth
            // comment itself is not shown.
            if(i==5){
                fanstextParser.append("所有"+_asset.getCommentData().total+"条评论", 14, Color.parseColor("#888888"));
                fanstextParser.parse(holder.tv_TITTLE);

            }else{
                // A plain comment reads 'name：text'. A reply shows the name, '回复', the replied-to
                // name in #003596, and then the text.
                if(TextUtils.isEmpty(commentData.replyNickname)){
                    fanstextParser.append(commentData.nickName+"：", 14, Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append(commentData.content, 14, Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.tv_TITTLE);
                }else {

                    fanstextParser.append(commentData.nickName, 14, Color.parseColor("#1e1e1e"), 1);
                    fanstextParser.append("回复",14,  Color.BLACK);
                    fanstextParser.append(commentData.replyNickname+"：", 14, Color.parseColor("#003596"), 1);
                    fanstextParser.append(commentData.content, 14, Color.parseColor("#1e1e1e"));
                    fanstextParser.parse(holder.tv_TITTLE);
                }
            }


            holder.tv_TITTLE.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MWTCommentData data = commentDataList.get(i);

                    // Only the summary row reacts to a tap; it passes the asset ID and type to
                    // AssertCommentMoreActivity.
                    if(i==5){
                        Intent intent = new Intent(mContext,AssertCommentMoreActivity.class);
                        intent.putExtra("FROMWHERE", 0);
                        intent.putExtra("IMAGEID", Long.parseLong(_asset.getAssetID()));
                        intent.putExtra("IMAGETYPE", _asset.getImageType());
                        mContext.startActivity(intent);
                    }

                }
            });

            return childView;
        }

        private class ViewHolder{
            TextView tv_TITTLE;
            RelativeLayout rl_r;
        }
    }

    /**
     * Click handler for the follow button. It reads its ImageInfoDetailData from the view tag set
     * in updataImageUserInfo. A fast double tap, no loaded user or no user name stops it. It flips
     * hasFollowed, updates the button and fragment, broadcasts the change, then sends a follow or
     * unfollow request. The request callbacks are empty, so the local change stands whatever the
     * server answers.
     */
    View.OnClickListener followOnclikc = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemUtils.isFastDoubleClick()) {
                return;
            } else {
                if (!MWTUserManager.getInstance().isLoaded()) {
                    TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
                    return;
                }

                if (MWTUserManager.getInstance().isUserName() == false) {
                    TiplandingDialogUtil.CheckUserName(mContext);
                    return;
                }

                final ImageInfoDetailData imageInfoDetailData = (ImageInfoDetailData) v.getTag();
                if (imageInfoDetailData != null) {

                    if (!imageInfoDetailData.user.hasFollowed) {
                        imageInfoDetailData.user.hasFollowed = !imageInfoDetailData.user.hasFollowed;
                        updateFollow(textCircleFollow, true);
                        sendFollowChageBroast("" + imageInfoDetailData.user.id, true);
                        MyFriendManager.getInstall().getFollow(mContext, to(imageInfoDetailData.user), new OnAsyncResultListener<ImageDetailLikeData>() {
                            @Override
                            public void onSuccess(ImageDetailLikeData reustlt) {
                            }

                            @Override
                            public void onFailure(int code, String message) {
                            }

                            @Override
                            public void onCache(int code, ImageDetailLikeData reustlt) {

                            }
                        });
                    } else {
                        imageInfoDetailData.user.hasFollowed = !imageInfoDetailData.user.hasFollowed;
                        updateFollow(textCircleFollow, false);
                        sendFollowChageBroast("" + imageInfoDetailData.user.id, false);
                        MyFriendManager.getInstall().getCacelFollow(mContext, to(imageInfoDetailData.user), new OnAsyncResultListener<ImageDetailLikeData>() {
                            @Override
                            public void onSuccess(ImageDetailLikeData reustlt) {
                            }

                            @Override
                            public void onFailure(int code, String message) {
                            }

                            @Override
                            public void onCache(int code, ImageDetailLikeData reustlt) {

                            }
                        });
                    }
                }

            }
        }
    };

    /**
     * Same steps as followOnclikc, but on the detailData field, for callers outside this view. It
     * does nothing until the detail fetch has succeeded. Because the field and the button tag are
     * one object, both paths see the same flag.
     */
    public void follow() {
        if (SystemUtils.isFastDoubleClick()) {
            return;
        } else {
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, "请登录后使用该功能");
                return;
            }

            if (MWTUserManager.getInstance().isUserName() == false) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }

            if (detailData != null) {

                if (!detailData.user.hasFollowed) {
                    detailData.user.hasFollowed = !detailData.user.hasFollowed;
                    updateFollow(textCircleFollow, true);
                    sendFollowChageBroast(""+ detailData.user.id,true);
                    MyFriendManager.getInstall().getFollow(mContext, to(detailData.user), new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData reustlt) {
                        }

                        @Override
                        public void onFailure(int code, String message) {
                        }

                        @Override
                        public void onCache(int code, ImageDetailLikeData reustlt) {

                        }
                    });
                } else {
                    detailData.user.hasFollowed = !detailData.user.hasFollowed;
                    updateFollow(textCircleFollow, false);
                    sendFollowChageBroast(""+ detailData.user.id,false);
                    MyFriendManager.getInstall().getCacelFollow(mContext, to(detailData.user), new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData reustlt) {
                        }

                        @Override
                        public void onFailure(int code, String message) {
                        }

                        @Override
                        public void onCache(int code, ImageDetailLikeData reustlt) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the uploader fields the follow requests take into an ImageDetailLikeData, carrying
     * over both nickName and nickname.
     */
    private ImageDetailLikeData to(ImageDetailCommentData user) {
        ImageDetailLikeData data = new ImageDetailLikeData();
        data.type = user.type;
        data.id = user.id;
        data.hasFollowed = user.hasFollowed;
        data.nickName = user.nickName;
        data.avatar = user.avatar;
        data.creatTime = user.creatTime;
        data.nickname = user.nickname;
        return data;
    }
    /**
     * true shows the followed drawable and false the following one, and the fragment receives the
     * same flag. infoFragment must be set.
     */
    private void updateFollow(TextView textView, boolean showFollow) {

        if (showFollow) {
            textView.setBackgroundResource(R.drawable.icon_followed);
        } else {
            textView.setBackgroundResource(R.drawable.icon_following);
        }
        infoFragment.setuserflowText(showFollow);
    }

    /**
     * Broadcasts FOLLOWCHANGESUCCESS with the user's id and new follow state under
     * CircleFragment's extra keys. The id is parsed with Integer.parseInt, which throws
     * NumberFormatException for non-numeric text or ids beyond the int range. An empty id sends
     * nothing.
     */
    public void sendFollowChageBroast(String otherUserId, boolean isFollow) {
        if (!TextUtils.isEmpty(otherUserId)) {
            Intent intent = new Intent();
            intent.setAction("FOLLOWCHANGESUCCESS");

            int userId = Integer.parseInt(otherUserId);

            intent.putExtra(CircleFragment.CIRCLEUSERID, userId);
            intent.putExtra(CircleFragment.CIRCLEFOLLOWED, isFollow);
            mContext.sendBroadcast(intent);
        }
    }
}
