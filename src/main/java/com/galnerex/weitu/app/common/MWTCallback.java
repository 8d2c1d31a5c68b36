package com.galnerex.weitu.app.common;

import com.galnerex.weitu.app.protocol.MWTError;

/**
 * Completion of an operation that hands back no value.
 */
public interface MWTCallback {

	void success();

	void failure(MWTError error);
}
