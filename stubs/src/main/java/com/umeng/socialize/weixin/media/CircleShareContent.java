/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.weixin.media.CircleShareContent.
 * Not the real SDK: the content of a WeChat moments share (see BaseShareContent).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {

    private String appWebSite;

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }
}
