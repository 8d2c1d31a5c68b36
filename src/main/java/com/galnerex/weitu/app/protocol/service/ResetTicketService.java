package com.galnerex.weitu.app.protocol.service;

import android.content.Context;

import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.ResourcesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Renews the login ticket when a reply's code says it has run out (code < 0). Callers pass every
 * reply code and repeat their request on success(). A code of 0 or more needs no renewal and
 * gets no callback. A request refused again within RETRY_WINDOW of a renewal gets failure(), so
 * each request is repeated once at most.
 */
public class ResetTicketService {

	private static final long RETRY_WINDOW = 10 * 1000L;
	private static ResetTicketService instance;

	private Context mContext;
	private final List<MWTCallback> pending = new ArrayList<MWTCallback>();
	private boolean resetting;
	private long lastResetTime;

	private ResetTicketService(Context context) {
		mContext = context;
	}

	public static synchronized ResetTicketService getInstall(Context context) {
		if (instance == null) {
			instance = new ResetTicketService(MWTConfig.getInstance().getContext() != null
					? MWTConfig.getInstance().getContext() : context);
		}
		return instance;
	}

	public void getResetTicket(int code, MWTCallback callback) {
		if (code >= 0) {
			return;
		}
		if (!resetting && System.currentTimeMillis() - lastResetTime < RETRY_WINDOW) {
			if (callback != null) {
				callback.failure(new MWTError(code, "登录已失效，请重新登录"));
			}
			return;
		}
		if (callback != null) {
			pending.add(callback);
		}
		if (resetting) {
			return;
		}
		resetting = true;
		ResourcesManager.getInstall(mContext).getResetTicket(new MWTCallback() {
			@Override
			public void success() {
				lastResetTime = System.currentTimeMillis();
				for (MWTCallback cb : takePending()) {
					cb.success();
				}
			}

			@Override
			public void failure(MWTError error) {
				for (MWTCallback cb : takePending()) {
					cb.failure(error);
				}
			}
		});
	}

	private List<MWTCallback> takePending() {
		resetting = false;
		List<MWTCallback> callbacks = new ArrayList<MWTCallback>(pending);
		pending.clear();
		return callbacks;
	}
}
