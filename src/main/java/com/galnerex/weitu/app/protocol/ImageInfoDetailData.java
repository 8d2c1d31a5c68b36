/*
 * Serializable image-detail response with title, tag, URLs, dimensions, byte size, rights,
 * download count and caption text. It also holds nested like, user and comment objects. id is a
 * long, while userId, size and width are ints. categoryId is kept as a String. It has no behavior.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * 图片详情返回
 * 
 *
 */
public class ImageInfoDetailData implements Serializable
{
	public String position;

	public String title;
	public long creatTime;

	public String md5;
	public String authId;
	public String source;
	public String brand;
	public String tag;
	public String url;
	public String shootingDate;
	public String permissions;
	public int size;
	public int width;
	public long id;
	public String categoryId;
	public int userId;
	public String cdnUrl;
	public String copyright;
	public int downTimes;
	public String descript;
	public String hvsp;
	public String picType;
	public String productId;
	public String postion;
	public String modelRelease;
	public int rank;
	public ImageDetailLikeV1Data like;
	public ImageDetailCommentData user;
	public ImageDetailCommentV1Data comment;
	public int open;
	public String imgcode;
	public int height;
	public String captionCn;
	public String captionEn;

}
