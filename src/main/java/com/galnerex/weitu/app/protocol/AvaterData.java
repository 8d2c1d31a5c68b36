/*
 * Plain serializable holder for one image's details: URLs, dimensions, byte size, location text,
 * title, tag, owner, album and rank values. It has no behavior.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * 图片详情返回
 * 
 *
 */
public class AvaterData implements Serializable
{
	public long creatTime;
	public int open;
	public String md5;
	public int rank;
	public String longitude;
	public String position;
	public String url;
	public String latitude;
	public int width;
	public long userId;
	public int height;
	public String picsummary;
	public String title;
	public String tag;
	public String cdnUrl;
	public long id;
	public long size;

	public int albumId;

}
