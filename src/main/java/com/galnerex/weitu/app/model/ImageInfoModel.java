/*
 * Serializable holder for an item's data: source and image type codes, users keyed by Long id, and
 * a list of comment entries.
 */
package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ImageInfoModel implements Serializable{

	private int sourceType = 0;     //数据源      image  users    datas (用户转存值，可以用来判断资讯类型，动态资讯和图像资讯)
	private int ImageType = 2;      //2 图像，3 社区
	/**
	 * Null until setUsers is called; the map is stored and returned as given.
	 */
	private Map<Long, ImageDetailLikeData> users;
	private ArrayList<CircleCommentContentData> datas;
	
	public ImageInfoModel() {
	}

	/**设置数据源
	 * @param sourceType    
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	/**获取数据源
	 * @return
	 */
	public int getSourceType() {
		return sourceType;
	}

	public Map<Long, ImageDetailLikeData> getUsers() {
		return users;
	}

	public void setUsers(Map<Long, ImageDetailLikeData> users) {
		this.users = users;
	}

	public void setDatas(ArrayList<CircleCommentContentData> datas) {
		this.datas = datas;
	}

	public ArrayList<CircleCommentContentData> getDatas() {
		return datas;
	}
	
	/**
	 * A null key returns null without touching the map. A non-null key needs setUsers to have been
	 * called first, since users is dereferenced directly.
	 */
	public ImageDetailLikeData getUser(Long key){
		return key==null? null : users.get(key);
	}

	public void setImageType(int imageType) {
		ImageType = imageType;
	}

	public int getImageType() {
		return ImageType;
	}
}
