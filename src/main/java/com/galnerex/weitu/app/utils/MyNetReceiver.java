/*
 * Reacts to connectivity broadcasts. With no active network it marks CircleManager as failed.
 * Otherwise a new thread walks the ErrorUpPic list of failed posts; for each post not yet given a
 * server id, it rebuilds the image items and text info and starts UpLoadPicService with the
 * error-resend flag. Entries are not removed from that list here.
 */
package com.galnerex.weitu.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.ui.bean.ImageUploadItem;

import java.util.ArrayList;

/**
 * 网络监听
 */
public class MyNetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mNetWork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        if (mNetWork == null) {
            CircleManager.getInstall(context).setFail();
        } else {
            // 有网时重新上传之前失败的内容
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs on its own thread, so onReceive returns without waiting for the list to
                    // be read or the services to start.
                    ArrayList<CircleListData> sddata = ErrorUpPic
                            .getCicleWriteObject(context).getSdCiclelist();
                    // One startService call per post that passes the id check; each call carries
                    // that post's images and text.
                    for (int i = 0; i < sddata.size(); i++) {
                        // A post with an id is already on the server.
                        if (sddata.get(i).id != 0) {
                            continue;
                        }
                        // One upload item per stored content entry, all sharing the post's sdcount
                        // as sdtime.
                        ArrayList<ImageUploadItem> imageUploadItem = new ArrayList<ImageUploadItem>();
                        for (int j = 0; j < sddata.get(i)
                                .getCircleCommentContentDatas().size(); j++) {
                            CircleCommentContentData data = sddata.get(i)
                                    .getCircleCommentContentDatas().get(j);
                            ImageUploadItem item = new ImageUploadItem();
                            // The stored URL, without the file:// that CicleWriteObject puts before
                            // the path, serves as both the thumbnail path and the image path.
                            item.thumbnailPath = data.url.replace("file://", "");
                            item.imagePath = item.thumbnailPath;
                            // The upload service finds the stored post by this time stamp.
                            item.sdtime = sddata.get(i).sdcount;
                            imageUploadItem.add(item);
                        }
                        // Order is text, a single space, then the first content item's tag. An
                        // entry with no content items throws at get(0).
                        ArrayList<String> infoList = new ArrayList<String>();
                        infoList.add(sddata.get(i).text);
                        infoList.add(" ");
                        infoList.add(sddata.get(i).getCircleCommentContentDatas()
                                .get(0).tag);

                        // Action constant from UpLoadPicService. The extras below are the image
                        // list, the info list, origin 0 and the error-resend flag.
                        Intent intent = new Intent(
                                UpLoadPicService.UPLoadPicService);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable(
                                UpLoadPicService.UPLoadPicServicePIC,
                                imageUploadItem);
                        mBundle.putSerializable(
                                UpLoadPicService.UPLoadPicServiceINFO, infoList);
                        mBundle.putInt(UpLoadPicService.UPLoadPicFrom, 0);
                        /***
                         * 错误重传
                         */
                        mBundle.putBoolean(UpLoadPicService.UpLoadPicFromError,
                                true);
                        intent.putExtras(mBundle);
                        // 3.0 之后最好用显式的启动构造方法
                        String pkg = context.getPackageName(); // 获得当前的包名
                        intent.setPackage(pkg); // 明确这个隐含的意图
                        context.startService(intent);
                        Log.e("nonet", "" + i);
                    }
                }
            }).start();

        }
    }

}
