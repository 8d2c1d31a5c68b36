/*
 * Builds the image API's request URLs by appending a fixed endpoint path to one shared base taken
 * from NetRequestParams.
 */
package com.galnerex.util;

import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;

public class Constant {

	/**
	 * Trailing slashes are stripped so each path's own leading slash joins cleanly. For example, a
	 * base ending in "//" yields the same base with no slash at the end.
	 */
	public static final String DOMAIN = NetRequestParams.BASETURL.replaceAll("/+$", "");
	// 搜索图片
	public static final String SEARCH_URL = DOMAIN + "/SearchImage";
	// 图片详细信息获取
	public static final String DETAIL_URL = DOMAIN + "/ImageDetail";
	// 获取相似图片列表
	public static final String SIMILAR_URL = DOMAIN + "/SimilarSearch";
	public static final String BUY_URL = DOMAIN + "/BuyImage";
	public static final String MBUY_URL = DOMAIN + "/MBuyImage";
	// 根据TradeId，ProductId获取下载链接
	public static final String Down_URL = DOMAIN + "/DownloadUrl";
	public static final String COMP_URL = DOMAIN + "/DownloadComp";
	// 图片交易记录获取接口
	public static final String RECORD_URL = DOMAIN + "/ImageRecord";
}
