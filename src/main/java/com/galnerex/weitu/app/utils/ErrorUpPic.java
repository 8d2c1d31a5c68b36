/*
 * Keeps a list of circle posts as JSON in a single text file on external storage. One shared
 * instance creates the directory and file when it is first built, and every later call reuses that
 * file. Each save method reads the whole file, parses it with Gson, puts one new image or video
 * post at the front and writes the whole list back, so the stored list runs newest first.
 * getSdCiclelist and setSdCiclelist read or replace the list as a whole, and deleteSdList removes
 * the file.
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

public class ErrorUpPic {
	private Context mContext;
	/**
	 * The single instance, built on the first getCicleWriteObject call; it keeps the Context from
	 * that first call.
	 */
	private static ErrorUpPic cicleWriteObject = null;
	private String outPutFile = "ErrorCicleListDataObject";
	private String dir=Environment.getExternalStorageDirectory()+File.separator+"/com.galnerex/GalneRex/Data/";
	private String dat=".txt";
	/**
	 * Set once in createOutDir; every read and write goes through this file.
	 */
	private File file;
	
	private   ErrorUpPic(Context mcontext){
		mContext = mcontext;
		// Must run here so that file is set before any other method uses it.
		createOutDir();
	}

	public static ErrorUpPic getCicleWriteObject(Context context) {
		if (cicleWriteObject == null) {
			cicleWriteObject = new ErrorUpPic(context);
		}
		return cicleWriteObject;
	}
	/**
	 * Builds one post holding one content entry per image, with the first infoList entry as its
	 * text and sdtime as sdcount; infoList needs at least one entry whenever images are given.
	 * With no images, the post is still saved, but without content, author or text.
	 */
	public void cicletoJson(ArrayList<ImageItem> imageUploadItem ,ArrayList<String> infoList,long sdtime){
		Gson gson = new Gson();

  		// A missing or empty file reads as "", which Gson parses to null, so the check below
  		// starts a fresh result.
  		String json= readTxtFile(file.getAbsolutePath());//获取json
		CircleListResult circleListResult=gson.fromJson(json,CircleListResult.class);
 		if(circleListResult==null){
			circleListResult=new CircleListResult();
		}
		ArrayList<CircleListData>   circleListDatas=circleListResult.data;
		CircleListData categoryItem = new CircleListData();
		categoryItem.circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
		for (int i = 0; i < imageUploadItem.size(); i++) {
			ImageItem item = imageUploadItem.get(i);
			CircleCommentContentData circleCommentContentData = new CircleCommentContentData();
			// The prefix marks the path as a local file URL.
			circleCommentContentData.url = "file://" + item.imagePath;
			// Index 0 of getBitmapwh's result is stored as the width and index 1 as the height.
			circleCommentContentData.width = item.getBitmapwh(item.imagePath)[0];
			circleCommentContentData.height = item.getBitmapwh(item.imagePath)[1];
			categoryItem.circleCommentContentDatas.add(circleCommentContentData);
			categoryItem.user = new ImageDetailLikeData();
			setAuthor(categoryItem);
			categoryItem.content=infoList.get(0);
		}
		categoryItem.sdcount = sdtime;
		categoryItem.creatTime=System.currentTimeMillis();
		// Inserting at index 0 keeps the newest post first.
		circleListDatas.add(0,categoryItem);
		circleListResult.data=circleListDatas;
		//toJson方法将方用的对象转换为json格式数据
		String result = gson.toJson(circleListResult);
		// Replaces the file's whole content with the updated list.
		writeTxtFile(result);
	}
	/**
	 * FileWriter without append truncates the file, and recreates it if it was deleted; an
	 * IOException is only printed, so callers cannot tell that a write failed.
	 */
	public   void writeTxtFile(String content)  {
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
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lines are joined with no separator, which leaves single-line Gson output intact; if the file
	 * is missing or a read fails, whatever was read so far is returned, possibly "".
	 */
	public String readTxtFile(String filePath)   {
		File file = new File(filePath);
		BufferedReader reader = null;
		StringBuffer data = new StringBuffer();
		try {
			reader = new BufferedReader(new FileReader(file));
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				data.append(temp);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return data.toString();
	}
	private void createOutDir() {
		File sampleDir = new File(dir);
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		// 输出文件
		try {
			// file is assigned before createNewFile, so it is set even when creating the file
			// throws.
			file = new File(sampleDir, outPutFile + dat);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns an empty list when the file is missing or empty, and otherwise the parsed data list.
	 */
	public ArrayList<CircleListData> getSdCiclelist(){
 		ArrayList<CircleListData>   sddata=new  ArrayList<CircleListData>();
		Gson gson = new Gson();
		String json= readTxtFile(file.getAbsolutePath());//获取json
		CircleListResult ciclelistSdResult=gson.fromJson(json,CircleListResult.class);//将json格式转换为实体对象
		if(ciclelistSdResult!=null){
  			sddata= ciclelistSdResult.data;
 		}
 		return sddata;
	}
	/**
	 * A null list is ignored and leaves the file unchanged; otherwise the list replaces the file
	 * content.
	 */
	public void setSdCiclelist(ArrayList<CircleListData>   sddata){
		if(sddata!=null){
			CircleListResult ciclelistSdResult=new CircleListResult();
			ciclelistSdResult.data=sddata;
			Gson gson=new Gson();
			String result = gson.toJson(ciclelistSdResult);
			writeTxtFile(result);
		}
	}
	/**
	 * After the delete, reads return an empty list until the next write recreates the file.
	 */
	public void deleteSdList(){
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * The user signed in now, looked up at each save, becomes the post's author; with nobody
	 * signed in the author stays empty.
	 */
	private void setAuthor(CircleListData categoryItem) {
		UserInfoData userInfoData =MWTUserManager.getInstance().getmCurrentUser();
		if (userInfoData != null) {
			categoryItem.user.avatar = userInfoData.avatar;
			categoryItem.user.id = userInfoData.id;
			categoryItem.user.nickName = userInfoData.nickName;
			categoryItem.user.nickname = userInfoData.nickName;
			categoryItem.userId = userInfoData.id;
		}
	}
	public void cicleVideotoJson(File videofile,String thumbnail,String tittle){
		Gson gson = new Gson();

		String json= readTxtFile(file.getAbsolutePath());//获取json
		CircleListResult circleListResult=gson.fromJson(json,CircleListResult.class);
		if(circleListResult==null){
			circleListResult=new CircleListResult();
		}
		ArrayList<CircleListData>   circleListDatas=circleListResult.data;
		CircleListData categoryItem = new CircleListData();
		categoryItem.type=4;
		categoryItem.circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
		CircleCommentContentData circleCommentContentData = new CircleCommentContentData();
		circleCommentContentData.url = videofile.getAbsolutePath();
		circleCommentContentData.thumbnail=thumbnail;
		circleCommentContentData.width = 480;
		circleCommentContentData.height = 480;
		categoryItem.circleCommentContentDatas.add(circleCommentContentData);
		categoryItem.user = new ImageDetailLikeData();
		setAuthor(categoryItem);
		categoryItem.content=tittle;
		categoryItem.creatTime=System.currentTimeMillis();
		circleListDatas.add(0,categoryItem);
		circleListResult.data=circleListDatas;
		//toJson方法将方用的对象转换为json格式数据
		String result = gson.toJson(circleListResult);
		writeTxtFile(result);
	}
}
