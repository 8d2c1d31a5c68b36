package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Plain status answer (success, code, msg) of the requests that return no payload.
 */
public class SmsCodeData extends CodeData {
}
