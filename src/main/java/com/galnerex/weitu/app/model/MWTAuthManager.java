package com.galnerex.weitu.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.zalmevik.domain.MWTAccessToken;

/**
 * Login state. A login or registration reply {success, code, msg, data} carries the user id in
 * data.id (or data.user.id); it becomes the access token's value and is kept in the "mwt_auth"
 * preferences, so the user stays logged in across starts. The ticket cookie itself is stored by
 * HttpUserManager.
 */
public class MWTAuthManager {

	private static final String PREFS = "mwt_auth";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_TOKEN = "tokenValue";
	private static final String KEY_NEW_USER = "isNewUser";

	private static MWTAuthManager instance;
	private MWTAccessToken mAccessToken;

	private MWTAuthManager() {
		SharedPreferences prefs = prefs();
		if (prefs != null && !TextUtils.isEmpty(prefs.getString(KEY_TOKEN, ""))) {
			mAccessToken = new MWTAccessToken();
			mAccessToken.userName = prefs.getString(KEY_USER_NAME, "");
			mAccessToken.tokenValue = prefs.getString(KEY_TOKEN, "");
			mAccessToken.isNewUser = prefs.getBoolean(KEY_NEW_USER, false);
		}
	}

	public static synchronized MWTAuthManager getInstance() {
		if (instance == null) {
			instance = new MWTAuthManager();
		}
		return instance;
	}

	/**
	 * The token of the logged-in user, or null when nobody is logged in.
	 */
	public MWTAccessToken getAccessToken() {
		return mAccessToken;
	}

	public boolean isAuthenticated() {
		return mAccessToken != null && !TextUtils.isEmpty(mAccessToken.tokenValue);
	}

	/** 用户名（或手机号）和密码登录 */
	public void authWithUsernamePassword(Context context, String username, String password,
			MWTCallback callback) {
		HttpUserManager.getInstall(context).userLogin(username, password,
				loginHandler(username, callback));
	}

	/** QQ 登录 */
	public void authWithQQ(Context context, String accessToken, String openid,
			MWTCallback callback) {
		HttpUserManager.getInstall(context).qqLogin(accessToken, openid,
				loginHandler(openid, callback));
	}

	/** 微信登录 */
	public void authWithWeiXin(Context context, String accessToken, String openid,
			MWTCallback callback) {
		HttpUserManager.getInstall(context).weiXinLogin(accessToken, openid,
				loginHandler(openid, callback));
	}

	/**
	 * 手机号注册；成功后即为登录状态。A reply with success false goes to onFailure with its code
	 * and msg.
	 */
	public void userRegister(Context context, final String phoneNumber, String password,
			String code, final OnAsyncHttpResultListener onCallbace) {
		HttpUserManager.getInstall(context).userRegist(phoneNumber, password, code,
				new OnAsyncHttpResultListener() {
					@Override
					public void onSuccess(String json) {
						MWTError error = saveToken(phoneNumber, json);
						if (error == null) {
							onCallbace.onSuccess(json);
						} else {
							onCallbace.onFailure(error.code, error.getMessageWithPrompt("注册失败"));
						}
					}

					@Override
					public void onFailure(int code, String message) {
						onCallbace.onFailure(code, "注册失败，请检查网络");
					}

					@Override
					public void onCache(int code, String json) {
					}
				});
	}

	/**
	 * Forgets the login here and on the server.
	 */
	public void logout() {
		Context context = MWTConfig.getInstance().getContext();
		if (isAuthenticated() && context != null) {
			HttpUserManager.getInstall(context).getUserLogout(new OnAsyncHttpResultListener() {
				@Override
				public void onSuccess(String json) {
				}

				@Override
				public void onFailure(int code, String message) {
				}

				@Override
				public void onCache(int code, String json) {
				}
			});
		}
		mAccessToken = null;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().clear().commit();
		}
	}

	private OnAsyncHttpResultListener loginHandler(final String userName,
			final MWTCallback callback) {
		return new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				MWTError error = saveToken(userName, json);
				if (error == null) {
					callback.success();
				} else {
					callback.failure(new MWTError(error.code, error.getMessageWithPrompt("登录失败")));
				}
			}

			@Override
			public void onFailure(int code, String message) {
				callback.failure(new MWTError(code, "登录失败，请检查网络"));
			}

			@Override
			public void onCache(int code, String json) {
			}
		};
	}

	/**
	 * Takes the user id out of a login reply and keeps it as the token; null when that worked,
	 * otherwise the error (code and msg) the reply gives.
	 */
	private MWTError saveToken(String userName, String json) {
		JsonObject reply;
		try {
			reply = new JsonParser().parse(json).getAsJsonObject();
		} catch (Exception e) {
			return new MWTError(-1, "服务器错误");
		}
		int code = intOf(reply.get("code"));
		String msg = reply.has("msg") && reply.get("msg").isJsonPrimitive()
				? reply.get("msg").getAsString() : "";
		if (!reply.has("success") || !reply.get("success").getAsBoolean()) {
			return new MWTError(code, msg);
		}
		JsonObject data = reply.has("data") && reply.get("data").isJsonObject()
				? reply.getAsJsonObject("data") : new JsonObject();
		String id = stringOf(data.get("id"));
		if (TextUtils.isEmpty(id) && data.has("user") && data.get("user").isJsonObject()) {
			id = stringOf(data.getAsJsonObject("user").get("id"));
		}
		if (TextUtils.isEmpty(id)) {
			return new MWTError(-1, "服务器错误");
		}
		MWTAccessToken token = new MWTAccessToken();
		token.userName = userName;
		token.tokenValue = id;
		token.isNewUser = data.has("isNewUser") && data.get("isNewUser").isJsonPrimitive()
				&& data.get("isNewUser").getAsBoolean();
		mAccessToken = token;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString(KEY_USER_NAME, userName == null ? "" : userName)
					.putString(KEY_TOKEN, id).putBoolean(KEY_NEW_USER, token.isNewUser).commit();
		}
		// The reply carries the account, so the new user is the current one at once (the
		// register wizard's last step reads it before any refresh).
		JsonObject user = data.has("user") && data.get("user").isJsonObject()
				? data.getAsJsonObject("user") : data;
		MWTUserManager.getInstance().setCurrentUser(new Gson().fromJson(user, UserInfoData.class), true);
		return null;
	}

	private static int intOf(JsonElement e) {
		return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
	}

	private static String stringOf(JsonElement e) {
		if (e == null || !e.isJsonPrimitive()) {
			return null;
		}
		// 42 and 42.0 both give "42"
		return e.getAsJsonPrimitive().isNumber() ? String.valueOf(e.getAsLong()) : e.getAsString();
	}

	private static SharedPreferences prefs() {
		Context context = MWTConfig.getInstance().getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
