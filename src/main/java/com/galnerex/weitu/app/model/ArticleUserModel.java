/*
 * Serializable article made of metadata and an ordered list of text or image blocks. listToJson
 * turns it into a JSON string.
 */
package com.galnerex.weitu.app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleUserModel implements Serializable{

	public int id;
	public int     categoryId;
	public  ArrayList<ArticleUserData> content;
	public String  coverUrl;
	public String  description;
	public String  title;
	public String subtitle;
	public int   status;
	
	
	public ArticleUserModel()
	{
		super();
	}
	
	public ArticleUserModel(int id,int categoryId,ArrayList<ArticleUserData> content,String coverUrl,String description,String title,String subtitle,int status)
	{
		super();
		this.id=id;
		this.categoryId=categoryId;
		this.content=content;
		this.coverUrl=coverUrl;
		this.description=description;
		this.title=title;
		this.subtitle=subtitle;
		this.status=status;
	}
	
	
	public void setId(int id) {
		this.id = id;
	}


	public String listToJson() throws JSONException{

		String s="";
		JSONObject jo = new JSONObject();
		try {
			// An id of 0 is left out of the JSON. org.json's put also drops any key whose value is
			// null, such as a null coverUrl.
			if(id!=0){
				jo.put("id", id);
			}
			jo.put("categoryId", categoryId);
			jo.put("coverUrl", coverUrl);
			jo.put("description", description);
			jo.put("title", title);
			jo.put("subtitle", subtitle);
			jo.put("status", status);
			


			JSONArray json = new JSONArray();
			if(content!=null){
				
				ArrayList<ArticleUserData> newcontent=new  ArrayList<ArticleUserData>();
				
				/**过滤无图片无文字部分
				 */
				for(ArticleUserData lavel: content){
					if(!TextUtils.isEmpty(lavel.content)){
						newcontent.add(lavel);
						continue;
					}
					if(lavel.height==0||lavel.width==0){
						continue;
					}
					newcontent.add(lavel);
				}

				for(ArticleUserData lavel: newcontent){

					JSONObject subJo = new JSONObject();
					
					// Each kept block is written either as content alone or as height, width and
					// url, never both.
					if(TextUtils.isEmpty(lavel.content)){
						subJo.put("height", lavel.height);
						subJo.put("width", lavel.width);
						subJo.put("url", lavel.url);
					}else{
						subJo.put("content", lavel.content);
					}
					json.put(subJo);
				}

			}
			jo.put("content", json);

			s = jo.toString();

		} catch (Exception e) {
			// On failure, the JSON built so far is returned instead of throwing.
			e.printStackTrace();
			s = jo.toString();
		}


		return s;

	}
}
