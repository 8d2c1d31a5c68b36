/*
 * Sends article actions over the async client inherited from BaseHttpManager. Like, unlike,
 * favourite and unfavourite post only the article id through postArticle, which hands a fresh
 * SmsCodeData to the base post so the typed listener gets a parsed reply. Save, update and publish
 * wrap the article JSON with jsonParams and go through saveArticle, which parses the reply itself
 * and turns a success=false reply into onFailure. Preview uses the base post with the raw
 * listener, so the caller gets the HTML body unparsed.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.utils.LogUtils;

import org.apache.http.Header;

/**
 * 发现页文章：点赞、收藏，以及用户文章的保存、修改、预览和发布到话题。
 * The article itself travels as a JSON string in the form field "json".
 */
public class HttpFoundManager extends BaseHttpManager {
	private static final String TAG = "HttpFoundManager";
	private static HttpFoundManager mHttpFoundManager;

	private HttpFoundManager(Context mContext) {
		super(mContext);
	}

	/**
	 * Builds the single instance from the first context passed; every later call returns that
	 * instance and ignores its own context.
	 */
	public static HttpFoundManager getInstall(Context mContext) {
		if (mHttpFoundManager == null) {
			mHttpFoundManager = new HttpFoundManager(mContext);
		}
		return mHttpFoundManager;
	}

	/** 点赞文章 */
	public void getArticleFollow(long articleSysId, OnAsyncResultListener<SmsCodeData> onCallbace) {
		postArticle(NetUr.articleFollow, articleSysId, onCallbace);
	}

	/** 取消点赞 */
	public void getArticleCancelFollow(long articleSysId,
			OnAsyncResultListener<SmsCodeData> onCallbace) {
		postArticle(NetUr.articleCancelFollow, articleSysId, onCallbace);
	}

	/** 收藏文章 */
	public void getArticlefav(long articleSysId, OnAsyncResultListener<SmsCodeData> onCallbace) {
		postArticle(NetUr.articleFav, articleSysId, onCallbace);
	}

	/** 取消收藏 */
	public void getArticlecanclefav(long articleSysId,
			OnAsyncResultListener<SmsCodeData> onCallbace) {
		postArticle(NetUr.articleCancelFav, articleSysId, onCallbace);
	}

	/** 保存新文章 */
	public void articleUserSave(String json, OnAsyncHttpResultListener onCallbace) {
		saveArticle(NetUr.articleUserSave, jsonParams(json), onCallbace);
	}

	/** 保存修改过的文章 */
	public void articleUpdataSave(String json, OnAsyncHttpResultListener onCallbace) {
		saveArticle(NetUr.articleupdataSave, jsonParams(json), onCallbace);
	}

	/** 把文章发布到话题 */
	public void savetopicImageAssert(long topicId, String json,
			OnAsyncHttpResultListener onCallbace) {
		RequestParams params = jsonParams(json);
		// topicId goes as a second form field beside "json", sent as its decimal string.
		params.put("topicId", String.valueOf(topicId));
		saveArticle(NetUr.articletopUserSave, params, onCallbace);
	}

	/** 预览：回复为文章的 HTML */
	public void preview(String json, OnAsyncHttpResultListener onCallbace) {
		post(NetUr.preview, jsonParams(json), onCallbace);
	}

	/**
	 * Every JSON-carrying call builds its form through here, so the server always reads the
	 * article from the one field "json".
	 */
	private RequestParams jsonParams(String json) {
		RequestParams params = new RequestParams();
		params.put("json", json);
		return params;
	}

	/**
	 * The reply is {success, code, msg}; a reply with success false goes to onFailure with its
	 * code and msg.
	 */
	private void saveArticle(String url, RequestParams params,
			final OnAsyncHttpResultListener onCallbace) {
		LogUtils.i(TAG, url);
		asyncClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = body(responseBody);
				LogUtils.i(TAG, result);
				SmsCodeData data = null;
				try {
					// A body Gson cannot parse is reported with the HTTP status (for example 200)
					// as the failure code and the exception text as the message.
					data = new Gson().fromJson(result, SmsCodeData.class);
				} catch (Exception e) {
					LogUtils.i(TAG, e.toString());
					onCallbace.onFailure(statusCode, e.toString());
					return;
				}
				// An empty body parses to null and falls through to onSuccess with the raw text,
				// just as a reply with success true does.
				if (data != null && !data.success) {
					onCallbace.onFailure(data.code, data.msg);
				} else {
					onCallbace.onSuccess(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A missing Throwable gives an empty message instead of a null one.
				onCallbace.onFailure(statusCode, error == null ? "" : error.toString());
			}
		});
	}

	private void postArticle(String url, long articleSysId,
			OnAsyncResultListener<SmsCodeData> onCallbace) {
		// The form holds the single field articleSysId; the four like and favourite calls differ
		// only in url.
		post(url, params("articleSysId", articleSysId), new SmsCodeData(), onCallbace);
	}
}
