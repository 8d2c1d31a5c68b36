/*
 * Stand-in for the Umeng social SDK QQ sign-in handler com.umeng.socialize.sso.UMQQSsoHandler.
 * Not the real SDK: the QQ client is never installed here.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 5658;

    private final String appId;
    private final String appKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
