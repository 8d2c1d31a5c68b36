package com.galnerex.weitu.app.protocol.recognitionService;

/**
 * Raw result of a request: the reply body as a string, a failure code with its message, or the
 * cached body.
 */
public interface OnAsyncHttpResultListener {

	void onSuccess(String json);

	void onFailure(int code, String message);

	void onCache(int code, String json);
}
