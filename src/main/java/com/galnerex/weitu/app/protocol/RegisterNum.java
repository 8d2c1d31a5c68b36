package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Answer of the reset-password-by-phone request; only success and msg are read.
 */
public class RegisterNum extends CodeData {
}
