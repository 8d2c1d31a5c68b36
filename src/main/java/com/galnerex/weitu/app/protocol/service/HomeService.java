/*
 * Turns the raw home-index reply from HomeManager into a HomeIndexVoReusult with Gson and passes
 * it to a typed listener, while the bottom waterfall page is forwarded to HomeManager unchanged.
 * Every call looks HomeManager up with the context kept from the first getInstall.
 */
package com.galnerex.weitu.app.protocol.service;

import android.content.Context;

import com.google.gson.Gson;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;

/**
 * 首页数据：首页各栏目 (index/v1.2，由 HomeManager 缓存) 和表尾瀑布流图片 (index/bottom)。
 */
public class HomeService {
	private static HomeService mHomeService;
	private Context mContext;

	private HomeService(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the first instance and ignore their context.
	 */
	public static HomeService getInstall(Context context) {
		if (mHomeService == null) {
			mHomeService = new HomeService(context);
		}
		return mHomeService;
	}

	/**
	 * The home sections parsed from the reply. A cached copy, offered when offline, reaches
	 * onCache.
	 */
	public void getHomeIndex(final OnAsyncResultListener<HomeIndexVoReusult> onCallbace) {
		HomeManager.getInstall(mContext).getHomeIndexv1(new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				// An unparsable body, or an empty one that Gson reads as null, ends in onFailure
				// with -1.
				HomeIndexVoReusult result = parse(json);
				if (result != null) {
					onCallbace.onSuccess(result);
				} else {
					onCallbace.onFailure(-1, "解析数据错误");
				}
			}

			@Override
			public void onFailure(int code, String message) {
				onCallbace.onFailure(code, message);
			}

			@Override
			public void onCache(int code, String json) {
				// The cached copy is passed even when parsing fails, so onCache can receive null.
				onCallbace.onCache(code, parse(json));
			}
		});
	}

	public void getHomebottom(int pageNum, int pageSize,
			OnAsyncResultListener<HomeStaggeredResult> onCallbace) {
		HomeManager.getInstall(mContext).getHomebottom(pageNum, pageSize, onCallbace);
	}

	/**
	 * Malformed JSON returns null here instead of throwing, leaving each caller to decide what
	 * null means.
	 */
	private HomeIndexVoReusult parse(String json) {
		try {
			return new Gson().fromJson(json, HomeIndexVoReusult.class);
		} catch (Exception e) {
			return null;
		}
	}
}
