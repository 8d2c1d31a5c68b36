/*
 * Keeps one shared instance that asks the server to replace the stored ticket with a fresh one.
 * getResetTicket sends the current ticket from the inherited cookie store as a query parameter. On
 * a reply it stores the cookies, parses the body as SmsCodeData and calls success or failure on
 * the caller's callback.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;

import org.apache.http.Header;

/**
 * 登录相关接口
 */
public class ResourcesManager extends BaseHttpManager {

	private static final String TAG = "ResourcesManager";

	private static ResourcesManager resourcesManager = null;

	private ResourcesManager(Context mContext) {
		super(mContext);
	}

	/**
	 * The instance is created on the first call only. The Context passed then is kept, and later
	 * Context arguments are ignored.
	 */
	public static ResourcesManager getInstall(Context mContext) {
		if (resourcesManager == null) {
			resourcesManager = new ResourcesManager(mContext);
		}
		return resourcesManager;
	}

	/**
	 * 用当前ticket重置获取新的ticket
	 * 
	 * @param callback
	 */
	public void getResetTicket(final MWTCallback callback) {
		final MWTCallback reCallback = callback;
		String URL  = NetRequestParams.NetUr.userResetTicket;
		// The ticket is appended to the URL without encoding.
		String tiket = mCookieStoreManager.getTickiet();
		URL += "?ticket="+tiket;
		Log.i(TAG, NetRequestParams.NetUr.userResetTicket);
		AsyncHttpClient client = getAsyncClient();
		client.get(URL,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String results = null;
						// Cookies are stored before the body is parsed, so they are kept even when
						// the reply then reports failure.
						mCookieStoreManager.setCookie();
						setMyCookieStore();
						results = new String(responseBody);
						try {
							Gson mGson = new Gson();
							SmsCodeData s = mGson.fromJson(results,
									SmsCodeData.class);
							if ((s != null) && s.success
									&& (s.code == 0)) {
								//重置ticket成功
								reCallback.success();
							} else {
								// If Gson returns null, as it does for an empty body, reading
								// s.code throws here and the catch below reports -5 instead.
								reCallback.failure(new MWTError(s.code, ""));
							}
						} catch (Exception e) {
							// -5 marks a body that could not be parsed or checked.
							reCallback.failure(new MWTError(-5, ""));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// -4 marks a failure reported by the HTTP library, with the error text as
						// the message.
						reCallback.failure(new MWTError(-4, error.toString()));
					}
				});

	}


}
