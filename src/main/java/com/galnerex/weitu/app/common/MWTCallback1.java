package com.galnerex.weitu.app.common;

import com.galnerex.weitu.app.protocol.MWTError;

/**
 * Completion of an operation that hands back one value.
 */
public interface MWTCallback1<T> {

	void success(T result);

	void failure(MWTError error);
}
