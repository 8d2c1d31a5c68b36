/*
 * Shows one wallpaper full-screen as the header of a staggered grid of related images, and offers
 * download, home-screen wallpaper and lock-screen wallpaper actions. onCreate reads the image URL,
 * topid and categoryId from the intent, then builds the popup, views, header and click handlers
 * before starting two loads. Universal Image Loader draws the main image into mImageView and keeps
 * the bitmap in wallpaperBitmap. HttpUserManager fetches the related-image list, which is shuffled
 * into the grid adapter. The popup's wallpaper buttons read wallpaperBitmap, so they act only
 * after the main image has loaded.
 */
package com.galnerex.weitu.app.ui.wallpaper.WallPaperDetail;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.SmallClassifyImgList;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify.WallpaperClassifySmallAdapter;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

public class PicwallpaperActivity extends MWTBase2Activity {
    /**
     * Intent extra key under which callers pass the URL of the image to show.
     */
    public static String WALLPAGERURL = "wallpaperurl";
    private LinearLayout rl_sharewall, rl_downwall, rl_setwall, rl_wallback;
    private PullToRefreshStaggeredGridView lv_wallpaperdetail;
    private LinearLayout ll_bot;
    private Context mContext;
    private String mImageUrl;
    /**
     * Null until onLoadingComplete stores the decoded image, and both wallpaper actions read it.
     */
    private Bitmap wallpaperBitmap;
    private ImageView mImageView;

    /**
     * Both ids default to 0 when the intent lacks them, and a topid of 0 also skips the extra tag
     * header.
     */
    private int topid;
    private int categoryId;
    private WallpaperClassifySmallAdapter adapter;

    private PopupWindow morePop;
    private View popView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.resetActionBarContainerTopMargin(getWindow());
        StatusBarCompat.setLightStatusBar(getWindow(), false);
        GoneBar();
        setContentView(R.layout.picwallpageractlay);
        // The popup is built first so morePop and popView exist before initClick wires the button
        // that shows them.
        initmorepop();
        mImageUrl = getIntent().getStringExtra(WALLPAGERURL);
        topid = getIntent().getIntExtra("topid", 0);
        categoryId = getIntent().getIntExtra("categoryId", 0);
        // initView must come before initHead, which adds headers to lv_wallpaperdetail. initHead
        // creates the adapter that getData's callback and setid below both use.
        initView();
        initHead();
        initClick();
        initData();
        getData();
        adapter.setid(topid, categoryId);
    }

    private void initView() {
        rl_sharewall = (LinearLayout) findViewById(R.id.rl_sharewall);
        rl_downwall = (LinearLayout) findViewById(R.id.rl_downwall);
        rl_setwall = (LinearLayout) findViewById(R.id.rl_setwall);
        rl_wallback = (LinearLayout) findViewById(R.id.rl_wallback);

        lv_wallpaperdetail = (PullToRefreshStaggeredGridView) findViewById(R.id.lv_wallpaperdetail);
        ll_bot = (LinearLayout) findViewById(R.id.ll_bot);
        lv_wallpaperdetail.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void initHead() {
        View headView = View.inflate(mContext, R.layout.wallpaperimage, null);
        mImageView = (ImageView) headView.findViewById(R.id.image);
        progressBar = (ProgressBar) headView.findViewById(R.id.loading);
        RelativeLayout rl_img = (RelativeLayout) headView.findViewById(R.id.rl_img);
        // The header is sized to the full screen, so the wallpaper fills the first screen and the
        // related grid appears only after scrolling.
        rl_img.setLayoutParams(new RelativeLayout.LayoutParams(SystemUtils.getScreenWidth(mContext), SystemUtils.getScreenHeight(mContext)));
        lv_wallpaperdetail.getRefreshableView().addHeaderView(headView);
        // A second header is added only when a nonzero topid came in the intent.
        if (topid != 0) {
            View tag = View.inflate(mContext, R.layout.wallpaperimgheadtag, null);
            lv_wallpaperdetail.getRefreshableView().addHeaderView(tag);
        }
        adapter = new WallpaperClassifySmallAdapter(mContext);
        lv_wallpaperdetail.getRefreshableView().setAdapter(adapter);
    }


    private void initClick() {
        rl_wallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_setwall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (morePop != null) {
                    View parentView = View.inflate(mContext, R.layout.picwallpageractlay, null);
                    // The slide-in animation is started on the popup content just before the popup
                    // is shown at the bottom.
                    popView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                    morePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        rl_downwall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // performDownload does nothing for a null or empty URL.
                performDownload(mImageUrl);
            }
        });
    }

    private void getData() {
        HttpUserManager.getInstall(mContext).getWallPaperSmallImageList(topid, categoryId, "id", 1, 50, new OnAsyncResultListener<SmallClassifyImgList>() {
            @Override
            public void onCache(int ret, SmallClassifyImgList reustlt) {

            }

            @Override
            public void onSuccess(SmallClassifyImgList reustlt) {
                if (reustlt != null) {
                    // The list is shuffled in place before it reaches the adapter, so related
                    // images appear in a different order on each visit.
                    Collections.shuffle(reustlt.data.list);
                    adapter.setmData(reustlt.data.list, true);
                }
            }

            @Override
            public void onFailure(int ret, String msg) {

            }
        });
    }

    /**
     * 设置数据
     */
    private void initData() {
        // The spinner is shown while loading and hidden on both completion and failure;
        // cancellation leaves it as it is.
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure types not listed in the switch keep this empty message, so the toast
                // shows no text.
                String message = "";
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    default:
                        break;
                }
                // Any exception from showing the toast is swallowed, so the spinner below is still
                // hidden.
                try {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap is kept for the popup actions as well as being shown.
                wallpaperBitmap = loadedImage;
                mImageView.setImageBitmap(loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    private void initmorepop() {
        popView = View.inflate(mContext, R.layout.wall_morepop, null);
        morePop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup or the back key close it.
        morePop.setBackgroundDrawable(new BitmapDrawable());
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
        Button item_popupwindows_cancel = (Button) popView.findViewById(R.id.item_popupwindows_cancel);
        Button item_popupwindows_bizhi = (Button) popView.findViewById(R.id.item_popupwindows_bizhi);
        Button item_popupwindows_lock = (Button) popView.findViewById(R.id.item_popupwindows_lock);
        // Tapping the popup's own backdrop closes it, just like the cancel button.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePop.dismiss();
            }
        });

        item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePop.dismiss();
            }
        });
        item_popupwindows_bizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the main image has loaded, this button does nothing and shows no toast.
                if (wallpaperBitmap != null) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                    try {
                        // setBitmap reports failure with an IOException, which shows the failure
                        // toast instead.
                        wallpaperManager.setBitmap(wallpaperBitmap);
                        SystemUtils.showToastShort(mContext, "设置成功");
                    } catch (IOException e) {
                        SystemUtils.showToastShort(mContext, "设置失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        item_popupwindows_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLockWallPaper();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The four-argument setBitmap with FLAG_LOCK exists only from API 24. The null Rect means the
     * whole bitmap, and true allows backup. Because Throwable is caught, any error here, including
     * a missing method on older platforms, ends in the failure toast.
     */
    private void SetLockWallPaper() {
        try {
            WallpaperManager mWallManager = WallpaperManager.getInstance(this);
            mWallManager.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_LOCK);
            Toast.makeText(PicwallpaperActivity.this, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            Toast.makeText(PicwallpaperActivity.this, "锁屏壁纸设置失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Public entry point that hands a non-empty URL to ImageDownload, which does the saving.
     */
    public void performDownload(final String imageURL) {
        if (!TextUtils.isEmpty(imageURL)) {
            ImageDownload.performDownload(mContext, imageURL);
        }
    }

}
