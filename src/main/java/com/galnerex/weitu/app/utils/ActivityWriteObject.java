/*
 * Keeps a list of image entries as JSON in one text file on external storage, through a single
 * shared instance. The constructor sets the file field by way of createOutDir, and every other
 * method reads or rewrites that file, so getActivityWriteObject must be called before any of them.
 * activitytoJson reads the whole file, parses it with Gson, puts the new entries at the front and
 * writes the whole result back. getSdActivitylist only reads, setSdActivitylist replaces the
 * contents and deleteSdList removes the file.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.service.ActivityDetailData;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityUserData;
import com.galnerex.weitu.app.ui.photo.ImageItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityWriteObject {

    private Context mContext;
    private File file;
    private UserInfoData userInfoData;
    private String outPutFile = "ActivityListDataObject";
    /**
     * This is the same directory string CicleWriteObject uses, so both data files sit side by
     * side.
     */
    private String dir = Environment.getExternalStorageDirectory() + File.separator +"/com.galnerex/GalneRex/Data/";
    private String dat = ".txt";

    private static ActivityWriteObject activityWriteObject = null;

    private ActivityWriteObject(Context mcontext) {
        this.mContext = mcontext;
        // The current user is first captured here. activitytoJson looks it up again for each
        // image it saves.
        userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        createOutDir();
    }

    /**
     * Only the context passed on the first call is kept. Later calls return the same instance and
     * ignore their context.
     */
    public static ActivityWriteObject getActivityWriteObject(Context context){
        if(activityWriteObject == null){
            activityWriteObject = new ActivityWriteObject(context);
        }
        return activityWriteObject;
    }


    public void activitytoJson(ArrayList<ImageItem> imageUploadItem, ArrayList<String> infoList, long sdtime){
        Gson gson = new Gson();
        String json = readTxtFile(file.getAbsolutePath());
        // An empty file reads as an empty string, which Gson parses to null. That is why the first
        // call builds a new object with an empty list.
        ActivityDetailData activityDetailData = gson.fromJson(json, ActivityDetailData.class);
        if(activityDetailData == null){
            activityDetailData = new ActivityDetailData();
            ArrayList<ActivityImageInfo> topImageList = new ArrayList<>();
            activityDetailData.topImageList = topImageList;
        }
        ArrayList<ActivityImageInfo> topImageList = activityDetailData.topImageList;
        // Each entry is inserted at index 0, so one call reverses its input. With items A, B, C
        // and a file holding [X], the stored list becomes [C, B, A, X].
        for(int i = 0; i < imageUploadItem.size(); i++){
            ActivityImageInfo activityImageInfo = new ActivityImageInfo();
            ImageItem item = imageUploadItem.get(i);
            activityImageInfo.imageUrl = "file://" + item.imagePath;
            activityImageInfo.width = item.getBitmapwh(item.imagePath)[0];
            activityImageInfo.height = item.getBitmapwh(item.imagePath)[1];
            ActivityUserData user = new ActivityUserData();
            // Look up the user who is signed in now. Without
            // a user the image is saved with no user or userId.
            userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            if(userInfoData != null) {
                user.avatar = userInfoData.avatar;
                user.id = userInfoData.id;
                user.nickName = userInfoData.nickName;
                user.nickname = userInfoData.nickName;
                activityImageInfo.user = user;
                activityImageInfo.userId = userInfoData.id;
            }
            // Every image saved in one call gets the same sdtime.
            activityImageInfo.sdtime = sdtime;
            topImageList.add(0, activityImageInfo);
        }
        activityDetailData.topImageList = topImageList;
        String result = gson.toJson(activityDetailData);
        // The file is rewritten in full, never appended to.
        this.writeTxtFile(result);
    }

    /**
     * FileWriter opens the file without append, so earlier contents are replaced. An IOException
     * is only printed, so callers cannot tell that a write failed. If the file was deleted, it is
     * created again as long as the directory exists.
     */
    public void writeTxtFile(String content) {
        BufferedWriter bw = null;
        try {
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lines are joined without their line breaks, which the single-line JSON that Gson writes does
     * not need. A missing file gives back an empty string, and a read error gives back whatever
     * was read before it.
     */
    public String readTxtFile(String filePath){
        File file = new File(filePath);
        BufferedReader reader = null;
        StringBuffer data = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(file));
            String temp = null;
            while((temp = reader.readLine())!= null){
                data.append(temp);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    /**
     * Creates the directory and an empty file when they are missing. The file field is set even if
     * createNewFile throws, so later reads just return an empty string.
     */
    private void createOutDir() {
        File sampleDir = new File(dir);
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }

        try {
            file = new File(sampleDir, outPutFile + dat);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty list when the file is empty or missing, and otherwise the list parsed
     * from the file.
     */
    public ArrayList<ActivityImageInfo> getSdActivitylist(){
        ArrayList<ActivityImageInfo> topImageList = new ArrayList<>();
        Gson gson = new Gson();
        String json = readTxtFile(file.getAbsolutePath());
        ActivityDetailData activityDetailData = gson.fromJson(json, ActivityDetailData.class);
        if(activityDetailData != null){
            topImageList = activityDetailData.topImageList;
        }
        return topImageList;
    }
    /**
     * A null list is ignored and leaves the file unchanged. Any other list, even an empty one,
     * replaces all stored entries.
     */
    public void setSdActivitylist(ArrayList<ActivityImageInfo> sddata){
        if(sddata != null){
            ActivityDetailData activityDetailData = new ActivityDetailData();
            activityDetailData.topImageList = sddata;
            Gson gson = new Gson();
            String result = gson.toJson(activityDetailData);
            this.writeTxtFile(result);
        }
    }

    /**
     * After deletion readTxtFile returns an empty string, so the next activitytoJson starts a
     * fresh list, and its write creates the file again.
     */
    public void deleteSdList(){
        if(file.exists()){
            file.delete();
        }
    }
}
