/*
 * Buffers statistic events in memory, writes them as text lines to files in a cache folder, and
 * uploads those files one by one. addStatist appends to statistList; once more than 400 entries
 * are held, or on exitApp, the buffer is moved to uploadStatistList and a background thread
 * holding the instance lock appends each entry's JSON and a CRLF to the current file. A new
 * timestamp-named file is started when the current one passes 1 MB. uploadStatistics lists the
 * non-empty files into olderList and sends them in sequence, each success starting the next, then
 * deletes them all after the last succeeds.
 */
package com.galnerex.weitu.app.common;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galnerex.weitu.app.model.StatisticModel;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StatisticsManger {
    public static final String Found = "y";
    private static final String TAG = StatisticsManger.class.getSimpleName();
    /**
     * Compared with >, so the 401st buffered entry triggers a save.
     */
    private static final Integer maxDataListSize = 400;
    /**
     * Checked against the file's length before a batch is written, so a file can grow past it by
     * one batch.
     */
    private static final long maxFileSize = 1024 * 1024;
    /**
     * Created lazily by getInstall and keeps the Context from its first call.
     */
    private static StatisticsManger statisticsManger;
    private static File fileDir;
    private String fileName;
    /**
     * Paths of files created in this process; cleared by getUploadFile, so the first save after an
     * upload starts a new file.
     */
    private ArrayList<String> fileList = new ArrayList<String>();
    /**
     * Non-empty files found for the current upload pass, indexed by uploadCount.
     */
    private ArrayList<String> olderList = new ArrayList<String>();
    /**
     * Number of files handed to uploadFile in the current pass, which is also the index of the
     * next file in olderList.
     */
    private int uploadCount = 0;
    private Context mContext;
    /**
     * Shared by saveStatisticsList and closeOutStream; a new stream is opened for every save.
     */
    private FileOutputStream outStream;
    private ArrayList<StatisticModel> statistList = null;
    private ArrayList<StatisticModel> uploadStatistList = null;

    private StatisticsManger(Context context) {
        mContext = context;
        // Field initializers leave both lists null, so these branches always create them.
        if (statistList == null) {
            statistList = new ArrayList<StatisticModel>();
        }
        if (uploadStatistList == null) {
            uploadStatistList = new ArrayList<StatisticModel>();
        }
        // Resolved once per instance; both the file writer and the upload listing use this folder.
        fileDir = StorageUtils.getOwnCacheDirectory(mContext, "com.galnerex/weitu/imageloader/Cache/statistics/");
    }


    public static StatisticsManger getInstall(Context context) {
        if (statisticsManger == null) {
            statisticsManger = new StatisticsManger(context);
        }
        return statisticsManger;
    }

    private String createFilepath() {
        fileName = System.currentTimeMillis() + ".txt";

        File file = fileDir;
        if (!file.exists()) {
            file.mkdirs();
        }
        File fil = new File(file, fileName);
        if (!file.exists()) {
            fil.mkdir();
        }
        // getCurrentFile reads the last entry of this list.
        fileList.add(fil.getAbsolutePath());
        return fil.getAbsolutePath();

    }

    /**
     * Returns the newest file of this run, creating one if none exists; if it is over maxFileSize,
     * e.g. 1,048,600 bytes against 1,048,576, a new file is created and becomes the newest.
     */
    private File getCurrentFile() {
        String path = "";
        File fil = null;
        if (fileList.size() > 0) {
            path = fileList.get(fileList.size() - 1);
        } else {
            path = createFilepath();
        }
        fil = new File(path);


        // A path not yet on disk has length 0, so a freshly named file passes this check.
        if (fil.length() > maxFileSize) {
            path = createFilepath();
            fil = new File(path);
        }
        return fil;
    }


    /**
     * Called only from the thread started in isSaveStatistics, which holds the instance lock
     * throughout.
     */
    private void saveStatisticsList() {

        if (uploadStatistList != null) {
            try {
                File file1 = getCurrentFile();
                byte[] date = null;
                // A file with content is opened in append mode; an empty or missing file is opened
                // fresh, which creates it.
                if (file1.length() > 0) {
                    outStream = new FileOutputStream(file1, true);//true表示追加

                } else {
                    outStream = new FileOutputStream(file1);
                }

                for (int i = 0; i < uploadStatistList.size(); i++) {
                    if (uploadStatistList.get(i) != null) {
                        String content = uploadStatistList.get(i).toJson();
                        // Null entries are skipped entirely, while an entry with empty JSON still
                        // writes a blank line.
                        if (!TextUtils.isEmpty(content)) {
                            date = content.getBytes();
                            outStream.write(date);
                        }
                        outStream.write(newLine());
                    }

                }
                outStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The batch is cleared even when writing failed, so those entries are not retried.
                uploadStatistList.clear();
                closeOutStream();
            }

        }
    }

    private void closeOutStream() {
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] newLine() {
        byte[] date = "\r\n".getBytes();
        return date;

    }

    /**
     * Starts the upload chain with the first listed file; nothing happens when the folder has no
     * non-empty file.
     */
    public void uploadStatistics() {

        uploadCount = 0;
        File file = getUploadFile();
        if (file != null) {
            uploadFile(file);
        }
    }

    /**
     * Also clears fileList, so the file currently being appended to can be uploaded and deleted,
     * and later saves start a new file.
     */
    private synchronized File getUploadFile() {
        olderList.clear();
        fileList.clear();
        File fil = null;
        File dir = fileDir;
        File[] files = null;
        if (dir.exists() || dir.isDirectory()) {
            files = dir.listFiles();

        }
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            // Empty files and folders are skipped (without storage permission the folder is the
            // app's shared cache). The list order is whatever listFiles returns.
            if (files[i].isFile() && files[i].length() > 0) {
                olderList.add(files[i].getAbsolutePath());
            }

        }

        if (olderList.size() > 0) {
            fil = new File(olderList.get(0));

        }
        if (fil == null) {
            return null;
        }
        return fil;
    }

    /**
     * Each call counts one more file: with three files, calls one to three upload olderList
     * entries 0 to 2, and after the third success uploadCount is 3, not below 3, so all are
     * deleted.
     */
    private void uploadFile(File file) {
        HomeManager homeManager = HomeManager.getInstall(mContext);
        if (file != null) {
            uploadCount++;
            if (uploadCount == (olderList.size() + 1)) {
                deletOldList();
            } else {
                try {
                    homeManager.uploadStatics(file, new OnAsyncResultListener() {
                        @Override
                        public void onSuccess(Object reustlt) {
                            String r = (String) reustlt;
                            LogUtils.i(TAG, r);
                            // uploadCount already counts the file just sent, so it indexes the
                            // next one.
                            if (uploadCount < olderList.size()) {
                                File file = new File(olderList.get(uploadCount));
                                uploadFile(file);
                            } else {
                                deletOldList();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            LogUtils.i(TAG, strMsg);
                        }

                        @Override
                        public void onCache(int errorNo, Object reustlt) {

                        }
                    });
                } catch (Exception ex) {

                }

            }
        }

    }

    //在上传成功后删除留在本地的旧数据记录
    private synchronized void deletOldList() {
        // Deletes every file of the pass, including the last one just uploaded.
        for (int i = 0; i < olderList.size(); i++) {
            File file = new File(olderList.get(i));
            file.delete();
        }
        olderList.clear();

    }


    /**
     * Shares the instance lock with the writer thread, so an add waits while a batch is being
     * written.
     */
    public synchronized void addStatist(StatisticModel statistModel) {
        if (statistList == null) {
            statistList = new ArrayList<StatisticModel>();
        }
        // Each model gets the manager's stored Context before it is buffered.
        statistModel.setContext(mContext);
        statistList.add(statistModel);
        isSaveStatistics(maxDataListSize);
    }

    public synchronized void addStatist(String action, String coord_port, String referer) {
        LogUtils.i(TAG, "action=" + action + "," + "coord_port:" + coord_port + ",referer:" + referer);
        StatisticModel statist = new StatisticModel(action, coord_port, referer);
        addStatist(statist);
    }

    public synchronized void exitApp() {
        // This flushes whenever the buffer holds at least one entry.
        isSaveStatistics(0);
    }


    public void startApp(String coord_port, String referer) {
        addStatist("start", coord_port, referer);
    }

    public void stopApp(String coord_port, String referer) {
        addStatist("stop", coord_port, referer);
    }

    // 当本地统计的数据大于 maxSize 时，就保存到本地
    private void isSaveStatistics(final int maxSize) {
        // With maxSize 400 the whole 401-entry buffer moves at once; exitApp passes 0.
        if (statistList.size() > maxSize) {

            // The buffer is moved into uploadStatistList at once and written on a new thread.
            if (uploadStatistList == null) {
                uploadStatistList = new ArrayList<StatisticModel>();
            }
            uploadStatistList.addAll(statistList);
            statistList.clear();
            Thread thread = new Thread() {
                public void run() {
                    // Same monitor as the synchronized methods, so uploadStatistList is not
                    // refilled while it is written and cleared.
                    synchronized (StatisticsManger.this) {
                        saveStatisticsList();
                    }
                }
            };
            thread.start();
        }
    }


}
