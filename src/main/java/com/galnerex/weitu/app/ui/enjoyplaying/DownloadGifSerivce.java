/*
 * Runs in the background to fetch the present list and download each present's animation file into
 * the app's image folder, one file at a time. displayImage handles index i, and once that file is
 * skipped, already present, downloaded or failed, it calls itself with i + 1. Files are therefore
 * processed strictly in list order, and the chain ends when the index reaches the list size.
 * START_NOT_STICKY means the system does not recreate the service to repeat this work after it is
 * killed.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnerex.weitu.app.protocol.Present;
import com.galnerex.weitu.app.protocol.PresentResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadGifSerivce extends Service {


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CircleManager.getInstall(this).getPresentList(new OnAsyncResultListener<PresentResult>() {
            @Override
            public void onCache(int i, PresentResult presentResult) {

            }

            @Override
            public void onSuccess(PresentResult reustlt) {
                if (reustlt != null) {
                    if (reustlt.data != null) {
                        displayImage(reustlt.data, 0);
                    }

                }
            }

            @Override
            public void onFailure(int i, String ex) {

            }
        });

        return Service.START_NOT_STICKY;
    }

    public void displayImage(final ArrayList<Present> list, final int i) {
        File saveImgPath = getImageDir(this);
        final int nextIndex = i + 1;
        if (i < list.size()) {
            String url = list.get(i).animation;
            // The animation string is used as a path under the image folder, so the stored file's
            // name and location follow it.
            final File gifSavePath = new File(saveImgPath, url);
            // An entry whose path resolves outside the image folder, e.g. one containing "../", is
            // skipped and the chain moves on.
            if (!isInsideDir(saveImgPath, gifSavePath)) {
                displayImage(list, nextIndex);
                return;
            }
            if (!gifSavePath.exists())//如果文件存在便不下载
            {
                HttpUtils httpUtils = new HttpUtils();
                // Success and failure both continue with the next entry, so one bad URL does not
                // stop the rest; a rerun fetches only the files still missing.
                httpUtils.download(url, gifSavePath.getAbsolutePath(), new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        try {

                            displayImage(list, nextIndex);
                        } catch (Exception e) {
                            displayImage(list, nextIndex);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        displayImage(list, nextIndex);
                    }
                });

            } else {
                displayImage(list, nextIndex);
            }

        }
    }

    /**
     * Compares canonical paths, adding a trailing separator to the base. With base /data/images,
     * /data/images/a.gif passes, while /data/images/../a.gif (canonical /data/a.gif) and
     * /data/imagesX/a.gif fail. A null base is measured against the working directory, and an
     * IOException counts as outside.
     */
    private boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public File getFilesDir(Context context, String type) {
        // Uses external app storage when the SD card is mounted, otherwise the internal files dir;
        // the type subfolder applies only to the external case.
        return isSdCardExist() ? context.getExternalFilesDir(type) : context.getFilesDir();
    }

    public File getImageDir(Context context) {
        File imageDir = getFilesDir(context, "images");
        return imageDir;
    }

    public boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
