/*
 * Singleton over the private SharedPreferences file qj_setting, which holds the message sound and
 * vibrator switches. init must run once before getInstance, which throws a RuntimeException
 * otherwise. Both switches read true until set, and each setter commits synchronously through one
 * shared editor.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	public static final String PREFERENCE_NAME = "qj_setting";
	private static SharedPreferences mSharedPreferences;
	private static PreferenceManager mPreferencemManager;
	/**
	 * Created once from the preferences file and reused for every write.
	 */
	private static SharedPreferences.Editor editor;

	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATOR = "shared_key_setting_vibrator";

	private PreferenceManager(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	/**
	 * Only the first call creates the instance; later calls with other contexts are ignored.
	 */
	public synchronized static void init(Context cxt) {
		if (mPreferencemManager == null) {
			mPreferencemManager = new PreferenceManager(cxt);
		}
	}

	/**
	 * 获取单例
	 */
	public synchronized static PreferenceManager getInstance() {
        if (mPreferencemManager == null) {
            throw new RuntimeException("please init first!");
        }

		return mPreferencemManager;
	}

	public void setSettingMsgSound(boolean value){
		editor.putBoolean(SHARED_KEY_SETTING_SOUND, value);
		editor.commit();
	}

	public boolean getSettingMsgSound(){
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgVibrator(boolean value){
		editor.putBoolean(SHARED_KEY_SETTING_VIBRATOR, value);
		editor.commit();
	}

	public boolean getSettingMsgVibrator(){
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATOR, true);
	}
}
