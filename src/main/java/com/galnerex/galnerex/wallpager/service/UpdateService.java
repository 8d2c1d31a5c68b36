package com.galnerex.galnerex.wallpager.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads the new version of the app that UpVerWindow offers; it is started by its action with
 * the file's address in the "url" extra. The file is saved in the app's download folder under the
 * name the address ends with, and the user is told when it is there or that the download failed.
 * A start while a download runs is ignored.
 */
public class UpdateService extends Service {

    private boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (downloading) {
            return Service.START_NOT_STICKY;
        }
        if (TextUtils.isEmpty(url)) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        String name = Uri.parse(url).getLastPathSegment();
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        final File target = new File(dir, name);
        final File part = new File(dir, name + ".part");
        dir.mkdirs();
        part.delete();
        downloading = true;
        Toast.makeText(this, "正在下载新版本…", Toast.LENGTH_SHORT).show();
        new HttpUtils().download(url, part.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                target.delete();
                if (part.renameTo(target)) {
                    Toast.makeText(UpdateService.this, "新版本已下载：" + target.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpdateService.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                part.delete();
                Toast.makeText(UpdateService.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        return Service.START_NOT_STICKY;
    }

    private void finish() {
        downloading = false;
        stopSelf();
    }
}
