/*
 * Stand-in for the Umeng social SDK WeChat handler com.umeng.socialize.weixin.controller.UMWXHandler.
 * Not the real SDK: the WeChat client is never installed here.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 10085;

    private final String appId;
    private final String appSecret;
    private boolean refreshTokenAvailable = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setRefreshTokenAvailable(boolean available) {
        refreshTokenAvailable = available;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
