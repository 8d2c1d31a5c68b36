/*
 * Stand-in for the Umeng social SDK enum com.umeng.socialize.bean.SHARE_MEDIA.
 * Not the real SDK: no sharing or sign-in platform can be reached from this stand-in.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
