package com.galnerex.weitu.app.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnerex.weitu.app.ui.bean.UserEntity;

/**
 * Remembers the last user name typed on the login screen, in the "login_user" preferences.
 * initSharedPreference must be called before getInstance.
 */
public class SharedPreUtil {

	private static final String PREFS = "login_user";
	private static final String KEY_USER_NAME = "userName";

	private static SharedPreUtil instance;
	private final SharedPreferences mPreferences;

	private SharedPreUtil(Context context) {
		mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized void initSharedPreference(Context context) {
		if (instance == null) {
			instance = new SharedPreUtil(context);
		}
	}

	public static SharedPreUtil getInstance() {
		return instance;
	}

	public void putUser(UserEntity user) {
		mPreferences.edit().putString(KEY_USER_NAME, user.getUserName()).commit();
	}

	/**
	 * The saved user; its name is "" when none was saved.
	 */
	public UserEntity getUser() {
		UserEntity user = new UserEntity();
		user.setUserName(mPreferences.getString(KEY_USER_NAME, ""));
		return user;
	}
}
