package com.galnerex.weitu.app.protocol.recognitionService;

/**
 * Typed result of a request: the reply parsed into T, a failure code with its message, or the
 * cached reply.
 */
public interface OnAsyncResultListener<T> {

	void onSuccess(T reustlt);

	void onFailure(int code, String message);

	void onCache(int code, T reustlt);
}
