/*
 * Holds a gift record that parseJsonObject fills from a JSON object. A missing key never throws,
 * because each opt call returns a default instead: NaN for animationSeconds, 0 for the numbers and
 * an empty string for text. isChoose is not read from JSON and stays false until it is set.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

import org.json.JSONObject;

public class EasePresent implements Serializable{

	public double animationSeconds; //动画时长（单位：秒，支持小数点）

	public String animation;
	public String bgPic;
	public long createTime;
	public int id;  //礼物编号
	public String name;//礼物名称
	public int qjMoney;//价格
	public int sort;
	public int status; //状态

	public boolean isChoose = false;


	public void parseJsonObject(JSONObject jsonObj) {

		try {
			animationSeconds = jsonObj.optDouble("animationSeconds");
			bgPic = jsonObj.optString("bgPic");
			createTime = jsonObj.optLong("createTime");
			id = jsonObj.optInt("id");
			name = jsonObj.optString("name");
			qjMoney = jsonObj.optInt("qjMoney");
			sort = jsonObj.optInt("sort");
			status = jsonObj.optInt("status");
			animation = jsonObj.optString("animation");
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
}
