package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes, unit conversion, keyboard, network checks and time formatting.
 */
public class SystemUtils {

	private static final String PREFS = "system_utils";
	private static final String KEY_CURSOR_TIME = "prompt_cursor_time";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static long lastClickTime;

	// ---------------- screen and units ----------------

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * {screen width, screen height} in pixels.
	 */
	public static int[] getDisplayWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		return getAndroidDimen(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return getAndroidDimen(context, "navigation_bar_height");
	}

	private static int getAndroidDimen(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Gives the home title bar the standard title height of 48 dp.
	 */
	public static void setHomeTittle(LinearLayout titleLayout) {
		ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
		int height = dip2px(titleLayout.getContext(), 48);
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		titleLayout.setLayoutParams(lp);
	}

	// ---------------- keyboard and toast ----------------

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses the field and opens the keyboard for it.
	 */
	public static void showKey(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Like showKey, but waits 200 ms so a field that was just laid out can take the keyboard.
	 */
	public static void showKeyboard(final EditText editText) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKey(editText);
			}
		}, 200);
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True for a second click within 500 ms of the previous one.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	// ---------------- network and location ----------------

	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean checkGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// ---------------- prompt cursor ----------------

	/**
	 * The time (ms) of the last prompt fetch that returned entries; 0 before the first.
	 */
	public static long getCursorIndex(Context context) {
		return prefs(context).getLong(KEY_CURSOR_TIME, 0);
	}

	public static void saveCursorTime(Context context) {
		prefs(context).edit().putLong(KEY_CURSOR_TIME, System.currentTimeMillis()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---------------- time ----------------

	/**
	 * "刚刚", "5分钟前", "3小时前", "2天前" within a week, otherwise "yyyy-MM-dd".
	 */
	public static String convert2String(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 7 * DAY) {
			return relative(diff);
		}
		return format("yyyy-MM-dd", time);
	}

	/**
	 * Relative within a day, otherwise "MM-dd".
	 */
	public static String convert2Stringtt(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < DAY) {
			return relative(diff);
		}
		return format("MM-dd", time);
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String convert2Stringttdeatil(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	private static String relative(long diff) {
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		return diff / DAY + "天前";
	}

	/**
	 * "yyyy-MM-dd".
	 */
	public static String timeToString(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * "yyyy-MM-dd", the form the date picker starts from.
	 */
	public static String dataToString(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * Parses "yyyyMMdd" to ms; 0 when the text is not such a date.
	 */
	public static long StringTotime(String date) {
		try {
			return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The age in whole years for a birthday in ms, e.g. "25岁"; "" when no birthday is set.
	 */
	public static String getUseryear(long birthday) {
		if (birthday <= 0) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return Math.max(age, 0) + "岁";
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	// ---------------- strings ----------------

	/**
	 * The upper-case initial of a name for the contact index: the letter itself, the pinyin
	 * initial of a Chinese character, or "#" for anything else.
	 */
	public static String initial(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char c = name.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
	}

	/**
	 * A media URL as given, trimmed; "" for none.
	 */
	public static String replaceUrl(String url) {
		return url == null ? "" : url.trim();
	}

	/**
	 * The numeric image id in an image name such as "12345.jpg"; 0 when it has no digits.
	 */
	public static long ImageIDto_Long(String imageName) {
		if (imageName == null) {
			return 0;
		}
		int dot = imageName.lastIndexOf('.');
		String digits = (dot > 0 ? imageName.substring(0, dot) : imageName).replaceAll("\\D", "");
		if (digits.length() == 0) {
			return 0;
		}
		return Long.parseLong(digits);
	}
}
