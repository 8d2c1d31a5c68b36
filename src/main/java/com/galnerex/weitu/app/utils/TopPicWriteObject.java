/*
 * Keeps a JSON record of locally uploaded topics in a text file under external storage. The
 * constructor builds the directory and file once, and the shared instance keeps that file handle
 * for its lifetime. cicletoJson reads the whole file, parses it with Gson into TopicContentData,
 * puts a new TopicContent built from the images, the first info string and the current user at the
 * front, and writes everything back. getSdTopiclist and setSdTopiclist read and overwrite the same
 * list, and deleteSdList removes the file.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.TopicContent;
import com.galnerex.weitu.app.protocol.TopicContentData;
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

/*
 * 在sd卡创建话题上传记录文档 
 */
public class TopPicWriteObject {
	private static TopPicWriteObject topPicWriteObject = null;
	private Context mContext;
	private File file;
	private String outPutFile = "TopPicWriteObject";
	private String dir = Environment.getExternalStorageDirectory() + File.separator + "/com.galnerex/GalneRex/Data/";
	private String dat = ".txt";
	private UserInfoData userInfoData;
	
	private TopPicWriteObject(Context mcontext) {
		this.mContext = mcontext;	
		// The current user is read when the singleton is built and read again on each cicletoJson
		// call, which copies avatar, id and nickname from it.
		userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		createOutDir();
	}
	
	public static TopPicWriteObject getTopPicWriteObject(Context context) {
		if (topPicWriteObject == null) {
			topPicWriteObject = new TopPicWriteObject(context);
		}
		return topPicWriteObject;
	}
	
	/*
	 * 将新话题插入记录开头并写回文件
	 */
	public void cicletoJson(ArrayList<ImageItem> imageUploadItem, ArrayList<String> infoList, long sdtime) {
		userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		Gson gson = new Gson();
		// An empty or missing file reads as an empty string; Gson parses that to null, so a fresh
		// TopicContentData is used instead.
		String json = readTxtFile(file.getAbsolutePath());
		TopicContentData mcirclecontentdata = gson.fromJson(json, TopicContentData.class);
		if (mcirclecontentdata == null) {
			mcirclecontentdata = new TopicContentData();
		}//json数据转成mcirclecontentdata形式
		
		//设置圈子内容的控件序列集合	
		ArrayList<TopicContent> circlelist = mcirclecontentdata.list;
		TopicContent topic = new TopicContent();
		topic.circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
		// The user and content fields are reassigned with the same values on each image; with no
		// images they stay unset and the topic has an empty image list.
		for (int j = 0; j < imageUploadItem.size(); j++) {
			//图片控件
			ImageItem image = imageUploadItem.get(j);
			CircleCommentContentData picobject = new CircleCommentContentData();
			//设置图片
			picobject.url = "file://"+image.imagePath;
			// getBitmapwh is called twice per image, taking index 0 as width and index 1 as
			// height.
			picobject.width = image.getBitmapwh(image.imagePath)[0];
			picobject.height = image.getBitmapwh(image.imagePath)[1];
			topic.circleCommentContentDatas.add(picobject);
			
			//用户信息控件
			topic.user = new UserInfoData();
			topic.user.avatar = userInfoData.avatar;
			topic.user.id = userInfoData.id;
			topic.user.nickName = userInfoData.nickName;
			topic.userId = userInfoData.id;
			
			//标题控件
			topic.content = infoList.get(0);
		}
		topic.sdcount = sdtime;
		topic.creatTime =System.currentTimeMillis();
		// Inserting at index 0 keeps the newest topic first in the stored list.
		circlelist.add(0,topic);
		//将控制序列集合放回 圈子内容控件内 
		mcirclecontentdata.list = circlelist;
		//将 圈子内容  转换成json 类型
		String str = gson.toJson(mcirclecontentdata);
		//创建一个圈子内容信息的json 类型为文件写入TopPicWriteObject.txt
		writeTxtFile(str);
	}
	
	public void writeTxtFile(String content) {
		// 创建FileWriter对象，用来写入字符流
		FileWriter  fw;
		BufferedWriter bw = null;
		try {
			// FileWriter without the append flag truncates, so each write replaces the whole file
			// with the new JSON.
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw); // 将缓冲对文件的输出
			bw.write(content); // 写入文件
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
	 * 读取一个txt文件并将其内容以字符串形式返回
	 * @param filepath
	 * @return
	 */
	public String readTxtFile(String filepath) {
		// This local file shadows the field, so any path can be read.
		File file = new File(filepath);
		BufferedReader reader = null;
		StringBuffer data = new StringBuffer();
		try {
			reader = new BufferedReader(new FileReader(file));
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				// readLine drops line breaks, so lines are joined directly; Gson's compact output
				// is a single line, so nothing is lost for its own JSON.
				data.append(temp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns an empty string if the file is missing or cannot be read.
		return data.toString();
	}
	
	/**
	 * 在sd卡创建文件
	 */
	private void createOutDir() {
		File sampleDir = new File(dir);
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		try {
			file = new File(sampleDir, outPutFile + dat);
			// createNewFile leaves an empty file, which the readers treat as having no stored
			// topics.
			if (!file.exists())
				file.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 来自sd卡的内容生成的集合
	 * @return
	 */
	public ArrayList<TopicContent> getSdTopiclist() {
		ArrayList<TopicContent> circlelist = new ArrayList<TopicContent>();
		Gson gson = new Gson();
		String json = readTxtFile(file.getAbsolutePath());
		TopicContentData mcirclecontentdata = gson.fromJson(json, TopicContentData.class);
		// Without parsed data the empty list from the start is returned; otherwise the stored list
		// itself.
		if (mcirclecontentdata != null) {
			circlelist = mcirclecontentdata.list;
		}
		return circlelist;
	} 
	
	public void setSdTopiclist(ArrayList<TopicContent> sddata) {
		// A null list is ignored; any other list, even an empty one, replaces the file content.
		if(sddata ==null)	
			return ;
		TopicContentData topicContentData =new TopicContentData();
		topicContentData.list = sddata;
		Gson gson = new Gson();
		String str = gson.toJson(topicContentData);
		writeTxtFile(str);
	}
	
	
	public void deleteSdList() {
		// The field still points at the same path afterwards, and the next writeTxtFile recreates
		// the file there.
		if(file.exists())
			file.delete();
	}
	
}
