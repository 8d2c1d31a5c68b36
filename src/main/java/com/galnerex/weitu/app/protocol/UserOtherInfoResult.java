/*
 * Parsed reply carrying another user's profile and follow flag under data.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

public class UserOtherInfoResult extends CodeData {
    public UserOtherInfoData data;
}
