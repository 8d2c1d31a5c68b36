package com.hyphenate.easeui.model;

/**
 * Answer of the user/info/{id} request as read by the chat screens (data.user). It is the same
 * answer as the app's UserOtherInfoResult.
 */
public class UserOtherInfoResult extends com.galnerex.weitu.app.protocol.UserOtherInfoResult {
}
