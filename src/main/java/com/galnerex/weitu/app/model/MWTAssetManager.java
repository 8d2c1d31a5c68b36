package com.galnerex.weitu.app.model;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.BaseHttpManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.ui.qjSearch.QJApiSearchPicResult;
import com.galnerex.weitu.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Pictures of the picture library: keyword search and the pictures found or loaded so far, by id. Search
 * replies have the library's SearchImage form {status, message, resultList: [{productId,
 * imgurl, thumb_url, preview_url, width, height, caption, user}]}, user being the author of a
 * user's picture.
 */
public class MWTAssetManager extends BaseHttpManager {
	private static final String TAG = "MWTAssetManager";
	private static MWTAssetManager instance;
	private final Map<String, MWTAsset> assets = new HashMap<String, MWTAsset>();

	private MWTAssetManager() {
		super(MWTConfig.getInstance().getContext());
	}

	public static synchronized MWTAssetManager getInstance() {
		if (instance == null) {
			instance = new MWTAssetManager();
		}
		return instance;
	}

	public MWTAsset getAssetByID(String assetID) {
		return assets.get(assetID);
	}

	/** Keeps a picture whose detail was loaded, for getAssetByID. */
	void remember(MWTAsset asset) {
		if (asset != null && asset.assetID != null) {
			assets.put(asset.assetID, asset);
		}
	}

	/** The known pictures among assetIDs, in that order. */
	public List<MWTAsset> getAssetsByIDs(String[] assetIDs) {
		List<MWTAsset> list = new ArrayList<MWTAsset>();
		if (assetIDs != null) {
			for (String id : assetIDs) {
				MWTAsset asset = assets.get(id);
				if (asset != null) {
					list.add(asset);
				}
			}
		}
		return list;
	}

	/** 搜索图片 (search)：keywords, pageNum, pageSize */
	public void searchAssets(String keyword, int pageNum, int pageSize,
			final MWTCallback1<List<MWTAsset>> callback) {
		RequestParams params = new RequestParams();
		params.put("keywords", keyword);
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(pageSize));
		LogUtils.i(TAG, NetUr.searchAssert + "?" + params);
		asyncClient.get(NetUr.searchAssert, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = responseBody == null ? "" : new String(responseBody);
				LogUtils.i(TAG, json);
				callback.success(getQJSearchToAppSearch(json));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				callback.failure(new MWTError(statusCode, "搜索失败"));
			}
		});
	}

	/**
	 * The pictures of a SearchImage / SimilarSearch reply (empty for no or a broken reply); they
	 * are remembered for getAssetByID.
	 */
	public List<MWTAsset> getQJSearchToAppSearch(String json) {
		List<MWTAsset> list = new ArrayList<MWTAsset>();
		QJApiSearchPicResult result = null;
		try {
			result = new Gson().fromJson(json, QJApiSearchPicResult.class);
		} catch (Exception e) {
			LogUtils.i(TAG, e.toString());
		}
		if (result == null || result.resultList == null) {
			return list;
		}
		for (QJApiSearchPicResult.ResultListBean item : result.resultList) {
			if (item == null || item.productId == null) {
				continue;
			}
			MWTAsset asset = new MWTAsset();
			asset.assetID = item.productId;
			asset.title = item.caption;
			asset.caption = item.caption;
			asset._oriPic = item.imgurl;
			asset._webURL = item.preview_url;
			asset.imageType = 1;
			asset.user = item.user;
			MWTImageInfo imageInfo = new MWTImageInfo();
			imageInfo.url = item.preview_url != null ? item.preview_url : item.imgurl;
			imageInfo.smallURL = item.thumb_url != null ? item.thumb_url : imageInfo.url;
			imageInfo.width = toInt(item.width);
			imageInfo.height = toInt(item.height);
			asset.imageInfo = imageInfo;
			assets.put(asset.assetID, asset);
			list.add(asset);
		}
		return list;
	}

	private static int toInt(String value) {
		try {
			return (int) Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
