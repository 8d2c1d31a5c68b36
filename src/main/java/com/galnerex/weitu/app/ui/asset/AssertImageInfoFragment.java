/*
 * Shows the detail screen for one image: a header view with the image and its comments, a
 * staggered grid of related images below it, and a bottom bar with like, share, present, follow
 * and a comment input. onAttach builds the grid adapter that onCreateView then attaches, and
 * onCreateView also wires the bottom bar and registers two broadcast receivers, which onDestroy
 * unregisters. The host calls setmAssertList with the image model, which triggers refresh: the
 * header is loaded through MWTAsset's related-asset query, and the grid is filled from the owner's
 * uploads (type 2) or from a keyword search started after the header loads (type 1). Comments and
 * replies are posted through CircleManager, and a broadcast sets which user the next comment
 * replies to.
 */
package com.galnerex.weitu.app.ui.asset;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ui.ChatActivity;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.AssertModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.UserUploadData;
import com.galnerex.weitu.app.protocol.UserUploadResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * Listens for grid taps itself, so onItemClick receives positions that include the header view at
 * position 0.
 */
public class AssertImageInfoFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    /**
     * Action for RefreshCommentBroadCast; any broadcast with it reloads the header and, for type
     * 1, the related-image search.
     */
    public static final String REFRESHCAST = ".ui.asset.AssertImageInfoFragment.REFRESHCOMMENT";
    /**
     * Action for ReplyCommentCast; the sender is expected to put the target user id under
     * REPLYUSERID and the name under REPLYUSERNAME.
     */
    public static final String REPLYCOMMENTCAStT = "com.galnerex.weitu.app.ui.asset.ReplyCommentCast";
    public static final String REPLYUSERID = "REPLYUSERID";
    public static final String REPLYUSERNAME = "REPLYUSERNAME";
    private StaggeredGridView _gridView;
    /**
     * Receives the result of queryRelatedAssets in refreshHeader; it is created in onCreateView,
     * and the header query and the comment-list click both check that it is non-null.
     */
    private MWTAsset _asset;
    private AssetHeaderView _headerView;
    /**
     * Created in onAttach rather than onCreateView, because onCreateView needs it before the view
     * is returned.
     */
    private com.galnerex.weitu.app.ui.common.MWTListAssetsAdapter _gridViewAdapter;

    private UmengShareUtils umengShareUtils;

    private Context mContext;
    /**
     * Model of the image being shown, supplied by setmAssertList; its imageId is sent with
     * comment, reply and comment-list requests, and it stays null until the host sets it.
     */
    private AssertModel mAssertList;

    private RelativeLayout rl_info_like, rl_info_present, rl_info_share, rl_addfriend, rl_talk, rl_add, rl_sendPresent;
    private TextView tv_adduserflow;
    private ImageView iv_info_like;
    private RelativeLayout rl_parentlayout;
    /**
     * Images currently shown in the grid; each load replaces the whole list, and onItemClick
     * builds the pager's URL, caption and web lists from it.
     */
    private List<MWTAsset> assetall = new ArrayList<MWTAsset>();
    /**
     * Copied from the model; 1 fills the grid from a keyword search and 2 from the owner's upload
     * list, and onItemClick only reacts to these two values.
     */
    private int mImageType;
    /**
     * Id of the image owner, sent with present broadcasts and used to build the chat id; it keeps
     * 0, or its previous value, if the header did not exist when the model was set.
     */
    private int userID;
    private ReplyCommentCast replyCommentCast;
    private PreImeEditText tv_common;
    private RelativeLayout commentRL;
    private RelativeLayout likeRL,giftRL;
    private ImageView iv_like;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //是否赠送礼物
    private boolean isPresent = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework adds it
        // to the container.
        View rootView = inflater.inflate(R.layout.fragment_asset, container,
                false);
        // The hosting activity; the same context registers and unregisters both receivers, so the
        // pairing in onDestroy matches.
        mContext = this.getActivity();
        rl_parentlayout = (RelativeLayout) rootView.findViewById(R.id.rl_parentlayout);
        _gridView = (StaggeredGridView) rootView.findViewById(R.id.GridView);
        _gridView.setOnItemClickListener(this);
        rl_talk = (RelativeLayout) rootView.findViewById(R.id.rl_talk);
        rl_add = (RelativeLayout) rootView.findViewById(R.id.rl_add);
        rl_info_like = (RelativeLayout) rootView.findViewById(R.id.rl_asinfo_like);
        rl_info_present = (RelativeLayout) rootView.findViewById(R.id.rl_asinfo_present);
        rl_info_share = (RelativeLayout) rootView.findViewById(R.id.rl_asinfo_share);
        iv_info_like = (ImageView) rootView.findViewById(R.id.iv_asinfo_like);


        rl_addfriend = (RelativeLayout) rootView.findViewById(R.id.rl_addfriend);
        rl_sendPresent = (RelativeLayout) rootView.findViewById(R.id.rl_sendPresent);

        tv_adduserflow = (TextView) rootView.findViewById(R.id.tv_adduserflow);


        // The header must exist before it is added to the grid on the next lines and before
        // setmAssertList pushes the model into it.
        initHeaderView();

        _asset = new MWTAsset();

        // Adding the header before setAdapter makes it position 0 of the grid, which onItemClick
        // skips.
        _gridView.addHeaderView(_headerView);

        _gridViewAdapter.setnull(false);
        _gridView.setAdapter(_gridViewAdapter);


        // Both the info-bar present button and rl_sendPresent share one listener, so either
        // broadcasts the same present request.
        rl_info_like.setOnClickListener(likeClick);
        rl_info_share.setOnClickListener(shareClick);
        rl_info_present.setOnClickListener(sendPersentClick);
        rl_sendPresent.setOnClickListener(sendPersentClick);

        // The follow action itself lives in the header view; the header's follow state is shown
        // here through setuserflowText.
        rl_addfriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _headerView.follow();
            }
        });

        // Paired with the unregister calls in onDestroy.
        registerCast();

        tv_common = (PreImeEditText) rootView.findViewById(R.id.tv_common);
        // A guest or a user without a user name cannot focus the field, so a tap reaches
        // preOnclick, which shows the login or name dialog instead of opening the keyboard.
        if (!MWTUserManager.getInstance().isLoaded() || !MWTUserManager.getInstance().isUserName()) {
            tv_common.setFocusable(false);
        }
        tv_common.setOnKeyListener(EnteyKey);
        tv_common.setOnClickListener(preOnclick);
        tv_common.setOnFocusChangeListener(preOnFoucusChage);
        commentRL = (RelativeLayout) rootView.findViewById(R.id.commentRL);
        commentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_asset != null){
                    // Opens the full comment list for this image; FROMWHERE 0 plus the image id
                    // and type tell that screen what to load.
                    Intent intent = new Intent(mContext,
                            AssertCommentMoreActivity.class);
                    intent.putExtra("FROMWHERE", 0);
                    intent.putExtra("IMAGEID", mAssertList.imageId);
                    intent.putExtra("IMAGETYPE", mImageType);
                    mContext.startActivity(intent);
                }
            }
        });
        likeRL = (RelativeLayout) rootView.findViewById(R.id.likeRL);
        // The second like area reuses likeClick, so both like controls go through the header's
        // performLike.
        likeRL.setOnClickListener(likeClick);
        iv_like = (ImageView) rootView.findViewById(R.id.iv_like);
        giftRL = (RelativeLayout) rootView.findViewById(R.id.giftRL);
        // giftRL is wired to shareClick, so tapping it starts the header's share flow.
        giftRL.setOnClickListener(shareClick);
        return rootView;
    }

    /**
     * true shows the liked drawable and false the unliked one; iv_like is only assigned in
     * onCreateView, so this works only after the view exists.
     */
    public void setlikeButton(boolean type){
        if(type){
            iv_like.setImageResource(R.drawable.img_like_detial);
        }else {
            iv_like.setImageResource(R.drawable.img_like_undetial);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, which is why the adapter can be configured and attached there.
        _gridViewAdapter = new com.galnerex.weitu.app.ui.common.MWTListAssetsAdapter(activity);
    }

    private void initHeaderView() {

        // The header receives the activity, the share helper and a reference back to this
        // fragment.
        _headerView = new AssetHeaderView(this.getActivity());
        _headerView.setmActivity(this.getActivity());
        umengShareUtils = UmengShareUtils.getInstall(getActivity());
        _headerView.setUmengShareUtils(umengShareUtils);
        _headerView.setInfoFragment(this);
    }

    /**
     * Hides the whole bottom bar and gives the grid match-parent FrameLayout params so it takes
     * the freed space.
     */
    public void setGoneBlackBottom() {
        rl_parentlayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        _gridView.setLayoutParams(params);
    }

    public void setisPresent(boolean type) {
        isPresent = type;
    }

    /**
     * Stores the model, pushes it to the header, records the owner id, hides the present button
     * for one's own image, optionally broadcasts a present request, then starts both loads; it
     * touches views and mContext, so it must run after onCreateView.
     */
    public void setmAssertList(AssertModel mAssertList) {
        this.mAssertList = mAssertList;
        mImageType = mAssertList.mImageType;
        if (_headerView != null && mAssertList != null) {
            _headerView.setAssertModel(mAssertList);
            userID = mAssertList.user.id;
        }
        // Comparing with the current user id hides "send present" on the viewer's own image.
        if (userID == MWTUserManager.getInstance().getmCurrentUserId()) {
            rl_info_present.setVisibility(View.GONE);
        }
        if (isPresent) {
            Intent intent = new Intent();
            intent.setAction(ActivityViewPageImageInfo.PresentBoardcast);
            intent.putExtra("userId", userID);
            mContext.sendBroadcast(intent);
        }
        // Both header and grid loads are asynchronous; their callbacks update the header, adapter
        // and assetall when they return.
        refresh();
    }

    /**
     * true switches the bar to the followed state with a chat button, false back to the follow
     * button; the null check on tv_adduserflow lets the header call this before the view exists.
     */
    public void setuserflowText(boolean type) {
        if (tv_adduserflow != null) {
            if (type) {
                rl_talk.setVisibility(View.VISIBLE);
                rl_add.setVisibility(View.GONE);
                tv_adduserflow.setText("已关注");
                rl_talk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                ChatActivity.class);
                        // The chat id is the owner's numeric id with a fixed prefix, so owner 42
                        // gives "qj42".
                        intent.putExtra("userId", "qj" + userID);
                        intent.putExtra("isAppStart", 1);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                rl_talk.setVisibility(View.GONE);
                rl_add.setVisibility(View.VISIBLE);
                tv_adduserflow.setText("关注");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int currentIndex, long position) {
        // Position 0 is the header, so only taps on grid items open the pager.
        if (currentIndex != 0)
            try {
                // The two type branches match except that type 2 skips null entries while building
                // the lists.
                if (mImageType == 1) {
                    ArrayList<String> image_urls = new ArrayList<String>();
                    ArrayList<String> webs = new ArrayList<String>();
                    ArrayList<String> captions = new ArrayList<String>();
                    for (int i = 0; i < assetall.size(); i++) {
                        MWTAsset assetp = assetall.get(i);
                        int width = assetp.getImageInfo().width;
                        int height = assetp.getImageInfo().height;
                        // Scales each image to the display width: a 1080 px display and a 540×800
                        // image give mu 2.0 and disHeight 1600, passed with 1080 to smallImageSrc.
                        int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
                        float mu = ((float) disWidht / width);
                        int disHeight = (int) (height * mu);
                        image_urls
                                .add(ImageLoaderManager
                                        .getImageLoaderManager(mContext)
                                        .smallImageSrc(
                                                assetp.getImageInfo().smallURL,
                                                disWidht, disHeight));

                        webs.add(assetp.get_webURL());
                        captions.add(assetp.getCaption());
                    }
                    // Removes the header offset, so tapping grid position 3 reads assetall index
                    // 2.
                    currentIndex = currentIndex - 1;
                    // A tap past the end of the list, or on an empty list, returns without opening
                    // the pager.
                    if (assetall == null || assetall.size() == 0 || currentIndex >= assetall.size()) {
                        return;
                    }

                    if (assetall.size() == 1) {
                        currentIndex = 0;
                    }

                    MWTAsset asset = assetall.get(currentIndex);
                    int width = asset.getImageInfo().width;
                    int height = asset.getImageInfo().height;
                    int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
                    float mu = ((float) disWidht / width);
                    int disHeight = (int) (height * mu);
                    String surl = ImageLoaderManager
                            .getImageLoaderManager(mContext).smallImageSrc(
                                    asset.getImageInfo().smallURL, disWidht,
                                    disHeight);
                    // The pager gets the tapped image's URL under "image" plus the full URL,
                    // caption and web lists, with image_index set to 0.
                    Intent intent = new Intent(mContext,
                            ImagePagerActivity.class);
                    intent.putExtra("image", surl);
                    intent.putExtra("image_urls", image_urls);
                    intent.putExtra("captions", captions);
                    intent.putExtra("webs", webs);
                    intent.putExtra("image_index", 0);
                    mContext.startActivity(intent);
                } else if (mImageType == 2) {
                    ArrayList<String> image_urls = new ArrayList<String>();
                    ArrayList<String> webs = new ArrayList<String>();
                    ArrayList<String> captions = new ArrayList<String>();
                    for (int i = 0; i < assetall.size(); i++) {
                        MWTAsset assetp = assetall.get(i);
                        if (assetp == null) {
                            continue;
                        }

                        int width = assetp.getImageInfo().width;
                        int height = assetp.getImageInfo().height;
                        int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
                        float mu = ((float) disWidht / width);
                        int disHeight = (int) (height * mu);
                        image_urls
                                .add(ImageLoaderManager
                                        .getImageLoaderManager(mContext)
                                        .smallImageSrc(
                                                assetp.getImageInfo().smallURL,
                                                disWidht, disHeight));
                        webs.add(assetp.get_webURL());
                        captions.add(assetp.getCaption());
                    }

                    currentIndex = currentIndex - 1;
                    if (assetall == null || assetall.size() == 0 || currentIndex >= assetall.size()) {
                        return;
                    }

                    if (assetall.size() == 1) {
                        currentIndex = 0;
                    }

                    MWTAsset asset = assetall.get(currentIndex);
                    int width = asset.getImageInfo().width;
                    int height = asset.getImageInfo().height;
                    int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
                    float mu = ((float) disWidht / width);
                    int disHeight = (int) (height * mu);
                    String surl = ImageLoaderManager
                            .getImageLoaderManager(mContext).smallImageSrc(
                                    asset.getImageInfo().smallURL, disWidht,
                                    disHeight);
                    Intent intent = new Intent(mContext,
                            ImagePagerActivity.class);
                    intent.putExtra("image", surl);
                    intent.putExtra("image_urls", image_urls);
                    intent.putExtra("captions", captions);
                    intent.putExtra("webs", webs);
                    intent.putExtra("image_index", 0);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
            }
    }

    /**
     * Set by ReplyCommentCast; a non-zero replyUserid routes the next send to addreplyComment, and
     * replyUserName is shown as the reply target in the local echo.
     */
    private String replyUserName = "";
    private int replyUserid;

    // 发送评论
    private void addreplyComment(final String content) {
        // Posts a reply addressed to replyUserid; on a success flag the comment is shown locally
        // through refreshCommentContent, otherwise the server message, if any, is shown for 2000
        // ms.
        CircleManager circleManager = CircleManager.getInstall(mContext);

        circleManager.getImagereplyComment(mAssertList.imageId,
                mImageType, content, replyUserid, new OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        try {
                            SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                            if (smsCodeData.success) {
                                refreshCommentContent(content);
                            } else if(!TextUtils.isEmpty(smsCodeData.msg)){
                                SVProgressHUD.showInViewWithoutIndicator(mContext,smsCodeData.msg, 2000);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "评论失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        Toast.makeText(getActivity(), "评论失败！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCache(int statusCode, String json) {

                    }
                }
        );
    }

    // 发送评论
    public void addComment(final String content) {
        // A second call within the fast-click window is dropped, so a double Enter does not post
        // twice.
        if (SystemUtils.isFastDoubleClick()) {
            return;
        }
        CircleManager circleManager = CircleManager.getInstall(mContext);
        // Without a model there is no image id to comment on, and the call does nothing.
        if (mAssertList != null) {
            circleManager.getImageComment(mAssertList.imageId,
                    mImageType, content, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            try {
                                SmsCodeData smsCodeData = gson.fromJson(
                                        json, SmsCodeData.class);
                                if (smsCodeData.success) {
                                    refreshCommentContent(content);
                                } else if(!TextUtils.isEmpty(smsCodeData.msg)){
                                    SVProgressHUD.showInViewWithoutIndicator(mContext,smsCodeData.msg, 2000);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "评论失败！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            Toast.makeText(getActivity(), "评论失败！",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCache(int statusCode, String json) {

                        }
                    }
            );
        }
    }

    /**
     * Same gate as tapping the input: an empty field resets the target to a plain comment, then a
     * guest gets the login dialog, a user without a name the name dialog, and only a ready user
     * gets the keyboard.
     */
    public void sendCommon() {
        if (TextUtils.isEmpty(tv_common.getText().toString())) {
            replyUserid = 0;
            tv_common.setHint("写评论...");
        }

        if (!MWTUserManager.getInstance().isLoaded()) {
            TiplandingDialogUtil.loadMessage(getActivity(),
                    getResources().getString(R.string.loaded_is_comment));
        } else if (!MWTUserManager.getInstance().isUserName()) {
            TiplandingDialogUtil.CheckUserName(getActivity());
        } else {
            SystemUtils.showKey(tv_common);
        }
    }


    /**
     * Echoes the posted comment into the header from the current user's profile instead of
     * reloading the list; replyUserid is read when the server answers, so the reply name is
     * attached only if the target is still set then.
     */
    private void refreshCommentContent(String content) {
        ImageDetailCommentData imageDetailCommentData = new ImageDetailCommentData();
        imageDetailCommentData.comment = content;
        UserInfoData userInfoData = MWTUserManager.getInstance()
                .getmCurrentUser();
        imageDetailCommentData.nickname = userInfoData.nickName;
        imageDetailCommentData.avatar = userInfoData.avatar;
        imageDetailCommentData.userId = String.valueOf(userInfoData.id);
        if (replyUserid != 0) {
            imageDetailCommentData.replyNickname = replyUserName;
        }
        _headerView.refreshCommentData(imageDetailCommentData);
    }

    /**
     * Starts the header and grid loads together; for type 1 the grid is filled later, from the
     * header's callback.
     */
    private void refresh() {
        refreshHeader();
        refreshGrideView();
    }

    /**
     * Only type 2 loads here: the first page of up to 50 of the owner's uploads, keyed by
     * mAssertList.userId; type 1 is filled by searchAsset after refreshHeader.
     */
    private void refreshGrideView() {
        if (mAssertList != null) {

            long mUserId = mAssertList.userId;

            if (mImageType == 2) {

                CircleManager.getInstall(mContext).getUserUploadList(mUserId, 1, 50, new OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        try {

                            UserUploadResult userUploadResult = gson.fromJson(json, UserUploadResult.class);

                            if (userUploadResult != null) {
                                // Each upload becomes an MWTAsset carrying only its URL and size;
                                // the upload whose id equals the shown image is left out, so the
                                // grid holds only other images.
                                ArrayList<UserUploadData> userUploadList = userUploadResult.data.list;

                                List<MWTAsset> mwtAssets = new ArrayList<>();

                                for (int i = 0; i < userUploadList.size(); i++) {
                                    UserUploadData userUploadData = userUploadList.get(i);
                                    MWTAsset asset = new MWTAsset();
                                    MWTImageInfo mwtImageInfo = new MWTImageInfo();
                                    mwtImageInfo.smallURL = userUploadData.url;
                                    mwtImageInfo.width = userUploadData.width;
                                    mwtImageInfo.height = userUploadData.height;
                                    asset.setImageInfo(mwtImageInfo);
                                    if (mAssertList.imageId != userUploadData.id) {
                                        asset.setAssetID(String.valueOf(userUploadData.id));
                                        mwtAssets.add(asset);
                                    }

                                }

                                // The header, the adapter and assetall all receive the same list,
                                // which keeps tap positions in line with what the grid shows.
                                assetall = mwtAssets;
                                _headerView.setAssets(mwtAssets);
                                _gridViewAdapter.setAssets(mwtAssets);
                            }
                        } catch (Exception e) {
                            // Parse or conversion errors are only logged, and network failures are
                            // ignored, so the grid keeps its previous content.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {

                    }

                    @Override
                    public void onCache(int statusCode, String json) {

                    }
                });
            } else if (mImageType == 1) {
            }
        }
    }

    /**
     * Asks MWTAsset for the image's related assets; the first entry becomes the header asset,
     * stamped with the current image type. Also run by RefreshCommentBroadCast to reload comments.
     */
    public void refreshHeader() {
        if (mAssertList != null) {
            long id = mAssertList.imageId;
            if (_asset != null) {
                _asset.queryRelatedAssets(getActivity(), id, mImageType,
                        new MWTCallback() {
                            @Override
                            public void success() {
                                if (_gridViewAdapter != null) {
                                    try {
                                        if (_asset != null
                                                && _asset.getRelatedAssets() != null) {
                                            MWTAsset asset = _asset
                                                    .getRelatedAssets().get(0);
                                            asset.setImageType(mImageType);
                                            _headerView.setAsset(asset);
                                            if (mImageType == 1) {
                                                // For type 1 the grid search uses the asset's tag,
                                                // falling back to its original-picture value when
                                                // the tag is empty.
                                                String tag = asset.getTag();
                                                if (TextUtils.isEmpty(tag)) {
                                                    tag = asset.get_oriPic();
                                                }
                                                refreshImageRelation(tag);
                                            }
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void failure(MWTError error) {

                            }
                        });

            }
        }
    }

    /**
     * Passes its argument straight to searchAsset as the search keyword.
     */
    private void refreshImageRelation(String mImageType) {
        searchAsset(mImageType);
    }

    /**
     * 根据关键词搜索图片
     */
    private void searchAsset(String key) {
        MWTAssetManager am = MWTAssetManager.getInstance();
        // Requests the first page of 50 results; the progress HUD is dismissed on both success and
        // failure.
        am.searchAssets(key, 1, 50, new MWTCallback1<List<MWTAsset>>() {
            @Override
            public void success(List<MWTAsset> assets) {
                SVProgressHUD.dismiss(mContext);
                // A non-null empty result still replaces the grid when the adapter exists,
                // clearing the old images.
                if (assets != null && (assets.size() > 0
                        || _gridViewAdapter != null)) {
                    for (int i = 0; i < assets.size(); i++) {
                        // Asset ids are parsed as longs and compared with the shown image id so
                        // that the image itself is removed from the related list.
                        if (mAssertList.imageId == Long.parseLong(assets.get(i)
                                .getAssetID())) {
                            assets.remove(i);
                        }
                    }
                    assetall = assets;
                    _headerView.setAssets(assets);
                    _gridViewAdapter.setAssets(assets);
                }

            }

            @Override
            public void failure(MWTError error) {
                SVProgressHUD.dismiss(mContext);
                if (mContext != null) {
                }
            }
        });
    }

    /**
     * 点击输入框
     */
    View.OnClickListener preOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty field at tap time means a plain comment, so the reply target and hint are
            // reset before the login checks.
            if (TextUtils.isEmpty(tv_common.getText().toString())) {
                replyUserid = 0;
                tv_common.setHint("写评论...");
            }
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(getActivity(),
                        getResources().getString(R.string.loaded_is_comment));
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(getActivity());
            } else {
                SystemUtils.showKey(tv_common);
            }
        }
    };
    /**
     * 获取焦点的监听
     */
    View.OnFocusChangeListener preOnFoucusChage = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };
    /**
     * 键盘的监听
     */
    View.OnKeyListener EnteyKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The key's release is consumed without a second send.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return keyCode == KeyEvent.KEYCODE_ENTER;
            boolean bs = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String content = tv_common.getText().toString();

                if (!TextUtils.isEmpty(content)) {
                    if (content.length() >= 200) {
                        Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                    } else {
                        if (replyUserid != 0) {
                            addreplyComment(content);
                        } else {
                            addComment(content);
                        }
                        tv_common.setText("");
                        SystemUtils.hideKeyboard(getActivity(), tv_common);
                    }

                } else {
                    Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT)
                            .show();
                }
                // Returning true for Enter consumes the key, so it is not also handled by the
                // field itself.
                bs = true;
            }
            return bs;
        }
    };
    /**
     * Delegates to the header view, which holds the share helper.
     */
    View.OnClickListener shareClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _headerView.performShare();
        }
    };
    View.OnClickListener likeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _headerView.performLike();
        }
    };
    /**
     * The hosting activity is expected to listen for PresentBoardcast; the owner id tells it whom
     * the present is for.
     */
    View.OnClickListener sendPersentClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(ActivityViewPageImageInfo.PresentBoardcast);
            intent.putExtra("userId", userID);
            mContext.sendBroadcast(intent);
        }
    };
    /**
     * Same send path as Enter, except that whitespace-only text counts as empty here because of
     * trim, while the 200-character limit still counts the untrimmed text.
     */
    View.OnClickListener myOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = tv_common.getText().toString();

            if (!content.trim().isEmpty()) {
                if (content.length() >= 200) {
                    Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                } else {
                    if (replyUserid != 0) {
                        addreplyComment(content);
                    } else {
                        addComment(content);
                    }
                    tv_common.setText("");
                    SystemUtils.hideKeyboard(getActivity(), tv_common);
                }
            } else {
                Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Unregisters with the same context used in registerCast; RefreshCommentBroadCast is created
     * in its field initializer, so it is already non-null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replyCommentCast != null) {
            mContext.unregisterReceiver(replyCommentCast);
        }
        if(RefreshCommentBroadCast != null){
            mContext.unregisterReceiver(RefreshCommentBroadCast);
        }
    }

    /**
     * 注册回复评论和刷新评论广播
     */
    private void registerCast() {
        replyCommentCast = new ReplyCommentCast();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(REPLYCOMMENTCAStT);
        mContext.registerReceiver(replyCommentCast, myIntentFilter);
        IntentFilter refreshCommentIntentFilter = new IntentFilter(REFRESHCAST);
        mContext.registerReceiver(RefreshCommentBroadCast, refreshCommentIntentFilter);
    }

    /**
     * Sets the reply target from the broadcast; an id of 0 (or a missing extra) means a plain
     * comment with the default hint, otherwise the hint names the user being replied to.
     */
    class ReplyCommentCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            replyUserid = intent.getIntExtra(REPLYUSERID, 0);
            replyUserName = intent.getStringExtra(REPLYUSERNAME);
            if (replyUserid == 0) {
                replyUserid = 0;
                tv_common.setHint("对此图片发点评论...");
            } else {
                tv_common.setHint("回复" + replyUserName + ":");
            }
            // Applies the same login and user-name gate as tapping the input before opening the
            // keyboard for the reply.
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(getActivity(),
                        getResources().getString(R.string.loaded_is_comment));
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(getActivity());
            } else {
                SystemUtils.showKey(tv_common);
            }
        }
    }



    // 赠送礼物
    public void sendPresent(){
             Intent intent = new Intent();
            intent.setAction(ActivityViewPageImageInfo.PresentBoardcast);
            intent.putExtra("userId", userID);
            mContext.sendBroadcast(intent);
    }

    /**
     * 广播接收  刷新评论
     */
    BroadcastReceiver RefreshCommentBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHeader();
        }
    };
}
