/*
 * Requests the recognition parameters from the phototimeurl endpoint as a parameterless GET run by
 * NetWorkTask, which passes the result to the given listener.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import java.util.HashMap;
import java.util.Map;

/**
 * 识别参数相关接口
 */
public class RecogintionParameterManager {


	/**
	 * 获取图片识别参数的接口
	 * @param onResultListene
	 */
	public void postImageRecofintionParams(NetRequestParams.OnResultListener onResultListene) {
		// A new task is created on each call, because an AsyncTask instance can be executed only
		// once.
		NetWorkTask myTask = new NetWorkTask();
		NetRequestParams mParams = new NetRequestParams();
		String RequestUrl = NetRequestParams.NetUr.phototimeurl;
		mParams.url = RequestUrl;
		mParams.listener = onResultListene;
		// An empty map rather than null, because NetWorkTask throws on a null params field.
		Map<String, String> parmas = new HashMap<String, String>();
		mParams.params = parmas;
		mParams.type = NetRequestParams.RequestType.GET;
		myTask.execute(mParams);
	}

}
