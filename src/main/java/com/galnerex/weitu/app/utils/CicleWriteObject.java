/*
 * Keeps a list of circle posts as JSON in one text file on external storage, through a single
 * shared instance whose constructor sets the file by way of createOutDir. cicletoJson and
 * cicleVideotoJson each read the whole file, parse it with Gson, put one new post at the front of
 * the list and write the whole result back. getSdCiclelist only reads, setSdCiclelist replaces the
 * contents and deleteSdList removes the file. Every method depends on the file field that the
 * constructor sets, so getCicleWriteObject must be called first.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.photo.ImageItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CicleWriteObject {

	private Context mContext;
	private File file;
	private UserInfoData userInfoData;
	private String outPutFile = "CicleListDataObject";
	/**
	 * This is the same directory as ActivityWriteObject uses; only the file name differs.
	 */
	private String dir = Environment.getExternalStorageDirectory() + File.separator +"/com.galnerex/GalneRex/Data/";
	private String dat = ".txt";

	private static CicleWriteObject cicleWriteObject = null;

	private CicleWriteObject(Context mcontext) {
		this.mContext = mcontext;
		userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		createOutDir();
	}

	/**
	 * Only the context passed on the first call is kept, and later calls ignore theirs.
	 */
	public static CicleWriteObject getCicleWriteObject(Context context){
		if(cicleWriteObject == null){
			cicleWriteObject = new CicleWriteObject(context);
		}
		return cicleWriteObject;
	}

	/**
	 * Builds one post of type 1 that holds all the given images in their input order, unlike
	 * ActivityWriteObject, which adds one entry per image. When imageUploadItem has any element,
	 * infoList must hold at least one, because get(0) supplies the post text. With no images, the
	 * post is still added, but without images, user, text or type.
	 */
	public void cicletoJson(ArrayList<ImageItem> imageUploadItem, ArrayList<String> infoList, long sdtime){
		userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		Gson gson = new Gson();
		String json = readTxtFile(file.getAbsolutePath());
		CircleListResult circleListResult = gson.fromJson(json, CircleListResult.class);
		if(circleListResult == null){
			circleListResult = new CircleListResult();
		}
		ArrayList<CircleListData> circleListDatas = circleListResult.data;
		CircleListData circleListData = new CircleListData();
		ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<>();
		circleListData.circleCommentContentDatas = circleCommentContentDatas;
		for(int i = 0; i < imageUploadItem.size(); i++){
			ImageItem item = imageUploadItem.get(i);
			CircleCommentContentData circleCommentContentData = new CircleCommentContentData();
			circleCommentContentData.url = "file://" + item.imagePath;
			circleCommentContentData.width = item.getBitmapwh(item.imagePath)[0];
			circleCommentContentData.height = item.getBitmapwh(item.imagePath)[1];
			circleCommentContentDatas.add(circleCommentContentData);

			// The user and the text are set again on every pass with the same values, so the post
			// keeps those of the last pass.
			circleListData.user = new ImageDetailLikeData();
			// The user is looked up once more only while it is still null after the lookup at the
			// start.
			if(userInfoData == null){
                userInfoData = MWTUserManager.getInstance().getmCurrentUser();
            }
			if(userInfoData != null) {
				circleListData.user.avatar = userInfoData.avatar;
				circleListData.user.id = userInfoData.id;
				circleListData.user.nickName = userInfoData.nickName;
				circleListData.user.nickname = userInfoData.nickName;
				circleListData.userId = userInfoData.id;
			}
			circleListData.type = 1;
			circleListData.text = infoList.get(0);
		}
		// sdtime is stored in sdcount, while creatTime is the current wall-clock time of this call
		// in milliseconds.
		circleListData.sdcount = sdtime;
		circleListData.creatTime = System.currentTimeMillis();
		// Index 0 puts the newest post first.
		circleListDatas.add(0,circleListData);
        circleListResult.data = circleListDatas;
		String result = gson.toJson(circleListResult);
		this.writeTxtFile(result);
	}

	/**
	 * The file is opened without append, so its contents are replaced, and an IOException is only
	 * printed.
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
	 * Lines are joined without their line breaks. A missing file gives back an empty string.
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
	 * The file field is set even if createNewFile throws, so later reads return an empty string.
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
	 * Returns an empty list when the file is empty or missing, and otherwise the parsed data.
	 */
	public ArrayList<CircleListData> getSdCiclelist(){
		ArrayList<CircleListData> circleListDatas = new ArrayList<>();
		Gson gson = new Gson();
		String json = readTxtFile(file.getAbsolutePath());
		CircleListResult circleListResult = gson.fromJson(json, CircleListResult.class);
		if(circleListResult != null){
			circleListDatas = circleListResult.data;
			return circleListDatas;
		}
		return circleListDatas;
	}

	/**
	 * A null list leaves the file unchanged; any other list replaces all stored posts.
	 */
	public void setSdCiclelist(ArrayList<CircleListData> sddata){
		if(sddata != null){
			CircleListResult circleListResult = new CircleListResult();
			circleListResult.data = sddata;
			Gson gson = new Gson();
			String result = gson.toJson(circleListResult);
			this.writeTxtFile(result);
		}
	}

	/**
	 * After deletion reads return an empty string, so the next post starts a fresh list, and its
	 * write creates the file again.
	 */
	public void deleteSdList(){
		if(file.exists()){
			file.delete();
		}
	}

	public void cicleVideotoJson(File videofile, String thumbnail, String tittle){
		userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		Gson gson = new Gson();
		String json = readTxtFile(file.getAbsolutePath());
		CircleListResult circleListResult = gson.fromJson(json, CircleListResult.class);
		if(circleListResult == null){
			circleListResult = new CircleListResult();
		}
		ArrayList<CircleListData> circleListDatas = circleListResult.data;
		CircleListData circleListData = new CircleListData();
		circleListData.type = 4;
		ArrayList<CircleCommentContentData> circleCommentContentDatas = new ArrayList<>();
		circleListData.circleCommentContentDatas = circleCommentContentDatas;
		CircleCommentContentData circleCommentContentData = new CircleCommentContentData();
		circleCommentContentData.url = videofile.getAbsolutePath();
		circleCommentContentData.thumbnail = thumbnail;
		circleCommentContentData.width = 480;
		circleCommentContentData.height = 480;
		circleCommentContentDatas.add(circleCommentContentData);
		circleListData.user = new ImageDetailLikeData();
		if (userInfoData != null) {
			circleListData.user.avatar = userInfoData.avatar;
			circleListData.user.id = userInfoData.id;
			circleListData.user.nickName = userInfoData.nickName;
			circleListData.user.nickname = userInfoData.nickName;
			circleListData.userId = userInfoData.id;
		}
		circleListData.content = tittle;
		circleListData.creatTime = System.currentTimeMillis();
		circleListDatas.add(0,circleListData);
		circleListResult.data = circleListDatas;
		String result = gson.toJson(circleListResult);
		this.writeTxtFile(result);
	}
}
