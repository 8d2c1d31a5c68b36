/*
 * Builds the Retrofit service proxies through one lazily created RestAdapter, which later create
 * calls reuse. Its interceptor runs on every request and reads the stored ticket again each time.
 * A login or logout therefore applies to later calls without rebuilding the adapter.
 */
package com.galnerex.weitu.app.model;

import android.text.TextUtils;

import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.utils.CookieStoreManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Creates the Retrofit services. They talk to the server at NetRequestParams.BASETURL and send
 * the saved login ticket as the "ticket" cookie.
 */
public class MWTRestManager {

	private static MWTRestManager instance;
	private RestAdapter mRestAdapter;

	private MWTRestManager() {
	}

	public static synchronized MWTRestManager getInstance() {
		if (instance == null) {
			instance = new MWTRestManager();
		}
		return instance;
	}

	public <T> T create(Class<T> service) {
		if (mRestAdapter == null) {
			// Trailing slashes are stripped so that joined paths do not get a double slash; a base
			// ending in "/api//" becomes one ending in "/api".
			String endpoint = NetRequestParams.BASETURL.replaceAll("/+$", "");
			mRestAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
					.setRequestInterceptor(new RequestInterceptor() {
						@Override
						public void intercept(RequestFacade request) {
							CookieStoreManager cookies = CookieStoreManager
									.getInstall(MWTConfig.getInstance().getContext());
							// With no store or an empty ticket, the request is sent without a
							// Cookie header.
							String ticket = cookies == null ? null : cookies.getTickiet();
							if (!TextUtils.isEmpty(ticket)) {
								request.addHeader("Cookie", "ticket=" + ticket);
							}
						}
					}).build();
		}
		// Each call returns a new proxy, but every proxy shares the same endpoint and interceptor.
		return mRestAdapter.create(service);
	}
}
