package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * data is true when the account is already bound to WeChat.
 */
public class HasBindWX extends CodeData {
    public boolean data;
}
