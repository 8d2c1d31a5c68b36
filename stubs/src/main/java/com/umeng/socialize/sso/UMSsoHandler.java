/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.sso.UMSsoHandler.
 * Not the real SDK: no platform client is installed here, and no authorization is ever started,
 * so there is no result to take back.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    /** The request code under which the handler is registered and looked up. */
    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public boolean isClientInstalled() {
        return false;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
