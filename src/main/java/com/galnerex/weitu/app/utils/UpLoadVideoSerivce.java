/*
 * Uploads one video file with its thumbnail, then releases the result to the circle with the given
 * title and tags, and on success removes type-4 entries from the local circle list. onStartCommand
 * copies the extras into fields and starts uploadVido at once. Its success callback stores the
 * reply in assertUploadDataArrayList and calls saveVedioUser, which builds the JSON through
 * listToJson and releases it. There is no queue, and each start overwrites the fields these steps
 * share.
 */
package com.galnerex.weitu.app.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galnerex.weitu.app.protocol.AssertUploadResult;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.VideoAndSort;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.AssertUploadService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

public class UpLoadVideoSerivce extends Service {
    /**
     * Base name and extra keys for the file, thumbnail, tag list and title.
     */
    public static final String UpLoadVideoSerivce_2 = "com.galnerex.weitu.app.utils.UpLoadVideoSerivce";
    public static final String UpLoadVideoServiceFile = UpLoadVideoSerivce_2 + ".UpLoadVideoServiceFile";
    public static final String UpLoasVideoServiceThumb = UpLoadVideoSerivce_2 + ".UpLoasVideoServiceThumb";
    public static final String UpLoasVideoServiceTags = UpLoadVideoSerivce_2 + ".UpLoasVideoServiceTags";
    public static final String UpLoasVideoServiceTittle = UpLoadVideoSerivce_2 + ".UpLoasVideoServiceTittle";

    /**
     * Holds only the latest upload's result: it is cleared before each one is added.
     */
    private ArrayList<VideoAndSort> assertUploadDataArrayList = new ArrayList<>();
    /**
     * Video to upload; its absolute path is read, so the extra must hold a File.
     */
    private File file2;
    private String videoThumb = "";
    private ArrayList<String> mlocalTaglist = new ArrayList<>();
    private String tittle = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Context mContext = this;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces all four fields and begins an upload at once, even if an earlier
        // upload is still running.
        file2 = (File) intent.getSerializableExtra(UpLoadVideoServiceFile);
        videoThumb = intent.getStringExtra(UpLoasVideoServiceThumb);
        mlocalTaglist = (ArrayList<String>) intent.getSerializableExtra(UpLoasVideoServiceTags);
        tittle = intent.getStringExtra(UpLoasVideoServiceTittle);
        uploadVido();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void uploadVido() {
        AssertUploadService aus = AssertUploadService.getInstall();
        // The upload reply reaches saveVedioUser only when both it and its data are non-null;
        // other replies do nothing.
        aus.uploadVedio(mContext, file2.getAbsolutePath(), videoThumb, new OnAsyncResultListener<VideoAndSort>() {
            @Override
            public void onSuccess(VideoAndSort data) {
                if (data != null) {
                    if (data.data != null) {
                        assertUploadDataArrayList.clear();
                        assertUploadDataArrayList.add(data);
                        saveVedioUser();
                    }

                }
            }

            @Override
            public void onCache(int code, VideoAndSort s) {

            }

            @Override
            public void onFailure(int code, String message) {
                // Upload failure only dismisses the HUD; nothing is released.
                SVProgressHUD.dismiss(mContext);

            }
        });
    }

    private void saveVedioUser() {
        try {
            // albumId is passed on, but listToJson does not put it into the JSON.
            Integer albumId = 0;
            Integer open = 1;
            // A null position makes JSONObject.put drop the position key.
            String position = null;
            String tag = "";
            // Tags are joined with a trailing space each: ["sea", "sky"] gives "sea sky ". A null
            // list throws here, and the empty catch below drops it, so nothing is released.
            for (String strTag : mlocalTaglist) {
                tag += strTag + " ";
            }
            String title = tittle;
            String save = listToJson(albumId, open, position, tag, title);
            CircleManager.getInstall(mContext).releaseVodie(save, new OnAsyncResultListener<AssertUploadResult>() {
                @Override
                public void onSuccess(AssertUploadResult reustlt) {
                    if (reustlt != null) {
                        if (reustlt.data != null) {
                            // The success message shows for 2000 ms, and the local store
                            // changes, only when data is non-empty and success is true.
                            if (reustlt.data.size() > 0

                                    ) {
                                SVProgressHUD.dismiss(mContext);
                                if (reustlt.success) {
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "上传成功", 2000L);
                                    ArrayList<CircleListData> sddata = CicleWriteObject.getCicleWriteObject(mContext).getSdCiclelist();
                                    for (int i = 0; i < sddata.size(); i++) {
                                        // Every type-4 entry is removed, not only the one for this
                                        // upload; i-- re-checks the shifted index.
                                        if (sddata.get(i).type == 4) {
                                            sddata.remove(i);
                                            i--;
                                        }
                                    }
                                    CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCache(int code, AssertUploadResult reustlt) {
                    // A cached reply removes the type-4 entries without checking its content or
                    // showing a message.
                    ArrayList<CircleListData> sddata = CicleWriteObject.getCicleWriteObject(mContext).getSdCiclelist();
                    for (int i = 0; i < sddata.size(); i++) {
                        if (sddata.get(i).type == 4) {
                            sddata.remove(i);
                            i--;
                        }
                    }
                    CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                }

                @Override
                public void onFailure(int code, String message) {
                    // A failed release only dismisses the HUD; the local list keeps its entries.
                    SVProgressHUD.dismiss(mContext);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * @param albumId               专辑ID
     * @param open                  公开或者隐私
     * @param tag                   标签
     * @param title                 标题
     * @return list json格式字符串
     */

    private String listToJson(Integer albumId, Integer open, String position, String tag, String title) throws JSONException {
        // Width and height are always sent as 480. If an item lacks file or file1, a JSONException
        // is thrown instead of returning a partial array.
        JSONArray json = new JSONArray();
        // Any exception, such as a null file or file1, is rethrown as a JSONException, which
        // saveVedioUser's catch receives, ending the release.
        try {
            if (assertUploadDataArrayList != null) {
                for (VideoAndSort data : assertUploadDataArrayList) {
                    JSONObject jo = new JSONObject();
                    jo.put("open", open);
                    jo.put("position", position);
                    jo.put("tag", tag);
                    jo.put("title", title);
                    jo.put("height", 480);
                    jo.put("width", 480);
                    jo.put("md5", data.data.file.md5);
                    jo.put("url", data.data.file.url);
                    jo.put("size", data.data.file.size);
                    // The thumbnail URL comes from file1 of the upload reply, while the video's
                    // md5, url and size come from file.
                    jo.put("thumbnail", data.data.file1.url);
                    json.put(jo);

                }
            }

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(e.toString());
        }
    }

}
