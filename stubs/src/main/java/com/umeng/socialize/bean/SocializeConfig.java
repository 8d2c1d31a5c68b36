/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.bean.SocializeConfig.
 * Not the real SDK: one shared configuration that holds the sign-in handlers registered with
 * UMSsoHandler.addToSocialSDK(), looked up by their request code.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private static final SocializeConfig instance = new SocializeConfig();

    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();
    private boolean showToast = true;

    private SocializeConfig() {
    }

    public static SocializeConfig getSocializeConfig() {
        return instance;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    /** The handler registered for this request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    /** The stand-in shows no toasts; the flag is only kept. */
    public void closeToast() {
        showToast = false;
    }
}
