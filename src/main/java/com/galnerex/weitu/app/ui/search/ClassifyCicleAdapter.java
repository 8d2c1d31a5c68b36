/*
 * Supplies one row per MWTAsset to a list view, inflating classifyitem and caching its views in a
 * CHolde holder. setAssets either replaces or extends the list and asks the view to redraw.
 * getView hides the parts of the layout this list does not show and sizes the picture to its
 * aspect ratio. It then wires the clicks: the picture and the comment button open
 * MWTAssetActivity, share downloads the small image before passing it to UmengShareUtils, and like
 * sends a like request after login and user-name checks. A row whose asset has no image info is
 * cleared, so a recycled row keeps no earlier picture or listeners.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.galnerex.weitu.app.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class ClassifyCicleAdapter extends BaseAdapter {


    private Context mContext;

    private UmengShareUtils umengShareUtils;
    /**
     * The adapter owns this list. setAssets copies into it and never keeps the caller's list.
     */
    private List<MWTAsset> assets = new ArrayList<>();


    public ClassifyCicleAdapter(Context mContext, Activity activity) {
        this.mContext = mContext;
        umengShareUtils = UmengShareUtils.getInstall(activity);
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    /**
     * No item is exposed here; every position returns null, and getItemId returns 0 for every
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CHolde holde;
        // The row is inflated and its views looked up only once; a reused row gets its holder back
        // from the view tag.
        if (convertView == null) {
            holde  = new CHolde();
           convertView   = View.inflate(mContext, R.layout.classifyitem, null);
            holde.userinfoRL = (RelativeLayout) convertView.findViewById(R.id.userinfoRL);
            holde.ivAvatar = (CircularImageView) convertView.findViewById(R.id.iv_avatar);
            holde.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holde.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            holde.imagePicture = (ImageView) convertView.findViewById(R.id.image_picture);

            holde.idGallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);
            holde.tvPictureTitle = (TextView) convertView.findViewById(R.id.tv_picture_title);
            holde.like = (LinearLayout) convertView.findViewById(R.id.likeButton);
            holde.download = (LinearLayout) convertView.findViewById(R.id.DownloadButton);
            holde.collect = (LinearLayout) convertView.findViewById(R.id.CollectButton);
            holde.share = (LinearLayout) convertView.findViewById(R.id.ShareButton);
            holde.likeimageView = (ImageView) convertView.findViewById(R.id.btn_favorate);
            holde.common = (LinearLayout) convertView.findViewById(R.id.commonButton);
            holde.likeRL = (RelativeLayout) convertView.findViewById(R.id.click_likeRL);
            holde.LikeImage = (ImageView) convertView.findViewById(R.id.click_likerImage);
            holde.likeText = (TextView) convertView.findViewById(R.id.click_likeText);
            holde.commentList = (ListView) convertView.findViewById(R.id.click_commentList);
            holde.line = (TextView) convertView.findViewById(R.id.adapter_circl_line);
            holde.likeGridView = (ScrollGridView) convertView.findViewById(R.id.like_gride);
            holde.commentLikeBackgrod = (LinearLayout) convertView.findViewById(R.id.comment_like_backgrod);
            holde.commentSmallImage = (ImageView) convertView.findViewById(R.id.circk_commentImage);
            holde.linearLayoutCircleFollow = (LinearLayout) convertView.findViewById(R.id.LinearLayoutCircleFollow);
            holde.textCircleFollow = (TextView) convertView.findViewById(R.id.textCircleFollow);
            holde.circleViewPager = (ViewPager) convertView.findViewById(R.id.circle_heroPager);
            holde.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.listview);
            holde.iv_classifypic = (DynamicHeightImageView) convertView.findViewById(R.id.iv_classifypic);
            convertView.setTag(holde);
        } else {
            holde = (CHolde) convertView.getTag();
        }

        // These sections are hidden on every bind, so a row shows only the picture and the action
        // buttons.
        holde.userinfoRL.setVisibility(View.GONE);
        holde.download.setVisibility(View.GONE);
        holde.tvPictureTitle.setVisibility(View.GONE);
        holde.commentLikeBackgrod.setVisibility(View.GONE);
        holde.circleViewPager.setVisibility(View.GONE);

        final MWTAsset asset = assets.get(position);
        // An asset without image info gets no picture and no click handlers.
        if (asset.getImageInfo() != null) {
            final MWTImageInfo imageInfo = asset.getImageInfo();
            // The ratio is height over width; for example, an image 800 wide and 600 high gives
            // 0.75. A width of 0 gives NaN or Infinity.
            float scale = (float) imageInfo.height / imageInfo.width;
            holde.iv_classifypic.setHeightRatio(scale);
            // A ratio of NaN, zero or below skips loading the image.
            if (scale > 0) {
                // Any exception during loading is swallowed, so the picture view is simply left
                // without a new image.
                try {
                    int sw = imageInfo.width;
                    int sh = imageInfo.height;
                    // The image is loaded at screen width, with its height scaled by the same
                    // factor. An 800x600 image on a screen 1080 wide gives a factor of 1.35 and a
                    // height of 810.
                    int width = SystemUtils.getDisplayWidth(mContext)[0];
                    float scaleSize = (float) width / (float) sw;
                    int height = (int) (scaleSize * sh);
                    ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageInfo.smallURL, holde.iv_classifypic, width, height, ImageLoaderManager.PICTURE);
                } catch (Exception e) {
                }
            }

            // Opens the asset screen with the asset id, type 1 and, when image info exists, its
            // dimensions as IMAGEINFO.
            holde.iv_classifypic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,
                            MWTAssetActivity.class);
                    intent.putExtra("ARG_ASSETID", asset.getAssetID());
                    intent.putExtra("ARG_PARAM_TYPE", 1);
                    if (asset.getImageInfo() != null) {
                        int width = asset.getImageInfo().width;
                        int height = asset.getImageInfo().height;
                        CircleCommentContentData mContentData = new CircleCommentContentData(asset.getImageInfo().width, asset.getImageInfo().height);
                        intent.putExtra("IMAGEINFO", mContentData);

                    }
                    mContext.startActivity(intent);
                }
            });

            // The comment button starts the same screen with the same extras as tapping the
            // picture.
            holde.common.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,
                            MWTAssetActivity.class);
                    intent.putExtra("ARG_ASSETID", asset.getAssetID());
                    intent.putExtra("ARG_PARAM_TYPE", 1);
                    if (asset.getImageInfo() != null) {
                        int width = asset.getImageInfo().width;
                        int height = asset.getImageInfo().height;
                        CircleCommentContentData mContentData = new CircleCommentContentData(asset.getImageInfo().width, asset.getImageInfo().height);
                        intent.putExtra("IMAGEINFO", mContentData);

                    }
                    mContext.startActivity(intent);
                }
            });

            holde.share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Uses the image info captured when the row was bound, not the info read at
                    // click time.
                    String url = imageInfo.smallURL;
                    //首先下载图片，然后再分享
                    HomeManager.getInstall(mContext).downloadImage(url, new OnAsyncResultListener<Bitmap>() {
                        @Override
                        public void onCache(int resultCode, Bitmap reustlt) {
                        }

                        @Override
                        public void onSuccess(Bitmap result) {
                            // A null bitmap means nothing is shared.
                            if(result!=null)
                                umengShareUtils.sharLocalImage(result);
                        }

                        // Only error code -2 shows a message; every other failure is silent.
                        @Override
                        public void onFailure(int errcode, String msg) {
                             // -2: not enough memory
                             if(errcode == -2){
                                 SVProgressHUD.showInViewWithoutIndicator(mContext,"内存不够，请清理内存",2000L);
                             }
                        }
                    });
                }
            });
            holde.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks run in this order: first the user must be logged in, then must have a
                    // user name, and only then is the like sent.
                    if (!(MWTUserManager.getInstance().isLoaded())) {
                        TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_like));
                    } else {
                        if (!MWTUserManager.getInstance().isUserName()) {
                            TiplandingDialogUtil.CheckUserName(mContext);

                        } else {

                            if (asset != null) {
                               String assetid = asset.getAssetID();
                                if(!TextUtils.isEmpty(assetid)){
                                    // The asset id must parse as a long. A non-numeric id throws
                                    // here, before any request is made.
                                    CircleManager.getInstall(mContext).getImageLike(Long.parseLong(asset.getAssetID()), 1,
                                            new OnAsyncHttpResultListener() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    Gson gson = new Gson();

                                                    try {
                                                        // Any exception from parsing or later steps,
                                                        // including one caused by a null response, is caught
                                                        // and printed.
                                                        SmsCodeData smsCodeData = gson.fromJson(result, SmsCodeData.class);
                                                        // The response code goes to ResetTicketService
                                                        // whether or not the like succeeded, and both of its
                                                        // callbacks are empty.
                                                        ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                                            @Override
                                                            public void success() {
                                                            }

                                                            @Override
                                                            public void failure(MWTError errror) {
                                                            }
                                                        });


                                                        boolean success = smsCodeData.success;
                                                        if (success) {
                                                            // The confirmation shows for 500 ms, and only when
                                                            // the response reports success.
                                                            SVProgressHUD.showInViewWithoutIndicator(mContext,"点赞成功",500L);
                                                        }


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errcode, String msg) {
                                                }

                                                @Override
                                                public void onCache(int errcode, String json) {

                                                }
                                            });
                                }


                            }
                        }

                    }
                }
            });
        } else {
            // Clears the image and every listener, so a recycled row cannot act on the asset it
            // showed before.
            holde.iv_classifypic.setImageDrawable(null);
            holde.iv_classifypic.setOnClickListener(null);
            holde.common.setOnClickListener(null);
            holde.share.setOnClickListener(null);
            holde.like.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches the views of one classifyitem row and is stored as the row's tag.
     */
    class CHolde {
        RelativeLayout userinfoRL;
        CircularImageView ivAvatar;
        TextView tvTitle;
        TextView tvTime;
        TextView tvPictureTitle;
        LinearLayout idGallery;
        LinearLayout like, download, share, collect;
        ImageView LikeImage;
        TextView likeText;
        TextView line;
        ImageView likeimageView;
        LinearLayout common;
        RelativeLayout likeRL;
        ListView commentList;
        ImageView commentSmallImage;
        ScrollGridView likeGridView;
        LinearLayout commentLikeBackgrod;
        LinearLayout linearLayoutCircleFollow;
        TextView textCircleFollow;
        ViewPager circleViewPager;
        HorizontalListView horizontalListView;
        LinearLayout listviewLayout;
        DynamicHeightImageView iv_classifypic;
        ImageView imagePicture;
        TextView twFlag;
    }


    /**
     * flag true replaces the current rows, while false appends to them; either way the list
     * redraws. For example, with 20 rows, appending 10 gives 30, and replacing them with 10 gives
     * 10. A null list throws from addAll.
     */
    public void setAssets(List<MWTAsset> assets, boolean flag) {
        if (flag) {
            this.assets.clear();
            this.assets.addAll(assets);
        } else {
            this.assets.addAll(assets);
        }

        notifyDataSetChanged();
    }
}
