/*
 * Wraps each image API endpoint as a method that fills a parameter map, defaulting blank paging
 * and filter values, then signs it and posts it through HttpClientUtil to the matching Constant
 * URL. The key and secret given at construction are shared by all calls. beforeCall adds the key,
 * a seconds-based nonce and a SignatureUtil signature to the map in place. Each method returns the
 * raw response string, or null when the server does not answer with status 200.
 */
package com.galnerex.util;

import java.util.HashMap;
import java.util.Map;

public class QJApiClient {

    /**
     * 接口的调用key
     */
    private String _key = "";

    /**
     * 接口的安全密钥
     */
    private String _secret = "";

    /**
     * Key and secret are stored as given. Both feed every signature, and the key is also sent with
     * each request.
     */
    public QJApiClient(String key, String secret)
    {
        _key  = key;
        _secret = secret;
    }
    
    /**
     * 统一处理请求参数
     */
    private Map<String, Object> beforeCall(Map<String, Object> param)
    {
    	// A null map is replaced here, but callers ignore the return value and rely on the map
    	// they passed being filled in place.
    	if(param == null)
    		param = new HashMap<String, Object>();
    	
    	// The nonce is the current Unix time in whole seconds; for example, 1700000000123 ms
    	// becomes 1700000000.
    	long _nonce_str = System.currentTimeMillis()/1000L;
        // The signature covers only the fields present at this point; key, nonce_str and sign are
        // added after it, so they are not part of what is signed.
        String sign = SignatureUtil.signature(_key, _secret, _nonce_str, param);
        param.put("key", _key);
        param.put("nonce_str", _nonce_str);
        param.put("sign", sign);
        
    	return param;
    }

    /**
     * 调用 SearchImage 接口
     */
    public String SearchImage(
            String keywords,                   /* 关键词 */
            String copyright,                  /* 0/1/2，0：免费图片，1：收费图片，2：免费和收费图片 */
            String color,                      /* 色彩过滤，有效值(必须使用英文逗号分割)：1,2,3,4,5,6,7，1：红，2：橙，3：黄，4：绿，5：青，6：蓝，7：紫，不传则不过滤 */
            String orientation,                /* 排列方向过滤，有效值：Horizontal, Vertical, Square，不传则不过滤 */
            String imgType,                    /* 图片类型过滤，有效值(必须使用英文逗号分割)：1,2,3,4, 1:单张，2：组图，3：运动图, 4:动图。不传则不过滤 */
            String pageSize,                   /* 每页条数 */
            String pageNum,                    /* 页码 */
            String sortType)                   /* 排序方式，1:默认排序(根据关键词相关性排序)，2:推荐排序。默认为 1 */
            throws Exception
            {
                    if (pageSize == null || pageSize.isEmpty()) pageSize = "20";
                    if (pageNum == null || pageNum.isEmpty()) pageNum = "1";
                    if (copyright == null || copyright.isEmpty()) copyright = "2";
                    if (sortType == null || sortType.isEmpty()) sortType = "1";

                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("keywords", keywords);
                    if (copyright != null && !copyright.isEmpty()) param.put("copyright", copyright);
                    // Optional filters are sent only when non-empty; leaving them out returns
                    // unfiltered results.
                    if (color != null && !color.isEmpty()) param.put("color", color);
                    if (orientation != null && !orientation.isEmpty()) param.put("orientation", orientation);
                    if (imgType != null && !imgType.isEmpty()) param.put("imgType", imgType);
                    param.put("pageSize", pageSize);
                    param.put("pageNum", pageNum);
                    if (sortType != null && !sortType.isEmpty()) param.put("sortType", sortType);
                    beforeCall(param);
                    return HttpClientUtil.sendHttpRequest("post", Constant.SEARCH_URL, param);
            }

	/**
	 * 调用 ImageDetail 接口
	 */
	public String ImageDetail(String productId) throws Exception {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("productId", productId);
		beforeCall(param);
		return HttpClientUtil.sendHttpRequest("post", Constant.DETAIL_URL,
				param);
	}

	/**
	 * 调用 SimilarSearch 接口
	 */
	public String SimilarSearch(String productId, /* 图片ID */
			String pageSize, /* 每页条数，默认20 */
			String pageNum) /* 页码 */
			throws Exception {
		if (pageSize == null || pageSize.isEmpty())
			pageSize = "20";
		if (pageNum == null || pageNum.isEmpty())
			pageNum = "1";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("productId", productId);
		param.put("pageSize", pageSize);
		param.put("pageNum", pageNum);
		beforeCall(param);
		return HttpClientUtil.sendHttpRequest("post", Constant.SIMILAR_URL,
				param);
	}

	/**
	 * 调用 BuyImage 接口
	 */
	public String BuyImage(String productId, String productSize, String Usages)
			throws Exception {
		// A blank productSize defaults to "20"; Usages is sent as given.
		if (productSize == null || productSize.isEmpty())
			productSize = "20";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("productId", productId);
		param.put("productSize", productSize);
		param.put("Usages", Usages);
		beforeCall(param);
		return HttpClientUtil.sendHttpRequest("post", Constant.BUY_URL,param);
	}

	/**
	 * 调用 MBuyImage 接口
	 */
	public String MBuyImage(Object list) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		// Signing happens before list is added, so list is not among the signed fields; moving
		// this call below the put would change the signature.
		beforeCall(param);
		param.put("list", list);
		return HttpClientUtil.sendHttpRequest("post", Constant.MBUY_URL,param);
	}

	/**
	 * 调用 DownloadUrl 接口
	 */
	public String DownloadUrl(String tradeId, String productId)
			throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tradeId", tradeId);
		param.put("productId", productId);
		beforeCall(param);
		return HttpClientUtil.sendHttpRequest("post",Constant.Down_URL, param);
	}

	/**
	 * 调用 DownloadComp 接口
	 */
	public String DownloadComp(String productId) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("productId", productId);
		beforeCall(param);
		return HttpClientUtil.sendHttpRequest("post",Constant.COMP_URL, param);
	}
	
	/**
	 * 调用 ImageRecord 接口
	 */
	public String ImageRecord(String begin_date,String end_date,String pageNum,String pageSize) throws Exception {
		// ImageRecord takes pageNum before pageSize, the reverse order of SimilarSearch; blank
		// values default to page 1 and 20 per page.
		if (pageSize == null || pageSize.isEmpty())
			pageSize = "20";
		if (pageNum == null || pageNum.isEmpty())
			pageNum = "1";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("begin_date", begin_date);
		param.put("end_date", end_date);
		param.put("pageNum", pageNum);
		param.put("pageSize", pageSize);
		beforeCall(param);
		return HttpClientUtil.sendHttpRequest("post",Constant.RECORD_URL, param);
	}
}
