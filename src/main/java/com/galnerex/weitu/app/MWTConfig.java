package com.galnerex.weitu.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App-wide settings and the application context, set once when the application starts.
 */
public class MWTConfig {

	/**
	 * Whether the main screen sends the user back to login after the chat account was removed or
	 * logged in elsewhere.
	 */
	public static boolean isShowLogin = true;

	private static MWTConfig instance;
	private Context mContext;

	private MWTConfig() {
	}

	public static synchronized MWTConfig getInstance() {
		if (instance == null) {
			instance = new MWTConfig();
		}
		return instance;
	}

	/**
	 * Keeps the application context; called from Application.onCreate.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The version name of the installed app, e.g. "2.3.1"; empty when it cannot be read.
	 */
	public String getVersionText() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
