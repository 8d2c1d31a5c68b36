/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.weixin.media.WeiXinShareContent.
 * Not the real SDK: the content of a WeChat share (see BaseShareContent).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
