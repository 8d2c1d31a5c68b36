/*
 * Writes info logs only while the static debug flag is on, skipping null or empty messages.
 */
package com.galnerex.weitu.app.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 全局log
 */
public class LogUtils {
	public static boolean debug = false;

	public static void i(String Tag,String message) {
		if (debug) {
			if(!TextUtils.isEmpty(message))
				Log.i(Tag, message);
		}
	}
}
