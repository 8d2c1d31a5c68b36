package com.galnerex.weitu.app.protocol.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.ArticleUserListResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.BaseHttpManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetHttpClientUtilProxy;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.utils.LogUtils;

import org.apache.http.Header;

/**
 * 我的文章
 */
public class ArticleService extends BaseHttpManager {
	private static final String TAG = "ArticleService";
	private static ArticleService mArticleService;

	private ArticleService(Context context) {
		super(context);
	}

	public static ArticleService getInstall(Context context) {
		if (mArticleService == null) {
			mArticleService = new ArticleService(context);
		}
		return mArticleService;
	}

	/**
	 * One page of the current user's articles; pageNum starts at 1.
	 */
	public void getArticleUserList(final int pageSize, final long pageNum,
			final OnAsyncResultListener<ArticleUserListResult> onCallbace) {
		RequestParams params = new RequestParams();
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(pageSize));
		LogUtils.i(TAG, NetUr.articleUserList + "?" + params);
		final NetHttpClientUtilProxy<ArticleUserListResult> proxy =
				new NetHttpClientUtilProxy<ArticleUserListResult>(onCallbace);
		asyncClient.get(NetUr.articleUserList, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				proxy.doOnSuccess(new ArticleUserListResult(), responseBody == null ? new byte[0]
						: responseBody, new MWTCallback() {
					@Override
					public void success() {
						getArticleUserList(pageSize, pageNum, onCallbace);
					}

					@Override
					public void failure(MWTError error) {
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				proxy.doOnFailure(statusCode, error == null ? "" : error.getMessage());
			}
		});
	}
}
