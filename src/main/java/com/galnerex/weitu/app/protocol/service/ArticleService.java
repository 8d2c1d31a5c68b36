/*
 * Fetches pages of the current user's articles through the base get, which is given a fresh
 * ArticleUserListResult so the typed listener receives a parsed page.
 */
package com.galnerex.weitu.app.protocol.service;

import android.content.Context;

import com.galnerex.weitu.app.protocol.ArticleUserListResult;
import com.galnerex.weitu.app.protocol.recognitionService.BaseHttpManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;

/**
 * 我的文章
 */
public class ArticleService extends BaseHttpManager {
	private static ArticleService mArticleService;

	private ArticleService(Context context) {
		super(context);
	}

	/**
	 * Builds the single instance from the first context passed; later calls return that instance
	 * and ignore their context.
	 */
	public static ArticleService getInstall(Context context) {
		if (mArticleService == null) {
			mArticleService = new ArticleService(context);
		}
		return mArticleService;
	}

	/**
	 * One page of the current user's articles; pageNum starts at 1.
	 */
	public void getArticleUserList(int pageSize, long pageNum,
			OnAsyncResultListener<ArticleUserListResult> onCallbace) {
		get(NetUr.articleUserList, params("pageNum", pageNum, "pageSize", pageSize),
				new ArticleUserListResult(), onCallbace);
	}
}
