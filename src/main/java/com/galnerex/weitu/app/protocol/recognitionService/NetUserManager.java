/*
 * Fetches user data with GET requests, creating a fresh AsyncHttpClient for each call and
 * forwarding the outcome to the caller's OnResultListener. A 200 reply delivers the body text with
 * NETSUCCESS. Any other reply that reaches onSuccess delivers null, still with NETSUCCESS. A
 * failure reported by the library delivers null with NETERROR.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 个人中心相关接口
 */
public class NetUserManager {

	private static final String TAG = NetUserManager.class.getSimpleName();

	/**
	 * 获取用户的注册信息
	 * @param onResultListener
	 */
	public void getUserReginfo(final NetRequestParams.OnResultListener onResultListener) {
		// Each call gets its own client, so the 40-second timeout set just below applies only to
		// this request.
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = NetRequestParams.NetUr.USERREGINFO;
		Log.i(TAG, URL);
		//设置请求超时时间为40秒
		client.setTimeout(40000);
		client.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String results = null;
				if (statusCode == 200) {
					// Bytes are decoded with the platform default charset.
					results = new String(responseBody);
					onResultListener.onGetResult(results, NetRequestParams.NETSUCCESS);
					Log.i(TAG, results);
				} else {
					// The result is null here even though the code says success, so listeners must
					// test the result for null.
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
			}
		});
	}

	/**
	 * 获取用户的详细信息
	 * @param onResultListener
	 */
	public void getUserInfo(final NetRequestParams.OnResultListener onResultListener) {
		// No timeout is set on this client, so the library default applies rather than the 40
		// seconds used in getUserReginfo.
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = NetRequestParams.NetUr.QUERYINFO;
		Log.i(TAG, URL);

		client.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String results = null;
				if (statusCode == 200) {
					results = new String(responseBody);
					onResultListener.onGetResult(results, NetRequestParams.NETSUCCESS);
					Log.i(TAG, results);
				} else {
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
			}
		});
	}

}
