/*
 * Wraps one persistent cookie store and a private preferences file behind a single shared
 * instance. setCookie copies the value, path and domain of a "ticket" cookie from the store into
 * the preferences, and addMyTickietCookie builds that cookie again from the saved values and adds
 * it to the store. getCookie turns the ticket cookies into a text line, deleteCookie drops them
 * from the store and addMydevice adds a device id cookie. setCookie and getCookie also delete any
 * "ticket" cookie whose domain is not exactly "gallery.example".
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieStoreManager {

	private static CookieStoreManager mCookieManager;
	private static PersistentCookieStore myCookieStore;
	/**
	 * Although static, this is assigned only in the constructor, which runs once.
	 */
	private static SharedPreferences sharedPreferences;
	private static final String COOKIEDAT = "cookie.dat";
	protected static final String COOKIEPATH = "cookiepath";
	protected static final String COOKIETICKET = "cookieticket";
	protected static final String COOKIEDOMAIN = "cookiedomain";
	/**
	 * deleteCookie is the only writer of this key, and it always writes an empty string.
	 */
	protected static final String COOKIESITTING = "cookieSitting";

	protected SharedPreferences.Editor cookiEditor;

    private static final String TAG = CookieStoreManager.class.getSimpleName();
	private Context mContext;
	private CookieStoreManager(Context mContext) {
		this.mContext = mContext;
		if (myCookieStore == null) {
	    	myCookieStore = new PersistentCookieStore(mContext);	    	
		}
		sharedPreferences = mContext.getSharedPreferences(COOKIEDAT, Context.MODE_PRIVATE);
		cookiEditor = sharedPreferences.edit();
	}

	/**
	 * Returns null when the first call passes a null context, and keeps returning null until a
	 * call brings a context.
	 */
	public static CookieStoreManager getInstall(Context mContext) {
		if (mCookieManager == null && mContext != null) {
			mCookieManager = new CookieStoreManager(mContext);
		}
		return mCookieManager;
	}

	public PersistentCookieStore getMyCookieStore() {
		if (myCookieStore == null) {
	    	myCookieStore = new PersistentCookieStore(mContext);	    	
		}
		return myCookieStore;
	}

	/**
	 * Returns an empty string until setCookie has saved a ticket.
	 */
	public String getTickiet() {
		String cookieTickiet = "";
		cookieTickiet = sharedPreferences.getString(COOKIETICKET, "");
		return cookieTickiet;
	}

	public String getCookiePath() {
		String cookiePath = "";
		cookiePath = sharedPreferences.getString(COOKIEPATH, "");
		return cookiePath;
	}

	public String getcookieDomain() {
		String cookieDomain = "";
		cookieDomain = sharedPreferences.getString(COOKIEDOMAIN, "");
		return cookieDomain;
	}

	/**
	 * A ticket cookie with an empty value is skipped and leaves earlier saved values in place.
	 * When several valid tickets are present, the last one in the store's order wins.
	 */
	public void setCookie() {
		if (myCookieStore == null) {
	    	myCookieStore = new PersistentCookieStore(mContext);	    	
		}
		List<Cookie> store = myCookieStore.getCookies();
		for (Cookie cookie : store) {
			String cookName = cookie.getName();
			if (cookName.equals("ticket")) {
				String domain = cookie.getDomain();
				if(!domain.equals("gallery.example")){ //非法的domain
					myCookieStore.deleteCookie(cookie);
					continue;
				}
				String path = cookie.getPath();
				String value = cookie.getValue();
				if(TextUtils.isEmpty(value)){
					continue;
				}
				cookiEditor.putString(COOKIETICKET, value);
				cookiEditor.putString(COOKIEPATH, path);
				cookiEditor.putString(COOKIEDOMAIN, domain);
				cookiEditor.commit();					
			}
			Log.i(TAG, cookName);
		}
	}

	/**
	 * Each valid ticket adds "ticket=<value>; domain=gallery.example" to the result, and several
	 * are joined with no separator between them. The result is empty when no valid ticket is
	 * found.
	 */
	public String getCookie() {
		String cookieString = "";
		if (myCookieStore == null) {
	    	myCookieStore = new PersistentCookieStore(mContext);	    	
		}
			List<Cookie> store = myCookieStore.getCookies();
			for (Cookie cookie : store) {
				String cookName = cookie.getName();
				if (cookName.equals("ticket")) {
					String domain = cookie.getDomain();
					if(!domain.equals("gallery.example")){ //非法的domain
						myCookieStore.deleteCookie(cookie);
						continue;
					}
					String path = cookie.getPath();
					String value = cookie.getValue();
					if(TextUtils.isEmpty(value)){
						continue;
					}
					cookieString = cookieString + cookie.getName() + "=" + cookie.getValue() + "; domain="
						+ cookie.getDomain();
				}
				Log.i(TAG, cookName);
			}
			return cookieString;
	}

	/**
	 * Only the store's ticket cookies are removed. The ticket, path and domain saved by setCookie
	 * stay in the preferences, so addMyTickietCookie can later put the cookie back.
	 */
	public void deleteCookie() {
		if(cookiEditor != null){	
			cookiEditor.putString(COOKIESITTING, "");
			cookiEditor.commit();	
			if (myCookieStore == null) {
		    	myCookieStore = new PersistentCookieStore(mContext);
			}
			List<Cookie> store = myCookieStore.getCookies();
			for (Cookie cookie : store) {
				String cookName = cookie.getName();
				Log.i(TAG, cookName);
				if (cookName.equals("ticket")) {
					myCookieStore.deleteCookie(cookie);
				}
			}
		}
	}

	/**
	 * Uses the values saved by setCookie. Before any save all three are empty strings, so the
	 * added cookie has an empty value, path and domain.
	 */
	public void addMyTickietCookie() {
		String cookieTickiet = getTickiet();
		String cookiePath = getCookiePath();
		String cookieDomain = getcookieDomain();
		BasicClientCookie cookie = new BasicClientCookie("ticket", cookieTickiet);
		cookie.setPath(cookiePath);
		cookie.setDomain(cookieDomain);
		if (myCookieStore != null) {			
			myCookieStore.addCookie(cookie);
		}		
	}
	
	public void addMydevice() {
		String deviceId = AndroidDeviceInfoUtil.getDeviceId(mContext);
		BasicClientCookie deviceCookie = new BasicClientCookie("deviceId", deviceId);
		deviceCookie.setPath("/");
		// This domain has a leading dot, unlike the bare domain that setCookie and getCookie
		// require of ticket cookies.
		deviceCookie.setDomain(".gallery.example");
		if (myCookieStore != null) {			
			myCookieStore.addCookie(deviceCookie);
		}		
	}
}
