package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Answer of sending a gift to a user; only success and msg are read.
 */
public class userPresent extends CodeData {
}
