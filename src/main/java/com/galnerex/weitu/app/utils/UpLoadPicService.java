/*
 * Queues picture batches handed in by start intents and uploads them one at a time. begin reads a
 * start's extras and hands its pictures to ImageUploadUtils. Its listener turns the uploaded
 * picture data into a JSON array and posts it to the circle, activity or topic endpoint that from
 * selects. Each post's callback updates the matching local store and then calls next, which
 * dequeues the head batch and its start and begins the following one. starts, imageUploadItems and
 * the per-batch fields such as infoList, from, mFromId and iserror are shared by every callback,
 * so each path that ends a batch must call next exactly once or later starts are never begun.
 */
package com.galnerex.weitu.app.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnerex.weitu.app.protocol.AvaterData;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.NewAssertUploadResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.ActivityUploadPictureResult;
import com.galnerex.weitu.app.ui.bean.ImageUploadItem;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

public class UpLoadPicService extends Service {
    /**
     * Queue of batches; a start appends one when the batch before it has ended, and the head at
     * index count (always 0) is the batch being uploaded and posted. next() dequeues it.
     */
    private ArrayList<ArrayList<ImageUploadItem>> imageUploadItems = new ArrayList<>();
    /**
     * Starts not yet ended, oldest first. One batch goes at a time, as ImageUploadUtils counts its
     * pictures in a shared field; each start's extras are read when its batch begins.
     */
    private ArrayList<Intent> starts = new ArrayList<>();
    /**
     * Picture list of the head batch as read from UPLoadPicServicePIC; begin also appends it to
     * imageUploadItems, so both name the same list.
     */
    private ArrayList<ImageUploadItem> imageUploadItem = new ArrayList<>();
    /**
     * Head batch's group title, position and tag at indexes 0, 1 and 2; postImage reads all three,
     * so a shorter list throws there and onSuccess ends the batch.
     */
    private ArrayList<String> infoList = new ArrayList<>();
    /**
     * Copied from infoList in postImage just before each JSON is built.
     */
    private String title = "", position = "", tag = "";
    /**
     * Index of the head batch in imageUploadItems; begin resets it to 0 and nothing else changes
     * it.
     */
    private int count = 0;
    /**
     * Selects the endpoint in postImage: 0 circle, 1 activity, 2 topic; any other value posts
     * nothing.
     */
    private int from = 0;
    /**
     * Activity or topic id as text, parsed to a long before posting; circle posts do not read it.
     */
    private String mFromId = "";
    /**
     * For circle posts, true makes a successful reply update the ErrorUpPic list instead of the
     * CicleWriteObject list.
     */
    private boolean iserror = false;

    /**
     * Keys of the extras a start intent carries: picture list, info list, from, id and error flag.
     */
    public static String UPLoadPicService = "com.galnerex.weitu.app.utils.UpLoadPicService";
    public static String UPLoadPicServicePIC = "com.galnerex.weitu.app.utils.UpLoadPicService.UPLoadPicServicePIC";
    public static String UPLoadPicServiceINFO = "com.galnerex.weitu.app.utils.UpLoadPicService.UPLoadPicServiceINFO";
    public static String UPLoadPicFrom = "com.galnerex.weitu.app.utils.UpLoadPicService.UPLoadPicFrom";
    public static String UpLoadPicFromID = "com.galnerex.weitu.app.utils.UpLoadPicService.UpLoadPicFromID";
    public static String UpLoadPicFromError = "com.galnerex.weitu.app.utils.UpLoadPicService.UpLoadPicFromError";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The service itself serves as the Context for uploads, local stores, broadcasts and the
     * progress HUD.
     */
    private Context mContext = this;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start is queued, but begin runs now only when no other start is waiting. For
        // example, with starts A and B sent back to back, A begins at once and B begins when A's
        // post reports back and calls next.
        starts.add(intent);
        if (starts.size() == 1) {
            begin(intent);
        }
        return START_NOT_STICKY;
    }

    private void begin(Intent intent) {
        // Extras are read without checks, so intent must be non-null; START_NOT_STICKY in
        // onStartCommand keeps the system from redelivering a null one.
        imageUploadItem = (ArrayList<ImageUploadItem>) intent.getSerializableExtra(UPLoadPicServicePIC);
        infoList = (ArrayList<String>) intent.getSerializableExtra(UPLoadPicServiceINFO);
        from = intent.getIntExtra(UPLoadPicFrom, 0);
        mFromId = intent.getStringExtra(UpLoadPicFromID);
        iserror = intent.getBooleanExtra(UpLoadPicFromError, false);
        // Because next removed the finished head first, this batch lands at index 0, where count
        // points.
        imageUploadItems.add(imageUploadItem);
        count = 0;
        // With a null picture list no ImageUploadUtils is made, so no listener call follows for
        // this batch.
        if (imageUploadItems.get(count) != null) {
            // Results for these pictures arrive through uploadUtilsListener, set on the next line.
            ImageUploadUtils imageUploadUtils = new ImageUploadUtils(mContext, imageUploadItems.get(count), true);
            imageUploadUtils.setmOnCallBack(uploadUtilsListener);
        }
    }

    /** Ends the head batch, whatever came of it, and begins the next start. */
    private void next() {
        // The head batch and its start are removed together, keeping the two lists in step; begin
        // then reads the new oldest start.
        imageUploadItems.remove(count);
        starts.remove(0);
        if (!starts.isEmpty()) {
            begin(starts.get(0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Receives the outcome of the head batch's picture uploads and either posts the batch or ends
     * it.
     */
    OnImageUploadUtilsListener uploadUtilsListener = new OnImageUploadUtilsListener() {
        @Override
        public void onSuccess(ArrayList<AvaterData> UploadDataList) {
            try {
                // Any exception from building or posting the JSON is printed and ends the batch.
                ArrayList<AvaterData> assertUploadDataArrayList = new ArrayList<AvaterData>();
                assertUploadDataArrayList.addAll(UploadDataList);
                postImage(assertUploadDataArrayList);
            } catch (Exception e) {
                e.printStackTrace();
                next();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            // -1 is a picture whose reply held no file: ImageUploadUtils goes on with the other
            // pictures and ends in onSuccess. Any other failure ends the batch, once
            // ImageUploadUtils has moved it to the failed list.
            if (code != -1) {
                // The Handler binds to the calling thread's Looper, and posting runs next after
                // the current call has returned rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        }
    };

    private void postImage(ArrayList<AvaterData> assertUploadDataArrayList) throws JSONException {
        // Every post uses album 0 and open flag 1.
        int albumId = 0;
        int open = 1;
        title = infoList.get(0);
        position = infoList.get(1);
        tag = infoList.get(2);
        // The one JSON string feeds whichever endpoint from selects.
        String save = listToJson(albumId, open, position, tag, title, assertUploadDataArrayList);
        if (from == 1) {
            uploadActivityImage(save);
        } else if ((from == 2)) {
            uploadTopicImage(save);
        } else if (from == 0) {
            uploadCircleImage(save);
        }
    }

    /**
     * @param albumId               专辑ID
     * @param open                  公开或者隐私
     * @param tag                   标签
     * @param title                 图片标题
     * @param assertUploadDataArrayList 图片列表参数
     * @return list json格式字符串
     */

    private String listToJson(int albumId, int open, String position, String tag, String title, ArrayList<AvaterData> assertUploadDataArrayList) throws JSONException {
        // Builds one object per uploaded picture: album, open flag, position, tag and group title
        // repeat in each, while title, height and width come from that picture as strings. A null
        // list yields "[]"; a failure midway is printed and the objects built so far are returned.
        JSONArray json = new JSONArray();
        try {
            if (assertUploadDataArrayList != null) {
                for (AvaterData data : assertUploadDataArrayList) {
                    JSONObject jo = new JSONObject();
                    jo.put("albumId", albumId);
                    jo.put("open", open);
                    jo.put("position", position);
                    jo.put("tag", tag);
                    jo.put("groupTitle", title);
                    jo.put("title", "" + data.picsummary);// 每张图片的title
                    jo.put("height", "" + data.height);
                    jo.put("width", "" + data.width);
                    jo.put("md5", data.md5);
                    jo.put("url", data.url);
                    jo.put("size", data.size);
                    jo.put("lat", data.latitude);
                    jo.put("lon", data.longitude);
                    json.put(jo);
                }
            }

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private void uploadCircleImage(String save) {
        // The reply decides how the local circle list is updated; every outcome ends with next.
        CircleManager.getInstall(mContext).releasePicture(save, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                // The progress HUD is dismissed before the reply is parsed.
                SVProgressHUD.dismiss(mContext);
                Gson gson = new GsonBuilder().serializeNulls().create();
                try {
                    //请求成功
                    NewAssertUploadResult result = gson.fromJson(json, NewAssertUploadResult.class);
                    if (result != null) {
                        if (result.success) {
                            // Local entries are matched by an sdcount equal to the sdtime of the
                            // batch's first picture.
                            ArrayList<ImageUploadItem> imageItem = imageUploadItems.get(count);
                            // iserror picks the ErrorUpPic list to read and write back; otherwise
                            // the CicleWriteObject list is used.
                            if (iserror) {
                                ArrayList<CircleListData> sddata = ErrorUpPic.getCicleWriteObject(mContext).getSdCiclelist();
                                // With actionId 0 the matching local entries are removed; the
                                // decrement re-checks the index after the shift, so two adjacent
                                // matches are both dropped.
                                if (result.data.actionId == 0) {
                                    for (int i = 0; i < sddata.size(); i++) {
                                        if (sddata.get(i).sdcount == imageItem.get(0).sdtime) {
                                            sddata.remove(i);
                                            i--;
                                        }
                                    }
                                    ErrorUpPic.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                                } else {
                                    // Otherwise each matching entry takes the server actionId, and
                                    // its comment content items take id and tag from imageUserList
                                    // by the same index, so the local item list must be at least
                                    // as long as imageUserList.
                                    for (int i = 0; i < sddata.size(); i++) {
                                        if (sddata.get(i).sdcount == imageItem.get(0).sdtime) {
                                            sddata.get(i).id = result.data.actionId;
                                            for (int j = 0; j < result.data.imageUserList.size(); j++) {
                                                sddata.get(i).getCircleCommentContentDatas().get(j).id = result.data.imageUserList.get(j).id;
                                                sddata.get(i).getCircleCommentContentDatas().get(j).tag = result.data.imageUserList.get(j).tag;
                                            }
                                        }
                                    }
                                    // The updated list is broadcast under action #00UP as the
                                    // #UPITEM extra before it is stored.
                                    Intent intent = new Intent("#00UP");
                                    intent.putExtra("#UPITEM", sddata);
                                    mContext.sendBroadcast(intent);
                                    ErrorUpPic.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                                }
                            } else {
                                ArrayList<CircleListData> sddata = CicleWriteObject.getCicleWriteObject(mContext).getSdCiclelist();
                                if (result.data.actionId == 0) {
                                    for (int i = 0; i < sddata.size(); i++) {
                                        if (sddata.get(i).sdcount == imageItem.get(0).sdtime) {
                                            sddata.remove(i);
                                            i--;
                                        }
                                    }
                                    CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                                } else {
                                    for (int i = 0; i < sddata.size(); i++) {
                                        if (sddata.get(i).sdcount == imageItem.get(0).sdtime) {
                                            sddata.get(i).id = result.data.actionId;
                                            for (int j = 0; j < result.data.imageUserList.size(); j++) {
                                                sddata.get(i).getCircleCommentContentDatas().get(j).id = result.data.imageUserList.get(j).id;
                                                sddata.get(i).getCircleCommentContentDatas().get(j).tag = result.data.imageUserList.get(j).tag;
                                            }
                                        }
                                    }
                                    CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                                    // Here the list is stored first and broadcast after.
                                    Intent intent = new Intent("#00UP");
                                    intent.putExtra("#UPITEM", sddata);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        }
                    } else {
                        // An unparseable or null reply drops the entry from CicleWriteObject
                        // regardless of iserror.
                        ArrayList<ImageUploadItem> imageItem = imageUploadItems.get(count);
                        ArrayList<CircleListData> sddata = CicleWriteObject.getCicleWriteObject(mContext).getSdCiclelist();
                        for (int i = 0; i < sddata.size(); i++) {
                            if (sddata.get(i).sdcount == imageItem.get(0).sdtime) {
                                sddata.remove(i);
                                i--;
                            }
                        }
                        CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sddata);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Whatever the reply, the batch has ended and the next one begins.
                next();
            }

            @Override
            public void onCache(int code, String json) {

            }

            // A failed post leaves the local list as it is and ends the batch.
            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.dismiss(mContext);
                next();
            }
        });
    }

    private void uploadActivityImage(String save) {
        long activityId = 0;
        try {
            // A non-numeric or null id ends the batch without posting.
            activityId = Long.parseLong(mFromId);
        } catch (Exception e) {
            e.printStackTrace();
            next();
            return;
        }
        // The JSON is saved against the activity whose id was parsed from mFromId.
        ActivityService.getInstall(mContext).saveActivityImage(activityId, save, new OnAsyncResultListener<ActivityUploadPictureResult>() {
            @Override
            public void onSuccess(ActivityUploadPictureResult reustlt) {
                // Stores the server imageId on local activity entries with the same sdtime as the
                // batch's first image. The batch is dequeued and the next one begins.
                ArrayList<ImageUploadItem> imageItem = imageUploadItems.get(count);
                ArrayList<ActivityImageInfo> sddata = ActivityWriteObject.getActivityWriteObject(mContext).getSdActivitylist();
                for (int i = 0; i < sddata.size(); i++) {
                    if (sddata.get(i).sdtime == imageItem.get(0).sdtime) {
                        sddata.get(i).imageId = reustlt.data.imageId;
                    }
                }
                ActivityWriteObject.getActivityWriteObject(mContext).setSdActivitylist(sddata);
                next();
            }

            @Override
            public void onCache(int code, ActivityUploadPictureResult reustlt) {

            }

            @Override
            public void onFailure(int code, String message) {
                // A failed post removes this batch's local activity entries, matched by sdtime,
                // before ending the batch.
                ArrayList<ImageUploadItem> imageItem = imageUploadItems.get(count);
                ArrayList<ActivityImageInfo> sddata = ActivityWriteObject.getActivityWriteObject(mContext).getSdActivitylist();
                for (int i = 0; i < sddata.size(); i++) {
                    if (sddata.get(i).sdtime == imageItem.get(0).sdtime) {
                        sddata.remove(i);
                        i--;
                    }
                }
                ActivityWriteObject.getActivityWriteObject(mContext).setSdActivitylist(sddata);
                next();
            }
        });

    }


    private void uploadTopicImage(String save) {
        long topicId = 0;
        // A non-numeric or null id ends the batch without posting, as for activities.
        try {
            topicId = Long.parseLong(mFromId);
        } catch (Exception e) {
            e.printStackTrace();
            next();
            return;
        }
        ActivityService.getInstall(mContext).saveTopicImage(topicId, save, new OnAsyncResultListener<ActivityUploadPictureResult>() {
            @Override
            public void onSuccess(ActivityUploadPictureResult reustlt) {
                // Topic posts change no local store; either outcome just ends the batch.
                next();
            }

            @Override
            public void onCache(int code, ActivityUploadPictureResult reustlt) {

            }

            @Override
            public void onFailure(int code, String message) {
                next();
            }
        });

    }

    /**
     * Finishes the LocalAlbumActivity instance if one is held, then sends the success broadcast
     * for the given upload kind; other values send none.
     */
    private void releaseSuccess(UpLoadPictureActivity.ResultEnum resultEnum) {
        if (LocalAlbumActivity.instance != null) {
            LocalAlbumActivity.instance.finish();
        }
        switch (resultEnum) {
            case ACTIVITYUPLOAD:
                sendActivityUploadPicutreBroast();
                break;
            case TOPICUPLOAD:
                sendTopicUploadPicutreBroast();
                break;
            case CIRCLEUPLOAD:
                sendUploadPicutreBroast();
                break;
            default:
                break;
        }
    }

    private void sendActivityUploadPicutreBroast() {
        Intent intent = new Intent();
        intent.setAction("com.galnerex.UPLOADActivityPICTURESUCCESS");
        mContext.sendBroadcast(intent);
    }

    private void sendTopicUploadPicutreBroast() {
        Intent intent = new Intent();
        intent.setAction("com.galnerex.UPLOADTopicPICTURESUCCESS");
        mContext.sendBroadcast(intent);
    }

    /**
     * Only the circle broadcast carries extras: ISSHOWWINDOW true and Selection 0.
     */
    private void sendUploadPicutreBroast() {
        Intent intent = new Intent();
        intent.putExtra("ISSHOWWINDOW", true);
        intent.putExtra("Selection", 0);
        intent.setAction("com.quanjign.UPLOADPICTURESUCCESS");
        mContext.sendBroadcast(intent);
    }

}
