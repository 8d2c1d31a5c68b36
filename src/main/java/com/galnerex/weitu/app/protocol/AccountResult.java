/*
 * Reply that adds one AccountData, under data, to CodeData.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

public class AccountResult extends CodeData {
    public AccountData data;
}
