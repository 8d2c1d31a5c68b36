/*
 * Downloads, caches and starts playback of videos for the views last given to setView, and
 * prefetches feed videos in the background. A video counts as present when its cache file, named
 * from the last four URL segments, exists in sampleDir; URLs containing the
 * "com.galnerex.galnerex.wallpager" string are used as local paths instead. Downloads go to the
 * cache name plus ".tmp" and are renamed by moveToCache when finished, so checkVideo only sees
 * complete files. One singleton holds the views, the URL, two HttpUtils (one for the visible
 * video, one for prefetch) and a chain counter that stops stale prefetch runs; creating it starts
 * a thread that prunes old cache files.
 */
package com.galnerex.weitu.app.ui.Video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnerex.weitu.app.protocol.CircleListData;

import java.io.File;
import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class VideoLoadUtils {
    /**
     * Created by the first getInstall and never reset.
     */
    private static VideoLoadUtils videoLoadUtils = null;

    public VideoLoadUtils(Context mContext) {

        this.mContext = mContext;
        downhttpUtils = new HttpUtils();
        prehttpUtils = new HttpUtils();
        // Cache pruning runs once per singleton on its own thread, so the caller is not blocked by
        // the file walk.
        new DelCacheThread().start();

    }

    /**
     * Not synchronized. The application context of the first call's Context is kept for the
     * singleton's lifetime; dialogs use the context of the views they are shown for.
     */
    public static VideoLoadUtils getInstall(Context mContext) {
        if (videoLoadUtils == null) {
            videoLoadUtils = new VideoLoadUtils(mContext.getApplicationContext());
        }
        return videoLoadUtils;
    }


    private HttpUtils downhttpUtils;
    private HttpHandler downhttpHandler;
    private HttpUtils prehttpUtils;
    private HttpHandler prehttpHandler;

    private Context mContext;
    private String url;
    private VideoSuperPlayer vspPlayer;
    private ImageView shotImageView;
    private ImageView progressBar;
    /**
     * Shared cache folder; created on demand by createDownDir and deleteLoadVideo and pruned by
     * DelCacheThread.
     */
    public File sampleDir = new File(Environment.getExternalStorageDirectory()
            + File.separator + "/com.galnerex/GalneRex/Video/downLoad/video/temp/");

    public AlertDialog dialog;

    /**
     * Builds the prompt from shotImageView's context, so setView must have run first. "继续" starts
     * downVideo with the stored URL and views; "取消" stops the pulse but leaves the loader visible.
     */
    public void initDiaLog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(shotImageView.getContext());
        builder.setMessage("您当前不在wifi网络下");
        builder.setTitle("提示");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downVideo(url, vspPlayer, shotImageView);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                progressBar.clearAnimation();
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        dialog = builder.create();
    }

    /**
     * setView must have been called first, since url and every view come from it. When the file is
     * present, playback starts at once and a message posted 500 ms later hides the cover and
     * loader through handler; otherwise downVideo fetches the file and its onSuccess repeats this
     * sequence.
     */
    public void showVideo() {
        Log.e("url---", url);
        if (checkVideo(url)) {// 如果文件存在
            File file = null;// 用来创建播放地址
            if (url.contains("com.galnerex.galnerex.wallpager")) {
                file = createSDVideo(url);
            } else {
                file = createDownDir(url);
            }
            if (file != null) {
                // 文件存在了，就删除掉封面，然后设置播放
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }, 500);
                progressBar.clearAnimation();
                vspPlayer.setFocusable(true);
                vspPlayer.setVisibility(View.VISIBLE);
                vspPlayer.loadAndPlay(MediaHelp.getInstance(mContext, file.toString()), file, 0, false);
            }
        } else {
            downVideo(url, vspPlayer, shotImageView);
        }
    }

    public void setView(ImageView shotImageView, VideoSuperPlayer vspPlayer, ImageView progressBar, String url) {
        this.shotImageView = shotImageView;
        this.vspPlayer = vspPlayer;
        this.progressBar = progressBar;
        this.url = url;
    }

    /*
     * 请求地址缓存到本地
     */
    private File createDownDir(String Url) {
        // Used blocks are total minus available; when that count is 500 or less, the whole cache
        // folder is cleared before the name is built.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        int totalBlocks = statFs.getBlockCount();
        int availableBlocks = statFs.getAvailableBlocks();
        if (totalBlocks - availableBlocks <= 500) {//已用块数不超过500时，清空缓存目录
            delallFile(sampleDir);
        }
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }
        // The name joins the last four '/' segments and drops the final character. Example:
        // ".../a/b/c/clip.mp4" gives "abcclip.mp4", then "abcclip.mp". A URL with fewer than four
        // segments gives a negative index and throws ArrayIndexOutOfBoundsException.
        String strs[] = Url.split("/");
        String filename = strs[strs.length - 4] + strs[strs.length - 3] + strs[strs.length - 2] +
                strs[strs.length - 1];
        filename = filename.substring(0, filename.length() - 1);
        File videFile = new File(sampleDir, filename);
        return videFile;
    }

    /*
    删除下载内存部分
     */
    private void deleteLoadVideo(String url) {
        // Builds the same name as createDownDir and deletes that file; File.delete just returns
        // false when the file is absent.
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }
        String strs[] = url.split("/");
        String filename = strs[strs.length - 4] + strs[strs.length - 3] + strs[strs.length - 2] +
                strs[strs.length - 1];
        filename = filename.substring(0, filename.length() - 1);
        File videFile = new File(sampleDir, filename);
        videFile.delete();
    }

    /**
     * 判断文件是否存在
     */
    public boolean checkVideo(String Url) {
        // Local-path URLs are reported as present without touching the disk.
        if (Url.contains("com.galnerex.galnerex.wallpager")) {
            return true;
        } else {
            // createDownDir runs outside the try, so a short URL throws to the caller, and its
            // disk-usage check may clear the cache as a side effect.
            File file = createDownDir(Url);
            try {
                // Downloads are written under a temporary name until complete.
                return file.exists();
            } catch (Exception e) {
                return false;
            }
        }

    }

    private File createSDVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * Moves a finished download from its temporary name to its cache name.
     */
    private File moveToCache(File tmp) {
        // Null and files without the .tmp suffix pass through unchanged. If the rename fails the
        // .tmp file is returned and can still be played, but checkVideo will not find it on a
        // later call.
        if (tmp == null || !tmp.getPath().endsWith(".tmp")) {
            return tmp;
        }
        String path = tmp.getPath();
        File done = new File(path.substring(0, path.length() - ".tmp".length()));
        return tmp.renameTo(done) ? done : tmp;
    }

    /**
     * 下载视频资源，断点续传
     */
    public void downVideo(String Url, VideoSuperPlayer player, final ImageView imageView) {
        // When the previous download's state value is 2, its cache file is deleted before
        // cancelling.
        if (downhttpHandler != null) {
            if (downhttpHandler.getState().value() == 2) {
                String url = downhttpHandler.getRequestCallBack().getRequestUrl();
                deleteLoadVideo(url);
            }
            // Any earlier visible-video download is cancelled, so at most one is tracked in
            // downhttpHandler.
            downhttpHandler.cancel();
        }
        // The target is the cache name plus ".tmp"; the two true flags are passed on to the xUtils
        // download call as they are.
        downhttpHandler = downhttpUtils.download(Url, createDownDir(Url).toString() + ".tmp", true, true,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);//这里不需要显示下载进度
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // This is the same start sequence as showVideo. Exceptions, such as views
                        // not yet set, are handled as a failed load.
                        try {
                            File file = moveToCache(responseInfo.result);
                            if (file != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(1);
                                    }
                                }, 500);
                                progressBar.clearAnimation();
                                vspPlayer.setFocusable(true);
                                vspPlayer.setVisibility(View.VISIBLE);
                                vspPlayer.loadAndPlay(MediaHelp.getInstance(mContext, file.toString()), file, 0, false);
                            }
                        } catch (Exception e) {
                            onFailure(null, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        try {
                            // The message is shown in the cover's context; the cover is shown
                            // again and the player and loader hidden. Errors here, such as views
                            // that were never set, are ignored.
                            SVProgressHUD.showInViewWithoutIndicator(imageView.getContext(),
                                    "加载视频失败,请检查网络", 2000);
                            progressBar.clearAnimation();
                            imageView.setVisibility(View.VISIBLE);
                            vspPlayer.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    private PreThread thread;

    /**
     * A new list interrupts the old thread, resets the shared index and bumps preChain, so
     * callbacks from the previous run stop at their chain check.
     */
    public void setURLlist(ArrayList<CircleListData> mCircleListData) {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        count = 0;
        preChain++;
        thread = new PreThread(mCircleListData);
        thread.start();
    }

    /**
     * 做线程，去分析首页的数据内容
     */
    class PreThread extends Thread {
        private ArrayList<String> urls = new ArrayList<>();
        private ArrayList<CircleListData> mCircleListData;

        PreThread(ArrayList<CircleListData> mCircleListData) {
            this.mCircleListData = mCircleListData;

        }

        @Override
        public void run() {
            try {
                if (mCircleListData != null) {
                    for (int i = 0; i < mCircleListData.size(); i++) {
                        // Only items of type 4 with at least one content entry contribute, and
                        // only the URL of their first entry.
                        if (mCircleListData.get(i).type == 4) {
                            if (mCircleListData.get(i).circleCommentContentDatas != null
                                    && mCircleListData.get(i).circleCommentContentDatas.size() > 0) {
                                urls.add(mCircleListData.get(i).circleCommentContentDatas.get(0).url);
                            }
                        }
                    }
                    // Only the first step runs on this thread; later steps run from the download
                    // callbacks.
                    preDownVideo(urls);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Index of the next URL to prefetch, shared by every step of the current run.
     */
    private int count = 0;
    /**
     * Identifies the current prefetch run; each callback compares it with the value captured when
     * its step started.
     */
    private volatile int preChain = 0;

    /**
     * Walks urls from count, skipping cached ones by recursion and downloading the first missing
     * one; its onSuccess advances count and recurses. A failed download ends the run, since
     * onFailure does nothing. Example: with three URLs where the first is cached, count goes from
     * 0 to 1 at once, the second is downloaded, and success moves it to 2.
     */
    public void preDownVideo(final ArrayList<String> urls) {
        final int chain = preChain;
        if (count < urls.size()) {
            Log.e("Pre---", urls.get(count));
            if (checkVideo(urls.get(count))) {// 文件是已经存在了，就继承下一个，直至控制结束
                count++;
                preDownVideo(urls);
            } else {
                prehttpHandler = prehttpUtils.download(urls.get(count), createDownDir(urls.get(count)).toString() + ".tmp", true, true,
                        new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);//这里不需要显示下载进度
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // The rename happens before the chain check, so a file finished by
                                // a stale run is still kept as cached.
                                File file = moveToCache(responseInfo.result);
                                if (chain != preChain) {
                                    return;
                                }
                                count++;
                                preDownVideo(urls);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                            }
                        });
            }
        }
    }


    /**
     * @param file:要删除的文件夹的所在位置
     */
    private void delallFile(File file) {
        // Deletes every file under the tree; a directory is removed only when it is already empty
        // on entry, so a non-empty sampleDir is emptied but kept.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delallFile(files[i]);
                }
            }
        }
    }

    private void del300File(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                // With fewer than 300 entries this pass deletes nothing.
                if (files.length >= 300) {// 文件数达到300个时，删除修改时间超过2天的文件
                    for (int i = 0; i < files.length; i++) {
                        File childFile = files[i];
                        // 获取文件修改时间的时间戳
                        long time = childFile.lastModified();
                        if (del2DaysCache(time) >= 2) {
                            del2File(childFile);
                        }
                    }
                }
            }
        }
    }


    /**
     * @param file:要删除的文件夹的所在位置
     */
    private void del2File(File file) {
        // Deletes each entry at least 2 days old, recursing into old directories; an empty
        // directory passed in is itself deleted, which can remove sampleDir until a later mkdirs
        // recreates it.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    File childFile = files[i];
                    // 获取文件修改时间的时间戳
                    long time = childFile.lastModified();
                    if (del2DaysCache(time) >= 2) {
                        del2File(childFile);
                    }
                }
            }
        }
    }


    /**
     * 计算给定时间距今的天数
     */

    private long del2DaysCache(long timelong) {
        long time = timelong;
        // 当前时间
        long currentTime = System.currentTimeMillis();
        // 求差值，换算成天数
        long TDA = (currentTime - time) / 1000 / (24 * 60 * 60);
        return TDA;
    }


    class DelCacheThread extends Thread {

        @Override
        public void run() {
            // The count-based pass runs first, then the age pass over every entry.
            del300File(sampleDir);
            del2File(sampleDir);
        }
    }


    /**
     * The no-argument constructor binds to the looper of the thread that creates the singleton.
     * Every message hides the cover and loader of the views from the last setView; message 1 is
     * the only one sent here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            shotImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }


    };


}
