/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.media.QQShareContent.
 * Not the real SDK: the content of a QQ share (see BaseShareContent).
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
