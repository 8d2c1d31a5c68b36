/*
 * Shows the first image from the "images" extra, copies it into the system media store when the
 * screen opens, and offers share and navigation buttons. Three buttons share that image through
 * the Umeng UMSocialService to SHARE_MEDIA.WEIXIN, WEIXIN_CIRCLE or QQ. Another posts it to the
 * circle through sendPic, and the rest go to the next picture or home. sendPic writes the circle
 * entry and starts UpLoadPicService on a worker thread with the image and info lists;
 * releaseSuccess then sets the result, sends the success broadcasts and closes pages.
 * Bimp.tempSelectBitmap, LocalAlbumActivity.instance and EditImageActivity.ISFROMMYOPENPIC are
 * static state shared with other screens.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.bean.ImageUploadItem;
import com.galnerex.weitu.app.ui.circle.Publish;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.UpLoadPicService;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.xinlan.imageeditlibrary.editimage.AppManager;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 分享图片页面
 *
 */
public class MyPicShareActivity extends MWTBase2Activity {

    private Context mContext;

    // 图片信息列表
    private ArrayList<String> infoList;

    // 图片的地址列表
    private ArrayList<ImageUploadItem> imageUploadItem;

    private UmengShareUtils umengShareUtils;

    private ImageView iv_imageview;

    private RelativeLayout rl_qj, rl_wx, rl_wxc, rl_qq, rl_nextPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        umengShareUtils = UmengShareUtils.getInstall(this);

        setTitleText("保存/分享");
        setRightText("首页");

        setContentView(R.layout.mypicsharelayout);

        setRightTextListener(HomeClick);

        // initExtra must run before initView and savePic, since both read imageUploadItem.get(0).
        // An empty "images" list throws IndexOutOfBoundsException and a missing one throws
        // NullPointerException.
        initExtra();
        initView();

        // Only the first image is saved to the gallery, and this happens every time the screen is
        // created.
        savePic(new File(imageUploadItem.get(0).imagePath));

    }

    /**
     * 初始化 View
     */
    private void initView() {
        iv_imageview = (ImageView) findViewById(R.id.iv_imageview);
        rl_qj = (RelativeLayout) findViewById(R.id.rl_qj);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_wxc = (RelativeLayout) findViewById(R.id.rl_wxc);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_nextPic = (RelativeLayout) findViewById(R.id.rl_nextPic);

        rl_qj.setOnClickListener(QJOnClick);
        rl_qq.setOnClickListener(QQOnClick);
        rl_wxc.setOnClickListener(WXCOnClick);
        rl_wx.setOnClickListener(WXOnClick);
        rl_nextPic.setOnClickListener(NextClick);

        Picasso.get().load("file://" + imageUploadItem.get(0).imagePath)
                .into(iv_imageview);
    }

    /**
     * 获取外部数据信息
     */
    private void initExtra() {
        // Both extras are cast unchecked. infoList is only passed on to the circle writer and the
        // upload service, while imageUploadItem also supplies the image that is shown, saved and
        // shared.
        infoList = (ArrayList<String>) getIntent().getSerializableExtra("datas");
        imageUploadItem = (ArrayList<ImageUploadItem>) getIntent().getSerializableExtra("images");
    }

    View.OnClickListener NextClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // sendPic and releaseSuccess read this static flag and skip finishing
            // LocalAlbumActivity.instance while it is true.
            EditImageActivity.ISFROMMYOPENPIC = true;

            // Publish.publishPicture is called before the shared selection is cleared and the
            // tracked activities are finished.
            Publish.publishPicture(mContext, "管理图片", 1);
            // Empties the static selection that sendPic would otherwise write into the circle
            // entry.
            Bimp.tempSelectBitmap.clear();
            finish();
            closeActivity();
        }
    };

    View.OnClickListener HomeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bimp.tempSelectBitmap.clear();
            finish();
            closeActivity();
        }
    };

    private void smallImage() {

    }

    //保存图片
    private void savePic(File file){
        try {
            // insertImage adds a new media store entry titled with the file name. The scan
            // broadcast that follows asks the media scanner to index the original path as well.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),file.getAbsolutePath(),file.getName(), null);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageUploadItem.get(0).imagePath)));
        } catch (Exception e) {
            // A failed save is only logged. The screen still opens, and sharing still reads the
            // original file.
            e.printStackTrace();
        }


    }

    /**
     * 发送图片到相圈
     */
    private void sendPic() {
        // The circle entry is written from the static Bimp selection and the current time in
        // milliseconds, before the upload service starts.
        CicleWriteObject.getCicleWriteObject(mContext).cicletoJson(
                Bimp.tempSelectBitmap, infoList, System.currentTimeMillis());

        // 开始服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // setPackage makes the implicit action intent explicit to this app; Android 5.0
                // and later reject startService with an implicit intent.
                Intent startServiceIntent = new Intent(UpLoadPicService.UPLoadPicService);
                Bundle b = new Bundle();
                b.putSerializable(UpLoadPicService.UPLoadPicServicePIC, imageUploadItem);
                b.putSerializable(UpLoadPicService.UPLoadPicServiceINFO, infoList);
                b.putInt(UpLoadPicService.UPLoadPicFrom, 0);
                startServiceIntent.putExtras(b);
                startServiceIntent.setPackage(getPackageName());
                startService(startServiceIntent);
            };

        }).start();

        // Runs right after the worker thread starts, without waiting for the upload: it sets the
        // ISOK result, sends the success broadcasts and finishes this activity.
        releaseSuccess(UpLoadPictureActivity.ResultEnum.CIRCLEUPLOAD);

        // 关闭相关页面
        if (LocalAlbumActivity.instance != null && !EditImageActivity.ISFROMMYOPENPIC) {
            LocalAlbumActivity.instance.finish();
        }

        finish();
        // Applies the fade animations to this finish.
        overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);

    }

    View.OnClickListener QJOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // AppManager finishes every activity it tracks before the circle post is sent; sendPic
            // then finishes this one itself.
            closeActivity();
            sendPic();
        }
    };

    View.OnClickListener WXOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //调用友盟分享
            UMSocialService mController = umengShareUtils.getmController();
            // closeToast turns off the controller's own toast messages before sharing.
            mController.getConfig().closeToast();
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            File file=new File(imageUploadItem.get(0).imagePath);
            // The UMImage is built from the same first image file that was saved to the gallery on
            // open.
            UMImage umImage=new UMImage(mContext,file);
            weixinContent.setShareImage(umImage);

            mController.setShareMedia(weixinContent);
            if (mController != null) {
                // directShare posts straight to SHARE_MEDIA.WEIXIN. Both listener callbacks are
                // empty, so the share result is not acted on here.
                mController.directShare(mContext,
                        SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA arg0, int arg1,
                                                   SocializeEntity arg2) {

                            }
                        });
            }
        }
    };


    View.OnClickListener WXCOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //调用友盟分享

            UMSocialService mController = umengShareUtils.getmController();
            mController.getConfig().closeToast();
            // Same flow as WXOnClick; only the content type (CircleShareContent) and the target
            // (SHARE_MEDIA.WEIXIN_CIRCLE) differ.
            CircleShareContent weixinContent = new CircleShareContent();
            File file=new File(imageUploadItem.get(0).imagePath);
            UMImage umImage=new UMImage(mContext,file);
            weixinContent.setShareImage(umImage);

            mController.setShareMedia(weixinContent);
            if (mController != null) {
                mController.directShare(mContext,
                        SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA arg0, int arg1,
                                                   SocializeEntity arg2) {

                            }
                        });
            }
        }
    };


    View.OnClickListener QQOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //调用友盟分享
            UMSocialService mController = umengShareUtils.getmController();
            mController.getConfig().closeToast();

            // Same flow as the other share buttons, with QQShareContent as the content and
            // SHARE_MEDIA.QQ as the target.
            QQShareContent qqShareContent = new QQShareContent();
            File file=new File(imageUploadItem.get(0).imagePath);
            UMImage umImage=new UMImage(mContext,file);
            qqShareContent.setShareImage(umImage);

            mController.setShareMedia(qqShareContent);
            if (mController != null) {
                mController.directShare(mContext,
                        SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA arg0, int arg1,
                                                   SocializeEntity arg2) {

                            }
                        });
            }
        }
    };

    /**
     * 上传图片成功通知
     */
    private void releaseSuccess(UpLoadPictureActivity.ResultEnum resultEnum) {

        // 关闭相关页面
        if (LocalAlbumActivity.instance != null && !EditImageActivity.ISFROMMYOPENPIC) {
            LocalAlbumActivity.instance.finish();
        }

        // ISOK is the result code the caller receives when this activity finishes.
        setResult(UpLoadPictureActivity.ISOK);

        sendUploadPicutreBroast();

        finish();
    }


    private void sendUploadPicutreBroast() {
        Intent intent = new Intent();
        // The upload-success broadcast carries ISSHOWWINDOW true, Selection 0 and Add true for its
        // receivers. A second broadcast with the SETONEPAGE action follows, with no extras.
        intent.putExtra("ISSHOWWINDOW", true);
        intent.putExtra("Selection", 0);
        // 是否添加图片 ；
        intent.putExtra("Add", true);
        intent.setAction("com.quanjign.UPLOADPICTURESUCCESS");
        mContext.sendBroadcast(intent);

        Intent intent11 = new Intent();
        intent11.setAction("com.galnerex.weitu.app.ui.user.SETONEPAGE");
        mContext.sendBroadcast(intent11);
    }

    //关闭所有的Activity
    private void closeActivity() {
        // Finishes every activity tracked by the image-edit library's AppManager, not only this
        // one.
        AppManager.getAppManager().finishAllActivity();
    }


}
