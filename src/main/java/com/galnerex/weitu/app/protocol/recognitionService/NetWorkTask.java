/*
 * Runs one request described by a NetRequestParams on a background thread through
 * NetHttpClientUtil and reports the body to that request's listener when done. Only the first
 * element of the varargs array is read.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

/**
 * 后台执行网络请求并回调结果
 */
public class NetWorkTask extends AsyncTask<NetRequestParams, Integer, Object>{

	private static final String TAG = NetWorkTask.class.getSimpleName();
	/**
	 * Written in doInBackground on the worker thread and read in onPostExecute on the main thread.
	 * AsyncTask makes the write visible across that hand-off.
	 */
	private NetRequestParams.OnResultListener mOnResultListener;

	@Override
	protected Object doInBackground(NetRequestParams... params) {
		String result = null;
		// A missing listener, params map or URL aborts the task before any request is sent.
		if (params[0].listener == null || params[0].params == null
				|| params[0].url == null) {
			throw new NullPointerException();
		}
		mOnResultListener = params[0].listener;

		switch (params[0].type) {
		case GET:
			
			result = NetHttpClientUtil.getInstall().sendGet(params[0].url,
					params[0].params);
			break;
		case POST:
			result = NetHttpClientUtil.getInstall().sendPost(params[0].url,
					params[0].params);
			break;
		default:
			break;
		}
		// A null or empty body becomes null, which onPostExecute reports as NETERROR. For example,
		// an empty-string reply ends as (null, NETERROR).
		if (!TextUtils.isEmpty(result)) {
			Log.i(TAG, result);
		} else {
			return null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			mOnResultListener.onGetResult(null, NetRequestParams.NETERROR);
		} else {
			mOnResultListener.onGetResult((String) result, NetRequestParams.NETSUCCESS);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}



}
