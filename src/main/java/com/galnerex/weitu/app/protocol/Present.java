/*
 * Serializable gift record: name, icon, price in QJ coins, sort order, status and animation data,
 * plus an isChoose selection flag. parseJsonObject converts the record to an org.json JSONObject.
 */
package com.galnerex.weitu.app.protocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Present implements Serializable{
	public int id;
	public String name;// 礼物名称
	public String bgPic;// 礼物图标,动态背景图
	public int qjMoney;// 所需QJ币
	public long createTime;// 创建时间
	public int sort;// 排序
	public int status;// 状态
	public String animation;// 动画渲染数据
	public double animationSeconds;// 礼物动画时长
	public boolean isChoose = false;//当前是否被选中
	/**
	 * The string fields are written only when non-empty; the numbers and isChoose are always
	 * written. A JSONException is printed, and the object built so far is returned.
	 */
	public JSONObject parseJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isChoose", isChoose);
			if (!TextUtils.isEmpty(bgPic)) {
				jsonObject.put("bgPic", bgPic);
			}
			jsonObject.put("createTime", createTime);
			jsonObject.put("id", id);
			if(!TextUtils.isEmpty(name)){
				jsonObject.put("name", name);
			}
			jsonObject.put("qjMoney", qjMoney);
			jsonObject.put("sort", sort);
			jsonObject.put("status", status);
			if(!TextUtils.isEmpty(animation)){
				jsonObject.put("animation", animation);
			}
			jsonObject.put("animationSeconds", animationSeconds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
