/*
 * Serializable holder for one piece of shared content, with image URL, size, owner, text fields
 * and source. url starts as an empty string, while the other reference fields start null.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * 分享微图后返回的信息   微图内容
 * 
 *
 */
public class CircleCommentContentData implements Serializable {

	public String url = "";
	public String thumbnail;

	public int height;
	public int width;
	public long id;

	public String nickname;

	public String title;
	public String tag;
	public String bgcolor;
	public String summary;
	public long userId;

	public String subtitle;

	public CommentSourceData source;

	public String sourcePage;

	public CircleCommentContentData(){

	}

	public CircleCommentContentData( int width , int height){
		this.height = height ;
		this.width = width ;
	}


	/**
	 * The argument order here is height then width, the reverse of the two-argument constructor.
	 */
	public CircleCommentContentData( int height , int width , long id,  String url , String nickname ){
		this.height = height ;
		this.width = width ;
		this.id = id ;
		this.url = url;
		this.nickname = nickname ;
	}
}
