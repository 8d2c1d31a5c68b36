/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.media.BaseShareContent, the common
 * base of the per-platform share contents. Not the real SDK: it only holds what is to be shared.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        shareImage = image;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }
}
