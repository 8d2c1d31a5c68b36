/*
 * Uploads a list of images one at a time and reports the collected results. The constructor starts
 * with the first item; each step compresses the file with PicTelribex into the external
 * Galnerex/image folder and uploads the compressed copy through AssertUploadService. Only that
 * upload's success callback starts the next item, until the shared counter PHOTONUM equals the
 * list size and onSuccess receives the collected AvaterData. An upload or compression error stops
 * the chain. On a failed item, cached CicleWriteObject posts whose sdcount matches the item's
 * sdtime move into the ErrorUpPic list, which MyNetReceiver resends when a network returns.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.Telribex.OnCompressListener;
import com.Telribex.PicTelribex;
import com.galnerex.weitu.app.protocol.AvaterData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.AssertUploadService;
import com.galnerex.weitu.app.ui.bean.ImageUploadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.lcsky.SVProgressHUD;

public class ImageUploadUtils {
    /**
     * Static, so shared by every instance: the count of uploads started in the current run. It is
     * raised before each upload, so inside the callbacks PHOTONUM - 1 is the index of the item
     * just sent; during the second item it is 2 and index 1 is read.
     */
    public static int PHOTONUM = 0;
    private static final String TAG = ImageUploadUtils.class.getSimpleName();
    private OnImageUploadUtilsListener mOnCallBack;
    private Context mContext;
    /**
     * Locked as each step starts and unlocked in the callback that ends it. The failure paths wrap
     * unlock in try/catch because ReentrantLock.unlock throws IllegalMonitorStateException when
     * the calling thread does not hold the lock.
     */
    private Lock lock = new ReentrantLock();
    // 是否可能只有一张图片
    private boolean uponlyflag = false;
    /**
     * Results in upload order. Items whose response data is null are left out, so this list can be
     * shorter than imageItems.
     */
    private ArrayList<AvaterData> UploadDataList = new ArrayList<AvaterData>();
    private ArrayList<ImageUploadItem> imageItems;
    /**
     * When true, no progress HUD is shown, though each completion callback still calls dismiss.
     */
    private boolean isFromService = false;
    private boolean isFromEditArtcle = false;

    /**
     * Starts uploading at once, so the constructor returns with the first item already launched; a
     * listener set afterwards is read when each callback runs.
     */
    public ImageUploadUtils(Context context,
                            ArrayList<ImageUploadItem> imageItems, boolean isService) {
        this.imageItems = imageItems;
        mContext = context;
        isFromService = isService;
        initImage();
    }

    public void setisFromEditArtcle(boolean isFromEditArtcle) {
        this.isFromEditArtcle = isFromEditArtcle;
    }

    /**
     * A single item sets uponlyflag, which drops the item number from the HUD text. An empty or
     * null list takes the failure branch, which reaches a listener only if one is already set.
     */
    private void initImage() {
        if (this.imageItems != null && this.imageItems.size() > 0) {
            if (imageItems.size() > 1) {
                uponlyflag = false;
            } else {
                uponlyflag = true;
            }
            // Restarts the shared counter; the first uploadPhotos call raises it to 1.
            PHOTONUM = 0;
            ImageUploadItem imageItem = imageItems.get(PHOTONUM);
            uploadPhotos(imageItem.imagePath);
        } else {
            if (mOnCallBack != null)
                mOnCallBack.onFailure(-1, "没有找到需要上传的图片路径");
        }
    }

    private void uploadPhotos(String filePath) {
        System.gc();
        lock.lock();
        // Raised before the HUD text so the shown number is 1-based: the first item reads 第1.
        PHOTONUM++;
        if (uponlyflag) {
            if (!isFromService)
                SVProgressHUD.showInView(mContext, "正在上传照片...", true);
        } else {
            if (!isFromService)
                SVProgressHUD.showInView(mContext, "正在上传第" + PHOTONUM + "照片...",
                        true);
        }

        // 先压缩图片，再上传压缩后的文件
        PicTelribex.with(mContext).load(filePath).ignoreBy(80)
                .setTargetDir(getPath())
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Uploads the compressed file, not the original path.
                        AssertUploadService.getInstall().uploadFile(mContext,
                                file.getAbsolutePath(),
                                new OnAsyncHttpResultListener() {

                                    @Override
                                    public void onSuccess(String json) {
                                        // 添加上传图片项
                                        lock.unlock();
                                        // The result is read from the service singleton after
                                        // success.
                                        AvaterData data = AssertUploadService
                                                .getInstall().getmAssertData();

                                        SVProgressHUD.dismiss(mContext);
                                        if (data != null) {
                                            // PHOTONUM - 1 is the index of the item just uploaded;
                                            // its latitude, longitude and picsummary are copied
                                            // onto the returned data.
                                            int temPostion = PHOTONUM - 1;
                                            if (temPostion >= 0) {
                                                ImageUploadItem imageUploadItem = imageItems
                                                        .get(temPostion);
                                                data.latitude = imageUploadItem.latitude;
                                                data.longitude = imageUploadItem.longitude;
                                                data.picsummary = imageUploadItem.picsummary;
                                            }
                                            UploadDataList.add(data);
                                        } else {
                                            // A null result is reported through onFailure, but
                                            // unlike an upload error it does not stop the chain.
                                            // The code below still moves to the next item, so the
                                            // listener can get onFailure and later onSuccess in
                                            // one run.
                                            if (mOnCallBack != null) {
                                                if (imageItems.size() > 1) {
                                                    mOnCallBack.onFailure(-1,
                                                            "您的第" + PHOTONUM
                                                                    + "图片上传失败");
                                                } else {
                                                    mOnCallBack.onFailure(-1,
                                                            "上传图片返回数据为空");
                                                }
                                            }
                                            // 将失败的条目从缓存列表移入错误列表
                                            ArrayList<CircleListData> sddata = CicleWriteObject
                                                    .getCicleWriteObject(
                                                            mContext)
                                                    .getSdCiclelist();
                                            // Cache entries whose sdcount equals the failed item's
                                            // sdtime join the error list, and both lists are
                                            // written back.
                                            ArrayList<CircleListData> errordata = ErrorUpPic.getCicleWriteObject(mContext).getSdCiclelist();
                                            if (sddata != null) {
                                                for (int i = 0; i < sddata
                                                        .size(); i++) {
                                                    if (sddata.get(i).sdcount == imageItems
                                                            .get(PHOTONUM - 1).sdtime) {
                                                        errordata.add(sddata
                                                                .get(i));
                                                        sddata.remove(i);
                                                        // Steps back after remove so the element shifted
                                                        // into slot i is checked too.
                                                        i--;
                                                    }
                                                }
                                                CicleWriteObject
                                                        .getCicleWriteObject(
                                                                mContext)
                                                        .setSdCiclelist(sddata);
                                                ErrorUpPic
                                                        .getCicleWriteObject(
                                                                mContext)
                                                        .setSdCiclelist(errordata);
                                            }
                                        }
                                        // All items are done when the counter reaches the list
                                        // size: with three items, PHOTONUM is 3 after the third
                                        // upload, so it is reset to 0 and onSuccess gets the list.
                                        // Otherwise PHOTONUM is the index of the next item.
                                        if (PHOTONUM == imageItems.size()) {
                                            PHOTONUM = 0;
                                            // 上传完成回调
                                            if (mOnCallBack != null) {
                                                mOnCallBack
                                                        .onSuccess(UploadDataList);
                                            }
                                        } else {
                                            ImageUploadItem imageItem = imageItems
                                                    .get(PHOTONUM);
                                            uploadPhotos(imageItem.imagePath);
                                        }

                                    }

                                    // An upload error ends the run: no further items are sent and
                                    // onSuccess is not called. PHOTONUM keeps its value until the
                                    // next initImage.
                                    @Override
                                    public void onFailure(int errorNo, String strMsg) {
                                        SVProgressHUD.dismiss(mContext);
                                        try {
                                            lock.unlock();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The cache move below sits inside this check, so with no
                                        // listener set the failed post stays in the
                                        // CicleWriteObject list.
                                        if (mOnCallBack != null) {

                                            if (imageItems.size() > 1) {
                                                mOnCallBack.onFailure(errorNo,
                                                        "您的第" + PHOTONUM + "图片，"
                                                                + strMsg);
                                            } else {
                                                mOnCallBack.onFailure(errorNo,
                                                        strMsg);
                                            }
                                            Log.e("fail", strMsg);
                                            // 将失败的条目从缓存列表移入错误列表
                                            ArrayList<CircleListData> sddata = CicleWriteObject
                                                    .getCicleWriteObject(
                                                            mContext)
                                                    .getSdCiclelist();
                                            ArrayList<CircleListData> errordata = ErrorUpPic.getCicleWriteObject(mContext).getSdCiclelist();
                                            if (sddata != null) {
                                                for (int i = 0; i < sddata
                                                        .size(); i++) {
                                                    // Compares only while PHOTONUM - 1 is a valid index
                                                    // into imageItems.
                                                    if (PHOTONUM - 1 < imageItems
                                                            .size()) {
                                                        if (sddata.get(i).sdcount == imageItems
                                                                .get(PHOTONUM - 1).sdtime) {
                                                            errordata
                                                                    .add(sddata
                                                                            .get(i));
                                                            sddata.remove(i);
                                                            i--;
                                                        }
                                                    }
                                                }
                                                CicleWriteObject
                                                        .getCicleWriteObject(
                                                                mContext)
                                                        .setSdCiclelist(sddata);
                                                ErrorUpPic
                                                        .getCicleWriteObject(
                                                                mContext)
                                                        .setSdCiclelist(errordata);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCache(int code, String json) {

                                    }
                                });
                    }

                    // A compression error ends the chain and is reported through mOnCallBack.
                    @Override
                    public void onError(Throwable e) {
                        SVProgressHUD.dismiss(mContext);
                        try {
                            lock.unlock();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (mOnCallBack != null) {
                            mOnCallBack.onFailure(0, "图片压缩失败");
                        }
                    }
                }).launch();
    }

    public void setmOnCallBack(OnImageUploadUtilsListener mOnCallBack) {
        this.mOnCallBack = mOnCallBack;
    }

    /**
     * Returns the external Galnerex/image folder with a trailing slash. mkdirs returns false both
     * on failure and when the folder already exists, and the path is returned either way.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/Galnerex"
                + "/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }
}
