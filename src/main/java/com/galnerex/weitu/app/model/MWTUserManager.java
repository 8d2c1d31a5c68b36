/*
 * Keeps the logged-in user as a process-wide singleton, together with a cache of MWTUser objects
 * by id string. On first use, the constructor restores the saved profile from SharedPreferences
 * through setCurrentUser without saving it again. refreshCurrentUserInfo fetches the profile and
 * renews the ticket when the server reports a negative code. It then stores the profile through
 * setCurrentUser, which also updates the cache entry and DemoApplication.currentUserNick. logout
 * clears memory, the cache, the nickname and the saved profile. Only getInstance is synchronized.
 */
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
import com.galnerex.weitu.app.protocol.MWTUserData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.zalmevik.DemoApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's profile (null while nobody is logged in), kept in the "mwt_user"
 * preferences so it is there again after a restart, and the users met so far, by id.
 */
public class MWTUserManager {

	private static final String PREFS = "mwt_user";
	private static final String KEY_CURRENT_USER = "currentUser";

	private static MWTUserManager instance;
	private UserInfoData mCurrentUser;
	/**
	 * Keyed by id text, so the current user with id 42 sits under "42" and getUserByID("42")
	 * returns it.
	 */
	private final Map<String, MWTUser> users = new HashMap<String, MWTUser>();

	/**
	 * If MWTConfig has no context yet, nothing is restored and the manager starts logged out; save
	 * is false because the data came from storage.
	 */
	private MWTUserManager() {
		SharedPreferences prefs = prefs();
		String json = prefs == null ? null : prefs.getString(KEY_CURRENT_USER, null);
		if (!TextUtils.isEmpty(json)) {
			setCurrentUser(new Gson().fromJson(json, UserInfoData.class), false);
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot build two managers.
	 */
	public static synchronized MWTUserManager getInstance() {
		if (instance == null) {
			instance = new MWTUserManager();
		}
		return instance;
	}

	public UserInfoData getmCurrentUser() {
		return mCurrentUser;
	}

	/** 0 while nobody is logged in */
	public int getmCurrentUserId() {
		return mCurrentUser == null ? 0 : mCurrentUser.id;
	}

	/** 当前用户资料已加载（已登录） */
	public boolean isLoaded() {
		return mCurrentUser != null;
	}

	/** 当前用户已设置昵称 */
	public boolean isUserName() {
		return mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.nickName);
	}

	/** 当前用户已设置头像 */
	public boolean isUserAvatar() {
		return mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.avatar);
	}

	public MWTUser getCurrentUser() {
		// Returns the entry that setCurrentUser created, so it is non-null whenever a user is
		// logged in.
		return mCurrentUser == null ? null : getUserByID(String.valueOf(mCurrentUser.id));
	}

	/** A user registered before (or the current user); null for an unknown id. */
	public MWTUser getUserByID(String userID) {
		return userID == null ? null : users.get(userID);
	}

	/** Remembers the users a feed names, so getUserByID finds them. */
	public void registerUserDatas(List<MWTUserData> userDatas) {
		if (userDatas == null) {
			return;
		}
		for (MWTUserData data : userDatas) {
			// Entries without an id are skipped. A repeated id updates the same MWTUser, so the
			// last entry in the list wins.
			if (data != null && data.userID != null) {
				MWTUser user = userFor(data.userID);
				user.nickname = data.nickname;
				user.avatarImageInfo = data.avatarImageInfo;
			}
		}
	}

	/**
	 * Loads the logged-in user's profile (user/info.user). When the ticket has run out it is
	 * renewed and the profile asked for again.
	 */
	public void refreshCurrentUserInfo(final Context context, final MWTCallback callback) {
		HttpUserManager.getInstall(context).getUserInfo(new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				JsonObject reply;
				try {
					reply = new JsonParser().parse(json).getAsJsonObject();
				} catch (Exception e) {
					fail(callback, new MWTError(-1, "解析数据错误"));
					return;
				}
				// A missing code counts as 0, which is not negative and so goes on to the success
				// check.
				int code = reply.has("code") ? reply.get("code").getAsInt() : 0;
				if (code < 0) {
					// The negative code is handed to the ticket service; after a renewal the whole
					// request is sent again and passes through these checks once more.
					ResetTicketService.getInstall(context).getResetTicket(code, new MWTCallback() {
						@Override
						public void success() {
							refreshCurrentUserInfo(context, callback);
						}

						@Override
						public void failure(MWTError error) {
							fail(callback, error);
						}
					});
					return;
				}
				JsonElement data = reply.get("data");
				// success must be present and true, and data must be a JSON object, or the reply
				// is reported as a failure.
				boolean success = reply.has("success") && reply.get("success").getAsBoolean();
				if (!success || data == null || !data.isJsonObject()) {
					JsonElement msg = reply.get("msg");
					// msg is used only when it is a primitive; otherwise the error carries "".
					fail(callback, new MWTError(code, msg != null && msg.isJsonPrimitive()
							? msg.getAsString() : ""));
					return;
				}
				if (!MWTAuthManager.getInstance().isAuthenticated()) {
					// the reply came after a logout: it logs nobody back in
					fail(callback, new MWTError(code, "请重新登录"));
					return;
				}
				JsonObject user = data.getAsJsonObject();
				// Accepts the profile both as data.user and directly as data.
				if (user.has("user") && user.get("user").isJsonObject()) {
					user = user.getAsJsonObject("user");
				}
				// Saved with save true so that the constructor can restore it on the next start.
				setCurrentUser(new Gson().fromJson(user, UserInfoData.class), true);
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void onFailure(int code, String message) {
				fail(callback, new MWTError(code, message));
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	/**
	 * 修改个人资料 (user/update.user); null values are not sent.
	 */
	public void updateUserInfo(Context context, long userId, String qq, String realName,
			String nickName, String email, String avatar, Integer gender, long birthday,
			String job, String maritalStatus, String interest, String starSign, String bornArea,
			String residence, String stayArea, String introduce, String bgUrl,
			MWTCallback callback) {
		// Only forwards the request; the stored profile is not changed here, so
		// refreshCurrentUserInfo must be called to see the update.
		HttpUserManager.getInstall(context).updateUserInfo(userId, qq, realName, nickName, email,
				avatar, gender, birthday, job, maritalStatus, interest, starSign, bornArea,
				residence, stayArea, introduce, bgUrl, callback);
	}

	public void logout() {
		mCurrentUser = null;
		users.clear();
		DemoApplication.currentUserNick = "";
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			// commit writes synchronously, so the saved profile is gone before logout returns.
			prefs.edit().remove(KEY_CURRENT_USER).commit();
		}
	}

	/**
	 * A null user only clears mCurrentUser; the cache, the nickname and the saved profile stay as
	 * they were.
	 */
	void setCurrentUser(UserInfoData user, boolean save) {
		mCurrentUser = user;
		if (user == null) {
			return;
		}
		// A null nickname becomes "" both in DemoApplication and in the cache entry.
		String nickName = user.nickName == null ? "" : user.nickName;
		DemoApplication.currentUserNick = nickName;
		MWTUser current = userFor(String.valueOf(user.id));
		current.nickname = nickName;
		if (current.avatarImageInfo == null) {
			current.avatarImageInfo = new MWTImageInfo();
		}
		current.avatarImageInfo.url = user.avatar;
		current.avatarImageInfo.smallURL = user.avatar;
		SharedPreferences prefs = prefs();
		// Writes only when save is true and a context exists; the whole UserInfoData is stored as
		// Gson JSON.
		if (save && prefs != null) {
			prefs.edit().putString(KEY_CURRENT_USER, new Gson().toJson(user)).commit();
		}
	}

	/**
	 * Gets or creates the cached entry, so every user object for an id is one shared instance.
	 */
	private MWTUser userFor(String userID) {
		MWTUser user = users.get(userID);
		if (user == null) {
			user = new MWTUser();
			user.userID = userID;
			users.put(userID, user);
		}
		return user;
	}

	private static void fail(MWTCallback callback, MWTError error) {
		if (callback != null) {
			callback.failure(error);
		}
	}

	/**
	 * Returns null while MWTConfig holds no context; every caller then skips reading or writing
	 * storage.
	 */
	private static SharedPreferences prefs() {
		Context context = MWTConfig.getInstance().getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
